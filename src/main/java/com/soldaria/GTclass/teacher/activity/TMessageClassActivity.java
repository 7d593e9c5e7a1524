/*
 * Shows a paged list of class notices and lets the user open a notice, mark it read, view its
 * receipts or delete it. onCreate reads the stored credentials and fetches page 1; each
 * pull-to-refresh raises mPage and fetches the next page, whose rows go in front of the list.
 * Replies pass from the OkHttp callback through the inherited handler to processData, which hands
 * bodies to dealwithNoticeList and rolls mPage back on failure. Adapter callbacks take a row from
 * requestBodyAll and store its id in the shared resId field before calling the read-flag or delete
 * request, which reads that field.
 */
package com.soldaria.GTclass.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.activity.MessageSendActivity;
import com.soldaria.GTclass.student.base.AppContext;
import com.soldaria.GTclass.teacher.adapter.ClassMessageAdapter;
import com.soldaria.GTclass.teacher.base.BaseActivity;
import com.soldaria.GTclass.teacher.entity.MessageClassBean;
import com.soldaria.GTclass.teacher.utils.Constants;
import com.soldaria.GTclass.teacher.utils.TSharedPrenfenceUtil;
import com.soldaria.GTclass.teacher.utils.TToastUtil;
import com.soldaria.GTclass.teacher.view.TClassListView;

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

public class TMessageClassActivity extends BaseActivity implements View.OnClickListener {
    private TClassListView mListview;
    /**
     * All loaded notices, with the newest page at the front; adapter positions index into this
     * list. It is cleared only when page 1 is loaded again.
     */
    private List<MessageClassBean.RequestBodyBean> requestBodyAll;

    ClassMessageAdapter adapter;
    private OkHttpClient okHttpClient;
    private TSharedPrenfenceUtil sp;
    /**
     * resId and readSign are set by the adapter callbacks just before a request uses them, so each
     * request sends the id of the row acted on last.
     */
    private String userId,loginSignId,userName,roleType,schoolManager,notice_editor,readSign,resId;
    private ImageView title_left,btnAdd;
    /**
     * Sent as pageIndex. Only onRefresh raises it, and the failure paths lower it again, but never
     * below 1.
     */
    private int mPage = 1;//加载更多

    /**
     * The most recent list request, kept so onDestroy can cancel it; the read-flag and delete
     * calls are not stored.
     */
    private Call call;
    @Override
    protected void findId() {
        super.findId();
        title_left = (ImageView) findViewById(R.id.title_left);
        btnAdd = (ImageView) findViewById(R.id.btn_add);
        title_left.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        mListview = (TClassListView) findViewById(R.id.list_view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t_activity_message_class);
        initData();
        initListener();
        getCampusBulletinList();
    }

