/*
 * Lists parent-meeting messages page by page and opens a detail screen for the one tapped.
 * onCreate loads page 1; each pull-down refresh raises mPage and fetches that page, and the OkHttp
 * callback sends the raw JSON or an error text through handler to processData, which either merges
 * the page into requestBodyAll or rolls mPage back. Tapping an item marks it read locally, reports
 * the read state to the server if it was unread, and passes its fields to TMessageDetailActivity
 * in a Bundle. The add button, shown for only one roleType value, opens a send screen whose
 * successful result reloads from page 1.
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
import com.soldaria.GTclass.teacher.adapter.FamilyMessageAdapter;
import com.soldaria.GTclass.teacher.base.BaseActivity;
import com.soldaria.GTclass.teacher.entity.MessageFamilyBean;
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

public class TMessageFamilyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Codes posted by the list request and switched on in processData.
     */
    private static final int MESSAGE_SUCCESS = 0X01;
    private static final int MESSAGE_ERROR = 0X02;

    private ImageView title_left;
    private ImageView btnAdd;
    /**
     * Page number sent as pageIndex; it starts at 1, is raised before each refresh request and is
     * lowered again if that request fails.
     */
    private int mPage = 1;
    FamilyMessageAdapter adapter;
    private PullListView mListview;
    private List<MessageFamilyBean.RequestBodyBean> requestBodyAll;
    private OkHttpClient okHttpClient;
    private TSharedPrenfenceUtil sp;
    private String userId;
    private String loginSignId;
    private PullToRefreshLayout pull_view;
    private Call call;
    private String notice_editor;
    private String roleType;
    private String schoolManager;
    private String userName;


    private String resId;
    private String readSign;
    /**
     * Set in onDestroy; once it is true, dealwithNoticeList ignores late replies.
     */
    boolean onDestory;

    @Override
    protected void findId() {
        super.findId();
        title_left = (ImageView) findViewById(R.id.title_left);
        btnAdd = (ImageView) findViewById(R.id.btn_add);

        title_left.setOnClickListener(this);
        btnAdd.setOnClickListener(this);

        pull_view = (PullToRefreshLayout) findViewById(R.id.pull_view);
        mListview = (PullListView) findViewById(R.id.list_view);
        mListview.setCanPullUp(false);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MessageFamilyBean.RequestBodyBean bodyBean = requestBodyAll.get(position);
                resId = String.valueOf(bodyBean.getId());
                // The old read flag is captured before the item is set to "1", so the check below
                // still sees whether it was unread, and a second tap on the same item sends no
                // update.
                readSign = String.valueOf(bodyBean.getSReadSign());
                bodyBean.setSReadSign("1");
                adapter.notifyDataSetChanged();
                if (readSign.equals("0")){
                    updateNoticeReleaseReadSign();
                }
                Intent intent = new Intent(TMessageFamilyActivity.this, TMessageDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("typeName","家长会");
                bundle.putString("title",bodyBean.getTitle());
                bundle.putString("releaseContent",bodyBean.getContent());
                bundle.putString("releaseOne","主持人:"+bodyBean.getCompereName());
                bundle.putString("releaseTime",bodyBean.getDDate());
                // receipt and receiptType are fixed values; String.valueOf turns a null field into
                // the text "null" in the extras that follow.
                bundle.putString("receipt","0");
                bundle.putString("receiptType","1");
                bundle.putString("tableId",String.valueOf(bodyBean.getId()));
                bundle.putString("receiptTime",String.valueOf(bodyBean.getSReceiptTime()));
                bundle.putString("fileUrl",String.valueOf(bodyBean.getHttpEnclosure()));
                bundle.putString("fileName",String.valueOf(bodyBean.getEnclosureName()));
                intent.putExtras(bundle);
                // onActivityResult acts only on a send screen's result, so request code 1 triggers
                // nothing here.
                startActivityForResult(intent,1);
            }
        });

