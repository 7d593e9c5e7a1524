/*
 * Lets the user type a notice title and content, posts them as a form to the class-notice
 * endpoint, and returns a "sendState" result to the screen that started it. onClick checks both
 * fields, then calls doAddClassNotice and starts a 30-second countdown that blocks the send
 * button. The OkHttp callback runs off the main thread, so it passes results to the main-thread
 * handler, which parses the JSON in dealwithDoAddClassNotice. On success sendState becomes 1 and
 * backType finishes with result code 1; the "type" extra read in onCreate picks which class the
 * result intent names.
 */
package com.soldaria.GTclass.student.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.base.AppContext;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.student.util.StringVlue;
import com.soldaria.GTclass.student.util.ToastUtil;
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

/**
 * Classname CMMSendActivity
 * <p>
 * type 接收intent传过来的值判断是哪里的发送-
 */
public class CMMSendActivity extends Activity implements View.OnClickListener {
    // 声明成员变量
    private EditText etTitle; // 题目
    private EditText etContent;  // 内容
    private TextView tvSend; // 发送
    private ImageButton btnBack;  // 返回
    private TimeCount time; // 计时器
    private SharedPrenfenceUtil sp; // sp
    private String userId;
    private String loginSignId;
    private String accountId;
    /**
     * Filled from the edit fields on each send tap, before doAddClassNotice reads them into the
     * form.
     */
    private String releaseContent = "";// 发送内容
    private String classType;
    private String releaseClass;
    private String className;
    private String receipt = "0";
    /**
     * One client is shared by every send made from this screen.
     */
    private OkHttpClient okHttpClient = new OkHttpClient();
    /**
     * Stays -1 until the server reports success. It goes into every result intent, so a caller
     * that reads -1 knows nothing was sent.
     */
    private int sendState = -1;
    private String title = ""; // 标题
    private String userName; // 老师用户名

    private static final String TAG = "CMMSendActivity";

    public static final int BACK_FROM_DETAIL = 1;
    /**
     * Only 0 and 1 have a branch in backType; any other value makes backType do nothing, so the
     * screen stays open.
     */
    private int type = -1; // type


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
        setContentView(R.layout.activity_cmmsend);

