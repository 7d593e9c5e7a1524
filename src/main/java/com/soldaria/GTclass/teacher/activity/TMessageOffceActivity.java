/*
 * Shows the teacher's office notices in a pull-to-refresh list, fetched page by page from the
 * server, and opens a detail screen for a tapped notice. onCreate loads page 1, and each pull down
 * raises mPage and loads the next page, whose items are placed above the rows already shown.
 * Network replies arrive on an OkHttp thread and are posted to the handler as MESSAGE_SUCCESS or
 * MESSAGE_ERROR, so parsing and list updates happen in processData. Tapping an unread notice marks
 * it read both locally and on the server. A receipt result from the detail screen updates the row
 * that was opened.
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
import com.soldaria.GTclass.teacher.adapter.OffceMessageAdapter;
import com.soldaria.GTclass.teacher.base.BaseActivity;
import com.soldaria.GTclass.teacher.entity.MessageOffceBean;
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

public class TMessageOffceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes that processData switches on; for MESSAGE_ERROR, msg.obj carries the text to
     * toast.
     */
    private static final int MESSAGE_SUCCESS = 1;
    private static final int MESSAGE_ERROR = 2;

    private PullListView mListview;
    private PullToRefreshLayout pull_view;
    private ImageView title_left;
    /**
     * Page most recently requested, starting at 1. Page 1 replaces the list, later pages are
     * prepended, and a failed load rolls it back by one.
     */
    private int mPage = 1;
    private ImageView btnAdd;

    /**
     * Rows in display order, newest page first. Item click positions and mSelectPosition index
     * straight into this list.
     */
    private List<MessageOffceBean.RequestBodyBean> requestBodyAll;
    OffceMessageAdapter adapter;
    /**
     * Holds only the latest list request, because each load overwrites it; onDestroy cancels it.
     */
    private Call call;
    private OkHttpClient okHttpClient;
    private TSharedPrenfenceUtil sp;
    private String userId;
    private String loginSignId;
    private String roleType;
    private String schoolManager;
    private String userName;
    private String readSign;
    private String resId;
    private String notice_editor;
    boolean onDestory;
    /**
     * Row opened last, kept so a receipt result from the detail screen can update that same row.
     */
    private int mSelectPosition;

    @Override
    protected void findId() {
        super.findId();
        title_left = (ImageView) findViewById(R.id.title_left);
        btnAdd = (ImageView) findViewById(R.id.btn_add);
        title_left.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        pull_view = (PullToRefreshLayout) findViewById(R.id.pull_view);
        mListview = (PullListView) findViewById(R.id.list_view);
        // Pull-up is disabled, so new data only comes from pulling down.
        mListview.setCanPullUp(false);

        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelectPosition = position;
                MessageOffceBean.RequestBodyBean requestBodyBean = requestBodyAll.get(position);
                resId = String.valueOf(requestBodyBean.getId());
                // The old read flag is captured before the row is set to "1" below, so the server
                // is told only about notices that were unread when tapped, and repeat taps send
                // nothing.
                readSign = String.valueOf(requestBodyBean.getSReadSign());
                requestBodyBean.setSReadSign("1");
                // Redrawing right away shows the row as read before the detail screen opens, even
                // though the server update runs later and its outcome is ignored.
                adapter.notifyDataSetChanged();
                if (readSign.equals("0")) {
                    updateNoticeReleaseReadSign();
                }
                Intent intent = new Intent(TMessageOffceActivity.this, TMessageDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("typeName", "办公通知");
                bundle.putString("title", requestBodyBean.getNotice_title());
                bundle.putString("releaseContent", requestBodyBean.getNotice_content());
                bundle.putString("releaseOne", "发布人:" + requestBodyBean.getNotice_editor());
                bundle.putString("releaseTime", requestBodyBean.getNotice_date());
                bundle.putString("receipt", String.valueOf(requestBodyBean.getNotice_receipt()));
                bundle.putString("receiptType", "5");
                bundle.putString("notice_id", String.valueOf(requestBodyBean.getNotice_id()));
                bundle.putString("tableId", String.valueOf(requestBodyBean.getId()));
                bundle.putString("receiptTime", String.valueOf(requestBodyBean.getReceipt_date()));
                bundle.putString("fileUrl", String.valueOf(requestBodyBean.getNotice_file()));
                bundle.putString("fileName", String.valueOf(requestBodyBean.getNotice_fileName()));
                intent.putExtras(bundle);
                // Request code 1 routes the detail screen's result back to onActivityResult.
                startActivityForResult(intent, 1);
            }
        });
        pull_view.setRefreshText("下拉加载", "正在加载", "松开加载", "加载成功", "加载失败");
        pull_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pulling down loads the next page; its items are prepended to the list
                mPage++;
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
        setContentView(R.layout.t_activity_message_offce);
        initData();
        getCampusBulletinList();
    }

    private void initData() {
        okHttpClient = new OkHttpClient();
        sp = new TSharedPrenfenceUtil(this);
        // Session values sent with every request; a missing value becomes an empty string.
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        roleType = sp.getStringValue("roleType", "");
        schoolManager = sp.getStringValue("schoolManager", "");
        userName = sp.getStringValue("userName", "");


        requestBodyAll = new ArrayList<MessageOffceBean.RequestBodyBean>();
        adapter = new OffceMessageAdapter(this);
        // mListview must already have been set by findId at this point, since the adapter is
        // attached to it here.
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
                TToastUtil.showShortToast(TMessageOffceActivity.this, msg.obj.toString());
                // The page that failed to load is requested again on the next pull.
                if (mPage > 1) {
                    mPage--;
                }
                // Stops the pull indicator in its failed state; successful and rejected replies
                // stop it in dealwithNoticeList instead.
                pull_view.refreshFinish(PullToRefreshLayout.FAIL);
                break;
        }
    }

    private void getCampusBulletinList() {
        // Posts the session and the current page number as form fields. The reply is not handled
        // here but passed on to the handler as a message.
        RequestBody body = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .add("pageIndex", String.valueOf(mPage))
                .build();
        Request request = new Request.Builder().url(Constants.REQUEST_MESSAGE_OFFCE).post(body).build();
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
                        // The body is read here on the OkHttp thread so the main thread receives a
                        // plain string; a read failure falls into the catch below and is reported
                        // as a network error.
                        handler.obtainMessage(MESSAGE_SUCCESS, response.body().string()).sendToTarget();
                    } else {
                        // Unsuccessful replies are closed because their body is never read.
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
        // Replies that arrive after onDestroy are dropped, so the views of a finished screen are
        // not touched.
        if (!onDestory) {
            // Any exception in this block, such as unparseable JSON or a missing status or body,
            // lands in the catch and sends the user to log in.
            try {
                Gson gson = new Gson();
                MessageOffceBean messageOffceBean = gson.fromJson(body, MessageOffceBean.class);
                String requestStatus = messageOffceBean.getRequestStatus();
                // The pull indicator is finished before the status is checked, so it stops in both
                // the success case and the rejected case.
                pull_view.refreshFinish("success".equals(requestStatus) ? PullToRefreshLayout.SUCCEED : PullToRefreshLayout.FAIL);
                if (requestStatus.equals("success")) {
                    TToastUtil.showShortToast(TMessageOffceActivity.this, "加载成功");
                    // Page 1 replaces everything, while later pages keep the rows already shown.
                    if (mPage == 1) {
                        requestBodyAll.clear();
                    }
                    // Inserting each item at index 0 reverses the page and puts it above the older
                    // rows. For example, page 1 [a1, a2, a3] becomes [a3, a2, a1], and page 2 [b1,
                    // b2] then gives [b2, b1, a3, a2, a1].
                    for (MessageOffceBean.RequestBodyBean item : messageOffceBean.getRequestBody()) {
                        requestBodyAll.add(0, item);
                    }
                    adapter.upList(requestBodyAll);
                    adapter.notifyDataSetChanged();
                    // Selecting the row at the page's size (2 in the example) puts a3, the top row
                    // before the load, back at the top, so the view does not jump to the new
                    // items.
                    mListview.setSelection(messageOffceBean.getRequestBody().size());
                } else {
                    // A rejected reply with loginStatu "1" sends the user to log in; any other
                    // value leaves the list unchanged.
                    String loginStatu = messageOffceBean.getLoginStatu();
                    if (loginStatu.equals("1")) {
                        ((AppContext) getApplication()).startLogin(TMessageOffceActivity.this);
                    }
                }
            } catch (Exception e) {
                ((AppContext) getApplication()).startLogin(TMessageOffceActivity.this);
                e.printStackTrace();
            }
        }
    }
    private void updateNoticeReleaseReadSign() {
        // Sends a read mark for resId with messageType "2" without waiting on it. Failures and
        // replies are ignored, so the row stays read locally even if the server update fails.
        RequestBody body = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .add("id", resId)
                .add("messageType", "2")
                .build();

        Request request = new Request.Builder().url(Constants.UPDATE_READ_STATUS).post(body).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closed unread to release the connection.
                response.close();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen reports that a receipt was sent for the selected notice
        if (resultCode == 11011) {
            // requestCode is not checked, so any result with this code updates the row at
            // mSelectPosition.
            requestBodyAll.get(mSelectPosition).setReceipt_date("已回执");
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // Set before anything else so that messages already queued are ignored by
        // dealwithNoticeList.
        onDestory = true;
        // Only the latest list request is cancelled; read-mark requests are not kept and keep
        // running.
        call.cancel();
        super.onDestroy();
    }
}
