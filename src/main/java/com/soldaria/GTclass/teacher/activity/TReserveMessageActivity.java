/*
 * Lets a teacher publish a notice to one class, made of a title, a body, an optional image
 * attachment and a read-receipt choice, sent as one multipart POST. The attachment comes from the
 * camera (after the CAMERA permission) or from a gallery pick. Either path ends in showImage,
 * which records fileId and makes image_fujian visible; sendMessage later reads that visibility to
 * decide whether a file goes along. The flag field and the disabled send button keep one request
 * at a time. The OkHttp callbacks post SUCCESS or ERROR messages to handler, and processData
 * either shows the result panel or re-enables sending.
 */
package com.soldaria.GTclass.teacher.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.base.AppContext;
import com.soldaria.GTclass.teacher.base.BaseActivity;
import com.soldaria.GTclass.teacher.entity.CreatCourseBean;
import com.soldaria.GTclass.teacher.utils.Constants;
import com.soldaria.GTclass.teacher.utils.TFileUtils;
import com.soldaria.GTclass.teacher.utils.TSharedPrenfenceUtil;
import com.soldaria.GTclass.teacher.utils.TToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 预约发布通知的界面
 */
public class TReserveMessageActivity extends BaseActivity {

    /**
     * what codes for the messages the request callbacks post; processData switches on them.
     */
    private static final int SUCCESS = 1;
    private static final int ERROR = 2;
    ImageView title_left;
    TextView class_name;
    EditText crouse_name;
    EditText crouse_content;
    RelativeLayout add_fujian;
    ImageView image_fujian;
    TextView time_chuangjian;
    FrameLayout yun_file;
    ImageView iv_recceipt;
    LinearLayout creat_result;
    TextView back_shouye;
    private OkHttpClient okHttpClient;
    private TSharedPrenfenceUtil sp;
    private String userId;
    private String loginSignId;
    /**
     * True while a send may start; sendMessage clears it and only the ERROR branch of processData
     * sets it back.
     */
    private boolean flag = true;
    private Dialog fujian_dialog;
    /**
     * Compressed copy of the attachment that is uploaded; each request callback deletes it.
     */
    private File outputFile;
    /**
     * The request in flight, kept so onDestroy can cancel it.
     */
    private Call call;
    /**
     * Toggled by iv_recceipt and sent as the receipt field, "1" or "0".
     */
    boolean isRecepit;//已读回执的状态
    /**
     * Path of the attached image, set only by showImage.
     */
    String fileId;
    /**
     * Target file handed to the camera by btCanmera and read back when result 104 arrives.
     */
    String cameraPath;
    //关于发布项目的信息
    String className;
    String classType;
    String classId;
    String messageTitle;
    String messageContent;

