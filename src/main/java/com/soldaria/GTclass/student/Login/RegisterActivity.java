/*
 * Runs phone-number sign-up as three visible steps on one screen. First a locally drawn image code
 * guards a check of whether the number is registered, then an SMS code is sent and checked, then a
 * password is chosen and the account is created. Each click handler posts through okhttpUtil with
 * a request code (1, 4, 7 or 10), and viewHandler reacts to that code or the two after it (server
 * error, network error). The fields phone, returnCode and pwd carry values from earlier steps into
 * later requests, so the steps must run in order.
 */
package com.soldaria.GTclass.student.Login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.activity.ZuowenActivity;
import com.soldaria.GTclass.student.base.RootBaseActivity;
import com.soldaria.GTclass.student.http.OkhttpUtil;
import com.soldaria.GTclass.student.util.CodeUtils;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.student.util.StringVlue;
import com.soldaria.GTclass.student.util.ToastUtil;
import com.jaeger.library.StatusBarUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends RootBaseActivity {

    ImageView title_teft;
    EditText shoujihao;
    EditText yanzhengma;
    ImageView iv_yanzhengma;
    LinearLayout shiyong;
    Button bt;
    LinearLayout ll_2;
    TextView shouji_2;
    EditText et_yanzhengma2;
    TextView yanzheng_2;
    Button bt_2;
    EditText mima1;
    EditText mima2;
    Button bt_3;
    LinearLayout ll_3;
    /**
     * Set from the first-step input on each click of bt; every later request sends this value.
     */
    String phone;
    /**
     * SMS code typed in step two; it is sent again as "code" in the final registration request.
     */
    private String returnCode;
    /**
     * Kept only after a password passes validation, so it can be saved locally once registration
     * succeeds.
     */
    private String pwd;
    private OkhttpUtil okhttpUtil;
    private SharedPrenfenceUtil sp;
    /**
     * At most one countdown is live; sendYanzheng cancels the old one before starting a new one.
     */
    private TimeCount yanzhengCountdown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // API 23 and up get a solid bar (alpha 0) in light mode for dark icons; older versions use
        // another colour with a 112-of-255 alpha overlay.
        if (Build.VERSION.SDK_INT >= 23) {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti), 0);
            StatusBarUtil.setLightMode(this);
        } else {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti2), 112);
        }
        setContentView(R.layout.activity_register);
        sp = new SharedPrenfenceUtil(this);
        okhttpUtil = new OkhttpUtil(this);
        findId();
        initHandler();
        iv_yanzhengma.setImageBitmap(CodeUtils.getInstance().createBitmap());
    }

    private void initHandler() {
        // Assigns the viewHandler field used by the base activity; cases come in groups of three
        // per request (result, server error, network error).
        viewHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    //验证手机号是否注册
                    case 1:
                        try {
                            String jsons = msg.obj.toString();
                            // Strips a JSONP wrapper from the callback "a" sent with the request,
                            // e.g. a({"result":"0"}) becomes {"result":"0"} by dropping the first
                            // two characters and the last one.
                            if (jsons.charAt(0) == 'a') {
                                jsons = msg.obj.toString().substring(2, msg.obj.toString().length() - 1);
                            }
                            Log.e("jfy", jsons);

                            JSONObject jsonObject = new JSONObject(jsons);
                            String data = jsonObject.optString("result");
                            // Only the exact string "0" counts as unregistered; it starts the SMS
                            // send and reveals the second step.
                            if (TextUtils.equals(data, "0")) {//0就是没注册过--发送验证码
                                sendYanzheng();
                                ll_2.setVisibility(View.VISIBLE);
                            } else {
                                // Draws a new image code so the one just used can't be submitted
                                // again.
                                iv_yanzhengma.setImageBitmap(CodeUtils.getInstance().createBitmap());
                                ToastUtil.showShortToast(RegisterActivity.this, "账号已注册!");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Re-enabled after any parsed or unparsed response, since the click on bt
                        // disabled it.
                        bt.setClickable(true);
                        break;
                    case 2:
                        bt.setClickable(true);
                        ToastUtil.showShortToast(RegisterActivity.this, "服务器错误!");
                        break;
                    case 3:
                        bt.setClickable(true);
                        ToastUtil.showShortToast(RegisterActivity.this, "网络错误!");
                        break;


                    //发送验证码
                    case 4:
                        ToastUtil.showShortToast(RegisterActivity.this, "发送验证码成功!");
                        break;
                    case 5:
                        ToastUtil.showShortToast(RegisterActivity.this, "服务器错误!");
                        break;
                    case 6:
                        ToastUtil.showShortToast(RegisterActivity.this, "网络错误!");
                        break;


                    //验证验证码是否输入正确
                    case 7:
                        try {
                            String jsons = msg.obj.toString();
                            if (jsons.charAt(0) == 'a') {
                                jsons = msg.obj.toString().substring(2, msg.obj.toString().length() - 1);
                            }
                            Log.e("jfy", jsons);

                            JSONObject jsonObject = new JSONObject(jsons);
                            // A missing "returnMsg" object throws JSONException, which is only
                            // logged; bt_2 is still re-enabled below.
                            String data = jsonObject.getJSONObject("returnMsg").optString("success");

                            if (TextUtils.equals(data, "1")) {
                                // Reveals the password step only when success is "1".
                                ll_3.setVisibility(View.VISIBLE);
                            } else {
                                ToastUtil.showShortToast(RegisterActivity.this, "验证码错误!");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        bt_2.setClickable(true);
                        break;

                    case 8:
                        bt_2.setClickable(true);
                        ToastUtil.showShortToast(RegisterActivity.this, "服务器错误!");
                        break;
                    case 9:
                        bt_2.setClickable(true);
                        ToastUtil.showShortToast(RegisterActivity.this, "网络错误!");
                        break;

                    //注册
                    case 10:
                        String jsons = msg.obj.toString();
                        // Same JSONP stripping as above; here the unwrapped body is compared as a
                        // plain string, not parsed as JSON.
                        if (jsons.charAt(0) == 'a') {
                            jsons = msg.obj.toString().substring(2, msg.obj.toString().length() - 1);
                        }
                        Log.e("jfy", jsons);
                        bt_3.setClickable(true);
                        // A body of "0" or "-1" is shown as a failure; any other body is treated
                        // as success.
                        if (TextUtils.equals(jsons, "0")) {
                            ToastUtil.showShortToast(RegisterActivity.this, "注册失败");
                        } else if (TextUtils.equals(jsons, "-1")) {
                            ToastUtil.showShortToast(RegisterActivity.this, "验证码错误");
                        } else if (TextUtils.equals(jsons, "0")) {
                            ToastUtil.showShortToast(RegisterActivity.this, "手机号已被注册");
                        } else {
                            // Saves the number and password under "userCode" and "passWord", then
                            // commits before leaving the screen.
                            sp.putStringValue("userCode", phone);
                            sp.putStringValue("passWord", pwd);
                            sp.commit();
                            RegisterActivity.this.onBackPressed();
                            ToastUtil.showShortToast(RegisterActivity.this, "注册成功");
                        }
                        break;

                    case 11:
                        bt_3.setClickable(true);
                        ToastUtil.showShortToast(RegisterActivity.this, "服务器错误!");
                        break;
                    case 12:
                        bt_3.setClickable(true);
                        ToastUtil.showShortToast(RegisterActivity.this, "网络错误!");
                        break;
                }
            }
        };
    }

    private void findId() {
        title_teft = (ImageView) findViewById(R.id.title_teft);
        shoujihao = (EditText) findViewById(R.id.shoujihao);
        yanzhengma = (EditText) findViewById(R.id.yanzhengma);
        iv_yanzhengma = (ImageView) findViewById(R.id.iv_yanzhengma);
        shiyong = (LinearLayout) findViewById(R.id.shiyong);
        bt = (Button) findViewById(R.id.bt);
        ll_2 = (LinearLayout) findViewById(R.id.ll_2);
        shouji_2 = (TextView) findViewById(R.id.shouji_2);
        et_yanzhengma2 = (EditText) findViewById(R.id.et_yanzhengma2);
        yanzheng_2 = (TextView) findViewById(R.id.yanzheng_2);
        bt_2 = (Button) findViewById(R.id.bt_2);
        mima1 = (EditText) findViewById(R.id.mima1);
        mima2 = (EditText) findViewById(R.id.mima2);
        bt_3 = (Button) findViewById(R.id.bt_3);
        ll_3 = (LinearLayout) findViewById(R.id.ll_3);

        // All clickable views share one listener that switches on the view id.
        title_teft.setOnClickListener(clickListener);
        iv_yanzhengma.setOnClickListener(clickListener);
        bt.setOnClickListener(clickListener);
        yanzheng_2.setOnClickListener(clickListener);
        bt_2.setOnClickListener(clickListener);
        bt_3.setOnClickListener(clickListener);
        shiyong.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_teft:
                    RegisterActivity.this.onBackPressed();
                    break;
                case R.id.shiyong:
                    // Opens ZuowenActivity.
                    startActivity(new Intent(RegisterActivity.this, ZuowenActivity.class));
                    break;
                case R.id.iv_yanzhengma:
                    iv_yanzhengma.setImageBitmap(CodeUtils.getInstance().createBitmap());
                    break;
                case R.id.bt:
                    // The number must be exactly 11 characters and the typed image code must match
                    // CodeUtils' current code with case-sensitive equality.
                    phone = shoujihao.getText().toString();
                    String passWord = yanzhengma.getText().toString();
                    if (phone.length() == 11 && TextUtils.equals(passWord, CodeUtils.getInstance().getCode())) {
                        // Disabled until viewHandler gets case 1, 2 or 3, so a second tap can't
                        // send a duplicate check.
                        bt.setClickable(false);
                        Map<String, String> mMap = new HashMap<String, String>();
                        mMap.put("mobilePhone", phone);
                        mMap.put("callback", "a");
                        okhttpUtil.asynPost(StringVlue.getPhoneIsRegister, mMap, 1);
                    } else {
                        // On bad input a new image code is drawn, so the old one stops matching.
                        iv_yanzhengma.setImageBitmap(CodeUtils.getInstance().createBitmap());
                        ToastUtil.showShortToast(RegisterActivity.this, "请输入正确的手机号和验证码");
                    }

                    break;
                case R.id.yanzheng_2:
                    sendYanzheng();
                    break;

                case R.id.bt_2:
                    // Disabled before the empty check and re-enabled there, so only a real submit
                    // leaves it off until cases 7, 8 or 9.
                    bt_2.setClickable(false);
                    returnCode = et_yanzhengma2.getText().toString();
                    if (TextUtils.isEmpty(returnCode)) {
                        bt_2.setClickable(true);
                        ToastUtil.showShortToast(RegisterActivity.this, "请输入验证码");
                    } else {
                        submitCode(phone, returnCode);
                    }
                    break;

                case R.id.bt_3:
                    String p1 = mima1.getText().toString();
                    String p2 = mima2.getText().toString();
                    // Length 6 to 13 inclusive is checked first, then one of three patterns from
                    // StringVlue, then that both entries are equal.
                    if (p1.length() >= 6 && p1.length() <= 13) {
                        if (p1.matches(StringVlue.reg1) || p1.matches(StringVlue.reg2) || p1.matches(StringVlue.reg3)) {
                            if (p1.equals(p2)) {
                                pwd = p1;
                                // Uses phone from step one and returnCode from step two along with
                                // the new password.
                                requertZhuce(phone, returnCode, pwd);
                            } else {
                                ToastUtil.showShortToast(RegisterActivity.this, "密码不一致,请确认");
                            }

                        } else {
                            ToastUtil.showShortToast(RegisterActivity.this, "密码只能为英文字母或者数字!");
                        }
                    } else {
                        ToastUtil.showShortToast(RegisterActivity.this, "密码只能为6-13位!");
                    }
                    break;
            }
        }
    };

    private void sendYanzheng() {
        // The resend link stays disabled until TimeCount.onFinish turns it back on.
        yanzheng_2.setClickable(false);
        shouji_2.setText(phone);
        // Cancelling first keeps two timers from writing to the same TextView when the code is
        // resent.
        if (yanzhengCountdown != null) {
            yanzhengCountdown.cancel();
        }
        // 60000 ms total with 1000 ms ticks gives about sixty label updates before the link comes
        // back.
        yanzhengCountdown = new TimeCount(60000, 1000, yanzheng_2);
        yanzhengCountdown.start();//开始计时
        sendCode(phone);
    }

    private void requertZhuce(String phone, String code, String pwd) {
        Log.e("jfy", "y==" + phone);
        Map<String, String> mMap = new HashMap<String, String>();
        // Sent as form fields; the reply comes back to viewHandler under code 10.
        mMap.put("mobile", phone);
        mMap.put("code", code);
        mMap.put("pwd", pwd);
        okhttpUtil.asynPost(StringVlue.getPhoneZhuce, mMap, 10);
    }

    public void sendCode(String phone) {
        Map<String, String> mMap = new HashMap<String, String>();
        // The number is appended to the URL and the form is empty; replies arrive as codes 4 to 6.
        okhttpUtil.asynPost(StringVlue.getPhoneYanzheng + phone, mMap, 4);
    }

    public void submitCode(String phone, String code) {
        Map<String, String> mMap = new HashMap<String, String>();
        mMap.put("callback", "a");
        // Phone and code go into the URL as two path parts split by "/", with callback "a" so the
        // reply is wrapped for the stripping in case 7.
        okhttpUtil.asynPost(StringVlue.getPhoneYanzhengIsTrue + phone + "/" + code, mMap, 7);
    }

    @Override
    public void onDestroy() {
        // Stops the timer so onTick and onFinish don't touch views of a finished activity.
        if (yanzhengCountdown != null) {
            yanzhengCountdown.cancel();
        }
        // Calls destory on okhttpUtil before super.onDestroy.
        okhttpUtil.destory();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Counts down on the given TextView, greying it out during the wait and restoring its look and
     * clickability at the end.
     */
    class TimeCount extends CountDownTimer {

        TextView textView;

        @Override
        public void onTick(long millisUntilFinished) {

            // Integer division drops the fraction, e.g. 59400 ms left shows as "59s 重新发送".
            textView.setText(millisUntilFinished / 1000 + "s 重新发送");
            // Applies the waiting background on every tick, not just the first.
            textView.setBackgroundResource(R.drawable.shape_white);
        }

        public TimeCount(long millisInFuture, long countDownInterval, TextView textView) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
            this.textView = textView;
        }

        @Override
        public void onFinish() {//计时完毕时触发
            textView.setText("重新发送");
            // Puts back the active background and lets the link be tapped to send a new code.
            textView.setBackgroundResource(R.drawable.shape_2);
            textView.setClickable(true);
        }
    }
}
