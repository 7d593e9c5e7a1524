/*
 * Shows the logged-in user a paged list of school bulletins, fetched with OkHttp into a
 * pull-to-refresh list. onCreate runs initData, which loads the stored session values and binds
 * the adapter, and then requests page 1. Each pull-down raises mPage and fetches the next page.
 * The network callbacks pass the response body or an error text through handler to processData,
 * and dealwithNoticeList parses it and merges the rows into requestBodyAll. Tapping a row marks it
 * read, tells the server if it was unread, and opens TMessageDetailActivity. Results coming back
 * from that screen or from the send screen update a row's receipt text or reload page 1.
 */
package com.soldaria.GTclass.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.activity.CMMSendActivity;
import com.soldaria.GTclass.student.base.AppContext;
import com.soldaria.GTclass.teacher.adapter.SchoolBtinMessageAdapter;
import com.soldaria.GTclass.teacher.base.BaseActivity;
import com.soldaria.GTclass.teacher.entity.MessageSchoolBtinBean;
import com.soldaria.GTclass.teacher.utils.Constants;
import com.soldaria.GTclass.teacher.utils.TSharedPrenfenceUtil;
import com.soldaria.GTclass.teacher.utils.TToastUtil;
import com.soldaria.GTclass.teacher.view.PullListView;
import com.soldaria.GTclass.teacher.view.PullToRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 接收消息 --校园公告
 */
public class TMessageSchoolBulletinActivity extends BaseActivity implements View.OnClickListener {

    private ImageView title_left;
    private ImageView btnAdd;
    private OkHttpClient okHttpClient;
    private TSharedPrenfenceUtil sp;
    private String userId;
    private String loginSignId;
    private String roleType;
    private String schoolManager;
    /**
     * Page index sent as pageIndex. It starts at 1, each pull-down adds one, and a failed request
     * takes one away again but never below 1.
     */
    private int mPage = 1;
    private String userName;
    private PullListView mListview;
    /**
     * Codes for handler messages. msg.obj carries the raw response body for a success and the text
     * to toast for an error.
     */
    private static final int MESSAGE_SUCCESS = 0X1;
    private static final int MESSAGE_ERROR = 0X2;
    private PullToRefreshLayout pull_view;
    SchoolBtinMessageAdapter adapter;
    /**
     * Rows in display order. Row clicks read it by list position, so it must match what the
     * adapter was last given.
     */
    private List<MessageSchoolBtinBean.RequestBodyBean> requestBodyAll;//校园公告bean类
    private String notice_editor;
    /**
     * resId is set on each row click and read by updateNoticeReleaseReadSign, so the click must
     * assign it before that call.
     */
    private String resId;
    private String readSign;
    /**
     * The latest list request, kept so onDestroy can cancel it. Each new request replaces it.
     */
    private Call call;
    /**
     * Read by onActivityResult to update the tapped row after the detail screen returns.
     */
    private int mSelectPosition;//当前点击对象的位置


