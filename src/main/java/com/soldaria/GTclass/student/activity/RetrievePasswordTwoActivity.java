/*
 * Second step of a password reset: it requests a verification code for the phone number from step
 * one, then submits that code with a new password. onCreate creates okhttpUtil and viewHandler and
 * a 60-second TimeCount, and reads strPhone and roleType from the intent extras. The send button
 * starts the countdown and posts a code request with tag 4. The submit button checks the input
 * locally and posts the change with tag 1. viewHandler routes each reply to dealWithAliyunCode or
 * dealWithModifyUserPassWord. A successful change opens LoginActivity and closes this screen, and
 * onDestroy cancels the timer and releases okhttpUtil.
 */
package com.soldaria.GTclass.student.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.OnSendMessageHandler;
import cn.smssdk.SMSSDK;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.Login.LoginActivity;
import com.soldaria.GTclass.student.base.AppContext;
import com.soldaria.GTclass.student.base.RootBaseActivity;
import com.soldaria.GTclass.student.http.OkhttpUtil;
import com.soldaria.GTclass.student.util.StringVlue;
import com.soldaria.GTclass.student.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePasswordTwoActivity extends RootBaseActivity implements View.OnClickListener {

    private ImageButton btnBack;
    private Button btnSubmit;
    private Button btnSendCode;
    private EditText etCode;
    private EditText etPassword1;
    private EditText etPassword2;
    private TextView tvPhone;

    private String strPhone;
    private String roleType;
    private String strCode;
    private String strPassword1;
    private String strPassword2;
    private TimeCount time;
    public static final int BACK_FROM_DETAIL = 0x01;
    private static final String TAG="RetrievePasswordTwo";

    private OkhttpUtil okhttpUtil;
    private Map<String, String> mMap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_retrieve_password_two);
        okhttpUtil=new OkhttpUtil(this);
        doHandler();
        // 60000 ms in total with a tick every 1000 ms, so the send button counts down in whole
        // seconds for one minute.
        time = new TimeCount(60000, 1000);
        //接收Bundle
        try{
            // If there are no extras, getString is called on null, and the empty catch ignores the
            // exception, so strPhone and roleType stay null.
            Bundle mBundle=getIntent().getExtras();
            strPhone=mBundle.getString("strPhone");
            roleType=mBundle.getString("roleType");
        }catch (Exception e){

        }

        initView();
    }

    private void initView() {
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
        btnSendCode = (Button) findViewById(R.id.btn_send_code);
        btnSendCode.setOnClickListener(this);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        etCode = (EditText) findViewById(R.id.et_code);
        etPassword1 = (EditText) findViewById(R.id.et_password1);
        etPassword2 = (EditText) findViewById(R.id.et_password2);
        // Shows the number received from step one. The code is sent to this number and it is also
        // the userCode in the submit request.
        tvPhone.setText(strPhone);

    }


    private int charMaxNum = 13;
    private int charMinNum = 6;
    private CharSequence temp;
    private int editStart;
    private int editEnd;
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_send_code: {
                // The countdown starts before the request is sent, so the button becomes
                // unclickable on the first tick whether or not sending works. Only onFinish makes
                // it clickable again.
                time.start();

                //调用为接口

                Map<String, String> mMap;
                mMap = new HashMap<String, String>();
                // This request sends fixed verificationType and roleType strings, not the roleType
                // field read from the extras.
                mMap.put("verificationType","10");
                mMap.put("roleType", "26946");
                mMap.put("mobilePhone", strPhone);
                // Tag 4 is the message code that case 4 in doHandler handles, which sends the
                // reply to dealWithAliyunCode.
                okhttpUtil.asynPost(StringVlue.getAliPhoneYanzheng, mMap, 4);

                break;
            }
            case R.id.btn_submit:
                strPassword1 = etPassword1.getText().toString().trim();
                strPassword2 = etPassword2.getText().toString().trim();
                strCode = etCode.getText().toString().trim();


                // An empty trimmed code shows this toast; any other code goes on to the password
                // checks.
                if(strCode.equals("")&&strCode!=null){
                    ToastUtil.showShortToast(this,"验证码不能为空!");
                }else {
                    // The checks run in this order: at least 6 characters after trimming, a match
                    // for one of StringVlue.reg1, reg2 or reg3, then equal to the confirmation.
                    // For example, a 5-character password shows the length toast even if the two
                    // fields also differ.
                    if(strPassword1.length()>=6){
                        if(strPassword1.matches(StringVlue.reg1)||strPassword1.matches(StringVlue.reg2)||strPassword1.matches(StringVlue.reg3)){

                            if(strPassword1.equals(strPassword2)){

                                mMap = new HashMap<String, String>();
                                mMap.put("userCode", strPhone);
                                mMap.put("vCode", strCode);
                                // Sends the roleType received from step one, unlike the code
                                // request.
                                mMap.put("roleType",roleType);
                                mMap.put("passWord", strPassword1);
                                // Tag 1 is the message code that case 1 in doHandler handles,
                                // which sends the reply to dealWithModifyUserPassWord.
                                okhttpUtil.asynPost(StringVlue.forgetModifyUserPassWord, mMap, 1);

                            }else{
                                ToastUtil.showShortToast(this,"两次密码输入不一致!");
                            }

                        }else
                            ToastUtil.showShortToast(this,"密码只能为英文字母或者数字!");

                    }else{
                        ToastUtil.showShortToast(this,"密码不少于6位!");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 处理Handler
     */
    private void doHandler() {
        viewHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        Log.d("RetrievePasswordTwo",msg.obj.toString());
                        dealWithModifyUserPassWord(msg.obj);
                        break;
                    case 2:
                        ToastUtil.showLongToast(RetrievePasswordTwoActivity.this, msg.obj.toString());
                        break;
                    case 3:
                        ToastUtil.showLongToast(RetrievePasswordTwoActivity.this, msg.obj.toString());
                        break;
                    case 4:
                        dealWithAliyunCode(msg.obj);
                }
            }
        };
    }
    /**
     * Only a requestStatus of "success" shows the sent toast. Any other value, a missing key or a
     * reply that is not JSON shows the same failure toast.
     */
    private void dealWithAliyunCode(Object obj) {
        try {
            JSONObject json=new JSONObject(obj.toString());
            String requestStatus=json.optString("requestStatus");
            String loginStatu=json.optString("loginStatu");

            if(requestStatus.equals("success")){
                Toast.makeText( this,"发送成功",Toast.LENGTH_SHORT ).show();
            }else{

                Toast.makeText( this,"发送失败,请稍后重试!",Toast.LENGTH_SHORT ).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText( this,"发送失败,请稍后重试!",Toast.LENGTH_SHORT ).show();
        }
    }

    /**
     * Works like the first step's reply handling: a non-success status with loginStatu "1" goes to
     * login through AppContext, otherwise the requestBody text is shown.
     */
    private void dealWithModifyUserPassWord(Object obj) {
        try {
           JSONObject json=new JSONObject(obj.toString());
            String requestStatus=json.optString("requestStatus");
            String loginStatu=json.optString("loginStatu");

            if(requestStatus.equals("success")){
                //进入下个界面
                Toast.makeText( this,"修改成功",Toast.LENGTH_SHORT ).show();
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                // finish after starting LoginActivity takes this screen off the back stack, so
                // Back does not return to the reset form.
                finish();

            }else{
                if(loginStatu.equals("1")){
                    //跳转到登录界面,需要重新登录的提示
                    ((AppContext)getApplication()).startLogin(this);
                }else{
                    //显示出错原因
                    String requestBody=json.optString("requestBody");
                    ToastUtil.showShortToast(this,requestBody);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showShortToast(this,"修改失败,请稍后重试!");
        }
    }

    // 开始获取验证码
    public void sendCode(String code, String strPhone) {

        // The handler unregisters itself in its first afterEvent callback, so it reacts to one
        // event only.
        SMSSDK.registerEventHandler(new EventHandler() {
            public void afterEvent(int event, int result, Object data) {
                SMSSDK.unregisterEventHandler(this);
            }
        });

        // 发送验证码
        SMSSDK.getVerificationCode(code, strPhone,"12300732", new OnSendMessageHandler() {
            @Override
            public boolean onSendMessage(String s, String s1) {
                Log.e("jfy",s+"=="+s1);
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled first, so no later onTick or onFinish touches btnSendCode after
        // the activity is destroyed.
        time.cancel();
        okhttpUtil.destory();
        super.onDestroy();
    }

    /**
     * An inner class, so the timer's callbacks can change btnSendCode directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            btnSendCode.setText("发送验证码");
            btnSendCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            btnSendCode.setClickable(false);
            // Integer division drops the fraction, for example 59400 ms left shows "59秒".
            btnSendCode.setText(millisUntilFinished / 1000 + "秒");
        }
    }
}