// 设置刷新事件监听
        pull_view.setRefreshText("下拉加载", "正在加载", "松开加载", "加载成功", "加载失败");
        pull_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-down fetches the next page; for example, with mPage at 1 the first pull
                // requests pageIndex 2.
                mPage = mPage + 1;
                getCampusBulletinList();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t_activity_message_family);
        initData();
        getCampusBulletinList();
    }

    private void initData() {
        okHttpClient = new OkHttpClient();
        sp = new TSharedPrenfenceUtil(this);
        userId = sp.getStringValue("userId","");
        loginSignId = sp.getStringValue("loginSignId","");
        roleType = sp.getStringValue("roleType", "");
        schoolManager = sp.getStringValue("schoolManager","");
        userName = sp.getStringValue("userName", "");
        // The add button shows only when the stored roleType equals "21579"; a missing roleType
        // defaults to "" and hides it.
        btnAdd.setVisibility(roleType.equals("21579") ? View.VISIBLE : View.GONE);
        requestBodyAll = new ArrayList<>();

        adapter = new FamilyMessageAdapter(this);
        mListview.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_left:
                onBackPressed();
                break;
            case R.id.btn_add:
                // Request code 2; onActivityResult checks only resultCode and sendState, not this
                // code.
                startActivityForResult(new Intent(this, SCMSendActivity.class).putExtra("type", 1), 2);
                break;
        }
    }

    @Override
    protected void processData(Message msg) {
        super.processData(msg);
        switch (msg.what) {
            case MESSAGE_SUCCESS:
                Log.e("jfy",msg.obj.toString());
                dealwithNoticeList(msg.obj.toString());
                break;
            case MESSAGE_ERROR:
                TToastUtil.showShortToast(TMessageFamilyActivity.this, msg.obj.toString());
                // Undo the increment from onRefresh so the next pull retries the same page: a
                // failed page 3 leaves mPage at 2, and a failed page 1 stays at 1.
                if (mPage > 1) {
                    mPage = mPage - 1;
                }
                // 1: refresh failed
                pull_view.refreshFinish(PullToRefreshLayout.FAIL);
                break;
        }
    }

    private void getCampusBulletinList() {
        RequestBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .add("pageIndex",String.valueOf(mPage))
                .build();
        Request request = new Request.Builder()
                .url(Constants.REQUEST_MESSAGE_FAMILY)
                .post(formBody)
                .build();
        call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
// 失败处理
                handler.obtainMessage(MESSAGE_ERROR,"网络连接错误，请检查网络！").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        handler.obtainMessage(MESSAGE_SUCCESS,response.body().string()).sendToTarget();
                    } else {
                        handler.obtainMessage(MESSAGE_ERROR,"服务器错误！").sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(MESSAGE_ERROR,"网络连接错误，请检查网络！").sendToTarget();
                } finally {
                    // The response is closed on every path, including the non-success branch,
                    // which never reads the body.
                    response.close();
                }
            }
        });
    }


    /**
     * Merges one page reply into requestBodyAll; a parse failure or a missing status sends the
     * user to login, as does a non-success reply with loginStatu "1".
     */
    private void dealwithNoticeList(String s) {
        if (!onDestory){
            try {
                MessageFamilyBean schoolMetingBean = new Gson().fromJson(s, MessageFamilyBean.class);
                String requestStatus = schoolMetingBean.getRequestStatus();
                // The pull indicator is finished for any parsed reply before the status branch, so
                // it stops on both success and server-side failure.
                pull_view.refreshFinish("success".equals(requestStatus) ? PullToRefreshLayout.SUCCEED : PullToRefreshLayout.FAIL);
                if (requestStatus.equals("success")) {
                    TToastUtil.showShortToast(this, "加载成功");
                    // Page 1 replaces the whole list; any later page is merged into what is
                    // already there.
                    if (mPage == 1){
                        requestBodyAll.clear();
                    }
                    for (MessageFamilyBean.RequestBodyBean bodyBean : schoolMetingBean.getRequestBody()) {
                        // Each entry is inserted at index 0, which reverses the page and puts it
                        // above the existing rows: page [a, b, c] over [x] gives [c, b, a, x].
                        requestBodyAll.add(0,bodyBean);
                    }
                    adapter.upList(requestBodyAll);
                    adapter.notifyDataSetChanged();
                    // Selecting the page size keeps the previous top row in view: after 5 rows are
                    // prepended to 10, position 5 is the row that was first before.
                    mListview.setSelection(schoolMetingBean.getRequestBody().size());
                }else if (schoolMetingBean.getLoginStatu().equals("1")) {
                    ((AppContext) getApplication()).startLogin(this);
                }
            }catch (Exception e){
                ((AppContext) getApplication()).startLogin(this);
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports the tapped item as read using resId, with messageType fixed to "2"; the reply is
     * closed unread and failures are ignored, so the local "1" flag stands either way.
     */
    private void updateNoticeReleaseReadSign() {
        RequestBody formBody = new FormBody.Builder()
                .add("userId",userId)
                .add("loginSignId",loginSignId)
                .add("id",resId)
                .add("messageType","2")
                .build();
        Request request = new Request.Builder()
                .url(Constants.UPDATE_READ_STATUS)
                .post(formBody)
                .build();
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
        // Only resultCode 1 carrying sendState 1 triggers a reload, and the page counter resets so
        // that the reply replaces the list.
        if (resultCode == 1 && data != null && data.getIntExtra("sendState", -1) == 1) {
            mPage = 1;
            getCampusBulletinList();
        }
    }

    @Override
    public void onDestroy() {
        // The flag is set first so that a reply still in flight is dropped; call is non-null here
        // because onCreate always starts a request.
        onDestory = true;
        call.cancel();
        super.onDestroy();
    }
}
