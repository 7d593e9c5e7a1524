/*
 * Shows the list of course messages. On create it reads session values from shared preferences,
 * posts a read-sign update, and asks for page mPage of "course" news through OkhttpUtil; the
 * replies are handled in viewHandler, set up by doHandler. dealwithNoticeList turns each JSON item
 * into a map in mListData and either binds a new Adapter2_cou or refreshes the existing one.
 * Pulling the list down asks for the next page, and failed replies move mPage back. Tapping a row
 * marks it read locally and, for a class in state "2", may open LiveStreamingActivity; any
 * activity result reloads page 1.
 */
package com.soldaria.GTclass.student.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.adapter.Adapter2_cou;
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

/**
 * Classname COUListActivity
 * <p>
 * 课程消息列表
 */
public class COUListActivity extends RootBaseActivity implements View.OnClickListener {
    // 声明成员变量
    private ImageView title_left; // 标题左侧
    private ImageView btnAdd;  // 添加

    private MultiListView mListview; // 列表
    private Adapter2_cou mAdapter; // 列表适配器
    /**
     * Backs the adapter; the row click handler reads it at position - 2.
     */
    private ArrayList<Map<String, Object>> mListData = new ArrayList<>(); // arraylist

    private String userId;
    private String accountId;
    private String loginSignId;
    private String isSelfAccount;
    private String userCode; // 用户账号
    private String passWord; // 登录密码
    private String noticeId; // 通知id
    private String readSign;
    private String roleType; // 角色
    private SharedPrenfenceUtil sp; // sp本地存储
    private OkhttpUtil okhttpUtil; // 封装的网络请求工具

    private Map<String, String> map; // map
    private Map<String, Object> mMap; // mMap
    private static final String TAG = "PMMListActivity";
    /**
     * Raised by each pull-down, lowered again when a pull fails, and reset to 1 in
     * onActivityResult.
     */
    private int mPage = 1; // 用在加载跟刷新
    /**
     * 0 for the first load. A pull-down sets it to 1, after which responses also close the refresh
     * indicator and show a load toast.
     */
    private int flag = 0;

    public static final int BACK_FROM_DETAIL = 1;
    private int sendState = -1;
    private String sendId = "";

