/*
 * Settings screen for a teacher that shows the app's version name, logs out after a confirmation
 * and checks the server for a newer build. The update check posts the stored credentials, and its
 * callback posts codes 1 to 3 to the local handler. Code 1 goes to dealwithAndroidUpadate, which
 * compares the installed versionCode with the server's. If the server's is higher, it shows a
 * dialog whose button starts TDownloadService with versionUrl. Logout sends a request without
 * waiting for its answer, returns result 102 and finishes.
 */
package com.soldaria.GTclass.teacher.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.base.AppContext;
import com.soldaria.GTclass.student.util.PhonePackageUtil;
import com.soldaria.GTclass.student.util.StringVlue;
import com.soldaria.GTclass.student.util.ToastUtil;
import com.soldaria.GTclass.teacher.base.BaseActivity;
import com.soldaria.GTclass.teacher.service.TDownloadService;
import com.soldaria.GTclass.teacher.utils.Constants;
import com.soldaria.GTclass.teacher.utils.PhoneUtil;
import com.soldaria.GTclass.teacher.utils.TSharedPrenfenceUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 教师设置界面 ：退出登录 和检查更新
 */
public class TSettingActivity extends BaseActivity {
    private static final String TAG = "TSettingActivity";
    ImageView title_left;
    TextView version_name;
    TextView tuichu;
    private ImageView ivUpdate;
    private FrameLayout layoutUpdate;
    private OkHttpClient okHttpClient;
    private String userId;
    private String loginSignId;
    private TSharedPrenfenceUtil sp;
    /**
     * Empty until a successful update check fills it; the download button reads it.
     */
    private String versionUrl = "";
    private Button btnSureUpdate;
    /**
     * Update dialog, dismissed by its own confirm button before the download starts.
     */
    private android.app.AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t_activity_setting);
        initData();
        setListener();
    }

    @Override
    protected void findId() {
        super.findId();
        title_left = (ImageView) findViewById(R.id.title_left);
        version_name = (TextView) findViewById(R.id.version_name);
        tuichu = (TextView) findViewById(R.id.tuichu);
        ivUpdate = (ImageView) findViewById(R.id.iv_update);
        layoutUpdate = (FrameLayout) findViewById(R.id.layout_update);
        // The update row gets its listener here rather than in setListener.
        layoutUpdate.setOnClickListener(onClickListener);
    }

    private void initData() {
        okHttpClient = new OkHttpClient();
        sp = new TSharedPrenfenceUtil(this);
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        // Shows the installed version name, while the update check later compares version codes.
        version_name.setText("版本号 " + PhoneUtil.getVersionName(TSettingActivity.this));
    }

    private void setListener() {
        title_left.setOnClickListener(onClickListener);
        tuichu.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    onBackPressed();
                    break;
                case R.id.tuichu:
                    // Calls this class's own startLogin, which only asks for confirmation; it does
                    // not open the login screen.
                    startLogin(TSettingActivity.this);//退出登录
                    break;
                case R.id.layout_update:
                    getAndroidUpadate();
                    break;
                // The button inside the update dialog shares this listener.
                case R.id.btn_sure_update:
                    dialog.dismiss();
                    startService(new Intent(TSettingActivity.this, TDownloadService.class).putExtra("versionUrl", versionUrl));
                    break;
            }
        }
    };


    /**
     * Logout confirmation dialog; null whenever none is showing.
     */
    private AlertDialog alertDialog;

    public void startLogin(Activity activity) {
        // The null check keeps repeated taps from stacking dialogs, and the dismiss listener
        // resets the field so it can be shown again.
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(activity)
                    .setTitle("确定退出登录")
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                            getUserLoginOut();
                            // Result 102 tells the caller that the user logged out.
                            TSettingActivity.this.setResult(102);
                            finish();
                        }
                    }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                        }
                    }).create();
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    alertDialog = null;
                }
            });
            alertDialog.show();
        }

    }

    public void getUserLoginOut() {
        RequestBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .build();

        Request request = new Request.Builder()
                .url(Constants.LOGIN_OUT)
                .post(formBody)
                .build();
        // Runs without waiting for a reply: failures are ignored and a response is only closed.
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });
    }

    /**
     * 安卓升级
     */
    public void getAndroidUpadate() {
        // Credentials are read again from preferences on every check instead of reusing the values
        // loaded in initData.
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        RequestBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .build();
        Request request = new Request.Builder()
                .url(StringVlue.getAndroidUpadate)
                .post(formBody)
                .build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(3, "网络请求失败！").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        // Codes posted are 1 for a body to parse, 2 for a server error and 3 for a
                        // network failure or an exception while reading.
                        handler.obtainMessage(1, response.body().string()).sendToTarget();
                    } else {
                        response.close();
                        handler.obtainMessage(2, "服务器错误！").sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(3, "网络请求失败！").sendToTarget();
                }
            }
        });
    }

    /**
     * Created during field setup on the main thread, so its messages run there. Code 4 is only
     * logged and is never posted in this class.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d("##############", String.valueOf(msg.what));
            switch (msg.what) {
                case 1:
                    dealwithAndroidUpadate(msg.obj);
                    Log.d(TAG, msg.obj.toString());
                    break;
                case 2:
                    ToastUtil.showLongToast(TSettingActivity.this, msg.obj.toString());
                    break;
                case 3:
                    ToastUtil.showLongToast(TSettingActivity.this, msg.obj.toString());
                    break;
                case 4:
                    Log.d(TAG, msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * 处理返回的集合
     */
    private void dealwithAndroidUpadate(Object obj) {
        try {
            JSONObject json = new JSONObject(obj.toString());
            String requestStatus = json.optString("requestStatus");
            String loginStatu = json.optString("loginStatu");
            if (requestStatus.equals("success")) {
                // requestBody is read as an array, and only its first element is used.
                JSONObject jsonBody = json.getJSONArray("requestBody").getJSONObject(0);
                int versionCode = PhonePackageUtil.getVersionCode(this);
                // The server sends versionCode as a string; a non-numeric value throws and ends in
                // the catch, which only prints the error.
                int serviceVersionCode = Integer.parseInt(jsonBody.getString("versionCode"));
                String versionUpdateMsg = jsonBody.getString("versionUpdateMsg");
                versionUrl = jsonBody.getString("versionUrl");
                Log.d(TAG, versionCode + "");

                // For example, installed 5 and server 6 shows the update dialog, while installed 6
                // and server 6 gives the "latest version" toast.
                if (versionCode < serviceVersionCode) {
                    // ivUpdate acts as a badge that stays visible once a newer version has been
                    // seen.
                    ivUpdate.setVisibility(View.VISIBLE);
                    View view = getLayoutInflater().inflate(R.layout.t_update_dialog, null);
                    dialog = new android.app.AlertDialog.Builder(this).setView(view).create();
                    dialog.show();
                    TextView tvMsg = (TextView) view.findViewById(R.id.tv_update);
                    tvMsg.setText(versionUpdateMsg);
                    btnSureUpdate = (Button) view.findViewById(R.id.btn_sure_update);
                    btnSureUpdate.setOnClickListener(onClickListener);
                } else {
                    ToastUtil.showShortToast(this, "当前是最新版本");
                }
            } else if (loginStatu.equals("1")) {
                ((AppContext) getApplication()).startLogin(this);
            } else {
                // For any other failure status, requestBody is shown as text.
                ToastUtil.showShortToast(this, json.optString("requestBody"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
