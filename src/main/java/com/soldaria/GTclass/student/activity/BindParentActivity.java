/*
 * Asks the server to create a parent account for the logged-in student and, when the reply says a
 * parent is bound, opens CreateParetnActivity with the returned parent code. The user ids are read
 * from shared preferences in onCreate and sent as form fields when the create button is tapped.
 * OkHttp delivers the reply on a background thread, which forwards the raw JSON to the handler, so
 * dealResult runs on the main thread. If the opened screen finishes with result 1002, this screen
 * reports 1001 to its own caller and closes.
 */
package com.soldaria.GTclass.student.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.student.util.StringVlue;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BindParentActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView title_left;
    private Button bt_create_parent_id;
    private String accountId;
    private String userId;
    private String loginSignId;
    private static final String TAG = "BindParentActivity";
    /**
     * Built in a field initializer with the no-argument constructor, so it is bound to the looper
     * of the thread that constructs the activity, the main thread; only what 0, whose obj is the
     * response body string, is handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    //创建家长的返回结果
                    dealResult(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * Walks requestStatus, requestBody, then parentInfo, and opens the next screen only when
     * requestStatus is "success", code is "000" and isBindParent is "1". A code other than "000"
     * shows the failure toast, and any other mismatch does nothing. getString throws JSONException
     * for a missing key, which lands in the catch, so a malformed reply leaves the screen
     * unchanged.
     */
    private void dealResult(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            if (jsonObject.getString("requestStatus").equals("success")) {
                JSONObject jsonObject2 = jsonObject.getJSONObject("requestBody");
                if (jsonObject2.getString("code").equals("000")) {
                    JSONObject jsonObject3 = jsonObject2.getJSONObject("parentInfo");
                    if (jsonObject3.getString("isBindParent").equals("1")) {
                        String parentCode = jsonObject3.getString("parentCode");
                        // sign 1 and parentCode are passed along with the three ids;
                        // onActivityResult checks only the result code, not the request code 1.
                        Intent intent = new Intent(BindParentActivity.this, CreateParetnActivity.class)
                                .putExtra("loginSignId", loginSignId)
                                .putExtra("accountId", accountId)
                                .putExtra("userId", userId)
                                .putExtra("sign", 1)
                                .putExtra("parentCode", parentCode);
                        startActivityForResult(intent, 1);

                    }
                } else {
                    Toast.makeText(BindParentActivity.this, "绑定失败", Toast.LENGTH_LONG).show();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_parent);
        intiView();
        SharedPrenfenceUtil sp = new SharedPrenfenceUtil(this);

        // Keys that were never stored come back as empty strings and would be posted as they are.
        accountId = sp.getStringValue("accountId", "");
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");

    }

    private void intiView() {
        title_left = (ImageView) findViewById(R.id.title_left);
        title_left.setOnClickListener(this);
        bt_create_parent_id = (Button) findViewById(R.id.bt_create_parent_id);
        bt_create_parent_id.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.bt_create_parent_id:
                //开始绑定
                OkHttpClient okHttpClient = new OkHttpClient();
                RequestBody formBody = new FormBody.Builder()
                        .add("userId", userId)
                        .add("loginSignId", loginSignId)
                        .add("accountId", accountId)
                        .build();
                Request request = new Request.Builder()
                        .url(StringVlue.bindParent)
                        .post(formBody)
                        .build();
                Call call = okHttpClient.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String json = response.body().string();
                            Log.i(TAG, "onResponse: 绑定与数据" + json);
                            //返回的结果交给handler处理
                            handler.obtainMessage(0, json).sendToTarget();
                        }
                    }
                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1002 from the launched screen becomes result 1001 for this activity's caller, so
        // both screens close together.
        if (resultCode == 1002) {
            setResult(1001);
            finish();
        }
    }


}
