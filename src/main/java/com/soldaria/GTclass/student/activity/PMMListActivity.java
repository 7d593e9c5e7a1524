/*
 * Shows a paged list of parent meetings fetched by POST with the stored user, login-sign and
 * account ids, and opens DetailActivity with a tapped row's fields. Requests go out through
 * OkhttpUtil with a numeric code, and the handler built in doHandler routes code 1 replies to
 * dealwithNoticeList. mPage and flag are shared by the refresh listener, the handler and the reply
 * parser: a pull raises the page and sets flag to 1, and a failed pull lowers the page again. Row
 * taps, receipt results and deletions edit mListData in place and call notifyDataSetChanged
 * instead of refetching.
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
import com.soldaria.GTclass.student.adapter.Adapter2;
import com.soldaria.GTclass.student.adapter.Adapter2_pmm;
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

//家长会列表
public class PMMListActivity extends RootBaseActivity implements View.OnClickListener, Adapter2.DeleteInterface {

    private static final String TAG = "PMMListActivity";
    /**
     * 记录用户ID，登陆标识ID
     */
    private String userId, loginSignId, accountId;
    private ImageView title_left, btnAdd;
    private OkhttpUtil okhttpUtil;
    private SharedPrenfenceUtil sp;
    private Map<String, String> map;
    private Context cx;
    private MultiListView mListview;
    private Adapter2_pmm mAdapter;
    /**
     * Request code for both DetailActivity and SCMSendActivity, and also the result code that
     * makes onActivityResult reload page 1.
     */
    public static final int BACK_FROM_DETAIL = 1;
    private Map<String, Object> mMap;
    /**
     * Rows in display order, each a map of string fields from one reply item; tap positions map
     * onto it as position minus 2.
     */
    private ArrayList<Map<String, Object>> mListData = new ArrayList<>();
    /**
     * Value sent as pageIndex; starts at 1 and goes back to 1 only when a BACK_FROM_DETAIL result
     * arrives.
     */
    private int mPage = 1;
    /**
     * 0 at start and after a reload, 1 after any pull to refresh; it decides whether a reply ends
     * the refresh animation and reuses the existing adapter.
     */
    private int flag = 0;
    private String readSign, noticeId, roleType;
    /**
     * Set in onDestroy so replies handled later are ignored.
     */
    boolean onDestory;
    /**
     * Raw list position of the last tapped row, kept for the receipt result in onActivityResult.
     */
    private int mSelectPosition;

    private int sendState = -1;
    /**
     * Creator userId of the row being deleted, compared with userId to build isCreator.
     */
    private String sendId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //实现沉浸式状态栏效果，兼容6.0以上系统改变文字颜色问题
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti), 0);
            StatusBarUtil.setLightMode(this);
        } else {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti2), 112);
        }
        setContentView(R.layout.activity_pmmlist);
        okhttpUtil = new OkhttpUtil(this);
        // The handler is set up before getParentsMettingList sends the first request at the end of
        // onCreate.
        doHandler();
        sp = new SharedPrenfenceUtil(this);
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        accountId = sp.getStringValue("accountId", "");
        roleType = sp.getStringValue("roleType", "");
        // initView must run before btnAdd is used below.
        initView();
        // Only this roleType value shows the add button; any other value, including the empty
        // default, hides it.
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
        mListview.setCanLoadMore(false);
        mListview.setRefreshText("下拉加载", "正在加载", "松开加载");
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelectPosition = position;
                // Taps arrive with the raw list position, so position 2 is mListData index 0.
                Map<String, Object> map = mListData.get(position - 2);
                noticeId = String.valueOf(map.get("id"));
                readSign = String.valueOf(map.get("sReadSign"));
                // The row is marked read locally before the server is told, so the unread state
                // clears at once; the server call is made only when the old value was 0.
                map.put("sReadSign", "1");
                mListData.set(position - 2, map);
                mAdapter.notifyDataSetChanged();
                if (readSign.equals("0")) {
                    updateNoticeReleaseReadSign();
                }
                // All extras are strings; a key missing from the row becomes the text null through
                // String.valueOf or concatenation.
                Intent intent = new Intent(PMMListActivity.this, DetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("typeName", "家长会");
                bundle.putString("title", String.valueOf(map.get("title")));
                bundle.putString("releaseContent", String.valueOf(map.get("content")));
                bundle.putString("releaseOne", "主持人:" + map.get("compereName"));
                bundle.putString("releaseTime", String.valueOf(map.get("dDate")));
                bundle.putString("receipt", String.valueOf(map.get("receipt")));
                bundle.putString("receiptType", "1");
                bundle.putString("tableId", String.valueOf(map.get("id")));
                bundle.putString("receiptTime", String.valueOf(map.get("sReceiptTime")));
                bundle.putString("fileUrl", String.valueOf(map.get("httpEnclosure")));
                bundle.putString("fileName", String.valueOf(map.get("enclosureName")));
                intent.putExtras(bundle);
                // Results from the detail screen are handled in onActivityResult.
                startActivityForResult(intent, BACK_FROM_DETAIL);
            }
        });
        mListview.setOnRefreshListener(new MultiListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no adapter yet, so nothing ever shown, a pull asks for page 1 again;
                // otherwise it asks for the next page, e.g. 2 after the first load.
                mPage = mAdapter == null ? 1 : mPage + 1;
                flag = 1;
                getParentsMettingList();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left:
                onBackPressed();
                break;
            case R.id.btn_add:
                // 发起家长会 on the council meeting's send screen; it answers 1, as SCMListActivity expects
                startActivityForResult(new Intent(this, SCMSendActivity.class).putExtra("type", 1), BACK_FROM_DETAIL);
                break;
        }
    }

    private void doHandler() {
        viewHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Codes 2 and 3 both show the message text, end the refresh and, for a pull past
                // page 1, step mPage back so the next pull asks for the same page (3 becomes 2);
                // code 4 is only logged.
                switch (msg.what) {
                    case 1:
                        Log.e("jfy",msg.obj.toString());
                        dealwithNoticeList(msg.obj);
                        break;
                    case 2:
                        ToastUtil.showShortToast(PMMListActivity.this, msg.obj.toString());
                        mListview.onRefreshComplete();
                        if (flag == 1 && mPage > 1) mPage = mPage - 1;
                        break;
                    case 3:
                        ToastUtil.showShortToast(PMMListActivity.this,msg.obj.toString());
                        mListview.onRefreshComplete();
                        if (flag == 1 && mPage > 1) mPage = mPage - 1;
                        break;
                    case 4:
                        Log.d(TAG, msg.obj.toString());
                        break;
                    case 5:
                        ToastUtil.showShortToast(PMMListActivity.this, msg.obj.toString());
                        break;
                    case 6:
                        ToastUtil.showShortToast(PMMListActivity.this,msg.obj.toString());
                        break;
                }
            }
        };
    }

    /**
     * 提出请求
     */
    private void getParentsMettingList() {
        map = new HashMap<>();
        map.put("userId", userId);
        map.put("loginSignId", loginSignId);
        map.put("accountId", accountId);
        map.put("pageIndex", String.valueOf(mPage));
        // Code 1 is the code the handler routes to dealwithNoticeList.
        okhttpUtil.asynPost(StringVlue.getParentsMettingList, map, 1);
    }

    /**
     * 处理返回
     *
     * @param obj
     */
    private void dealwithNoticeList(Object obj) {
        if (!onDestory) {
            try {
                JSONObject json = new JSONObject(obj.toString());
                String requestStatus = json.optString("requestStatus");
                String loginStatu = json.optString("loginStatu");
                // For a pull, the refresh animation ends here whether or not the request
                // succeeded, and a failed page above 1 is given back.
                if (flag == 1) {
                    mListview.onRefreshComplete();
                    if (requestStatus.equals("success")) {
                        ToastUtil.showShortToast(PMMListActivity.this, "刷新成功");
                    } else if (mPage > 1) {
                        mPage = mPage - 1;
                    }
                }
                if (requestStatus.equals("success")) {

                    // Page 1 replaces the whole list; later pages are added to what is already
                    // shown.
                    if (mPage == 1) {
                        if (mListData != null) {
                            mListData.clear();
                        } else {
                            mListData = new ArrayList<Map<String, Object>>();
                        }
                    }
                    JSONArray array = json.getJSONArray("requestBody");
                    if (array.length() >= 1) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonBody = array.getJSONObject(i);
                            mMap = new HashMap<String, Object>();
                            mMap.put("id", jsonBody.opt("id"));
                            mMap.put("compereName", jsonBody.optString("compereName"));
                            mMap.put("title", jsonBody.optString("title"));
                            mMap.put("content", jsonBody.optString("content"));
                            mMap.put("beginTime", jsonBody.optString("beginTime"));
                            mMap.put("duration", jsonBody.optString("duration"));
                            mMap.put("titlePic", jsonBody.optString("titlePic"));
                            mMap.put("titlePicFormerly", jsonBody.optString("titlePicFormerly"));
                            mMap.put("enclosure", jsonBody.optString("enclosure"));
                            mMap.put("enclosureName", jsonBody.optString("enclosureName"));
                            mMap.put("httpEnclosure", jsonBody.optString("httpEnclosure"));
                            mMap.put("receipt", jsonBody.optString("receipt"));
                            mMap.put("dDate", jsonBody.optString("dDate"));
                            mMap.put("userId", jsonBody.optString("userId"));
                            mMap.put("userName", jsonBody.optString("userName"));
                            mMap.put("receiptSituation", jsonBody.optString("receiptSituation"));
                            mMap.put("sReceiptTime", jsonBody.optString("sReceiptTime"));
                            mMap.put("sReadTime", jsonBody.optString("sReadTime"));
                            mMap.put("sReadSign", jsonBody.optString("sReadSign"));
                            mMap.put("httpTitlePic", jsonBody.optString("httpTitlePic"));
                            mMap.put("attendantUserName", jsonBody.optString("attendantUserName"));
                            // Each item is inserted at the front, so a page's items land in
                            // reverse reply order above all older rows; with 5 items the last one
                            // ends at index 0.
                            mListData.add(0, mMap);
                        }

                        if (!onDestory) {
                            // After a pull the existing adapter is refreshed, otherwise a new one
                            // is built; either way the selection moves to the first older row,
                            // e.g. index 5 after inserting 5 rows.
                            if (flag == 1 && mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                                mListview.setSelection(array.length());
                            } else {
                                mAdapter = new Adapter2_pmm(PMMListActivity.this, mListview, mListData);
                                mListview.setAdapter(mAdapter);
                                mListview.setSelection(array.length());
                            }
                        }
                    }
                } else if (loginStatu.equals("1")) {
                    ((AppContext) getApplication()).startLogin(PMMListActivity.this);
                } else {
                    // Any other failure shows the server's requestBody text.
                    ToastUtil.showShortToast(PMMListActivity.this, json.optString("requestBody"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that isn't valid JSON gives feedback only during a pull.
                if (flag == 1) {
                    mListview.onRefreshComplete();
                    ToastUtil.showShortToast(PMMListActivity.this, "加载失败");
                }
            }
        }
    }

    /**
     * 标记为已读
     */
    private void updateNoticeReleaseReadSign() {
        map = new HashMap<>();
        map.put("userId", userId);
        map.put("loginSignId", loginSignId);
        map.put("accountId", accountId);
        map.put("id", noticeId);
        map.put("messageType", "1");
        // The handler only logs code 4 replies.
        okhttpUtil.asynPost(StringVlue.updateClassNoticeReleaseReadSign, map, 4);
    }

    /**
     * 删除
     */
    private void deleteNoticeList() {
        map = new HashMap<>();
        map.put("userId", userId);
        map.put("loginSignId", loginSignId);
        map.put("accountId", accountId);
        map.put("id", noticeId);
        map.put("messageType", "1");
        // isCreator is 1 only when the row's userId, copied into sendId by deleteItem, equals the
        // signed-in user.
        if (userId.equals(sendId)) {
            map.put("isCreator", "1");
        } else {
            map.put("isCreator", "0");
        }
        okhttpUtil.asynPost(StringVlue.delClassNoticeReleaseReadSign, map, 7);
    }


    private void dealwithUpdateNoticeReleaseReadSign(Object obj) {
        try {
            JSONObject json = new JSONObject(obj.toString());
            String requestStatus = json.optString("requestStatus");
            if (requestStatus.equals("success")) {

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A receipt result marks the tapped row as receipted without refetching, with the same
        // minus-2 offset as the tap.
        if (resultCode == 0x2b03) {
            Log.i(TAG, "onActivityResult: 回执成功");
            Map<String, Object> map = mListData.get(mSelectPosition - 2);
            map.put("sReceiptTime", "已回执");
            mListData.set(mSelectPosition - 2, map);
            mAdapter.notifyDataSetChanged();
        } else if (resultCode == BACK_FROM_DETAIL) {
            // Back from the send screen: page 1 again, whose reply replaces the list.
            mPage = 1;
            // flag 0 makes the reply build a fresh adapter instead of being treated as a pull.
            flag = 0;
            getParentsMettingList();
        }
    }

    @Override
    public void onDestroy() {
        // Set first so dealwithNoticeList drops any reply handled after this point.
        onDestory = true;
        okhttpUtil.destory();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The caller gets result 1 on every exit through back or the title button.
        setResult(1);
        finish();
    }

    @Override
    public void deleteItem(int position) {
        // Here the position comes from the adapter and indexes mListData directly, without the
        // minus-2 offset.
        Map<String, Object> map = mListData.get(position);
        // noticeId and sendId must be set before deleteNoticeList reads them.
        noticeId = String.valueOf(map.get("id"));
        sendId = String.valueOf(map.get("userId"));
        deleteNoticeList();
        // The row is removed locally right after the request is sent, without waiting for the
        // server's reply.
        mListData.remove(position);
        mAdapter.notifyDataSetChanged();
        mListview.turnToNormal();
    }
}
