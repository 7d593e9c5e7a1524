/*
 * Shows system messages in a pull-to-refresh list, one page at a time, and opens a message's
 * detail screen when it is tapped. OkhttpUtil.asynPost sends each request with a tag number. The
 * handler built in doHandler matches tag 1 to the list reply, which dealwithNoticeList parses, and
 * tag 4 to the read-mark reply. mPage, flag and mAdapter together decide whether a reply replaces
 * the list or is added to it, and failures step mPage back. Returning from the detail screen with
 * sendState 1 reloads page 1.
 */
package com.soldaria.GTclass.student.activity;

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
import com.soldaria.GTclass.student.adapter.Adapter2_sys;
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

public class SYSListActivity extends RootBaseActivity implements View.OnClickListener {

    private static final String TAG = "PMMListActivity";
    //控件
    private ImageView title_left;
    private ImageView btnAdd;
    private MultiListView mListview;
    /**
     * Set in onDestroy so that a reply arriving after the activity is gone does not bind or notify
     * the adapter.
     */
    boolean onDestory;

    private OkhttpUtil okhttpUtil;
    private SharedPrenfenceUtil sp;

    private String userId;
    private String accountId;
    private String loginSignId;

    private Map<String, String> map;

    private Map<String, Object> mMap;
    private Adapter2_sys mAdapter;
    private ArrayList<Map<String, Object>> mListData = new ArrayList<Map<String, Object>>();

    public static final int BACK_FROM_DETAIL = 1;  //返回

    private String readSign;
    private String resid;
    private String roleType;

    /**
     * The 1-based page number sent as pageIndex. A refresh raises it, and a failed refresh lowers
     * it again.
     */
    private int mPage = 1;

    /**
     * Becomes 1 on the first pull-to-refresh. It makes replies stop the refresh spinner, show load
     * toasts and roll the page back on failure.
     */
    private int flag = 0;

