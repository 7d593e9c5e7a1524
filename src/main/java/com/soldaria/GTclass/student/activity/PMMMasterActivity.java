/*
 * Lets the user pick one person from a server list: it posts the stored user, login-sign and
 * account ids with OkHttp once in onCreate and shows the returned users. The OkHttp callback runs
 * off the main thread and passes results to the handler, which parses code 1 replies and toasts
 * code 2 and 3 errors. Tapping a row finishes the screen with result 2 and the extras id and name
 * taken from that user.
 */
package com.soldaria.GTclass.student.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.adapter.Adapter6;
import com.soldaria.GTclass.student.base.AppContext;
import com.soldaria.GTclass.student.base.RootBaseActivity;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.student.util.StringVlue;
import com.soldaria.GTclass.student.util.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//家长会主持人选择
public class PMMMasterActivity extends RootBaseActivity implements View.OnClickListener {

    public static final int BACK_FROM_DETAIL = 1;
    private static final String TAG = "PMMMasterActivity";
    /**
     * 记录用户ID，登陆标识ID
     */
    private String userId, loginSignId, accountId;
    private ImageButton btnBack;
    /**
     * One client for this activity; its request is sent asynchronously with enqueue.
     */
    private OkHttpClient okHttpClient = new OkHttpClient();

    /**
     * ListView
     */
    private ListView mListview;
    /**
     * 初始化Adapter类
     */
    private Adapter6 mAdapter;
    /**
     * 存放一组Map数组
     */
    private Map<String, Object> mMap;
    /**
     * Filled once from the reply; taps index it with the raw list position.
     */
    private ArrayList<Map<String, Object>> mListData = new ArrayList<>();
    boolean onDestory;
    private SharedPrenfenceUtil sp;
    /**
     * Created on the main thread with the activity, so messages sent from OkHttp's callback thread
     * are handled where views may be touched.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Log.d(TAG, msg.obj.toString());
                    dealwithAddClassNoticeNeedClassList(msg.obj);
                    break;
                case 2:
                    ToastUtil.showShortToast(PMMMasterActivity.this, msg.obj.toString());
                    break;
                case 3:
                    ToastUtil.showShortToast(PMMMasterActivity.this, msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //实现沉浸式状态栏效果
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_pmmmaster);
        sp = new SharedPrenfenceUtil(this);
        userId = sp.getStringValue("userId", "");
        accountId = sp.getStringValue("accountId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        // initView must run before a reply can set an adapter on mListview.
        initView();
        getAddMasterList();
    }

    private void initView() {
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        mListview = (ListView) findViewById(R.id.list_view);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The user's name is stored under className, so that key is what goes back as
                // name.
                intent.putExtra("id", String.valueOf(mListData.get(position).get("userId")));
                intent.putExtra("name", String.valueOf(mListData.get(position).get("className")));
                // Result 2 tells the caller a user was picked; the back button finishes without
                // setting a result.
                setResult(2, intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }


    /**
     * 班级人员列表
     */
    private void getAddMasterList() {
        //post请求用FormBody封装键值对参数
        RequestBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .add("accountId", accountId)
                .build();
        //创建一个请求
        final Request request = new Request.Builder()
                .url(StringVlue.getAddNoticeCompereList)
                .post(formBody)//传递请求体
                .build();
        //新建一个Call类
        Call call = okHttpClient.newCall(request);
        //enqueue方法，请求加入调度，重写回调方法
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures post code 3 with a fixed message.
                handler.obtainMessage(3, "访问服务失败！").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        //得到从网上获取资源，转换成我们想要的类型
                        handler.obtainMessage(1, response.body().string()).sendToTarget();
                    } else {
                        // The unread body is closed before a server error is reported as code 2.
                        response.body().close();
                        handler.obtainMessage(2, "服务器错误！").sendToTarget();
                    }
                } catch (Exception e) {
                    // If reading the body throws, the network failure message is shown through code 3.
                    e.printStackTrace();
                    handler.obtainMessage(3, "访问服务失败！").sendToTarget();
                }
            }
        });
    }

    /**
     * 处理班级人员列表请求发回的数据
     *
     * @param obj
     */
    private void dealwithAddClassNoticeNeedClassList(Object obj) {
        try {
            JSONObject json = new JSONObject(obj.toString());
            String requestStatus = json.optString("requestStatus");
            String loginStatu = json.optString("loginStatu");
            if (requestStatus.equals("success")) {
                JSONArray array = json.getJSONArray("requestBody");
                // An empty list leaves mListData empty and only shows a toast.
                if (array.length() >= 1) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonBody = array.getJSONObject(i);
                        mMap = new HashMap<String, Object>();
                        mMap.put("userId", jsonBody.optString("userId"));
                        mMap.put("className", jsonBody.optString("userName"));
                        // mListData starts empty and is filled once, so inserting at i appends in
                        // reply order.
                        mListData.add(i, mMap);
                    }
                    // Only the adapter setup is skipped after onDestroy; the toasts in this method
                    // still run.
                    if (!onDestory) {
                        mAdapter = new Adapter6(PMMMasterActivity.this, mListview, mListData);
                        mListview.setAdapter(mAdapter);
                    }
                } else {
                    ToastUtil.showShortToast(PMMMasterActivity.this, "暂时没有更新");
                }
            } else if (loginStatu.equals("1")) {
                ((AppContext) getApplication()).startLogin(PMMMasterActivity.this);
            } else {
                ToastUtil.showShortToast(PMMMasterActivity.this, json.optString("requestBody"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that isn't valid JSON is reported as a server error.
            ToastUtil.showShortToast(PMMMasterActivity.this, "服务器错误！");
        }
    }

    @Override
    public void onDestroy() {
        // Checked before the adapter is built in the reply handler.
        onDestory = true;
        super.onDestroy();
    }
}
