/*
 * Lists class notices for the logged-in user and opens one in DetailActivity when it is tapped,
 * marking it read locally and, if it was unread, on the server. Requests go through
 * OkhttpUtil.asynPost with a code as the last argument, and viewHandler's cases parse the list
 * (1), report errors (2, 3) or take the read-sign reply (4). Pull-down on the MultiListView
 * fetches the next page, whose rows are placed in front of the ones already shown. Results from
 * the detail and send screens either mark the tapped row as receipted or reload from page 1.
 */
package com.soldaria.GTclass.student.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.adapter.Adapter2_mes;
import com.soldaria.GTclass.student.base.AppContext;
import com.soldaria.GTclass.student.base.RootBaseActivity;
import com.soldaria.GTclass.student.http.OkhttpUtil;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.student.util.StringVlue;
import com.soldaria.GTclass.student.util.ToastUtil;
import com.soldaria.GTclass.student.view.MultiListView;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListActivity extends RootBaseActivity implements View.OnClickListener {
    private static final String TAG = "MessageListActivity";
    /**
     * Request code for both the detail screen and the send screen; onActivityResult tells them
     * apart by result code, not by this value.
     */
    public static final int BACK_FROM_DETAIL = 1;
    /**
     * Newest rows sit at the front. The click handler and onActivityResult index into this list at
     * two less than the list position.
     */
    private ArrayList<Map<String, Object>> mListData = new ArrayList<>();
    private Adapter2_mes mAdapter;
    private int mPage = 1;
    private MultiListView mListview;
    private SharedPrenfenceUtil sp;
    private Context cx;
    private Map<String, Object> mMap;
    private Map<String,String> map;
    private ImageView title_left, btnAdd;
    private OkhttpUtil okhttpUtil;
    /**
     * 0 for the first load and after a sent notice, 1 once the user has pulled down. It decides
     * whether replies roll back the page and whether an existing adapter is reused.
     */
    private int flag = 0;
    private String userId, accountId, loginSignId,classNoticeId,readSign,roleType;
    boolean onDestory;
    /**
     * Raw list position of the last tapped row, so mSelectPosition - 2 is its index in mListData.
     */
    private int mSelectPosition;
    private int sendState = -1;
    private String sendId="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 23) {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti), 0);
            StatusBarUtil.setLightMode(this);
        } else {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti2), 112);
        }
        cx=this;
        setContentView(R.layout.activity_message_list);
        okhttpUtil = new OkhttpUtil(this);
        // viewHandler is assigned here, before the first request below is sent.
        doHandler();
        sp = new SharedPrenfenceUtil(this);
        userId = sp.getStringValue("userId", "");
        accountId = sp.getStringValue("accountId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        roleType=sp.getStringValue("roleType", "");
        initView();
        // Only the role code compared here shows the add button for sending notices; every other
        // role hides it.
        if(roleType.equals("21579")){
            btnAdd.setVisibility(View.VISIBLE);
        }else{
            btnAdd.setVisibility(View.GONE);
        }
        getClassNoticeList();
    }

    private void initView() {
        title_left = findViewById(R.id.title_left);
        btnAdd = findViewById(R.id.btn_add);
        title_left.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        mListview = findViewById(R.id.list_view);

        // Load-more is off, so further pages come only through the pull-down, whose labels read as
        // loading rather than refreshing.
        mListview.setCanLoadMore(false);
        mListview.setRefreshText("下拉加载", "正在加载", "松开加载");
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelectPosition = position;
                Log.e("position",position+"=");
                // Positions run two ahead of mListData, so tapping position 2 opens the first row.
                // The row is marked read in memory at once, and the server is told only when it
                // was still "0".
                Map<String, Object> map = mListData.get(position - 2);
                classNoticeId = String.valueOf(map.get("id"));
                readSign = String.valueOf(map.get("sReadSign"));
                map.put("sReadSign","1");
                mListData.set(position-2,map);
                mAdapter.notifyDataSetChanged();
                if(readSign.equals("0")){
                    updateClassNoticeReleaseReadSign();
                }
                // receiptType is fixed at 3 and tableId holds the notice id, matching the
                // messageType 3 used by the read-sign request.
                Intent intent = new Intent(MessageListActivity.this, DetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("typeName", "班级通知");
                bundle.putString("title", String.valueOf(map.get("title")));
                bundle.putString("releaseContent", String.valueOf(map.get("releaseContent")));
                bundle.putString("releaseOne", "发布人:" + map.get("userName"));
                bundle.putString("releaseTime", String.valueOf(map.get("releaseTime")));
                bundle.putString("receipt", String.valueOf(map.get("receipt")));
                bundle.putString("receiptType", "3");
                bundle.putString("tableId", String.valueOf(map.get("id")));
                bundle.putString("receiptTime", String.valueOf(map.get("sReceiptTime")));
                bundle.putString("fileUrl", String.valueOf(map.get("enclosure")));
                bundle.putString("fileName", String.valueOf(map.get("enclosureName")));
                intent.putExtras(bundle);
                // onActivityResult treats result code 11011 as a receipt for the row tapped here.
                startActivityForResult(intent, BACK_FROM_DETAIL);
            }
        });

        mListview.setOnRefreshListener(new MultiListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The page is incremented, and flag stays 1 until a sent notice reloads page 1, so
                // later responses only notify the existing adapter.
                mPage = mAdapter == null ? 1 : mPage + 1;
                flag = 1;
                getClassNoticeList();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_left:
                onBackPressed();
                break;
            case R.id.btn_add:
                // The send screen opens with type 0; when it returns result 1 with sendState 1,
                // the list reloads from page 1.
                Intent intent=new Intent(this,MessageSendActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type",0);
                intent.putExtras(bundle);
                startActivityForResult(intent, BACK_FROM_DETAIL);
                break;
        }
    }

    private void doHandler() {
        viewHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        Log.e("jfy",msg.obj.toString());
                        dealwithClassNoticeList(msg.obj);
                        break;
                    case 2:
                        // If a pull-down page fails, the page number goes back one (for example, 3
                        // to 2), so the next pull asks for page 3 again; page 1 is never lowered.
                        if (flag == 1 && mPage > 1) mPage = mPage - 1;
                        ToastUtil.showShortToast(MessageListActivity.this,msg.obj.toString());
                        mListview.onRefreshComplete();
                        break;
                    case 3:
                        // Same handling as case 2.
                        if (flag == 1 && mPage > 1) mPage = mPage - 1;
                        ToastUtil.showShortToast(MessageListActivity.this,msg.obj.toString());
                        mListview.onRefreshComplete();
                        break;
                    case 4:
                        // Logs the read-sign reply, then parses it.
                        Log.d(TAG, msg.obj.toString());
                        dealwithUpdateClassNoticeReleaseReadSign(msg.obj);
                        break;
                    case 5:
                        // Cases 5 and 6 only show the text carried in the message.
                        ToastUtil.showShortToast(MessageListActivity.this,msg.obj.toString());
                        break;
                    case 6:
                        ToastUtil.showShortToast(MessageListActivity.this,msg.obj.toString());
                        break;
                    default:
                        break;
                }
            }

        };
    }

    private void getClassNoticeList() {
        map=new HashMap<>();
        map.put("userId", userId);
        map.put("loginSignId", loginSignId);
        map.put("accountId", accountId);
        map.put("pageIndex",String.valueOf(mPage));
        // Passes 1 as the last argument, the value whose reply case 1 in doHandler parses as the
        // notice list.
        okhttpUtil.asynPost(StringVlue.getClassNoticeList,map,1);
    }

    private void deleteNoticeList() {
        map=new HashMap<>();
        map.put("userId", userId);
        map.put("loginSignId", loginSignId);
        map.put("accountId", accountId);
        map.put("id", classNoticeId);
        map.put("messageType", "3");
        // isCreator is "1" only when the signed-in user matches sendId.
        if (userId.equals(sendId)){
            map.put("isCreator", "1");
        }else{
            map.put("isCreator", "0");
        }
            okhttpUtil.asynPost(StringVlue.delClassNoticeReleaseReadSign, map, 7);
    }

    private void dealwithClassNoticeList(Object obj){
        try {
            JSONObject json=new JSONObject(obj.toString());
            String requestStatus=json.optString("requestStatus");
            String loginStatu=json.optString("loginStatu");
            // On a pull-down the indicator stops whatever the outcome, and a non-success reply
            // lowers mPage again, as the handler does for network errors.
            if (flag == 1) {
                mListview.onRefreshComplete();
                if (requestStatus.equals("success")) {
                    ToastUtil.showShortToast(cx,"加载成功");
                } else if (mPage > 1) {
                    mPage = mPage - 1;
                }
            }
            if (requestStatus.equals("success")) { // 判断返回的数据是否成功
                JSONArray array = json.getJSONArray("requestBody");
                // An empty page changes nothing: the old rows and the page number stay, so the
                // next pull asks for the page after it.
                if (array.length() >= 1) {
                    // Page 1 replaces the rows; later pages are added on top of what is shown.
                    if (mPage == 1) {
                        if(mListData != null) {
                            mListData.clear();//清空list的数据
                        } else {
                            mListData = new ArrayList<>();
                        }
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonBody = array.getJSONObject(i);//获取数组内数据，以下分别对其他数据解析
                        mMap = new HashMap<>();
                        mMap.put("id",jsonBody.optString("id"));
                        mMap.put("title",jsonBody.optString("title"));
                        mMap.put("releaseClassName",jsonBody.optString("releaseClassName"));
                        mMap.put("title",jsonBody.optString("title"));
                        mMap.put("releaseContent",jsonBody.optString("releaseContent"));
                        mMap.put("receipt",jsonBody.optString("receipt"));
                        mMap.put("releaseTime",jsonBody.optString("releaseTime"));
                        mMap.put("userName",jsonBody.optString("userName"));
                        mMap.put("sReceiptTime",jsonBody.optString("sReceiptTime"));
                        mMap.put("sReadTime",jsonBody.optString("sReadTime"));
                        mMap.put("sReadSign",jsonBody.optString("sReadSign"));
                        mMap.put("enclosure",jsonBody.optString("enclosure"));
                        mMap.put("enclosureName",jsonBody.optString("enclosureName"));
                        // Each row is inserted at index 0, so the reply's order is reversed. An
                        // array of A, B, C ends up as C, B, A ahead of the older rows.
                        mListData.add(0,mMap);
                    }
                    if (!onDestory) {
                        // A pull-down with an adapter in place only notifies it; the first load
                        // and the reload after sending build a new Adapter2_mes over the same
                        // list.
                        if (flag == 1 && mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                            mListview.setSelection(array.length());
                        }else {
                            mAdapter = new Adapter2_mes(this, mListview,mListData);
                            mListview.setAdapter(mAdapter);
                            mListview.setSelection(array.length());
                        }
                    }
                }
            }else if(loginStatu.equals("1")){
                ((AppContext)getApplication()).startLogin(this);
            } else {
                ToastUtil.showShortToast(this, json.optString("requestBody"));
            }
        } catch (JSONException e) {
            // Only a pull-down shows a failure toast here; a failed first load leaves only the
            // printed trace.
            if (flag == 1) {
                mListview.onRefreshComplete();
                ToastUtil.showShortToast(cx,"加载失败");
            }
            e.printStackTrace();
        }
    }

    private void updateClassNoticeReleaseReadSign() {
        map=new HashMap<>();
        map.put("userId", userId);
        map.put("loginSignId", loginSignId);
        map.put("accountId", accountId);
        map.put("id", classNoticeId);
        map.put("messageType", "3");
        // Code 4 routes the reply through case 4 of the handler to
        // dealwithUpdateClassNoticeReleaseReadSign.
        okhttpUtil.asynPost(StringVlue.updateClassNoticeReleaseReadSign,map,4);
    }

    private void dealwithUpdateClassNoticeReleaseReadSign(Object obj){
        try {
            JSONObject json=new JSONObject(obj.toString());
            String requestStatus=json.optString("requestStatus");
            // The row was already marked read when tapped, so a success needs no further step and
            // a failure is not undone.
            if (requestStatus.equals("success")) { // 判断返回的数据是否成功
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 11011 marks the tapped row as receipted, using the same two-position offset as the click
        // handler.
        if (resultCode == 11011){
            Log.i(TAG, "onActivityResult: 回执成功");
            Map<String, Object> map = mListData.get(mSelectPosition - 2);
            map.put("sReceiptTime", "已回执");
            mListData.set(mSelectPosition - 2,map);
            mAdapter.notifyDataSetChanged();
        } else if (resultCode == 1 && data != null && data.getIntExtra("sendState", -1) == 1) {
            // A sent notice reloads page 1 with flag 0, so the reply clears the rows and a new
            // adapter is built.
            mPage = 1;
            flag = 0;
            getClassNoticeList();
        }
    }

    @Override
    public void onDestroy() {
        // Set first so any reply handled later skips adapter work; okhttpUtil.destory() runs
        // before super.onDestroy.
        onDestory=true;
        okhttpUtil.destory();
        super.onDestroy();
    }
}