    @Override
    protected void findId() {
        super.findId();
        title_left = (ImageView) findViewById(R.id.title_left);
        class_name = (TextView) findViewById(R.id.class_name);
        crouse_name = (EditText) findViewById(R.id.crouse_name);
        crouse_content = (EditText) findViewById(R.id.crouse_content);
        add_fujian = (RelativeLayout) findViewById(R.id.add_fujian);
        image_fujian = (ImageView) findViewById(R.id.image_fujian);
        time_chuangjian = (TextView) findViewById(R.id.time_chuangjian);
        yun_file = (FrameLayout) findViewById(R.id.yun_file);
        iv_recceipt = (ImageView) findViewById(R.id.iv_recceipt);
        creat_result = (LinearLayout) findViewById(R.id.creat_result);
        back_shouye = (TextView) findViewById(R.id.back_shouye);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // cameraPath may still be null if no photo was requested; it is restored in onCreate.
        outState.putString("cameraPath", cameraPath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The file the camera was asked to write, when the system recreated this screen meanwhile.
        if (savedInstanceState != null) {
            cameraPath = savedInstanceState.getString("cameraPath");
        }
        setContentView(R.layout.t_activity_reserve_message);
        initData();
        setListener();
    }

    private void initData() {
        sp = new TSharedPrenfenceUtil(this);
        okHttpClient = new OkHttpClient();
        // Credentials come from preferences with "" as the default, so a missing value is sent as
        // an empty field rather than null.
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        // The class to post to comes from the launching intent; class_name only shows its name.
        className = getIntent().getStringExtra("className");
        classId = getIntent().getStringExtra("classId");
        classType = getIntent().getStringExtra("classType");
        class_name.setText(className);
    }

    private void setListener() {
        title_left.setOnClickListener(onClickListener);
        time_chuangjian.setOnClickListener(onClickListener);
        iv_recceipt.setOnClickListener(onClickListener);
        add_fujian.setOnClickListener(onClickListener);
        back_shouye.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    onBackPressed();
                    break;
                // time_chuangjian works as the send button.
                case R.id.time_chuangjian:
                    sendMessage();
                    break;
                case R.id.back_shouye:
                    onBackPressed();
                    break;
                case R.id.iv_recceipt:
                    // Each tap flips the receipt state and swaps the icon to match it.
                    if (isRecepit) {
                        isRecepit = false;
                        iv_recceipt.setImageResource(R.mipmap.t_no);
                    } else {
                        isRecepit = true;
                        iv_recceipt.setImageResource(R.mipmap.t_yes);
                    }
                    break;
                case R.id.add_fujian:
                    addFujianDialog();
                    break;
            }
        }
    };

    private void sendMessage() {
        messageTitle = crouse_name.getText().toString();
        messageContent = crouse_content.getText().toString();
        // Checks run in order and stop at the first failure; a 21-character title, for example,
        // gets the too-long toast even if the content is empty.
        if (TextUtils.isEmpty(messageTitle)) {
            TToastUtil.showShortToast(this, "请输入通知标题");
        } else if (messageTitle.length() > 20) {
            TToastUtil.showShortToast(this, "通知标题输入过长");
        } else if (TextUtils.isEmpty(messageContent)) {
            TToastUtil.showShortToast(this, "请输入通知内容");
        } else {
            // Guards against a second tap starting another upload before the first one finishes.
            if (flag) {
                // image_fujian becomes visible only after showImage, so visibility marks whether
                // an attachment was chosen.
                if (image_fujian.getVisibility() == View.VISIBLE) {
                    sendMessageHttp("1", isRecepit);
                } else {
                    sendMessageHttp("0", isRecepit);
                }
                // Dims and disables the button until an ERROR message restores it; on success it
                // stays disabled and is later hidden.
                time_chuangjian.setTextColor(0xffd0efc6);
                time_chuangjian.setEnabled(false);
                flag = false;
            }
        }
    }


    private void sendMessageHttp(String hasFile, boolean isRecepit) {
        Log.e("jfy", userId + "=" + messageTitle + "=" + messageContent + "=" + classType + "=" + hasFile + "=" + classId + "=");

        MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("userId", userId)
                .addFormDataPart("loginSignId", loginSignId)
                .addFormDataPart("title", messageTitle)
                .addFormDataPart("content", messageContent)
                .addFormDataPart("classType", classType)
                .addFormDataPart("hasFile", hasFile)
                .addFormDataPart("tClass", classId);
        // The parameter shadows the field of the same name; the value passed in is what gets sent.
        if (isRecepit) {
            requestBody.addFormDataPart("receipt", "1");
        } else {
            requestBody.addFormDataPart("receipt", "0");
        }
        // With an attachment, the image at fileId is decoded again, scaled down to fit 480x800
        // like the preview, and turned upright using the degree that
        // TFileUtils.readPictureDegree returns. It is re-encoded as JPEG at quality 30 into the
        // fixed file myppt/kejian.jpg, replacing any earlier one. The preview bitmap from
        // showImage is not reused.
        if (TextUtils.equals("1", hasFile)) {//有文件
            Bitmap bm = TFileUtils.getSmallBitmap(fileId);//从本地获得文件
            int degree = TFileUtils.readPictureDegree(fileId);
            if (degree != 0) {
                bm = TFileUtils.rotateBitmap(bm, degree);
            }
            //判断文件夹是否存在，不存在则创建
            String targetPath = TFileUtils.getSDPath() + "/myppt/" + "kejian" + ".jpg";
            outputFile = new File(targetPath);
            try {
                // An earlier kejian.jpg is deleted first, and the parent folder is created in
                // either case.
                if (!outputFile.exists()) {
                    outputFile.getParentFile().mkdirs();
                } else {
                    outputFile.delete();
                    outputFile.getParentFile().mkdirs();
                }
                FileOutputStream out = new FileOutputStream(outputFile);
                try {
                    bm.compress(Bitmap.CompressFormat.JPEG, 30, out);
                } finally {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Posting ERROR here makes processData re-enable sending, and returning skips the
                // request entirely.
                handler.obtainMessage(ERROR, "图片处理失败").sendToTarget();
                return;
            }
            RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), outputFile);//表单类型
            requestBody.addFormDataPart("file", outputFile.getName(), fileBody);//添加一个表单
        }
        Request request = new Request.Builder()
                .url(Constants.SEND_CLASS_MESSAGE)
                .post(requestBody.build())
                .build();
        call = okHttpClient.newCall(request);
        // OkHttp runs these callbacks off the main thread, so results are passed on through
        // handler instead of touching views here.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(ERROR, "网络请求失败！").sendToTarget();
                // The temporary upload file is removed on every outcome; File.delete simply
                // returns false when the file is already gone.
                if (outputFile != null) {
                    outputFile.delete();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // string() reads the whole body and closes it, so this branch needs no
                    // separate close.
                    handler.obtainMessage(SUCCESS, response.body().string()).sendToTarget();
                    try {
                        if (outputFile != null) {
                            outputFile.delete();
                        }
                    } catch (Exception e) {

                    }
                } else {
                    handler.obtainMessage(ERROR, "服务器错误！").sendToTarget();
                    // An unsuccessful response is closed explicitly because its body is never
                    // read.
                    response.body().close();
                    if (outputFile != null) {
                        outputFile.delete();
                    }
                }
            }
        });
    }

    @Override
    protected void processData(Message msg) {
        super.processData(msg);
        // SUCCESS carries the raw response text to parse, and ERROR carries a message to toast
        // before sending is unlocked again.
        switch (msg.what) {
            case SUCCESS:
                processMessageJson(msg.obj.toString());
                break;
            case ERROR:
                TToastUtil.showShortToast(this, msg.obj.toString());
                flag = true;
                time_chuangjian.setTextColor(Color.WHITE);
                time_chuangjian.setEnabled(true);
                break;
        }
    }


    private void processMessageJson(String obj) {
        Log.e("jfy", obj);
        // Returns early when the inherited onDestory flag is set, so a late response does not
        // touch a finished screen.
        if (onDestory) {
            return;
        }
        try {
            Gson gson = new Gson();
            // A null or missing requestStatus makes equals throw, and that case falls through to
            // the catch branch, which opens login and leaves the screen.
            CreatCourseBean classBean = gson.fromJson(obj, CreatCourseBean.class);
            if (classBean.getRequestStatus().equals("success")) {
                TToastUtil.showShortToast(getApplicationContext(), "发布通知成功");
                // On success the send button is hidden and the creat_result panel with its
                // back_shouye link is shown.
                time_chuangjian.setVisibility(View.INVISIBLE);
                creat_result.setVisibility(View.VISIBLE);
            } else {
                // A loginStatu of "1" means the session is no longer accepted, so login is opened
                // again.
                if (classBean.getLoginStatu().equals("1")) {
                    ((AppContext) getApplication()).startLogin(this);
                }
            }
        } catch (Exception e) {
            ((AppContext) getApplication()).startLogin(this);
            e.printStackTrace();
            time_chuangjian.setVisibility(View.INVISIBLE);
            onBackPressed();
        }
    }

    private void addFujianDialog() {
        // A new bottom-sheet dialog is built on every tap; only the latest one is kept in
        // fujian_dialog.
        fujian_dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View inflate = LayoutInflater.from(this).inflate(R.layout.t_icon_dialog_layout, null);
        TextView bt_camera = (TextView) inflate.findViewById(R.id.bt_camera);
        TextView bt_image = (TextView) inflate.findViewById(R.id.bt_image);

        bt_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the permission, the request uses code 1 and onRequestPermissionsResult
                // calls btCanmera later; in that path the dialog stays open until btCanmera
                // dismisses it.
                if (ContextCompat.checkSelfPermission(TReserveMessageActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(TReserveMessageActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
                } else {
                    btCanmera();

                }
            }
        });
        bt_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 105 marks a gallery pick in onActivityResult.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 105);
                fujian_dialog.dismiss();
            }
        });

        fujian_dialog.setContentView(inflate);
        fujian_dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = fujian_dialog.getWindow();
        // Gravity BOTTOM makes lp.y an offset from the bottom edge, so the sheet sits 20 px above
        // it.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 20;
        dialogWindow.setAttributes(lp);
        fujian_dialog.show();
    }

    private void btCanmera() {
        // A millisecond timestamp gives each photo its own file under myppt, separate from the
        // kejian.jpg upload copy.
        cameraPath = TFileUtils.getSDPath() + "/myppt/" + System.currentTimeMillis() + ".jpg";
        File file = new File(cameraPath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (Build.VERSION.SDK_INT < 24) {
            Uri imageUri = Uri.fromFile(file);
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, 104);//要求返回值是104
        } else {
            Uri imageUri = FileProvider.getUriForFile(this, "com.soldaria.GTclass.fileProvider", file);
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, 104);
        }
        // Dismisses the dialog whether this was reached by a direct tap or after the permission
        // was granted.
        fujian_dialog.dismiss();
    }

    private void showImage(String imaePath) {
        // fileId is set before decoding, so sendMessageHttp later re-reads the same source path.
        fileId = imaePath;
        Bitmap bm = TFileUtils.getSmallBitmap(imaePath);
        int degree = TFileUtils.readPictureDegree(imaePath);
        if (degree != 0) {
            bm = TFileUtils.rotateBitmap(bm, degree);
        }
        image_fujian.setImageBitmap(bm);
        // This visibility is the marker sendMessage checks to send hasFile "1".
        image_fujian.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the camera request; a single denied entry blocks the photo, while empty result
        // arrays leave permiss true and go on to btCanmera.
        if (requestCode == 1) {
            boolean permiss = true;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    permiss = false;
                }
            }
            if (permiss) {
                btCanmera();
            } else {
                TToastUtil.showShortToast(this, "申请权限失败");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A gallery result gives a content Uri; the file path is looked up in the MediaStore DATA
        // column, and the cursor is closed before showImage runs.
        if (requestCode == 105 && resultCode == RESULT_OK && null != data) {//从图库选择
            Uri selectedImage = data.getData();
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
            if (c == null) {
                return;
            }
            String imagePath;
            try {
                int columnIndex = c.getColumnIndex(filePathColumns[0]);
                // No row, no DATA column or a null one: the picked image has no file path to use.
                if (!c.moveToFirst() || columnIndex < 0 || c.isNull(columnIndex)) {
                    return;
                }
                imagePath = c.getString(columnIndex);
            } finally {
                c.close();
            }
            showImage(imagePath);
        } else if (requestCode == 104 && resultCode == RESULT_OK) {//相机拍照
            showImage(cameraPath);
        }
    }

    @Override
    public void onBackPressed() {
        // While yun_file is visible, back hides it and brings the send button back instead of
        // leaving the screen.
        if (yun_file.getVisibility() == View.VISIBLE) {
            time_chuangjian.setVisibility(View.VISIBLE);
            yun_file.setVisibility(View.INVISIBLE);
        } else {
            super.onBackPressed();
            // Leaving always opens THomeActivity after finishing; the title back arrow and
            // back_shouye both come through here.
            startActivity(new Intent(this, THomeActivity.class));
        }
    }


    @Override
    protected void onDestroy() {
        // Cancelling makes OkHttp call onFailure, which still posts ERROR and deletes the upload
        // copy.
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }
}
