/*
 * Lets a signed-in teacher set a new password and send it to the server. onCreate reads the stored
 * userId, userCode, loginSignId and current password, builds the handler, then binds the views.
 * Tapping submit checks the two entries on the device, then requsetData posts them together with
 * the stored old password through OkHttp. The OkHttp callbacks run off the main thread and only
 * post messages to the handler, which shows a toast or hands the JSON body to
 * dealWithModifyNewPassByOldPass. The handler must exist before any request can finish, which is
 * why doHandler runs before initView.
 */
package com.soldaria.GTclass.teacher.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.base.AppContext;
import com.soldaria.GTclass.student.util.ToastUtil;
import com.soldaria.GTclass.teacher.base.BaseActivity;
import com.soldaria.GTclass.teacher.utils.Constants;
import com.soldaria.GTclass.teacher.utils.TSharedPrenfenceUtil;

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

/*
修改密码
 */
public class TUpdatePasswordActivity extends BaseActivity implements View.OnClickListener {


    private static final String TAG = "TUpdatePasswordActivity";
    OkHttpClient okHttpClient;
    /**
     * Values of msg.what: SUCCESS carries the raw response body, ERROR carries the toast text to
     * show.
     */
    private static final int UPDATE_PASSWORD_SUCCESS = 0x0001;//修改密码
    private static final int UPDATE_PASSWORD_ERROR = 0x0002;
    /**
     * The call is kept in a field so later code can reach the request that is in flight.
     */
    private Call call;

    private ImageView btnBack;
    private TextView tvPhone;
    private EditText etPassword1;
    private EditText etPassword2;
    private TextView tvSubmit;
    private String strPassword1;
    private String strPassword2;
    private String userId;
    private String userCode;
    private String loginSignId;
    private String passWord;
    private TSharedPrenfenceUtil sp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t_activity_update_password);
        // Each screen gets its own client. The stored password read below is sent later as
        // oldPassWord.
        okHttpClient = new OkHttpClient();
        sp = new TSharedPrenfenceUtil(this);
        userId = sp.getStringValue("userId", "");
        userCode = sp.getStringValue("userCode", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        passWord = sp.getStringValue("passWord", "");
        // Build the handler before the submit button is wired, so a reply can never arrive with no
        // handler.
        doHandler();
        initView();
    }

    private void initView() {
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
        tvSubmit.setOnClickListener(this);
        etPassword1 = (EditText) findViewById(R.id.et_new_password);
        etPassword2 = (EditText) findViewById(R.id.et_new_password2);
        btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        // The phone field shows the stored userCode, not a separate phone value.
        tvPhone.setText(userCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_submit:
                strPassword1 = etPassword1.getText().toString().trim();
                strPassword2 = etPassword2.getText().toString().trim();
                // The checks run in order: length, then pattern, then match. Both entries are
                // trimmed first. For example, "abc12" has 5 characters and gets the length toast
                // even if the confirm entry differs.
                if (strPassword1.length() >= 6) {
                    // Matching any one of the three patterns is enough.
                    if (strPassword1.matches(Constants.reg1) || strPassword1.matches(Constants.reg2) || strPassword1.matches(Constants.reg3)) {
                        if (strPassword2.equals(strPassword1)) {
                            requsetData();
                        } else {
                            ToastUtil.showShortToast(TUpdatePasswordActivity.this, "两次密码输入不一致!");

                        }
                    } else {
                        ToastUtil.showShortToast(TUpdatePasswordActivity.this, "新密码只能为英文字母或者数字!");

                    }
                } else {
                    ToastUtil.showShortToast(TUpdatePasswordActivity.this, "新密码不能少于6位!");

                }
                break;

        }
    }


    /**
     * 数据请求，通过OKHttp向服务器发送请求
     */

    private void requsetData() {
        //创建FormBody，其中包含请求的所有数据，服务器端会根据这些数据进行判断
        RequestBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .add("newPassWord", strPassword1)
                .add("oldPassWord", passWord)
                .build();

        // A POST of the form fields to Constants.UPDATE_PASSWORD; the reply comes back in the
        // callback below.
        Request request = new Request.Builder()
                .url(Constants.UPDATE_PASSWORD)
                .post(formBody)
                .build();
        call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on an OkHttp thread, so it only posts a message; the toast appears when the
                // handler runs.
                handler.obtainMessage(UPDATE_PASSWORD_ERROR, "网络连接错误，请检查网络！").sendToTarget();

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        // The body can be read only once; the full JSON string is read here and
                        // handled on the main thread. Only a 2xx reply reaches this path.
                        handler.obtainMessage(UPDATE_PASSWORD_SUCCESS, response.body().string()).sendToTarget();

                    } else {
                        // A non-2xx body is never read, so it is closed to free the connection.
                        response.body().close();
                        handler.obtainMessage(UPDATE_PASSWORD_ERROR, "服务器错误！").sendToTarget();
                    }

                } catch (Exception e) {
                    // Any failure while reading the body is shown to the user as a network error.
                    e.printStackTrace();
                    handler.obtainMessage(UPDATE_PASSWORD_ERROR, "网络连接错误，请检查网络！").sendToTarget();
                }
            }
        });
    }

    /**
     * 异步处理发送过来的请求，并更新UI界面
     */

    private void doHandler() {
        // The no-argument Handler binds to the looper of the thread that creates it, here the main
        // thread from onCreate, so the toasts and finish() run on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case UPDATE_PASSWORD_SUCCESS:
                        Log.d(TAG, msg.obj.toString());
                        dealWithModifyNewPassByOldPass(msg.obj.toString());
                        break;
                    case UPDATE_PASSWORD_ERROR:

                        ToastUtil.showShortToast(TUpdatePasswordActivity.this, msg.obj.toString());

                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Checks in order. requestStatus "success" toasts, sets result code 102 for the caller and
     * closes the screen. Otherwise loginStatu "1" sends the user to login, and any other reply
     * toasts the server's requestBody text. optString gives "" for a missing key, so these equals
     * calls do not throw.
     */
    private void dealWithModifyNewPassByOldPass(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            String requestStatus = json.optString("requestStatus");
            String loginStatu = json.optString("loginStatu");
            if (requestStatus.equals("success")) {
                ToastUtil.showShortToast(TUpdatePasswordActivity.this, "修改成功，请重新登录");
                setResult(102);
                finish();
            } else if (loginStatu.equals("1")) {
                ((AppContext)getApplication()).startLogin(TUpdatePasswordActivity.this);
            } else {
                ToastUtil.showShortToast(TUpdatePasswordActivity.this, json.optString("requestBody"));
            }

        } catch (JSONException e) {
            ((AppContext)getApplication()).startLogin(TUpdatePasswordActivity.this);
            // A body that is not valid JSON also sends the user to login.
            e.printStackTrace();

        }
    }
}
