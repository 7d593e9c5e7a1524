/*
 * Lists system messages for the teacher in a pull-to-refresh list, loaded page by page with
 * newsType "sys", and opens a detail screen for a tapped message. The first page is fetched in
 * onCreate, and each pull down raises mPage and fetches the next page, whose items go above the
 * rows already shown. OkHttp replies are posted to the handler as MESSAGE_SUCCESS or MESSAGE_ERROR
 * and handled in processData on the main thread. Tapping an unread message sends a read mark to
 * the server and redraws the row as read.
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
import com.soldaria.GTclass.student.base.AppContext;
import com.soldaria.GTclass.teacher.adapter.SYSMessageAdapter;
import com.soldaria.GTclass.teacher.base.BaseActivity;
import com.soldaria.GTclass.teacher.entity.MessageSysBean;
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

public class TMessageSYSActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Codes that processData switches on; for MESSAGE_ERROR, msg.obj is the toast text.
     */
    private static final int MESSAGE_SUCCESS = 1;
    private static final int MESSAGE_ERROR = 2;

    private PullListView mListview;
    private ImageView title_left,btnAdd;
    /**
     * Page most recently requested, starting at 1. It is raised by each pull and lowered again
     * when that load fails.
     */
    private int mPage = 1;
    private SYSMessageAdapter adapter;
    private PullToRefreshLayout pull_view;
    /**
     * Holds only the latest list request, because every fetch overwrites it; onDestroy cancels it.
     */
    private Call call;
    private OkHttpClient okHttpClient;
    private TSharedPrenfenceUtil sp;
    private String userId;
    private String loginSignId;
    private String roleType;
    private String readSign;
    /**
     * Rows in display order, newest page first; click positions index into it directly.
     */
    List<MessageSysBean.RequestBodyBean> requestBodyAll;
    private String resid;

    @Override
    protected void findId() {
        super.findId();
        pull_view = (PullToRefreshLayout) findViewById(R.id.pull_view);
        title_left = (ImageView) findViewById(R.id.title_left);
        btnAdd = (ImageView) findViewById(R.id.btn_add);
        title_left.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        mListview = (PullListView) findViewById(R.id.list_view);
        // Pull-up is turned off, so only pulling down loads more.
        mListview.setCanPullUp(false);

        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MessageSysBean.RequestBodyBean requestBodyBean = requestBodyAll.get(position);
                resid = String.valueOf(requestBodyBean.getId());
                // The read flag is taken before it is overwritten below. Only a message that was
                // "0" when tapped triggers the server update, so repeat taps send nothing.
                readSign = String.valueOf(requestBodyBean.getReadSign());
                if(readSign.equals("0")){
                    updateNoticeReleaseReadSign();
                }
                // Marked read locally whatever the server answers, because
                // updateNoticeReleaseReadSign ignores its reply.
                requestBodyBean.setReadSign("1");
                adapter.notifyDataSetChanged();
                Intent intent = new Intent(TMessageSYSActivity.this, TMessageDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("typeName", "系统消息");
                bundle.putString("title", "系统消息");
                bundle.putString("releaseContent", String.valueOf(requestBodyBean.getMessageContent()));
                bundle.putString("releaseOne", "发布人:系统");
                bundle.putString("releaseTime", String.valueOf(requestBodyBean.getDDate()));
                // System messages pass fixed values here: receipt and receiptType "0", and empty
                // receipt time and file fields.
                bundle.putString("receipt", "0");
                bundle.putString("receiptType", "0");
                bundle.putString("receiptTime", "");
                bundle.putString("fileUrl","");
                bundle.putString("fileName","");
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }
        });
        pull_view.setRefreshText("下拉加载", "正在加载", "松开加载", "加载成功", "加载失败");
        pull_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pulling down loads the next page; its items are prepended to the list
                mPage++;
                getParentsMettingList();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t_activity_message_sys);
        initData();
        getParentsMettingList();
    }

    private void initData() {
        okHttpClient = new OkHttpClient();
        sp = new TSharedPrenfenceUtil(this);
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        roleType = sp.getStringValue("roleType", "");
        // Must run after findId has set mListview, because the adapter is attached to it.
        requestBodyAll = new ArrayList<MessageSysBean.RequestBodyBean>();
        adapter = new SYSMessageAdapter(this);
        mListview.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void processData(Message msg) {
        super.processData(msg);
        switch (msg.what) {
            case MESSAGE_SUCCESS:
                Log.e("jfy", msg.obj.toString());
                dealwithNoticeList(msg.obj.toString());
                break;
            case MESSAGE_ERROR:
                // The rollback makes the next pull ask again for the page that failed, and page 1
                // is never lowered. For example, a failed page 3 leaves mPage at 2, and the next
                // pull requests 3 again.
                if (mPage > 1) {
                    mPage--;
                }
                TToastUtil.showShortToast(TMessageSYSActivity.this, msg.obj.toString());
                // The pull failed; dealwithNoticeList passes SUCCEED only for a successful load.
                pull_view.refreshFinish(PullToRefreshLayout.FAIL);
                break;
        }
    }

    private void getParentsMettingList() {
        // Sends the session, the page number and newsType "sys". The reply is posted to the
        // handler rather than handled in the callback.
        RequestBody body = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .add("pageIndex", String.valueOf(mPage))
                .add("newsType", "sys")
                .build();
        Request request = new Request.Builder().url(Constants.REQUEST_MESSAGE_SYS_OR_CURRICU).post(body).build();
        call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(MESSAGE_ERROR, "网络连接错误，请检查网络！").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        // The body string is read on the OkHttp thread; if reading it throws, the
                        // catch reports a network error instead.
                        handler.obtainMessage(MESSAGE_SUCCESS, response.body().string()).sendToTarget();
                    } else {
                        // Closed because the body of a failed reply is never read.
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

    private void dealwithNoticeList(String body) {
        // Replies that arrive after onDestroy are ignored, so a finished screen's views are left
        // alone.
        if (!onDestory) {
            // Any exception here, such as malformed JSON or a missing status or body, reaches the
            // catch and starts the login screen.
            try {
                Gson gson = new Gson();
                MessageSysBean messageSysBean = gson.fromJson(body, MessageSysBean.class);
                String requestStatus = messageSysBean.getRequestStatus();
                // Finished before the status check, so the indicator stops whether the server
                // accepted or rejected the request.
                pull_view.refreshFinish("success".equals(requestStatus) ? PullToRefreshLayout.SUCCEED : PullToRefreshLayout.FAIL);
                if (requestStatus.equals("success")) {
                    TToastUtil.showShortToast(TMessageSYSActivity.this, "加载成功");
                    // Page 1 replaces the rows, while later pages add to them.
                    if (mPage == 1) {
                        requestBodyAll.clear();
                    }
                    // Each item is inserted at index 0, which reverses the page and puts it on
                    // top. For example, page 1 [m1, m2] gives [m2, m1], and page 2 [n1, n2, n3]
                    // then gives [n3, n2, n1, m2, m1].
                    for (MessageSysBean.RequestBodyBean item : messageSysBean.getRequestBody()) {
                        requestBodyAll.add(0, item);
                    }
                    adapter.upList(requestBodyAll);
                    adapter.notifyDataSetChanged();
                    // Selecting position 3, the size of page 2 in the example, puts m2 back at the
                    // top, so the rows the user was viewing stay in place.
                    mListview.setSelection(messageSysBean.getRequestBody().size());
                } else {
                    String loginStatu = messageSysBean.getLoginStatu();
                    // Only loginStatu "1" leads to the login screen; other rejected replies change
                    // nothing.
                    if (loginStatu.equals("1")) {
                        ((AppContext) getApplication()).startLogin(TMessageSYSActivity.this);
                    }
                }
            } catch (Exception e) {
                ((AppContext) getApplication()).startLogin(TMessageSYSActivity.this);
                e.printStackTrace();
                Log.e("jfy", e.toString());
            }
        }
    }
    private void updateNoticeReleaseReadSign() {
        // Sends a read mark for resid with messageType "0" without waiting on it; both failure and
        // reply are ignored.
        RequestBody body = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .add("id", resid)
                .add("messageType", "0")
                .build();

        Request request = new Request.Builder().url(Constants.UPDATE_READ_STATUS).post(body).build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closed unread to free the connection.
                response.close();
            }
        });

    }

    @Override
    public void onDestroy() {
        onDestory = true;
        // Only the latest list request is cancelled; read-mark requests are not kept.
        call.cancel();
        super.onDestroy();
    }
}