    /**
     * Holds the sendState extra from the detail screen. Only the value 1 triggers a reload.
     */
    private int sendState = -1;
    private String sendId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= 23) {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti), 0); //设置状态栏颜色
            StatusBarUtil.setLightMode(this); //将状态栏图标设置为黑色
        } else {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti2), 112);
        }

        setContentView(R.layout.activity_syslist);

        okhttpUtil = new OkhttpUtil(this);

        doHandler();

        sp = new SharedPrenfenceUtil(this);

        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        accountId = sp.getStringValue("accountId", "");
        roleType = sp.getStringValue("roleType", "");


        initView();

        // The add button is shown only when the stored roleType equals this exact string. A
        // missing value reads as "" and hides it.
        if (roleType.equals("21579")) {
            btnAdd.setVisibility(View.VISIBLE);
        } else {
            btnAdd.setVisibility(View.GONE);
        }

        getParentsMettingList();
    }

    private void initView() {
        title_left = (ImageView) findViewById(R.id.title_left);
        btnAdd = (ImageView) findViewById(R.id.btn_add);
        title_left.setOnClickListener(this);
        btnAdd.setOnClickListener(this);

        mListview = (MultiListView) findViewById(R.id.list_view);
        mListview.setRefreshText("下拉加载", "正在加载", "松开加载");
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions are offset by two from mListData indices. For example, position
                // 2 opens the first stored message.
                final Map<String, Object> map = mListData.get(position - 2);

                resid = String.valueOf(map.get("id"));
                readSign = String.valueOf(map.get("readSign"));

                // Only an unread message ("0") sends the read-mark request. The local row is
                // marked "1" in either case, so the list shows it as read at once.
                if (readSign.equals("0")) {
                    updateNoticeReleaseReadSign();
                }
                map.put("readSign", "1");
                mListData.set(position - 2, map);
                mAdapter.notifyDataSetChanged();

                Intent intent = new Intent(SYSListActivity.this, DetailActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("typeName", "系统消息");
                bundle.putString("title", "系统消息");
                bundle.putString("releaseContent", String.valueOf(map.get("messageContent")));
                bundle.putString("releaseOne", "发布人:系统");
                bundle.putString("releaseTime", String.valueOf(map.get("dDate")));
                bundle.putString("receipt", "0");
                bundle.putString("receiptType", "0");
                bundle.putString("receiptTime", "");
                bundle.putString("fileUrl", "");
                bundle.putString("fileName", "");

                intent.putExtras(bundle);

                // Request code BACK_FROM_DETAIL lets onActivityResult react when the detail screen
                // closes.
                SYSListActivity.this.startActivityForResult(intent, BACK_FROM_DETAIL);

            }
        });

        mListview.setOnRefreshListener(new MultiListView.OnRefreshListener() {

            public void onRefresh() {
                // Pull-to-refresh asks for the next page. flag is never reset to 0 afterwards, so
                // every later response takes the notify path once an adapter has been built.
                mPage = mAdapter == null ? 1 : mPage + 1;
                flag = 1;
                getParentsMettingList();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                onBackPressed();
                break;
            default:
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
                        Log.e(TAG, msg.obj.toString());

                        dealwithNoticeList(msg.obj);
                        break;

                    case 2:
                        ToastUtil.showShortToast(SYSListActivity.this, msg.obj.toString());
                        mListview.onRefreshComplete();
                        // A failed next-page request gives the page number back. For example, if
                        // page 3 fails, mPage returns to 2 and the next pull asks for page 3
                        // again.
                        if (flag == 1 && mPage > 1) mPage = mPage - 1;
                        break;

                    case 3:
                        ToastUtil.showShortToast(SYSListActivity.this, msg.obj.toString());
                        mListview.onRefreshComplete();
                        if (flag == 1 && mPage > 1) mPage = mPage - 1;
                        break;

                    // The read-mark reply is only logged. The row was already marked read locally
                    // when it was clicked.
                    case 4:
                        Log.d(TAG, msg.obj.toString());
                        break;
                    case 5:
                        ToastUtil.showShortToast(SYSListActivity.this, msg.obj.toString());
                        break;
                    case 6:
                        ToastUtil.showShortToast(SYSListActivity.this, msg.obj.toString());
                        break;

                }
            }
        };
    }

    private void getParentsMettingList() {

        map = new HashMap<>();
        map.put("userId", userId);
        map.put("loginSignId", loginSignId);
        map.put("accountId", accountId);
        // With the default mPage of 1, the first load always fetches page 1.
        map.put("pageIndex", String.valueOf(mPage));
        map.put("newsType", "sys");
        //网络请求
        //1.url
        //2.入参
        //3.标志位
        okhttpUtil.asynPost(StringVlue.requestSystemOrCourseNews, map, 1);
    }

    private void dealwithNoticeList(Object json) {
        try {
            JSONObject jobjRoot = new JSONObject(json.toString());
            String requestStatus = jobjRoot.optString("requestStatus");//请求状态
            String loginStatu = jobjRoot.optString("loginStatu");//登录状态，如果是1，重新登录
            // The refresh spinner is stopped before the status is checked, also on a failed or
            // empty page. "加载成功" is shown only when the request succeeded.
            if (flag == 1) {
                mListview.onRefreshComplete();
                if (requestStatus.equals("success")) {
                    ToastUtil.showShortToast(this, "加载成功");
                } else if (mPage > 1) {
                    // Same rollback as in the handler: a page the server rejected will be asked
                    // for again on the next pull.
                    mPage = mPage - 1;
                }
            }
            if (requestStatus.equals("success")) {//请求成功
                JSONArray jsonArray = jobjRoot.getJSONArray("requestBody");
                if (jsonArray.length() >= 1) {//这里的意思是有数据
                    // Page 1 replaces the whole list, for example on the first load or on the
                    // reload after the detail screen. Later pages are added to what is already
                    // there.
                    if (mPage == 1) {
                        if (mListData != null) {
                            mListData.clear();
                        } else {
                            mListData = new ArrayList<Map<String, Object>>();
                        }
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        mMap = new HashMap<String, Object>();
                        mMap.put("messageContent", jsonObject.optString("messageContent"));
                        mMap.put("dDate", jsonObject.optString("dDate"));
                        mMap.put("readSign", jsonObject.optString("readSign"));
                        mMap.put("readTime", jsonObject.optString("readTime"));
                        mMap.put("id", jsonObject.optString("id"));
                        mMap.put("wbId", jsonObject.optString("wbId"));
                        mMap.put("receUserId", jsonObject.optString("receUserId"));
                        mMap.put("userName", jsonObject.optString("userName"));
                        mMap.put("lessonType", jsonObject.optString("lessonType"));

                        // Each row is put at index 0, so a page ends up in reverse server order
                        // above all older rows. For example, server rows A, B, C become C, B, A
                        // followed by the rows from before.
                        mListData.add(0, mMap);
                    }
                    if (!onDestory) {
                        if (flag == 1 && mAdapter != null) {
                            //这里表示是加载更多，不是加载的时候
                            mAdapter.notifyDataSetChanged();
                            // Scrolls to the position equal to the number of rows just added. For
                            // example, after 10 new rows the list moves to position 10.
                            mListview.setSelection(jsonArray.length());
                        } else {
                            mAdapter = new Adapter2_sys(this, mListview, mListData);
                            mListview.setAdapter(mAdapter);
                            mListview.setSelection(jsonArray.length());
                        }
                    }
                }
            } else {

                if (loginStatu.equals("1")) {
                    ((AppContext) getApplication()).startLogin(this);
                } else {
                    ToastUtil.showShortToast(this, jobjRoot.optString("requestBody"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A body that is not valid JSON stops the spinner and shows "加载失败", but only during a
            // refresh. On the first load nothing is shown.
            if (flag == 1) {
                mListview.onRefreshComplete();
                ToastUtil.showShortToast(this, "加载失败");
            }
        }
    }

    private void updateNoticeReleaseReadSign() {

        map = new HashMap<>();
        map.put("userId", userId);
        map.put("loginSignId", loginSignId);
        map.put("accountId", accountId);
        map.put("id", resid);
        // messageType "0" is sent together with the clicked message's id to mark that message
        // read.
        map.put("messageType", "0");
        Log.e("jfys", "userid" + userId+"id" +resid);

        //网络请求
        //1.url
        //2.入参
        //3.标志位
        okhttpUtil.asynPost(StringVlue.updateClassNoticeReleaseReadSign, map, 4);
    }

    private void dealwithUpdateNoticeReleaseReadSign(Object json) {
        try {
            JSONObject jobjRoot = new JSONObject(json.toString());
            String requestStatus = jobjRoot.optString("requestStatus");//请求状态
            if (requestStatus.equals("success")) {
            } else {

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the detail screen's result code with extras is handled. A sendState of 1 resets to
        // page 1, and the reply then clears and rebuilds the list.
        if (resultCode == BACK_FROM_DETAIL && data != null) {
            sendState = data.getExtras().getInt("sendState");
            if (sendState == 1) {
                mPage = 1;
                getParentsMettingList();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The flag is set before the OkhttpUtil is torn down, so any reply still in flight finds
        // onDestory already true.
        onDestory = true;
        okhttpUtil.destory();
        super.onDestroy();
    }
}
