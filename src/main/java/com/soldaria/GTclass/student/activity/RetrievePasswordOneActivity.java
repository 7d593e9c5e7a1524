/*
 * Takes the phone number for a password reset, asks the server whether it exists, and on success
 * opens RetrievePasswordTwoActivity. onCreate calls doHandler before initView, so viewHandler
 * exists before any button can send a request. The Next button posts the number and the fixed
 * roleType through okhttpUtil with tag 1, and the reply comes back to viewHandler's case 1.
 * dealWithVerificationMobilePhone then either starts the second step with the phone and role,
 * sends the user to login, or shows the server's reason. okhttpUtil is created in onCreate and
 * released in onDestroy.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.base.AppContext;
import com.soldaria.GTclass.student.base.RootBaseActivity;
import com.soldaria.GTclass.student.http.OkhttpUtil;
import com.soldaria.GTclass.student.util.StringVlue;
import com.soldaria.GTclass.student.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePasswordOneActivity extends RootBaseActivity implements View.OnClickListener {

    private EditText etPhone;
    private ImageButton btnBack;
    private Button btnNext;


    /**
     * Sent both as the "flag" extra and as the request code when the second step is started.
     */
    public static final int BACK_FROM_DETAIL = 0x01;
    private static final String TAG="RetrievePasswordOne";
    private String strPhone;
    /**
     * Fixed role value sent with the check and passed on to the second step, which sends it with
     * the new password.
     */
    private String roleType="26946";
    private OkhttpUtil okhttpUtil;
    private Map<String, String> mMap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status and navigation flags are only added on KitKat (API 19) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_retrieve_password_one);
        okhttpUtil=new OkhttpUtil(this);
        doHandler();
        initView();
    }

    private void initView() {
        etPhone = (EditText) findViewById(R.id.et_phone);
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        btnNext = (Button) findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_next:
                // Only the length of the trimmed text is checked, not its characters: 11
                // characters are sent, while 10 or 12 show the error toast.
                strPhone = etPhone.getText().toString().trim();
                if (strPhone.length() == 11) {
                    //进入二次修改界面
                    //需要进行网络请求验证该手机号码是否存在
                    mMap = new HashMap<String, String>();
                    mMap.put("userCode", strPhone);
                    mMap.put("roleType",roleType);
                    // Tag 1 is the message code that case 1 in doHandler handles, which sends the
                    // reply to dealWithVerificationMobilePhone.
                    okhttpUtil.asynPost(StringVlue.verificationMobilePhone, mMap, 1);
                } else {
                    ToastUtil.showShortToast(this, "请输入正确的手机号码!");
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
                        Log.d("RetrievePasswordOne",msg.obj.toString());
                        dealWithVerificationMobilePhone(msg.obj);
                        break;
                    case 2:
                        ToastUtil.showLongToast(RetrievePasswordOneActivity.this, msg.obj.toString());
                        break;
                    case 3:
                        ToastUtil.showLongToast(RetrievePasswordOneActivity.this, msg.obj.toString());
                        break;
                }
            }
        };
    }

    /**
     * optString returns "" for a missing key, so a reply without requestStatus takes the failure
     * branch, and one without loginStatu shows requestBody.
     */
    private void dealWithVerificationMobilePhone(Object obj) {
        try {
            JSONObject json=new JSONObject(obj.toString());
            String requestStatus=json.optString("requestStatus");
            String loginStatu=json.optString("loginStatu");
            if(requestStatus.equals("success")){
                //进入下个界面
                Intent intent = new Intent(this, RetrievePasswordTwoActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putInt("flag", BACK_FROM_DETAIL);
                // strPhone is read when the reply arrives, so it holds the number that was trimmed
                // when Next was last pressed.
                mBundle.putString("strPhone", strPhone);
                mBundle.putString("roleType", roleType);
                intent.putExtras(mBundle);
                startActivityForResult(intent, BACK_FROM_DETAIL);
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
            // A reply that is not JSON is printed, and the user is shown a short message.
            e.printStackTrace();
            ToastUtil.showShortToast(this, "请求失败,请稍后重试!");
        }
    }
    @Override
    public void onDestroy() {
        // Releases the HTTP helper before the base class tears the activity down.
        okhttpUtil.destory();
        super.onDestroy();
    }

}
