/*
 * Screen for editing the user's display name, prefilled from the "name" intent extra. Saving posts
 * the new name with the stored userId, loginSignId and accountId to the update endpoint. The reply
 * reaches the main thread through the handler as message 1 and is handled by dealResult. On a
 * "success" status, dealResult stores the name, returns it to the caller with result code 10004
 * and closes the screen.
 */
package com.soldaria.GTclass.student.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.student.util.StringVlue;
import com.jaeger.library.StatusBarUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertNameActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "AlertNameActivity";
    private ImageView title_left;
    private EditText et_name;
    private TextView save_name;
    /**
     * Holds the text last submitted by saveName; dealResult reads it when the reply arrives, so it
     * is the value stored and returned.
     */
    private String name;
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    dealResult(msg.obj);
                    break;
            }
        }
    };
    private SharedPrenfenceUtil sp;
    private String userId;
    private String loginSignId;
    private String accountId;
    private String userName;
    /**
     * A status other than "success" leaves the screen open with no message; a reply that is not
     * valid JSON is only logged.
     */
    private void dealResult(Object obj) {
        String json = (String) obj;
        Log.i(TAG, "dealResult: "+json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            String requestStatus = jsonObject.getString("requestStatus");
            if (TextUtils.equals(requestStatus,"success")){
                Toast.makeText(AlertNameActivity.this, "修改成功", Toast.LENGTH_LONG).show();
                sp.putStringValue("userName",name);
                sp.commit();
                    Intent intent1 = new Intent();
                    intent1.putExtra("name", name);
                    // The caller gets result code 10004 with the new name in the "name" extra.
                    setResult(10004, intent1);
                    finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private OkHttpClient okHttpClient = new OkHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_name);
        if (Build.VERSION.SDK_INT >= 23) {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti), 0);
            StatusBarUtil.setLightMode(this);
        } else {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti2), 112);
        }
        sp = new SharedPrenfenceUtil(this);
        // Identifiers default to "" when nothing is stored, and are sent as empty form fields in
        // that case.
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        accountId = sp.getStringValue("accountId", "");
        userName = getIntent().getStringExtra("name");
        initView();
    }

    private void initView() {
        title_left = (ImageView) findViewById(R.id.title_left);
        save_name = (TextView) findViewById(R.id.save_name);
        title_left.setOnClickListener(this);
        save_name.setOnClickListener(this);
        et_name = (EditText)findViewById(R.id.et_name);
        et_name.setText(userName);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.title_left:
                Log.i(TAG, "onClick: 点击测试");
                this.finish();
                break;
            case R.id.save_name:
                saveName();
                break;
        }
    }

    private void saveName() {
         name = et_name.getText().toString();
        // Only an exactly empty field is rejected; text made only of spaces is still sent.
        if (name.equals("")){
            Toast.makeText(AlertNameActivity.this, "请输入姓名", Toast.LENGTH_LONG).show();
        }else {
            RequestBody body = new FormBody.Builder()
                    .add("userId", userId)
                    .add("loginSignId", loginSignId )
                    .add("accountId", accountId)
                    .add("userName", name)
                    .build();
            Request request = new Request.Builder().url(StringVlue.updateStuInfo)
                    .post(body)
                    .build();
            okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Callback runs off the main thread; toasts must be shown on the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AlertNameActivity.this, "网络请求失败", Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read on the OkHttp thread; only the string is handed to the
                    // main-thread handler for parsing.
                    if (response.isSuccessful()){
                        String json = response.body().string();
                        handler.obtainMessage(1,json).sendToTarget();
                    } else {
                        // Closes the unread response to release its connection before reporting
                        // the failure.
                        response.close();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AlertNameActivity.this, "网络请求失败", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            });
        }
    }
}