    // 判断是否被销毁
    boolean onDestory;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置沉浸式状态栏
        if (Build.VERSION.SDK_INT >= 23) { // 6.0才用
            // 6.0以上版本用这个
            StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti), 0);
            StatusBarUtil.setLightMode(this);
        } else {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti2), 112);
        }
        // 设置布局
        setContentView(R.layout.activity_cou_msg);

        // Both the utility and the handler are set up before the first request is sent, so replies
        // have a handler to reach.
        okhttpUtil = new OkhttpUtil(this);
        doHandler();
        sp = new SharedPrenfenceUtil(this); // sp
        userId = sp.getStringValue("userId", ""); // 用户id
        loginSignId = sp.getStringValue("loginSignId", ""); // 登陆唯一标识
        accountId = sp.getStringValue("accountId", ""); // 机构id
        // Defaults to "1". The online and member checks on row tap apply only when the stored
        // value is "0".
        isSelfAccount = sp.getStringValue("isSelfAccount", "1");
        roleType = sp.getStringValue("roleType", ""); // 角色类型
        userCode = sp.getStringValue("userCode", "");
        passWord = sp.getStringValue("passWord", "");

        initView(); // 初始化view
        // Posts an empty id with messageType "5". Its trailing code 4 matches the handler case
        // that only logs the reply.
        updateNoticeReleaseReadSign();
        // 判断角色
        if (roleType.equals("21579")) {
            // The add button is visible only when the stored roleType equals that literal.
            btnAdd.setVisibility(View.VISIBLE);
        } else {
            btnAdd.setVisibility(View.GONE);
        }
        // The first request runs with mPage 1 and flag 0, so its reply builds a new adapter.
        getParentsMettingList(); // 获取课程消息列表
    }

    //初始化View
    private void initView() {
        title_left = (ImageView) findViewById(R.id.title_left);
        btnAdd = (ImageView) findViewById(R.id.btn_add);
        title_left.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        mListview = (MultiListView) findViewById(R.id.list_view);
        // Loading more from the bottom is off; pulling down is what asks for further pages, hence
        // the "load" wording.
        mListview.setCanLoadMore(false); // 是否可以加载
        mListview.setRefreshText("下拉加载", "正在加载", "松开加载"); // set状态
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() { // 点击事件

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // List positions are two ahead of mListData indices: data row 0 sits at position
                // 2.
                Map<String, Object> map = mListData.get(position - 2);
                noticeId = String.valueOf(map.get("id"));
                readSign = String.valueOf(map.get("readSign"));
                // The row is marked read locally and redrawn right away; no read-sign request is
                // sent from this handler.
                map.put("readSign", "1");
                mListData.set(position - 2, map);
                mAdapter.notifyDataSetChanged();
                if (userId != null && loginSignId != null && accountId != null) {
                    // Only rows whose classState is "2" open the live screen; other rows are just
                    // marked read.
                    if (TextUtils.equals(String.valueOf(map.get("classState")), "2")) {
                        // Values come from optString, so a missing stuIsOnLine or isMember is ""
                        // and passes these checks.
                        if (TextUtils.equals(isSelfAccount, "0")) {
                            if (TextUtils.equals(String.valueOf(map.get("stuIsOnLine")), "0")) {
                                ToastUtil.showShortToast(COUListActivity.this, "学生不在课堂");
                                return;
                            } else {
                                if (TextUtils.equals(String.valueOf(map.get("isMember")), "0")) {
                                    ToastUtil.showShortToast(COUListActivity.this, "非会员不支持此功能");
                                    return;
                                }
                            }
                        }
                        Intent intent = new Intent(COUListActivity.this, LiveStreamingActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("userId", userId);
                        bundle.putString("loginSignId", loginSignId);
                        bundle.putString("userCode", userCode);
                        bundle.putString("passWord", passWord);
                        bundle.putString("directSeedingType", String.valueOf(map.get("lessonType")));
                        // paramId and classCode both carry the row's classCode. teacherId is the
                        // item's userId, stored under that key when parsing.
                        bundle.putString("paramId", String.valueOf(map.get("classCode")));
                        bundle.putString("classCode", String.valueOf(map.get("classCode")));
                        bundle.putString("stateType", String.valueOf(map.get("classState")));
                        bundle.putString("teacherId", String.valueOf(map.get("teacherId")));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });
        // 设置刷新
        mListview.setOnRefreshListener(new MultiListView.OnRefreshListener() {
            @Override
            public void onRefresh() { // 下拉加载
                // After page 1 has built the adapter, a pull asks for page 2. If no adapter exists
                // yet, it asks for page 1 again.
                mPage = mAdapter == null ? 1 : mPage + 1; // 页数
                flag = 1; // 标志
                getParentsMettingList(); // 获得列表
            }
        });

    }

    // implements
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left: // left
                onBackPressed();
                break;

            default:
                break;
        }
    }

    // doHandler
    private void doHandler() {
        viewHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        Log.e(TAG, msg.obj.toString());
                        dealwithNoticeList(msg.obj); // 消息列表
                        break;
                    case 2:
                        ToastUtil.showShortToast(COUListActivity.this, msg.obj.toString());
                        mListview.onRefreshComplete(); // 刷新
                        // Rolls back the page bump from a pull-down: if page 3 fails, mPage
                        // returns to 2, so the next pull asks for 3 again.
                        if (flag == 1 && mPage > 1) mPage = mPage - 1;
                        break;
                    case 3:
                        ToastUtil.showShortToast(COUListActivity.this, msg.obj.toString());
                        mListview.onRefreshComplete();
                        if (flag == 1 && mPage > 1) mPage = mPage - 1;
                        break;
                    case 4:
                        Log.d(TAG, msg.obj.toString());
                        break;
                    case 5:
                        ToastUtil.showShortToast(COUListActivity.this, msg.obj.toString());
                        break;
                    case 6:
                        ToastUtil.showShortToast(COUListActivity.this, msg.obj.toString());
                        break;
                    default:
                        break;
                }
            }

            ;
        };

    }

    private void getParentsMettingList() {
        // 请求参数
        map = new HashMap<String, String>(); // map取得参数
        map.put("userId", userId);
        map.put("loginSignId", loginSignId);
        map.put("accountId", accountId);
        // The trailing 1 passed to asynPost is the handler case that calls dealwithNoticeList.
        map.put("pageIndex", String.valueOf(mPage));
        map.put("newsType", "course"); // 课程类型course
        okhttpUtil.asynPost(StringVlue.requestSystemOrCourseNews, map, 1);
    }

    /**
     * 处理课程消息列表
     */
    private void dealwithNoticeList(Object obj) {
        //解析提交数据
        try {
            JSONObject json = new JSONObject(obj.toString());
            String requestStatus = json.optString("requestStatus");
            String loginStatu = json.optString("loginStatu");

            // Refresh bookkeeping runs before the status is checked, so the pull indicator closes
            // on success and on server-side failure alike.
            if (flag == 1) {
                mListview.onRefreshComplete();
                if (requestStatus.equals("success")) {
                    ToastUtil.showShortToast(this, "加载成功");
                } else if (mPage > 1) {
                    mPage = mPage - 1;
                }
            }
            // 请求状态
            if (requestStatus.equals("success")) {
                // Throws if requestBody is not an array; the catch below then handles it.
                JSONArray array = json.getJSONArray("requestBody");

                // 判断数组是否不为空
                if (array.length() >= 1) {
                    // 判断页数
                    if (mPage == 1) {
                        // Page 1 replaces the whole list, which is how the reload after
                        // onActivityResult drops old rows; later pages keep them.
                        if (mListData != null) {
                            mListData.clear();
                        } else {
                            mListData = new ArrayList<Map<String, Object>>();
                        }
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonBody = array.getJSONObject(i);
                        mMap = new HashMap<String, Object>(); // mMap
                        mMap.put("id", jsonBody.optString("id")); // 通知id
                        mMap.put("receUserId", jsonBody.optString("receUserId"));
                        mMap.put("readSign", jsonBody.optString("readSign")); // 阅读标志
                        mMap.put("readTime", jsonBody.optString("readTime")); // 阅读时间
                        mMap.put("messageType", jsonBody.optString("messageType")); // 类型标识
                        mMap.put("messageContent", jsonBody.optString("messageContent")); // 类型内容
                        mMap.put("classCode", jsonBody.optString("classCode")); // 课堂编号
                        mMap.put("classState", jsonBody.optString("classState")); // 课堂状态, 2为直播中
                        mMap.put("beginTime", jsonBody.optString("beginTime")); // 开始时间
                        mMap.put("userName", jsonBody.optString("userName")); // 发布人
                        mMap.put("dDate", jsonBody.optString("dDate")); // 发送时间
                        mMap.put("lessonType", jsonBody.optString("lessonType")); // 直播类型
                        mMap.put("teacherId", jsonBody.optString("userId"));
                        mMap.put("stuIsOnLine", jsonBody.optString("stuIsOnLine")); // 学生是否在教室
                        mMap.put("isMember", jsonBody.optString("isMember"));
                        // Each item goes to the front, so a page [A, B, C] appears as C, B, A
                        // above the older rows. setSelection(array.length()) then scrolls past the
                        // rows just added.
                        mListData.add(0, mMap);
                    }
                    // 是否被销毁
                    if (!onDestory) {
                        // The onDestory guard above stops binding views once the activity is gone.
                        // A pull reuses the adapter; otherwise a new one is bound to the list.
                        if (flag == 1 && mAdapter != null) {
                            // 下拉加载时
                            mAdapter.notifyDataSetChanged();
                            mListview.setSelection(array.length());// 跳转
                        } else {
                            // 首次加载时
                            mAdapter = new Adapter2_cou(this, mListview, mListData);
                            mListview.setAdapter(mAdapter);
                            mListview.setSelection(array.length());
                        }
                    }

                }
            } else if (loginStatu.equals("1")) {
                ((AppContext) getApplication()).startLogin(COUListActivity.this);
            } else {
                ToastUtil.showShortToast(COUListActivity.this, json.optString("requestBody"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // On a parse error only a pull-down run closes the indicator; mPage is not moved back
            // here.
            if (flag == 1) {
                mListview.onRefreshComplete();
                ToastUtil.showShortToast(this, "加载失败");
            }
        }
    }

    /**
     * 更新通知阅读标志
     */
    private void updateNoticeReleaseReadSign() {
        //请求参数
        map = new HashMap<String, String>();
        map.put("userId", userId);
        map.put("loginSignId", loginSignId);
        map.put("accountId", accountId);
        map.put("id", "");
        map.put("messageType", "5");
        okhttpUtil.asynPost(StringVlue.updateClassNoticeReleaseReadSign, map, 4);
    }

    private void deleteNoticeList() {
        map = new HashMap<String, String>();
        map.put("userId", userId);
        map.put("loginSignId", loginSignId);
        map.put("accountId", accountId);
        map.put("id", noticeId);
        map.put("messageType", "1");
        // isCreator is "1" only when the user id equals sendId.
        if(userId.equals(sendId)){ //是发送者
            map.put("isCreator", "1");
        }else{ //不是发送者
            map.put("isCreator", "0");
        }
        okhttpUtil.asynPost(StringVlue.delClassNoticeReleaseReadSign, map, 7);
    }

    /**
     * 更改阅读标志位的返回结果
     */
    private void dealwithUpdateNoticeReleaseReadSign(Object obj) {
        //解析提交数据
        try {
            JSONObject json = new JSONObject(obj.toString());
            json.optString("requestStatus").equals("success");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning child screen causes a fresh load of the first page, whatever its result
        // code.
        mPage = 1;
        getParentsMettingList(); // 重新加载第一页
    }

    // onDestroy
    @Override
    public void onDestroy() {
        // Set before anything else, so a reply that arrives late skips binding the adapter in
        // dealwithNoticeList.
        onDestory = true;
        okhttpUtil.destory();
        super.onDestroy();
    }

}
