/*
 * Shows the logged-in user a paged list of school meeting notices, loaded with OkHttp into a
 * pull-to-refresh list. onCreate runs initData, which reads the stored session values and binds
 * the adapter, and then requests page 1. Each pull-down raises mPage and fetches the next page.
 * The callbacks hand the body or an error text through handler to processData, and
 * dealwithNoticeList parses it and merges the rows into requestBodyAll. Tapping a row marks it
 * read, reports that if it was unread, and opens TMessageDetailActivity with the meeting's fields.
 * A successful send from the add screen reloads page 1.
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
import com.soldaria.GTclass.student.activity.SCMSendActivity;
import com.soldaria.GTclass.student.base.AppContext;
import com.soldaria.GTclass.teacher.adapter.SchoolMetingMessageAdapter;
import com.soldaria.GTclass.teacher.base.BaseActivity;
import com.soldaria.GTclass.teacher.entity.MessageSchoolMetingBean;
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
 * 接收消息 --学校会议
 */
public class TMessageSchoolMettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView title_left;
    private ImageView btnAdd;
    private OkHttpClient okHttpClient;
    private TSharedPrenfenceUtil sp;
    private String userId;
    private String loginSignId;
    private String roleType;
    private String schoolManager;
    /**
     * Page index sent as pageIndex. It starts at 1, each pull-down adds one, and each failed
     * request takes one away.
     */
    private int mPage = 1;
    private String userName;
    private PullListView mListview;
    /**
     * handler message codes. For a success msg.obj is the raw body, for an error it is the text to
     * toast.
     */
    private static final int MESSAGE_SUCCESS = 0X1;
    private static final int MESSAGE_ERROR = 0X2;
    private PullToRefreshLayout pull_view;
    SchoolMetingMessageAdapter adapter;
    /**
     * Rows in display order with the newest fetch on top. Row clicks read it by list position.
     */
    private List<MessageSchoolMetingBean.RequestBodyBean> requestBodyAll;//学校会议bean类
    private String notice_editor;
    /**
     * resId is written on each row click and sent by updateNoticeReleaseReadSign, so it must be
     * set before that call.
     */
    private String resId;
    private String readSign;
    /**
     * The latest list request, replaced on each fetch and cancelled in onDestroy.
     */
    private Call call;


    /**
     * Finds the views and attaches listeners. initData relies on btnAdd and mListview being set
     * here first.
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
        // Pull-up is disabled, so paging happens only through onRefresh.
        mListview.setCanPullUp(false);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //获取id
                MessageSchoolMetingBean.RequestBodyBean bodyBean = requestBodyAll.get(position);
                resId = String.valueOf(bodyBean.getId());
                readSign = String.valueOf(bodyBean.getSReadSign());
                // The row is marked read before the old flag is tested. readSign keeps the prior
                // value, so only a row that was "0" is reported to the server.
                bodyBean.setSReadSign("1");
                adapter.notifyDataSetChanged();
                if (readSign.equals("0")) {
                    updateNoticeReleaseReadSign();
                }

                Intent intent = new Intent(TMessageSchoolMettingActivity.this, TMessageDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("typeName", "会议通知");
                bundle.putString("title", bodyBean.getTitle());
                bundle.putString("releaseContent", bodyBean.getContent());
                bundle.putString("releaseOne", "主持人:" + bodyBean.getCompereName());
                bundle.putString("releaseTime", bodyBean.getDDate());
                bundle.putString("receipt", String.valueOf(bodyBean.getCouncil_receipt()));
                // Matches the messageType "4" that updateNoticeReleaseReadSign sends for meetings.
                bundle.putString("receiptType", "4");
                bundle.putString("tableId", String.valueOf(bodyBean.getId()));
                bundle.putString("receiptTime", String.valueOf(bodyBean.getReceiptSituation()));
                bundle.putString("fileUrl", String.valueOf(bodyBean.getHttpEnclosure()));
                bundle.putString("fileName", String.valueOf(bodyBean.getEnclosureName()));
                intent.putExtras(bundle);
                // Request code 1. onActivityResult acts only on a send screen's result.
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
                // Fetches the next page. For example, mPage goes from 1 to 2 and the new rows are
                // added above the existing ones, because only page 1 clears the list.
                getCampusBulletinList();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t_activity_message_school_meting);
        // initData has to run first, because the request sends the userId and loginSignId it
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
        // The add button is visible only when both stored values match. The empty defaults keep it
        // hidden.
        btnAdd.setVisibility(roleType.equals("21579") && schoolManager.equals("1") ? View.VISIBLE : View.GONE);
        requestBodyAll = new ArrayList<>();
        adapter = new SchoolMetingMessageAdapter(this);
        mListview.setAdapter(adapter);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left:
                onBackPressed();
                break;
            case R.id.btn_add:
                // Opens the meeting send screen with request code 2. Its result goes through
                // onActivityResult.
                startActivityForResult(new Intent(this, SCMSendActivity.class).putExtra("type", 0), 2);
                break;
        }
    }

    /**
     * Switches on the codes sent by the OkHttp callbacks through handler. A success parses the
     * body, and an error undoes the page step and marks the refresh failed.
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
                // Undoes the page step of the failed request. If the first load fails, mPage
                // becomes 0 and the next pull-down asks for page 1 again.
                mPage = mPage - 1;
                TToastUtil.showShortToast(this, msg.obj.toString());
                pull_view.refreshFinish(PullToRefreshLayout.FAIL);
                break;
        }
    }

    /**
     * Posts the session values and mPage as a form and returns immediately. The result is handled
     * later on an OkHttp thread.
     */
    private void getCampusBulletinList() {
        //使用form表单传递数据
        RequestBody requestBody = new FormBody.Builder().
                add("userId", userId).
                add("loginSignId", loginSignId).
                add("pageIndex", String.valueOf(mPage)).
                build();
        final Request request = new Request.Builder().
                url(Constants.REQUEST_MESSAGE_SCHOOL_METING).
                post(requestBody).
                build();

        // Kept in call so onDestroy can cancel it.
        call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                // Called on an OkHttp worker thread. The handler carries the text to processData,
                // where the toast and refreshFinish(PullToRefreshLayout.FAIL) run.
                handler.obtainMessage(MESSAGE_ERROR, "网络连接错误，请检查网络！").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        // The body is read only for a 2xx response. An exception while reading is
                        // printed and reported as an error.
                        handler.obtainMessage(MESSAGE_SUCCESS, response.body().string()).sendToTarget();

                    } else {
                        handler.obtainMessage(MESSAGE_ERROR, "服务器错误！").sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(MESSAGE_ERROR, "网络连接错误，请检查网络！").sendToTarget();
                } finally {
                    // Runs on every path. On success, string() has already read the body.
                    response.close();
                }
            }
        });
    }

    /**
     * Set in onDestroy. dealwithNoticeList skips all work once it is true.
     */
    boolean onDestory;

    /**
     * Parses the JSON into MessageSchoolMetingBean and merges its rows. Any exception in the block
     * sends the user to login through AppContext.startLogin.
     */
    private void dealwithNoticeList(String res) {
        if (!onDestory) {
            try {
                Gson gson = new Gson();
                MessageSchoolMetingBean messageSchoolMetingBean = gson.fromJson(res, MessageSchoolMetingBean.class);
                String status = messageSchoolMetingBean.getRequestStatus();
                // Refresh is reported as finished once the JSON parses; the success toast is
                // shown only for a success status.
                pull_view.refreshFinish("success".equals(status) ? PullToRefreshLayout.SUCCEED : PullToRefreshLayout.FAIL);
                // A null status makes this call throw, and the catch below turns that into a login
                // redirect.
                if (status.equals("success")) {
                    TToastUtil.showShortToast(this, "加载成功");
                    // A reload of page 1 replaces the rows, and later pages stack above them.
                    if (mPage == 1) {
                        requestBodyAll.clear();
                    }
                    List<MessageSchoolMetingBean.RequestBodyBean> listTemp = messageSchoolMetingBean.getRequestBody();
                    // Each item is inserted at index 0, so fetching [A, B] onto [X] gives [B, A,
                    // X].
                    for (MessageSchoolMetingBean.RequestBodyBean schoolMetingBean : listTemp) {
                        requestBodyAll.add(0, schoolMetingBean);
                    }
                    adapter.upList(requestBodyAll);
                    adapter.notifyDataSetChanged();
                    // Scrolls to the first row that was already held. After 5 new rows that is
                    // position 5.
                    mListview.setSelection(messageSchoolMetingBean.getRequestBody().size());
                } else if (messageSchoolMetingBean.getLoginStatu().equals("1")) {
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
        // Reports the row stored in resId as read.
        RequestBody requestBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .add("id", resId)//主鍵之
                .add("messageType", "4")
                .build();

        Request request = new Request.Builder()
                .url(Constants.UPDATE_READ_STATUS)
                .post(requestBody)
                .build();

        // The outcome is ignored; the row was already marked read locally.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 1 with sendState 1 reloads. Resetting mPage to 1 makes the reply replace
        // the list.
        if (resultCode == 1 && data != null && data.getIntExtra("sendState", -1) == 1) {
            mPage = 1;
            getCampusBulletinList();
        }
    }

    @Override
    public void onDestroy() {
        // Set before cancelling, so a reply already in flight is ignored by dealwithNoticeList.
        onDestory = true;
        // Cancels only the list request held in call. The read-status request is not tracked.
        call.cancel();
        super.onDestroy();
    }
}