    /**
     * Looks up the views and wires their listeners. It must have run before initData, which uses
     * btnAdd and mListview.
     */
    @Override
    protected void findId() {
        super.findId();
        title_left = (ImageView) findViewById(R.id.title_left);
        btnAdd = (ImageView) findViewById(R.id.btn_add);
        title_left.setOnClickListener(this);
        btnAdd.setOnClickListener(this);

        pull_view = (PullToRefreshLayout) findViewById(R.id.pull_view);
        mListview = (PullListView) findViewById(R.id.list_view);
        // Pull-up is off, so onLoadMore stays empty and more pages come only from pull-down.
        mListview.setCanPullUp(false);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //获取id

                mSelectPosition = position;
                MessageSchoolBtinBean.RequestBodyBean bodyBean = requestBodyAll.get(position);
                resId = String.valueOf(bodyBean.getId());
                readSign = String.valueOf(bodyBean.getSReadSign());
                // The row is flagged read before the old value is tested, so the list redraws it
                // as read at once. readSign still holds the previous value, so a row that was "0"
                // still triggers the server update.
                bodyBean.setSReadSign("1");
                adapter.notifyDataSetChanged();
                if (readSign.equals("0")) {
                    updateNoticeReleaseReadSign();
                }
                Intent intent = new Intent(TMessageSchoolBulletinActivity.this, TMessageDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("typeName", "学校公告");
                bundle.putString("title", bodyBean.getNotice_title());
                bundle.putString("releaseContent", bodyBean.getNotice_content());
                bundle.putString("releaseOne", "发布人:" + bodyBean.getNotice_editor());
                bundle.putString("releaseTime", bodyBean.getNotice_date());
                bundle.putString("receipt", String.valueOf(bodyBean.getNotice_receipt()));
                // The same "2" is sent as messageType in updateNoticeReleaseReadSign for this
                // list.
                bundle.putString("receiptType", "2");
                bundle.putString("tableId", String.valueOf(bodyBean.getId()));
                bundle.putString("notice_id", String.valueOf(bodyBean.getNotice_id()));
                bundle.putString("receiptTime", String.valueOf(bodyBean.getReceipt_date()));
                bundle.putString("fileUrl", String.valueOf(bodyBean.getNotice_file()));
                bundle.putString("fileName", String.valueOf(bodyBean.getNotice_fileName()));
                intent.putExtras(bundle);
                // Request code 1. onActivityResult ignores request codes and acts on resultCode
                // alone.
                startActivityForResult(intent, 1);
            }
        });

        pull_view.setRefreshText("下拉加载", "正在加载", "松开加载", "加载成功", "加载失败");
        pull_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                //上拉加载更多
            }

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                //下拉刷新
                mPage = mPage + 1;
                // Asks for the next page. After the first load mPage goes from 1 to 2, and the
                // reply is added to the rows already held, because only page 1 clears them.
                getCampusBulletinList();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t_activity_message_school_bulletin);
        // initData must come before the first request, which sends the userId and loginSignId it
        // loads.
        initData();
        getCampusBulletinList();
    }

    //初始化数据
    private void initData() {
        okHttpClient = new OkHttpClient();
        sp = new TSharedPrenfenceUtil(this);
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        roleType = sp.getStringValue("roleType", "");
        schoolManager = sp.getStringValue("schoolManager", "");
        userName = sp.getStringValue("userName", "");
        // The add button is shown only when both stored values match. With the empty defaults it
        // stays hidden.
        btnAdd.setVisibility(roleType.equals("21579") && schoolManager.equals("1") ? View.VISIBLE : View.GONE);
        requestBodyAll = new ArrayList<>();
        adapter = new SchoolBtinMessageAdapter(this);
        mListview.setAdapter(adapter);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left:
                onBackPressed();
                break;
            case R.id.btn_add:
                // Opens the send screen with request code 2. A result of 1 with sendState 1 makes
                // onActivityResult reload page 1.
                startActivityForResult(new Intent(this, CMMSendActivity.class).putExtra("type", 0), 2);
                break;
        }
    }

    /**
     * Switches on the codes the OkHttp callbacks send with handler.obtainMessage. A success passes
     * the raw body to dealwithNoticeList. An error undoes the page step, shows the text and marks
     * the refresh failed.
     */
    @Override
    protected void processData(Message msg) {
        super.processData(msg);
        switch (msg.what) {
            case MESSAGE_SUCCESS://获取列表
                Log.e("jfy", msg.obj.toString());
                dealwithNoticeList(msg.obj.toString());
                break;
            case MESSAGE_ERROR:
                // Takes back the page step of the failed request. A failed pull from page 2
                // returns mPage to 1, and page 1 stays at 1.
                if (mPage > 1) {
                    mPage = mPage - 1;
                }
                TToastUtil.showShortToast(this, msg.obj.toString());
                pull_view.refreshFinish(PullToRefreshLayout.FAIL);
                break;
        }
    }

    /**
     * Posts a form with the session values and mPage, then returns at once. The reply arrives
     * later on an OkHttp thread in the callback below.
     */
    private void getCampusBulletinList() {
        //使用form表单传递数据
        RequestBody requestBody = new FormBody.Builder().
                add("userId", userId).
                add("loginSignId", loginSignId).
                add("pageIndex", String.valueOf(mPage)).
                build();
        final Request request = new Request.Builder().
                url(Constants.REQUEST_MESSAGE_SCHOOL_BULLETIN).
                post(requestBody).
                build();

        call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Runs on an OkHttp worker thread. The message reaches processData through
                // handler, where the toast and refreshFinish(PullToRefreshLayout.FAIL) run.
                handler.obtainMessage(MESSAGE_ERROR, "网络连接错误，请检查网络！").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        // The body is read only for a 2xx response. Any exception here is
                        // printed and reported as an error.
                        handler.obtainMessage(MESSAGE_SUCCESS, response.body().string()).sendToTarget();

                    } else {
                        // A non-2xx body is never read, so it is closed here. On the success path,
                        // string() consumes and closes the body.
                        response.close();
                        handler.obtainMessage(MESSAGE_ERROR, "服务器错误！").sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(MESSAGE_ERROR, "网络连接错误，请检查网络！").sendToTarget();
                }
            }
        });
    }

    /**
     * Set in onDestroy. Once true, dealwithNoticeList ignores replies that arrive after the screen
     * is gone.
     */
    boolean onDestory;

    /**
     * Parses the JSON into MessageSchoolBtinBean and merges its rows. Any exception in the block,
     * including a parse failure, sends the user to login through AppContext.startLogin.
     */
    private void dealwithNoticeList(String res) {
        if (!onDestory) {
            try {
                Gson gson = new Gson();
                MessageSchoolBtinBean messageSchoolBtinBean = gson.fromJson(res, MessageSchoolBtinBean.class);
                String status = messageSchoolBtinBean.getRequestStatus();
                // The refresh is marked finished as soon as the JSON parses; the toast is shown
                // only on success.
                pull_view.refreshFinish("success".equals(status) ? PullToRefreshLayout.SUCCEED : PullToRefreshLayout.FAIL);
                if (status.equals("success")) {
                    TToastUtil.showShortToast(this, "加载成功");
                    // Page 1 replaces the held rows. Later pages are added on top of them.
                    if (mPage == 1) {
                        requestBodyAll.clear();
                    }
                    List<MessageSchoolBtinBean.RequestBodyBean> listTemp = messageSchoolBtinBean.getRequestBody();
                    // Inserting each item at index 0 reverses the fetched order and places it
                    // above the older rows. For example, fetching [A, B, C] onto [X] gives [C, B,
                    // A, X].
                    for (MessageSchoolBtinBean.RequestBodyBean schoolBtinBean : listTemp) {
                        requestBodyAll.add(0, schoolBtinBean);
                    }
                    adapter.upList(requestBodyAll);
                    adapter.notifyDataSetChanged();
                    // Selects the first row after the new ones. With 10 new rows this is position
                    // 10, the row that was on top before.
                    mListview.setSelection(messageSchoolBtinBean.getRequestBody().size());
                } else if (messageSchoolBtinBean.getLoginStatu().equals("1")) {
                    ((AppContext) getApplication()).startLogin(this);
                }
            } catch (Exception e) {
                ((AppContext) getApplication()).startLogin(this);
                e.printStackTrace();
            }
        }
    }

    //修改通知信息状态
    private void updateNoticeReleaseReadSign() {
        // Uses the resId stored by the most recent row click.
        RequestBody requestBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .add("id", resId)//主鍵之
                .add("messageType", "2")
                .build();

        Request request = new Request.Builder()
                .url(Constants.UPDATE_READ_STATUS)
                .post(requestBody)
                .build();

        // The server's answer is not used. A failure is ignored and a reply is only closed,
        // because the row was already marked read locally.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });
    }

    //通知页面返回回来数据，修改回执状态
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reload from page 1 only when the returning screen gives resultCode 1 and sendState 1.
        // Setting mPage to 1 makes dealwithNoticeList replace the list.
        if (resultCode == 1 && data != null && data.getIntExtra("sendState", -1) == 1) {
            mPage = 1;
            getCampusBulletinList();
        }
        if (resultCode == 11011) {
            // A resultCode of 11011 rewrites the receipt text of the row tapped last, found
            // through mSelectPosition, without a reload.
            requestBodyAll.get(mSelectPosition).setReceipt_date("已回执");
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // Set before cancelling, so a reply already on its way is dropped by dealwithNoticeList.
        onDestory = true;
        // Cancels only the latest list request held in call. Read-status requests are not tracked.
        call.cancel();
        super.onDestroy();
    }
}
