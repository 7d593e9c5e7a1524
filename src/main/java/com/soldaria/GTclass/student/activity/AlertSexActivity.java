/*
 * Screen for choosing the user's sex from two options, with a check image marking the current
 * value taken from the "sex" intent extra. Tapping a row moves the check at once and posts the
 * matching entry of strings to the update endpoint. The reply is parsed on the main thread through
 * the handler; on "success" the sex value echoed by the server is stored and kept in sex. The back
 * arrow and the system back key both return sex to the caller with result code 11111.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class AlertSexActivity extends AppCompatActivity implements View.OnClickListener {
    private OkHttpClient okHttpClient = new OkHttpClient();
    private ImageView btn_back;
    private RelativeLayout rl_man;
    private RelativeLayout rl_woman;
    private ImageView img_mam;
    private ImageView img_womam;
    private SharedPrenfenceUtil sp;
    private String userId;
    private String loginSignId;
    private String accountId;
    /**
     * Starts as the intent extra and changes only when the server confirms a save, so the value
     * returned to the caller is the last confirmed one.
     */
    private String sex ;
    /**
     * Indexed by upDataSex: 0 for the man row, 1 for the woman row.
     */
    final String[] strings = {"男", "女"};

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String json = (String) msg.obj;

                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String requestStatus = jsonObject.getString("requestStatus");
                        if (TextUtils.equals(requestStatus, "success")) {
                            // The value stored is the one in the server's requestBody, not the row
                            // that was tapped.
                            JSONObject requestBody = jsonObject.getJSONObject("requestBody");
                            sex = requestBody.getString("sex");
                            sp.putStringValue("sex", sex);
                            sp.commit();
                            Toast.makeText(AlertSexActivity.this, "修改成功", Toast.LENGTH_LONG).show();
                        }else {
                            Toast.makeText(AlertSexActivity.this, "保存失败", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_activity);
        if (Build.VERSION.SDK_INT >= 23) {

            StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti), 0);
            StatusBarUtil.setLightMode(this);
        } else {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti2), 112);
        }
        sp = new SharedPrenfenceUtil(this);
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        accountId = sp.getStringValue("accountId", "");
        sex = getIntent().getStringExtra("sex");
        initView();
    }

    private void initView() {
        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        rl_man = (RelativeLayout)findViewById(R.id.rl_man);
        img_mam = (ImageView)findViewById(R.id.img_man);
        rl_woman = (RelativeLayout)findViewById(R.id.rl_woman);
        img_womam = (ImageView)findViewById(R.id.img_woman);
        rl_man.setOnClickListener(this);
        rl_woman.setOnClickListener(this);
        // With no current value, both check images keep their layout state; any non-empty value
        // other than "男" marks the woman row.
        if(!TextUtils.isEmpty(sex)){
            if (TextUtils.equals("男",sex)){
                img_womam.setVisibility(View.INVISIBLE);
                img_mam.setVisibility(View.VISIBLE);
            }else {
                img_mam.setVisibility(View.INVISIBLE);
                img_womam.setVisibility(View.VISIBLE);

            }


        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Returns the last confirmed sex with result code 11111, the same result onBackPressed
            // gives.
            case R.id.btn_back:
                Intent intent = new Intent();
                intent.putExtra("sex", sex);
                setResult(11111, intent);

                finish();
                break;
            case R.id.rl_man:
                // The check moves before the server answers; if the save fails, the check stays on
                // the new row while sex keeps the old value.
                img_mam.setVisibility(View.VISIBLE);
                img_womam.setVisibility(View.INVISIBLE);
                upDataSex(0);

                break;
            case R.id.rl_woman:
                img_mam.setVisibility(View.INVISIBLE);
                img_womam.setVisibility(View.VISIBLE);
                upDataSex(1);
                break;

        }
    }

    /**
     * Sends the chosen option as userSex along with the stored identifiers; postiton must be 0 or
     * 1 to index strings.
     */
    private void upDataSex(int postiton) {
        RequestBody body = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .add("accountId", accountId)
                .add("userSex", strings[postiton].toString())
                .build();
        Request request = new Request.Builder().url(StringVlue.updateStuInfo).post(body).build();

        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Callback runs off the main thread; toasts must be shown on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AlertSexActivity.this, "网络异常", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {

                    // The body is read on the OkHttp thread and passed as a string to the handler
                    // as message 1.
                    handler.obtainMessage(1,response.body().string()).sendToTarget();

                } else {
                    // Closes the unread response to release its connection before the failure
                    // toast is shown on the UI thread.
                    response.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AlertSexActivity.this, "保存失败", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent1 = new Intent();
        Log.i("hh", "onBackPressed: 点击返回按钮"+sex);
        intent1.putExtra("sex", sex);
        setResult(11111, intent1);
        finish();
    }
}