    private void initListener() {
        // With load-more off, this refresh callback is the only place mPage grows: each pull asks
        // for the next page, for example going from 1 to 2.
        mListview.setCanLoadMore(false);
        mListview.setOnRefreshListener(new TClassListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPage++;
                getCampusBulletinList();
            }
        });
        adapter.setOnDeleteListener(new ClassMessageAdapter.OnDeleteListener() {
            @Override
            public void onDelete(int position) {
                Log.e("jfy","poistion=="+position);
                MessageClassBean.RequestBodyBean bodyBean = requestBodyAll.get(position);
                resId = String.valueOf(bodyBean.getId());
                deleteNoticeList();
            }
            @Override
            public void onChakan(int position) {
                MessageClassBean.RequestBodyBean bodyBean = requestBodyAll.get(position);
                Intent intent = new Intent(TMessageClassActivity.this,TMessageClassReceiptListActivity.class);
                intent.putExtra("classNoticeId",String.valueOf(bodyBean.getId()));
                startActivity(intent);
            }
            @Override
            public void onClick(int position) {
                Log.e("jfy","poistion=="+position);
                // readSign is captured before the bean is set to "1", so the update is sent only
                // the first time an unread ("0") notice is opened. Swapping these lines would stop
                // it from ever being sent.
                final MessageClassBean.RequestBodyBean bodyBean = requestBodyAll.get(position);
                resId = String.valueOf(bodyBean.getId());
                readSign = String.valueOf(bodyBean.getSReadSign());
                bodyBean.setSReadSign("1");
                adapter.notifyDataSetChanged();
                if (readSign.equals("0")) {
                    updateNoticeReleaseReadSign();
                }

                //查看详情
                Intent intent = new Intent(TMessageClassActivity.this, TMessageDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("typeName", "班级通知");
                bundle.putString("title", bodyBean.getTitle());
                bundle.putString("releaseContent", bodyBean.getReleaseContent());
                bundle.putString("releaseOne", "发布人:"+bodyBean.getUserName());
                bundle.putString("releaseTime", bodyBean.getReleaseTime());
                bundle.putString("receipt", "0");
                bundle.putString("receiptType", "3");
                bundle.putString("tableId", String.valueOf(bodyBean.getId()));
                bundle.putString("receiptTime", bodyBean.getSReceiptTime());
                bundle.putString("fileUrl", bodyBean.getEnclosure());
                bundle.putString("fileName", bodyBean.getEnclosureName());
                intent.putExtras(bundle);
                startActivityForResult(intent, 0x01);

            }
        });

    }



    private void initData() {
        okHttpClient = new OkHttpClient();
        sp = new TSharedPrenfenceUtil(this);
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        roleType = sp.getStringValue("roleType", "");
        schoolManager = sp.getStringValue("schoolManager", "");
        userName = sp.getStringValue("userName","");
        // The add button is shown only for that one stored roleType value; for any other value,
        // including the empty default, it is gone. btnAdd must already be bound by findId.
        btnAdd.setVisibility(roleType.equals("21579") ? View.VISIBLE : View.GONE);
        requestBodyAll = new ArrayList<>();
        adapter = new ClassMessageAdapter(this);
        mListview.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left:
                onBackPressed();
                break;
            case R.id.btn_add:
                startActivityForResult(new Intent(this, MessageSendActivity.class).putExtra("type", 0), 2);
                break;

        }
    }

    @Override
    protected void processData(Message msg) {
        super.processData(msg);
        switch (msg.what){
            // The literal cases 1 and 2 are the values of MESSAGE_SUCCESS and MESSAGE_ERROR, and
            // the two must stay in step.
            case 1:
                Log.e("jfy",msg.obj.toString());
                dealwithNoticeList(msg.obj.toString());
                break;
            case 2:
                TToastUtil.showShortToast(this, msg.obj.toString());
                mListview.onRefreshComplete();
                // Undoes the increment from onRefresh so the next pull asks for the same page
                // again; page 1 is never lowered.
                if (mPage > 1) mPage--;
                break;
        }
    }

    private static final int MESSAGE_SUCCESS = 1;
    private static final int MESSAGE_ERROR = 2;



    private void getCampusBulletinList() {
        RequestBody requestBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .add("pageIndex", String.valueOf(mPage))
                .build();

        Request request = new Request.Builder()
                .url(Constants.REQUEST_MESSAGE_CLASS)
                .post(requestBody)
                .build();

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
                        handler.obtainMessage(MESSAGE_SUCCESS, response.body().string()).sendToTarget();
                    } else {
                        handler.obtainMessage(MESSAGE_ERROR, "服务器错误！").sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(MESSAGE_ERROR, "网络连接错误，请检查网络！").sendToTarget();
                } finally {
                    // Closes the response on every path, including the unsuccessful one whose body
                    // is never read.
                    response.close();
                }
            }
        });
    }

    boolean onDestory;

    private void dealwithNoticeList(String jsonString) {
        // Set in onDestroy, so a reply that arrives after the screen is gone is dropped instead of
        // touching the list or views.
        if (!onDestory) {
            try {
                MessageClassBean classBean = new Gson().fromJson(jsonString, MessageClassBean.class);
                String requestStatus = classBean.getRequestStatus();
                // The refresh indicator is stopped before the status is checked, so this happens
                // for any reply that parses.
                mListview.onRefreshComplete();
                // A reply that parses but did not succeed rolls the page back, the same way
                // processData does for a network error.
                if (!requestStatus.equals("success") && mPage > 1) mPage--;
                if (requestStatus.equals("success")) {
                    TToastUtil.showShortToast(this, "加载成功");
                    if (mPage == 1) {
                        requestBodyAll.clear();
                    }
                    // Each item is inserted at index 0, so a page goes in front of the older rows
                    // in reverse reply order: a reply [A, B, C] over a list [X] gives [C, B, A,
                    // X].
                    for (MessageClassBean.RequestBodyBean bodyBean : classBean.getRequestBody()) {
                        requestBodyAll.add(0,bodyBean);
                    }
                    adapter.upList(requestBodyAll);
                    adapter.notifyDataSetChanged();
                    // Scrolls to the row count of the new page, which is where the previously
                    // first row now sits; with three new rows, index 3 is X.
                    mListview.setSelection(classBean.getRequestBody().size());
                }else if(classBean.getLoginStatu().equals("1")){
                    ((AppContext)getApplication()).startLogin(this);
                }
            }catch (Exception e){
                ((AppContext)getApplication()).startLogin(this);
                // Any exception here sends the user to login rather than showing an error, for
                // example an empty reply that makes fromJson return null or a missing status
                // field.
                e.printStackTrace();
            }
        }
    }

    /**
     * 更改已读标志位
     */
    private void updateNoticeReleaseReadSign() {
        RequestBody requestBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId",loginSignId)
                .add("id", resId)
                .add("messageType", "3")
                .build();
        Request request = new Request.Builder()
                .url(Constants.UPDATE_READ_STATUS)
                .post(requestBody)
                .build();
        // The callbacks only close the response, so the outcome of this update never reaches the UI.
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

    /**
     * 删除发送的信息
     */
    private void deleteNoticeList() {
        RequestBody requestBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .add("id", resId)
                .add("messageType", "3")
                .add("isCreator", "1")
                .build();
        Request request = new Request.Builder()
                .url(Constants.DELETE_MESSAGE)
                .post(requestBody)
                .build();
        // The callbacks only close the response, so the list is not changed by this request's result.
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
        // The request code is not checked, so either the detail screen (0x01) or the send screen
        // (2) reloads page 1 when it returns resultCode 1 with sendState 1.
        if (resultCode == 1 && data != null && data.getIntExtra("sendState", -1) == 1) {
            mPage = 1;
            getCampusBulletinList();
        }

    }

    @Override
    public void onDestroy() {
        onDestory =true;
        // call is assigned by the getCampusBulletinList in onCreate. Cancelling it stops only the
        // latest list request; the flag above covers a success reply already handed to the
        // handler.
        call.cancel();
        super.onDestroy();
    }
}
