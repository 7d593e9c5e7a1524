/*
 * Loads the classes the signed-in user can send a notice to, lets the user tick any of them, and
 * returns the ticked class codes and names to the calling activity. onCreate reads the stored ids
 * and posts them to the server. The OkHttp callback passes the body or an error text to the
 * handler, which parses the JSON into mListData and binds Adapter7. Adapter7 reports checkbox
 * changes through checkGroup, which keeps the "check" flag of each row. Tapping the confirm text
 * joins the checked rows, sets them as the result and finishes.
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.adapter.Adapter7;
import com.soldaria.GTclass.student.base.AppContext;
import com.soldaria.GTclass.student.base.RootBaseActivity;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.student.util.StringVlue;
import com.soldaria.GTclass.student.util.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择接收班级
 */
public class PMMReceiverActivity extends RootBaseActivity implements View.OnClickListener,
        Adapter7.CheckInterface {
    private static final String TAG = "PMMReceiverActivity";
    public static final int BACK_FROM_DETAIL = 1;
    private ImageButton btnBack;
    private ListView mListview;
    private Adapter7 mAdapter;
    private SharedPrenfenceUtil sp;
    private String userId, loginSignId, accountId,ClassName,attendantUserIdClass;
    private OkHttpClient okHttpClient = new OkHttpClient();
    /**
     * One map per class row, holding "classCode", "className" and a Boolean "check". Both the
     * adapter and the result builder read this list.
     */
    private ArrayList<Map<String, Object>> mListData = new ArrayList<>();
    private Map<String, Object> mMap;
    /**
     * Set in onDestroy, so a late server reply after the screen closes does not create an adapter
     * for a dead view.
     */
    boolean onDestory;
    private TextView tvSure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置 透明的状态栏
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_pmmreceiver);
        sp = new SharedPrenfenceUtil(this);
        // Missing values come back as empty strings, so the form fields below are still added and
        // the request is still sent.
        userId = sp.getStringValue("userId", "");       //用户Id
        loginSignId = sp.getStringValue("loginSignId","");
        accountId = sp.getStringValue("accountId", "");     //账号Id
        initView();
        getAddNoticeNeedClassList();
    }

    private void initView() {
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        tvSure = (TextView) findViewById(R.id.tv_sure);
        tvSure.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        mListview = (ListView) findViewById(R.id.list_view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_sure:
                getAttendantUserIdClass();
                break;
        }
    }


    private void getAddNoticeNeedClassList() {
        RequestBody requestBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .add("accountId", accountId)
                .add("messageType", "1").build();
        Request request = new Request.Builder().url(StringVlue.getAddClassNoticeNeedClassList).post(requestBody).build();
        // The request runs on an OkHttp worker thread. Results reach the UI only through the
        // handler, as message 1 for a body, 2 for a non-2xx status and 3 for a network or read
        // failure.
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(3, "访问服务失败！").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // If reading the body throws, the exception is printed and a failure message is
                // sent, so the user sees a toast.
                try {
                    if (response.isSuccessful()) {
                        handler.obtainMessage(1, response.body().string()).sendToTarget();
                    } else {
                        // Only the failed response is closed here. The success branch closes the
                        // body by reading it with string().
                        response.close();
                        handler.obtainMessage(2, "服务器错误！").sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(3, "访问服务失败！").sendToTarget();
                }
            }
        });
    }

    /**
     * Runs on the thread that built the activity, so the toasts and adapter changes below happen
     * on the UI thread.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    Log.d(TAG,msg.obj.toString());
                    dealwithAddClassNoticeNeedClassList(msg.obj);
                    break;
                }
                case 2: {
                    ToastUtil.showShortToast(PMMReceiverActivity.this, msg.obj.toString());
                    break;
                }
                case 3: {
                    ToastUtil.showShortToast(PMMReceiverActivity.this, msg.obj.toString());
                    break;
                }
            }
        }
    };

    private void dealwithAddClassNoticeNeedClassList(Object body) {
        try {
            JSONObject jsonObject = new JSONObject(body.toString());
            String requestStatus = jsonObject.optString("requestStatus");//返回标识
            String loginStatu = jsonObject.optString("loginStatu");
            // optString gives an empty string for a missing key, so these equals checks cannot
            // throw. A reply without "success" falls through to the login check or to a toast of
            // the server's "requestBody" text.
            if (requestStatus.equals("success")) {
                JSONArray array = jsonObject.getJSONArray("requestBody");
                if (array.length()>=1) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        mMap = new HashMap<>();
                        mMap.put("classCode", json.optString("classCode"));
                        mMap.put("className", json.optString("className"));
                        mMap.put("check", false);
                        // Rows are inserted at the same index as in the JSON array, so position i
                        // in the list view matches element i of the server reply.
                        mListData.add(i, mMap);
                    }
                    // Skipped once the activity is destroyed. mListData is still filled, but
                    // nothing is shown.
                    if (!onDestory) {
                    mAdapter = new Adapter7(this, mListview, mListData);
                    mListview.setAdapter(mAdapter);
                    mAdapter.setCheckInterface(this);
                }
                }
                else{
                    ToastUtil.showShortToast(this, "暂时没有更新");
                }
            } else if (loginStatu.equals("1")) {
                ((AppContext) getApplication()).startLogin(this);
            } else {
                ToastUtil.showShortToast(this, jsonObject.optString("requestBody"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showShortToast(this, "服务器错误！");
        }
    }

    /**
     * Called by Adapter7 when a row's checkbox changes. It writes the new state into the row map
     * and redraws the list, so recycled row views show the correct tick.
     */
    @Override
    public void checkGroup(int position, boolean isChecked) {
        /*通过这个调用到Adapter里面的checkGroup方法，给Map赋值，点击组列表的checkbox时走这里*/
        Map<String, Object> map = mListData.get(position);
        map.put("check", isChecked);
        // Stores the code and name in string form, so the later reads through String.valueOf give
        // the same text.
        map.put("classCode", String.valueOf(map.get("classCode")));
        map.put("className", String.valueOf(map.get("className")));
        mListData.set(position, map);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 获取选中的组的Id
     */
    public void getAttendantUserIdClass() {
        List<String> mListId = new ArrayList<>();
        List<String> mListName = new ArrayList<>();
        StringBuffer strName = new StringBuffer();
        StringBuffer strId = new StringBuffer();
        for (int i = 0; i < mListData.size(); i++) {
            Map<String, Object> map = mListData.get(i);
            // The cast unboxes the Boolean put in at load time. Every row built in
            // dealwithAddClassNoticeNeedClassList starts as false.
            boolean check = (boolean) map.get("check");
            if (check) {
                mListId.add(String.valueOf(map.get("classCode")));
                mListName.add(String.valueOf(map.get("className")));

            }
        }
        Log.d(TAG, mListName.toString());
        // Commas go only between items. Ticking codes 11 and 33 named A and C gives "11,33" and
        // "A,C". With nothing ticked, both strings are empty and the result is still returned.
        for (int j = 0; j < mListId.size(); j++) {
            if (j>0) {
                strName.append(",");
                strId.append(",");
            }
            strName.append(mListName.get(j));
            strId.append(mListId.get(j));
        }
        this.attendantUserIdClass = strId.toString();
        this.ClassName = strName.toString();
        Intent intent = new Intent();
        intent.putExtra("attendantUserIdClass", attendantUserIdClass);
        intent.putExtra("className", ClassName);
        // Result code 1, the same value as BACK_FROM_DETAIL. The caller reads the two extras
        // "attendantUserIdClass" and "className".
        setResult(1, intent);
        finish();
    }

    @Override
    public void onDestroy() {
        // Set before super.onDestroy so any reply handled after this point sees the screen as
        // gone.
        onDestory = true;
        super.onDestroy();
    }
}