        // 30000 ms in total with a tick every 1000 ms; it starts only after a send request has
        // been made.
        time = new TimeCount(30000, 1000); // 防止点击太快
        sp = new SharedPrenfenceUtil(this); // sp
        userId = sp.getStringValue("userId", ""); // 用户id
        loginSignId = sp.getStringValue("loginSignId", ""); // 登陆唯一标识
        accountId = sp.getStringValue("accountId", ""); // 机构id
        userName = sp.getStringValue("userName", ""); // 用户名
        // Assumes the starting intent carries extras. If the bundle exists but lacks "type",
        // getInt gives 0, so the list screen is used.
        type = this.getIntent().getExtras().getInt("type"); // type
        // Must run after setContentView, because findViewById needs the inflated layout.
        initView(); // 初始化view

    }

    //初始化View
    private void initView() {
        etTitle = (EditText) findViewById(R.id.et_title);
        etContent = (EditText) findViewById(R.id.et_content);
        tvSend = (TextView) findViewById(R.id.tv_send);
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this); // 返回
        tvSend.setOnClickListener(this); // 发送
    }

    // 实现onclick接口
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                backType(); // 返回上一页
                break;

            case R.id.tv_send:
                // Trimming means a title made only of spaces counts as empty and is rejected.
                title = etTitle.getText().toString().trim(); // 获取标题
                releaseContent = etContent.getText().toString().trim(); // 获取内容
                if (title.equals("")) {
                    ToastUtil.showShortToast(this, "请填写通知标题!");
                } else {
                    if (releaseContent.equals("")) {
                        ToastUtil.showShortToast(this, "请填写通知内容!");
                    } else {
                        // The request is queued first, then the timer starts; its first tick
                        // disables the button so a second tap can't send a duplicate notice.
                        doAddClassNotice(); // 发送通知
                        time.start(); // 计时器
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 发送通知
     */
    private void doAddClassNotice() {
        //请求参数
        RequestBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .add("accountId", accountId)
                .add("messageType", "2")
                .add("title", title)
                .add("content", releaseContent)
                .add("notice_editor", userName)
                .build();
        Request request = new Request.Builder().url(StringVlue.doAddClassNotice).post(formBody).build();//请求地址加入队列
        // enqueue returns at once. Both callbacks run on an OkHttp worker thread, so they only
        // post messages 1–3 to the handler instead of touching views.
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(3, "访问服务失败！").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        // The body is read inside the try, and the finally closes the response on
                        // every path, including when reading throws.
                        handler.obtainMessage(1, response.body().string()).sendToTarget();
                    } else {
                        handler.obtainMessage(2, "服务器错误").sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(3, "访问服务失败！").sendToTarget();
                } finally {
                    response.close();
                }
            }
        });
    }

    // 处理handler
    final Handler handler = new Handler() {
        // Runs on the main thread. Code 1 carries the raw response body to be parsed; codes 2 and
        // 3 carry ready-made toast text.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Log.d(TAG, msg.obj.toString());
                    dealwithDoAddClassNotice(msg.obj); // 处理发送结果
                    break;
                case 2:
                    ToastUtil.showShortToast(CMMSendActivity.this, msg.obj.toString());
                    break;
                case 3:
                    ToastUtil.showShortToast(CMMSendActivity.this, msg.obj.toString());
                    break;

                default:
                    break;
            }
        }

        ;
    };
    /**
     * 处理发送通知的返回结果
     */
    private void dealwithDoAddClassNotice(Object obj) {
        //解析提交数据
        try {
            // optString returns "" for missing keys, so an absent status falls through to the
            // final else.
            JSONObject json = new JSONObject(obj.toString());
            String requestStatus = json.optString("requestStatus"); // 请求状态
            String loginStatu = json.optString("loginStatu");
            if (requestStatus.equals("success")) {
                // getJSONArray throws if requestBody is not an array. The catch then skips the
                // toast and the return, and sendState stays -1.
                json.getJSONArray("requestBody"); // requestBody须为数组
                ToastUtil.showShortToast(CMMSendActivity.this, "发送成功"); // 显示success
                sendState = 1;
                // Closes the screen and hands sendState 1 back to the caller.
                backType();
            } else if (loginStatu.equals("1")) {
                ((AppContext) getApplication()).startLogin(CMMSendActivity.this);
            } else {
                // On failure the server's own requestBody text is shown as the message.
                ToastUtil.showShortToast(CMMSendActivity.this, json.optString("requestBody"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner class, so its callbacks reach tvSend directly; onDestroy cancels it.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            tvSend.setText("发送");
            tvSend.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Re-disables the button on every tick, so it can't be tapped until onFinish.
            tvSend.setClickable(false);
            // Whole seconds left, rounded down: for example, 12400 ms left shows "12秒".
            tvSend.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    // backType
    private void backType() {
        // Both branches set result code 1 with the same sendState extra; they differ only in the
        // component class put on the intent.
        switch (type) {
            case 0: // 0 CMMListActivity
                Intent intent0 = new Intent(CMMSendActivity.this, CMMListActivity.class);
                Bundle bundle0 = new Bundle();
                bundle0.putInt("sendState", sendState);
                intent0.putExtras(bundle0);
                setResult(1, intent0);
                finish();
                break;

            case 1: // 1 CMMDetailActivity
                Intent intent1 = new Intent(CMMSendActivity.this, CMMDetailActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putInt("sendState", sendState);
                intent1.putExtras(bundle1);
                setResult(1, intent1);
                finish();
                break;

            default:
                break;
        }
    }

    // 实现onKeyDown
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key always names CMMListActivity, whatever the value of type.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            Intent intent1 = new Intent(CMMSendActivity.this, CMMListActivity.class);
            Bundle bundle1 = new Bundle();
            bundle1.putInt("sendState", sendState);
            intent1.putExtras(bundle1);
            setResult(1, intent1);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks so the timer no longer touches tvSend after the activity is gone.
        time.cancel();
        super.onDestroy();
    }
}
