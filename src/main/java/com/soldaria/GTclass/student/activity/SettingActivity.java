/*
 * Settings screen that shows the app version and the size of the folder at StringVlue.sdurl, lets
 * the user empty that folder, and logs the user out. Slow file work runs on plain threads, which
 * pass their results back through a Handler made on the main thread, so the views are only touched
 * there. One click listener serves the screen's own views and the buttons of the exit and
 * clear-confirm dialogs, choosing the action by view id. Logout sends a form built from intent
 * extras without waiting for the reply, sets result 1001 and finishes.
 */
package com.soldaria.GTclass.student.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.file.FileUtils;
import com.soldaria.GTclass.student.util.ExitUtils;
import com.soldaria.GTclass.student.util.MediaScanner;
import com.soldaria.GTclass.student.util.PhonePackageUtil;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.student.util.StringVlue;
import com.jaeger.library.StatusBarUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 设置页面
 */

public class SettingActivity extends AppCompatActivity {

    /**
     * Bottom-sheet confirm dialog built in showClear; the bt_camera and bt_image cases dismiss it
     * and can only fire after it has been shown.
     */
    private Dialog ca_dialog;
    /**
     * dialog is set by showDialog before its buttons get listeners; delete_dialog is the progress
     * dialog shown during deletion and is also dismissed in onDestroy.
     */
    private AlertDialog dialog, delete_dialog;
    ImageView title_left;
    /**
     * Made on the main thread, so each Runnable the worker threads post to it runs on the UI
     * thread; onDestroy drops any still pending.
     */
    Handler handler;
    TextView file_size;
    TextView set_tuichu;
    LinearLayout clear_sd;
    private TextView tv_version;
    private SharedPrenfenceUtil sp;
    /**
     * Used only by getUserLoginOut, which runs only after onCreate has assigned it.
     */
    private OkHttpClient okHttpClient;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //将activity添加到容器中
        ExitUtils.getInstance().addActivity(this);
        setContentView(R.layout.activity_setting);
        // Must exist before the size thread below starts, since that thread posts its result here.
        handler = new Handler();
        // From API 23 the bar gets alpha 0 plus light mode for dark icons; older versions get a
        // different color with alpha 112, darkening the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti), 0);
            StatusBarUtil.setLightMode(this);
        } else {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti2), 112);
        }
        findId();
        setListener();
        okHttpClient = new OkHttpClient();
        sp = new SharedPrenfenceUtil(this);

        // Measures the folder off the main thread, because walking many files can be slow; only
        // the formatting and setText run on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long size = FileUtils.getFileOrFilesSize(StringVlue.sdurl);
                Log.e("jfy", "getFileOrFilesSize===1");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        file_size.setText(FileUtils.formetFileSize(size));
                        Log.e("jfy", "getFileOrFilesSize===2");
                    }
                });
            }
        }).start();
    }

    /**
     * Binds the views used by setListener and the click cases, and fills in the version label
     * once.
     */
    private void findId() {
        tv_version = (TextView) findViewById(R.id.tv_version);
        title_left = (ImageView) findViewById(R.id.title_left);
        set_tuichu = (TextView) findViewById(R.id.set_tuichu);
        clear_sd = (LinearLayout) findViewById(R.id.clear_sd);
        file_size = (TextView) findViewById(R.id.file_size);
        tv_version.setText("版本号：" + PhonePackageUtil.getVersionName(this));
    }

    private void setListener() {
        title_left.setOnClickListener(onClickListener);
        set_tuichu.setOnClickListener(onClickListener);
        clear_sd.setOnClickListener(onClickListener);
    }

    /**
     * Shared by the screen and the dialog buttons; the dialog cases rely on the matching dialog
     * field having been set when that dialog was built.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.title_left://返回
                    onBackPressed();
                    break;
                case R.id.set_tuichu://退出登录，清除缓存
                    showDialog();
                    break;
                case R.id.btn_cancel:
                    dialog.dismiss();
                    break;
                // getUserLoginOut only queues the request, so finish() runs at once without
                // waiting for the server.
                case R.id.btn_sure:
                    getUserLoginOut();
                    dialog.dismiss();
                    setResult(1001);
                    finish();
                    break;
                case R.id.clear_sd://清除文件缓存
                    showClear();
                    break;
                // bt_camera is the button relabelled as confirm in showClear.
                case R.id.bt_camera:
                    ca_dialog.dismiss();
                    LayoutInflater factory = getLayoutInflater();//获取LayoutInflater对象
                    final View myview = factory.inflate(R.layout.delete_file, null);//根据布局文件得到View对象
                    // Not cancelable, and the key listener also consumes the first back press
                    // (repeat count 0), so the user can't close it while deleting; other keys pass
                    // through.
                    delete_dialog = new AlertDialog.Builder(SettingActivity.this, R.style.dialog)
                            .setView(myview)
                            //设置不可取消
                            .setCancelable(false)
                            .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                                        return true;
                                    } else {
                                        return false; //默认返回 false
                                    }
                                }
                            })
                            .create();
                    delete_dialog.show();
                    final LinearLayout clear_ing = (LinearLayout) myview.findViewById(R.id.clear_ing);
                    final LinearLayout clear_success = (LinearLayout) myview.findViewById(R.id.clear_success);
                    // Deletion and re-measuring run off the main thread; only the label and
                    // visibility changes are posted back.
                    new Thread(new Runnable() {//清除
                        @Override
                        public void run() {
                            FileUtils.deleteFile(StringVlue.sdurl);
                            if (handler != null) {
                                // Measured again after deleting so the label shows whatever is
                                // left, not zero by assumption.
                                final long size = FileUtils.getFileOrFilesSize(StringVlue.sdurl);
                                MediaScanner mediaScanner = new MediaScanner(SettingActivity.this);
                                mediaScanner.scanFile(StringVlue.sdurl, "media/*");
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        file_size.setText(FileUtils.formetFileSize(size));
                                        clear_ing.setVisibility(View.INVISIBLE);
                                        clear_success.setVisibility(View.VISIBLE);
                                    }
                                });
                                // Both Runnables go to the same handler, so the success state is
                                // drawn first and the dialog closes 200 ms later, leaving the
                                // success message briefly visible.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        delete_dialog.dismiss();
                                    }
                                }, 200);
                            }
                        }
                    }).start();
                    break;
                // bt_image is the cancel button; it only closes the sheet.
                case R.id.bt_image:
                    ca_dialog.dismiss();
                    break;
            }
        }
    };


    /**
     * Reuses dialog_layout, relabelling its two buttons as confirm and cancel, and shows it as a
     * sheet at the bottom of the screen.
     */
    private void showClear() {

        ca_dialog = new Dialog(this, R.style.ActionSheetDialogStyle);

        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_layout, null);

        TextView bt_queding = (TextView) inflate.findViewById(R.id.bt_camera);
        bt_queding.setText("确定");
        TextView bt_quxiao = (TextView) inflate.findViewById(R.id.bt_image);
        bt_quxiao.setText("取消");

        bt_queding.setOnClickListener(onClickListener);
        bt_quxiao.setOnClickListener(onClickListener);


        ca_dialog.setContentView(inflate);
        ca_dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = ca_dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // With bottom gravity, y is the offset from the bottom edge, so the sheet sits 20 pixels
        // above it.
        lp.y = 20;
        dialogWindow.setAttributes(lp);
        ca_dialog.show();
    }

    /**
     * Any child result of 1002 is passed on as 1001 and closes this screen as well, whatever the
     * requestCode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1002) {
            setResult(1001);
            finish();
        }
    }

    /**
     * clearData runs before the form is built, but the three form fields come from this activity's
     * intent extras, not from the preferences.
     */
    public void getUserLoginOut() {
        sp.clearData();
        RequestBody formBody = new FormBody.Builder()
                .add("userId", getIntent().getStringExtra("userId"))
                .add("loginSignId", getIntent().getStringExtra("loginSignId"))
                .add("accountId", getIntent().getStringExtra("accountId"))
                .build();
        Request request = new Request.Builder()
                .url(StringVlue.userLoginOut)
                .post(formBody)
                .build();
        // The call is asynchronous; a failure is ignored, and a response only has its body closed
        // so OkHttp can release the connection.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.body().close();
            }
        });
    }

    //退出对话框
    private void showDialog() {
        // The dialog field is assigned before the buttons are wired, so the btn_cancel and
        // btn_sure cases can dismiss it.
        View view = getLayoutInflater().inflate(R.layout.exit_dialog, null);
        dialog = new AlertDialog.Builder(this).setView(view).create();
        dialog.show();
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        Button btnSure = (Button) view.findViewById(R.id.btn_sure);
        btnSure.setOnClickListener(onClickListener);
        btnCancel.setOnClickListener(onClickListener);
    }

    @Override
    protected void onDestroy() {
        // Removes pending posts, including the 200 ms dismissal, so none run against a destroyed
        // activity.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Dismissed here so its window is not left attached to the destroyed activity.
        if (delete_dialog != null) {
            delete_dialog.dismiss();
        }
        super.onDestroy();
        //将activity从容器中移除
        ExitUtils.getInstance().removeActivity(this);
    }

    /**
     * Reads this app's versionCode from PackageManager; returns 0 if the package lookup throws
     * NameNotFoundException.
     */
    public static int packageCode(Context context) {
        PackageManager manager = context.getPackageManager();
        int code = 0;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

}
