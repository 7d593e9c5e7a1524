/*
 * Shows a paged list of meeting entries from the server, each with host, title, content and begin
 * time, and supports pull-to-refresh and load-more. Tapping a row opens a detail screen, and the
 * adapter calls back into deleteItem to remove a row. Each request is posted through
 * okhttpUtil.asynPost with a numeric tag. The handler built in doHandler takes messages by code,
 * and case 1 passes a list reply to dealwithNoticeList. The shared fields mPage and flag record
 * which page is wanted and whether the reply replaces the rows or is appended to them. noticeId
 * and sendId are set just before the read-mark and delete requests that read them.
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
import android.widget.ImageButton;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.adapter.Adapter2;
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

public class SCMListActivity extends RootBaseActivity implements View.OnClickListener, Adapter2.DeleteInterface {
    private static final String TAG = "SCMListActivity";

    private SharedPrenfenceUtil sp;

    private ImageButton btnAdd;
    private ImageButton btnBack;

    private String userId;
    private String loginSignId;
    private String accountId;
    private String roleType;
    private String schoolManager;
    private MultiListView mListview;
    private Adapter2 mAdapter;
    private Map<String, Object> mMap;
    /**
     * Request parameters, replaced by a new HashMap in each request method before it posts.
     */
    private Map<String, String> map;

    /**
     * Rows backing the list; the item click, deleteItem and the adapter all index into it, with
     * keys as set in dealwithNoticeList.
     */
    private ArrayList<Map<String, Object>> mListData = new ArrayList<Map<String, Object>>();

    /**
     * Sent as pageIndex; starts at 1, goes back to 1 on refresh or reload, rises on load-more and
     * drops back if that load fails.
     */
    private int mPage = 1;
    /**
     * Kind of load in progress: 1 pull-to-refresh, 2 load-more, 0 at start or after a failed
     * load-more; dealwithNoticeList and the failure cases branch on it.
     */
    private int flag = 0;

    private String readSign;

    private OkhttpUtil okhttpUtil;

    private String noticeId;

    private int sendState = -1;
    /**
     * Creator id of the row being deleted, compared with userId to set isCreator.
     */
    private String sendId = "";

    /**
     * Set in onDestroy so that a list reply arriving later does not attach a new adapter.
     */
    boolean onDestory;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 23 and above the status bar gets a fully opaque colour with dark icons; light
        // mode is not available below that, so older versions get another colour with a
        // translucency of 112.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti),0);
            StatusBarUtil.setLightMode(this);
        } else {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti2), 112);
        }

        setContentView(R.layout.activity_scmlist);
        okhttpUtil = new OkhttpUtil(this);
        // The handler must exist before getSchoolCouncilList, at the end of onCreate, sends the
        // first request.
        doHandler();
        sp = new SharedPrenfenceUtil(this);
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        accountId = sp.getStringValue("accountId", "");
        roleType = sp.getStringValue("roleType","");
        schoolManager = sp.getStringValue("schoolManager","");

        initView();

        // The add button stays hidden unless both the stored role and manager values match these.
        if (roleType.equals("21579") && schoolManager.equals("1")){
            btnAdd.setVisibility(View.VISIBLE);
        }
        getSchoolCouncilList();
    }

    private void initView() {
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnAdd = (ImageButton) findViewById(R.id.btn_add);

        btnBack.setOnClickListener(SCMListActivity.this);
        btnAdd.setOnClickListener(SCMListActivity.this);

        mListview = (MultiListView) findViewById(R.id.list_view);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // List positions run two ahead of mListData indices, so position 2 opens the first
                // row.
                Map<String, Object> map = mListData.get(position - 2);
                noticeId = String.valueOf(map.get("noticeId"));
                readSign = String.valueOf(map.get("sReadSign"));

                // The row is marked read locally before the server call so it redraws at once;
                // readSign keeps the old value, and only an unread row sends the read-mark
                // request.
                map.put("sReadSign","1");
                mListData.set(position-2,map);
                mAdapter.notifyDataSetChanged();

                if (readSign.equals("0")) {
                    updateNoticeReleaseReadSign();
                }

                Intent intent = new Intent(SCMListActivity.this, DetailActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("typeName", "校务会议");
                bundle.putString("releaseOne", "主持人:" + map.get("compereName"));
                bundle.putString("receipt", "0");
                bundle.putString("title", String.valueOf(map.get("title")));
                bundle.putString("releaseContent", String.valueOf(map.get("releaseContent")));
                bundle.putString("releaseTime", String.valueOf(map.get("beginTime")));
                intent.putExtras(bundle);

                // Started with BACK_FROM_DETAIL; onActivityResult reloads only if the returned
                // result code is also 1.
                startActivityForResult(intent, BACK_FROM_DETAIL);
            }

        });

        mListview.setOnRefreshListener(new MultiListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh goes back to page 1, and flag 1 makes the reply replace all rows.
                mPage = 1;
                flag = 1;
                getSchoolCouncilList();
            }
        });
        mListview.setOnLoadListener(new MultiListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is raised before the request, and the failure cases in the handler undo
                // this.
                mPage++;
                flag = 2;
                getSchoolCouncilList();
            }
        });

    }

    public static final int BACK_FROM_DETAIL = 1;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_add:
                Intent intent = new Intent(SCMListActivity.this, SCMSendActivity.class);
                Bundle bundle = new Bundle();
                // type 0 is passed to the send screen.
                bundle.putInt("type", 0);
                intent.putExtras(bundle);
                startActivityForResult(intent, BACK_FROM_DETAIL);
                break;
        }
    }

    // 请求网络返回数据
    private void doHandler() {
        // Codes 2 and 3 both carry an error text and are handled alike. Each stops both spinners
        // and undoes a failed load-more: if page 3 fails, mPage goes back to 2, so the next
        // load-more asks for page 3 again. Code 4 only logs the read-mark reply.
        viewHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        Log.d(TAG, msg.obj.toString());
                        dealwithNoticeList(msg.obj);
                        break;
                    case 2:
                        ToastUtil.showShortToast(SCMListActivity.this, msg.obj.toString());
                        mListview.onRefreshComplete();
                        mListview.onLoadMoreComplete();
                        if (flag == 2 && mPage > 1) {
                            mPage--;
                            flag = 0;
                        }
                        break;
                    case 3:
                        ToastUtil.showShortToast(SCMListActivity.this, msg.obj.toString());
                        mListview.onRefreshComplete();
                        mListview.onLoadMoreComplete();
                        if (flag == 2 && mPage > 1) {
                            mPage--;
                            flag = 0;
                        }
                        break;
                    case 4:
                        Log.d(TAG, msg.obj.toString());
                        break;
                    case 5:
                        ToastUtil.showShortToast(SCMListActivity.this, msg.obj.toString());
                        break;
                    case 6:
                        ToastUtil.showShortToast(SCMListActivity.this, msg.obj.toString());
                        break;
                }
            }
        };
    }

    /**
     * Posts the current page along with the stored login fields; how the reply is merged depends
     * on flag.
     */
    private void getSchoolCouncilList()
    {
        map = new HashMap<>();
        map.put("userId", userId);
        map.put("loginSignId", loginSignId);
        map.put("accountId", accountId);
        map.put("pageIndex",String.valueOf(mPage));
        okhttpUtil.asynPost(StringVlue.getSchoolCouncilList, map, 1);
    }

    // 处理返回数据
    private void dealwithNoticeList(Object obj) {
        try {
            JSONObject json = new JSONObject(obj.toString());
            String requestStatus = json.optString("requestStatus");
            String loginStatu = json.optString("loginStatu");
            int index = 0;
            // Refresh clears the old rows before checking the status, so a failed refresh leaves
            // the list empty.
            if (flag == 1) {
                mListData.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                mListview.onRefreshComplete();
                if (requestStatus.equals("success")) {
                    ToastUtil.showShortToast(this, "刷新成功");
                }
            } else if (flag == 2) {
                mListview.onLoadMoreComplete();
                // New rows are appended after the existing ones: with 10 rows loaded and 5
                // returned, they take indices 10 to 14.
                index = mListData.size();
            }
            if (requestStatus.equals("success")) {
                JSONArray array = json.getJSONArray("requestBody");
                // An empty array adds nothing and keeps the current adapter.
                if (array.length() >= 1) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonBody = array.getJSONObject(i);
                        mMap = new HashMap<String, Object>();
                        mMap.put("userName", jsonBody.optString("userName"));
                        mMap.put("compereName", jsonBody.optString("compereName"));
                        mMap.put("title", jsonBody.optString("title"));
                        mMap.put("releaseContent", jsonBody.optString("content"));
                        mMap.put("releaseTime", jsonBody.optString("dDate"));
                        mMap.put("beginTime", jsonBody.optString("beginTime"));
                        mMap.put("noticeId", jsonBody.optString("id"));
                        mMap.put("sReadSign", jsonBody.optString("sReadSign"));
                        mMap.put("userId", jsonBody.optString("userId"));
                        mListData.add(index + i, mMap);
                    }

                    // The first load and refresh build a fresh Adapter2, while load-more only
                    // notifies the one already set.
                    if (!onDestory) {
                        if (flag == 2) {
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mAdapter = new Adapter2(SCMListActivity.this, mListview, mListData);
                            mListview.setAdapter(mAdapter);
                            // The adapter reaches deleteItem through this interface.
                            mAdapter.setDeleteInterface(this);
                        }
                    }
                }
            } else {
                // loginStatu "1" sends the user to the login flow; any other failure shows the
                // server's requestBody text.
                if (loginStatu.equals("1")) {
                    ((AppContext) getApplication()).startLogin(this);
                } else {
                    ToastUtil.showShortToast(SCMListActivity.this, json.optString("requestBody"));
                }
            }
        } catch (JSONException e) {
            // A malformed reply still stops both spinners.
            e.printStackTrace();
            mListview.onRefreshComplete();
            mListview.onLoadMoreComplete();
        }
    }

    /**
     * Marks the row in noticeId as read on the server; it sends messageType 4, the same value the
     * delete request sends.
     */
    private void updateNoticeReleaseReadSign()
    {
        map = new HashMap<>();
        map.put("userId", userId);
        map.put("loginSignId", loginSignId);
        map.put("accountId", accountId);
        map.put("id", noticeId);
        map.put("messageType","4");
        okhttpUtil.asynPost(StringVlue.updateClassNoticeReleaseReadSign, map, 4);
    }

    /**
     * Deletes the row in noticeId. isCreator is "1" when the row's userId matches the current user
     * (for example userId "15" and sendId "15"), otherwise "0".
     */
    private void deleteNoticeList() {
        map = new HashMap<>();
        map.put("userId", userId);
        map.put("loginSignId", loginSignId);
        map.put("accountId", accountId);
        map.put("id", noticeId);
        map.put("messageType","4");
        if (userId.equals(sendId)){
            map.put("isCreator","1");
        } else {
            map.put("isCreator","0");
        }
        okhttpUtil.asynPost(StringVlue.delClassNoticeReleaseReadSign, map, 7);
    }

    private void dealwithUpdateNoticeReleaseReadSign(Object object){
        try {
            JSONObject json = new JSONObject(object.toString());
            String requestStatus = json.optString("requestStatus");
            requestStatus.equals("success");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the opened screen returns result code 1, the rows are cleared and the list reloads
        // from page 1.
        if (resultCode == BACK_FROM_DETAIL){
            mPage = 1;
            if (mListData != null){
                mListData.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                mListData = new ArrayList<>();
            }
            getSchoolCouncilList();
        }
    }

    @Override
    public void deleteItem(int position) {
        // The row is removed locally right after the delete request is sent, without waiting for
        // the reply.
        Map<String, Object> map = mListData.get(position);
        noticeId = String.valueOf(map.get("noticeId"));
        sendId = String.valueOf(map.get("userId"));
        deleteNoticeList();
        mListData.remove(position);
        mAdapter.notifyDataSetChanged();
        mListview.turnToNormal();
    }

    @Override
    public void onDestroy() {
        // The flag is set before okhttpUtil.destory so that any reply handled afterwards skips
        // adapter setup.
        onDestory = true;
        okhttpUtil.destory();
        super.onDestroy();
    }
}
