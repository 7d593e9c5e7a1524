/*
 * Login screen that prefills saved credentials, posts them asynchronously and routes the user
 * after the reply. doHandler installs the inherited viewHandler before any request can run. A
 * login click sends userCode, passWord and roleType through okhttpUtil.asynPost with sequence 1,
 * and the handler routes what == 1 to dealwithLoginMsg. On success, the stored preferences are
 * wiped and refilled from the reply, then committed, and the screen opens an ad page, the student
 * page or the teacher home and finishes. On creation it also asks for runtime permissions and, on
 * Android 8+, for permission to install unknown apps.
 */
package com.soldaria.GTclass.student.Login;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.activity.RetrievePasswordOneActivity;
import com.soldaria.GTclass.student.activity.SpecificActivity;
import com.soldaria.GTclass.student.activity.ZuowenActivity;
import com.soldaria.GTclass.student.base.RootBaseActivity;
import com.soldaria.GTclass.student.http.OkhttpUtil;
import com.soldaria.GTclass.student.util.ArrayUtil;
import com.soldaria.GTclass.student.util.IsInternet;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.student.util.StringVlue;
import com.soldaria.GTclass.student.util.ToastUtil;
import com.soldaria.GTclass.teacher.activity.THomeActivity;
import com.jaeger.library.StatusBarUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends RootBaseActivity implements View.OnClickListener {
    private static final String TAG = "LoginActivity";

    /**
     * Request code for the forgot-password screen; onActivityResult does not check it and reloads
     * saved credentials for any result.
     */
    private static final int BACK_FROM_DETAIL = 0X00000001;


    /**
     * Request code for the runtime permission request; the result is only passed to super.
     */
    private static int REQUESTPERMISSION = 110;

    private ImageButton btnClearUS;
    private ImageButton btnClearPWD;
    private Button btnLogin;
    private EditText etUserCode;
    private EditText etPassword;
    private TextView tvForget;

    private SharedPrenfenceUtil sp;

    private String userCode;
    private String passWord;
    /**
     * onCreate first overwrites this with the saved role and then resets it to "26946" after
     * initView. No other line assigns it, so every login request sends "26946".
     */
    private String roleType = "26946";
    private static int sequence = 1;  //请求参数

    private OkhttpUtil okhttpUtil;
    private Map<String, String> mMap;

    private String[] types = {"学生", "老师"};

    protected boolean useThemestatusBarColor = false;
    protected boolean useStatusBarColor = true;//设置状态栏颜色是否改变

    /**
     * Taken from the "autoLogin" intent extra; when true, a successful login opens ZuowenActivity
     * with adUrl instead of the role-based home.
     */
    boolean isClickAd;
    String adUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false when the extra is absent; adUrl is then null.
        isClickAd = getIntent().getBooleanExtra("autoLogin", false);
        adUrl = getIntent().getStringExtra("adUrl");
        setContentView(R.layout.activity_login);

        //初始化状态栏颜色
        if (Build.VERSION.SDK_INT >= 23) {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti1), 0);
            StatusBarUtil.setLightMode(this);
        } else {
            StatusBarUtil.setColor(this, Color.parseColor("#1D7397"), 112);
        }

        okhttpUtil = new OkhttpUtil(this);
        // Must run before the first asynPost, so that the reply has a handler to reach; requests
        // start only from clicks, which come after onCreate.
        doHandler();
        sp = new SharedPrenfenceUtil(this);
        // Loaded before initView because initView copies these into the edit texts; an empty
        // string means nothing was saved.
        userCode = sp.getStringValue("userCode", "");
        passWord = sp.getStringValue("passWord", "");
        roleType = sp.getStringValue("roleType", "");

        initView();
        roleType = "26946";
        //android 6.0动态申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判单是否已经赋予权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                //如果没有授予权限就请求
                ActivityCompat.requestPermissions(this, ArrayUtil.permissions, REQUESTPERMISSION);
            }
        }
        //Android 8.0安装应用权限
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            // If the app cannot request installs, a non-cancellable dialog is shown whose only
            // button opens the unknown-sources settings with request code 111.
            boolean b = getPackageManager().canRequestPackageInstalls();
            if (!b) {
                //没有权限
                new AlertDialog.Builder(this)
                        .setMessage("Android8.0安装应用需要打开未知来源权限，请去设置中开启权限")
                        .setPositiveButton(R.string.VideoView_error_button,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Intent intent1 = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                                        startActivityForResult(intent1, 111);
                                    }
                                })
                        .setCancelable(false)
                        .show();
            }
        }
    }

    private void initView() {
        btnClearUS = (ImageButton) findViewById(R.id.btn_clear_usercode);
        btnClearPWD = (ImageButton) findViewById(R.id.btn_clear_password);
        btnLogin = (Button) findViewById(R.id.btn_login);
        etUserCode = (EditText) findViewById(R.id.et_user_code);
        etPassword = (EditText) findViewById(R.id.et_password);

        etUserCode.setText(userCode);
        // Puts the cursor after the prefilled user code.
        etUserCode.setSelection(etUserCode.getText().length());

        etPassword.setText(passWord);
        tvForget = (TextView) findViewById(R.id.tv_forget);

        btnLogin.setOnClickListener(this);
        tvForget.setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        btnClearUS.setOnClickListener(this);
        btnClearPWD.setOnClickListener(this);

        // Touching a field reveals its clear button; returning false lets the EditText still
        // handle the touch for focus and cursor.
        etUserCode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                btnClearUS.setVisibility(View.VISIBLE);
                return false;
            }
        });

        etPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                btnClearPWD.setVisibility(View.VISIBLE);
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                // Values are read fresh on each click and are not trimmed, so a field holding only
                // spaces passes the empty check and is sent.
                userCode = etUserCode.getText().toString();
                passWord = etPassword.getText().toString();
                // The network is checked before the empty fields, so with no connection only the
                // network toast appears.
                if (!IsInternet.isNetworkAvalible(this)) {
                    ToastUtil.showShortToast(this, "网络连接错误，请检查网络!");
                } else {
                    if (userCode.equals("") || passWord.equals("")) {
                        ToastUtil.showShortToast(this, "账号或密码不能为空！！！");
                    } else {
                        // A new map is built per click; its keys are the parameter names posted to
                        // StringVlue.userLogin.
                        mMap = new HashMap<>();
                        mMap.put("userCode", userCode);
                        mMap.put("passWord", passWord);
                        mMap.put("roleType", roleType);
                        //请求url， 请求参数， 请求sequence
                        okhttpUtil.asynPost(StringVlue.userLogin, mMap, 1);
                    }
                }
                break;

            case R.id.btn_clear_usercode:
                etUserCode.setText("");
                // Hidden until the field is touched again.
                btnClearUS.setVisibility(View.GONE);
                break;
            case R.id.btn_clear_password:
                etPassword.setText("");
                btnClearPWD.setVisibility(View.GONE);
                break;
            case R.id.tv_forget:
                Intent intent1 = new Intent(this, RetrievePasswordOneActivity.class);
                Bundle bundle1 = new Bundle();
                // Passes flag = 1 and waits for a result under BACK_FROM_DETAIL.
                bundle1.putInt("flag", 1);
                intent1.putExtras(bundle1);
                startActivityForResult(intent1, BACK_FROM_DETAIL);
                break;
            case R.id.tv_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
        }
    }

    //处理网络请求结果
    private void doHandler() {
        // Created without an explicit Looper, so it binds to the thread running onCreate. Cases 2
        // and 3 both show msg.obj's text as a long toast and log it, so they expect a non-null
        // obj.
        viewHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        dealwithLoginMsg(msg.obj);
                        break;
                    case 2:
                        ToastUtil.showLongToast(LoginActivity.this, msg.obj.toString());
                        Log.d(TAG, msg.obj.toString());
                        break;
                    case 3:
                        ToastUtil.showLongToast(LoginActivity.this, msg.obj.toString());
                        Log.d(TAG, msg.obj.toString());
                        break;
                }
            }
        };
    }

    private void dealwithLoginMsg(Object obj) {
        try {
            // The reply is parsed from obj's text. Malformed JSON, a missing requestBody array or
            // any missing required profile key throws JSONException and ends in the "服务器错误" toast,
            // with no commit or navigation.
            JSONObject json = new JSONObject(obj.toString());
            String status = json.optString("requestStatus");
            // optString returns "" when requestStatus is missing, which falls to the failure
            // branch.
            if (status.equals("success")) {
                JSONArray array = json.getJSONArray("requestBody");
                int i;
                // Every stored value is wiped before refilling. Each array element writes the same
                // keys, so with several elements the last one wins.
                sp.clearData();
                for (i = 0; i < array.length(); i++) {
                    JSONObject jsonBody = array.getJSONObject(i);
                    sp.putStringValue("userCode", jsonBody.getString("userCode"));
                    sp.putStringValue("passWord", jsonBody.getString("passWord"));
                    sp.putStringValue("roleType", jsonBody.getString("roleType"));
                    sp.putStringValue("userId", jsonBody.getString("userId"));
                    sp.putStringValue("userName", jsonBody.getString("userName"));
                    sp.putStringValue("sex", jsonBody.getString("sex"));
                    sp.putStringValue("school", jsonBody.getString("school"));
                    sp.putStringValue("loginSignId", jsonBody.getString("loginSignId"));
                    sp.putStringValue("loginStatus", jsonBody.getString("loginStatus"));
                    sp.putStringValue("schoolManager", jsonBody.getString("schoolManager"));
                    sp.putStringValue("gradeName", jsonBody.getString("gradeName"));
                    sp.putStringValue("className", jsonBody.getString("className"));
                    sp.putStringValue("userPhoto", jsonBody.getString("userPhoto"));
                    // Stored only when the key is present; otherwise the value stays absent after
                    // clearData.
                    if (jsonBody.has("accountId")) {
                        Log.i(TAG, "dealwithLoginMsg: 添加account");
                        sp.putStringValue("accountId", jsonBody.optString("accountId", "1"));
                    }
                    if (jsonBody.has("isSelfAccount")) {
                        sp.putStringValue("isSelfAccount", jsonBody.optString("isSelfAccount", "1"));
                    }
                }
                try {
                    // subjectList is optional. Any exception in this block, such as a missing list
                    // or a non-string subjectName, is swallowed: teacherbanji and teacherkemu stay
                    // unset and login continues.
                    JSONArray subject = json.getJSONArray("subjectList");
                    int j = 0;
                    StringBuffer banji = new StringBuffer();
                    StringBuffer kemu = new StringBuffer();
                    for (j = 0; j < subject.length(); j++) {
                        JSONObject suJjsonBody = subject.getJSONObject(j);
                        // Each entry appends gradeName + className + " ", with no de-duplication;
                        // for example, grade "G1" and class "C2" give "G1C2 ".
                        banji.append(suJjsonBody.get("gradeName"));
                        banji.append(suJjsonBody.get("className"));
                        banji.append(" ");
                        String t = (String) suJjsonBody.get("subjectName");
                        // Subjects are de-duplicated with a substring test on the text built so
                        // far. "Math", "Math" gives "Math ", and a name contained in an earlier
                        // one, such as "Art" after "Artistry", is also skipped.
                        if (!kemu.toString().contains(t)) {
                            kemu.append(t);
                            kemu.append(" ");
                        }
                    }
                    sp.putStringValue("teacherbanji", banji.toString());
                    sp.putStringValue("teacherkemu", kemu.toString());
                } catch (Exception e) {

                }
                // Committed before navigating, so that the next screen reads the new values.
                sp.commit();
                if (isClickAd) {
                    Intent intent = new Intent(this, ZuowenActivity.class);
                    intent.putExtra("url", adUrl);
                    intent.putExtra("from", "ad");
                    startActivity(intent);
                    finish();
                } else {
                    // The branch uses the roleType stored from the server reply, not the field:
                    // "26946" opens SpecificActivity and any other value opens THomeActivity. Each
                    // path finishes this screen so that Back does not return to login.
                    if (TextUtils.equals(sp.getStringValue("roleType", ""), "26946")) {
                        Intent intent = new Intent(this, SpecificActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(this, THomeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }


            } else {
                // Failure codes "1" to "4" map to wrong account, wrong password, wrong role and
                // already logged in; any other value, including "", shows the server-error toast.
                String requestBody = json.optString("requestBody");
                if (TextUtils.equals(requestBody, "1")) {
                    ToastUtil.showShortToast(this, "账号错误");
                } else if (TextUtils.equals(requestBody, "2")) {
                    ToastUtil.showShortToast(this, "密码错误");
                } else if (TextUtils.equals(requestBody, "3")) {
                    ToastUtil.showShortToast(this, "角色错误");
                } else if (TextUtils.equals(requestBody, "4")) {
                    ToastUtil.showShortToast(this, "用户已登录");
                } else {
                    ToastUtil.showShortToast(this, "服务器错误");
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            ToastUtil.showShortToast(this, "服务器错误");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any request code, whether from the forgot-password screen or the
        // install-settings screen (111). Only the fields are reloaded; the edit texts keep their
        // text, and onClick reads them again.
        userCode = sp.getStringValue("userCode", "");
        passWord = sp.getStringValue("passWord", "");
    }

    @Override
    public void onDestroy() {
        // okhttpUtil is always set here, because onCreate creates it before anything else can use
        // it.
        okhttpUtil.destory();
        super.onDestroy();
    }

    /**
     * On API 21+ this lays out content under the status bar and makes the bar black or transparent
     * according to useThemestatusBarColor. On API 19–20 it adds the translucent-status flag to the
     * window.
     */
    protected void setStatusBar() {
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            if (useThemestatusBarColor) {// 这里可用来修改状态栏颜色
                getWindow().setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                getWindow().setStatusBarColor(Color.TRANSPARENT);// 设置状态栏透明
            }
        } else if (Build.VERSION.SDK_INT >= 19) {
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);


        }

        if (Build.VERSION.SDK_INT >= 23) {// 这里可用来修改状态栏字体颜色
        }

    }

}
