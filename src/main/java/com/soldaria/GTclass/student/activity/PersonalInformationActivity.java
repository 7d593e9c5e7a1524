/*
 * Shows the signed-in user's profile and lets the user change the avatar, name and sex, and open
 * password change. onCreate fills the screen from shared preferences, then initUserInfo posts the
 * stored ids to the user-info endpoint. OkHttp callbacks run on a background thread, so they hand
 * results to the handler as Messages (what 0 to 3), and the handler updates the views on the main
 * thread. For the avatar, the user picks camera or gallery; the chosen image comes back through
 * onActivityResult into showImage. showImage writes a compressed JPEG, uploads it as multipart,
 * stores the returned URL and reloads the icon. Name and sex edits happen in child activities
 * whose result codes onActivityResult reads.
 */
package com.soldaria.GTclass.student.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.addapp.pickers.common.LineConfig;
import cn.addapp.pickers.listeners.OnItemPickListener;
import cn.addapp.pickers.picker.SinglePicker;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.base.RootBaseActivity;
import com.soldaria.GTclass.student.file.FileUtils;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.student.util.StringVlue;
import com.soldaria.GTclass.student.util.ToastUtil;
import com.jaeger.library.StatusBarUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInformationActivity extends RootBaseActivity implements View.OnClickListener {
    private static final String TAG = "PersonalInformationActivity";
    private ImageView btnBack;
    /**
     * path is the file the camera is asked to write to; btCanmera sets it, onSaveInstanceState
     * keeps it, and the CAMERA branch of onActivityResult reads it back.
     */
    private String path,pathImage,smallPathImage;
    ViewPager viewpager;
    private ImageView ivUserIcon;
    private TextView tvUserName;
    private TextView tvUserCode;
    private RelativeLayout layoutHead;
    /**
     * Loaded from shared preferences in onCreate; userPhoto is later replaced by the handler when
     * an avatar upload returns its file path.
     */
    private String roleType,userName,userCode,userPhoto;
    private OkHttpClient mOkHttpClient = new OkHttpClient();
    /**
     * Session ids sent with every request; showImage reads them from preferences again before
     * uploading.
     */
    private String userId, loginSignId, accountId;
    private TextView tv_user_name, tv_user_phone,tv_sex,tv_user_nianji;
    public static final int BACK_FROM_DETAIL = 1;
    private RelativeLayout alert_name,xiugai_mima,rl_change_sex;
    /**
     * sex mirrors the stored "sex" preference; it is passed to AlertSexActivity and replaced when
     * that screen returns a result.
     */
    private String alertName,name,sex;
    private SharedPrenfenceUtil sp;
    /**
     * Built with the no-argument constructor while the activity is being created, so it is bound
     * to the main looper, and handleMessage can touch views even though OkHttp posts to it from
     * worker threads.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // what 0 comes from initUserInfo and carries the "requestBody" JSONObject of a
                    // successful reply.
                    dealInfo(msg.obj);
                    break;
                case 1:
                    // what 1 carries the new name returned by AlertNameActivity through
                    // onActivityResult.
                    name=(String)msg.obj;
                    tv_user_name.setText(name);
                    break;

                case 2:
                    // what 2 carries the raw reply body of the sex update in shoeSexDialog. On
                    // success the sex the server echoes back is both shown and saved, so a later
                    // dealInfo reads the same value from preferences.
                    String result = (String) msg.obj;
                    try {
                        JSONObject jsonObject=new JSONObject(result);
                        String requestStatus=jsonObject.getString("requestStatus");
                        if (TextUtils.equals(requestStatus,"success")){
                            JSONObject object=jsonObject.getJSONObject("requestBody");
                            String sex=object.getString("sex");
                            tv_sex.setText(sex);
                            sp.putStringValue("sex",sex);
                            sp.commit();
                            Toast.makeText(PersonalInformationActivity.this,"修改成功",Toast.LENGTH_LONG).show();
                        }else {
                            Toast.makeText(PersonalInformationActivity.this,"保存失败",Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    // what 3 carries the uploaded avatar path; optString gives "" when the reply
                    // has no filePath, and then the check below leaves the current icon in place.
                    userPhoto = msg.obj.toString();
                    // The literal "null" is rejected as well as empty, so a JSON null coerced to
                    // text never reaches Picasso as a URL.
                    if(!TextUtils.isEmpty(userPhoto) && !TextUtils.equals(userPhoto,"null")){
                        Picasso.with(PersonalInformationActivity.this).load(userPhoto).placeholder(R.mipmap.student_head).
                                into(ivUserIcon);
                    }
                    break;

            }
        }
    };
    private Dialog sex_dialog;
    /**
     * Created anew by each showPermissDialog call; the gallery branch and btCanmera dismiss it, so
     * either button must be reached through that dialog.
     */
    private Dialog ca_dialog;
    /**
     * Request code for the gallery pick; it shares the value 1 with the camera permission request,
     * but those codes come back through different callbacks.
     */
    private static final int IMAGE = 1;
    private static final int CAMERA = 4;
    private Uri imageUri;

    /**
     * Fills the detail rows from the server reply. The name comes from preferences, not the reply.
     * getString throws when "phone" is absent, and the catch then leaves sex and grade unset too.
     */
    private void dealInfo(Object obj) {
        JSONObject object = (JSONObject)obj;
        try {
            tv_user_name.setText(userName);
            String mobilePhone = object.getString("phone");
            tv_user_phone.setText(mobilePhone);
            // Sex is read from preferences rather than from the reply, so it shows whatever the
            // last successful sex update stored.
            tv_sex.setText(sp.getStringValue("sex",""));
            if (object.has("gradeName")) {
                String gradeName = object.getString("gradeName");
                // Android's org.json turns a JSON null into the text "null", so that value is
                // skipped just like an empty grade.
                if(!TextUtils.isEmpty(gradeName) && !TextUtils.equals(gradeName,"null")){
                    tv_user_nianji.setText(gradeName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets a camera result still find its output file if the system kills and recreates this
        // screen while the camera app is open.
        outState.putString("path", path);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The file the camera was asked to write, when the system recreated this screen meanwhile.
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path");
        }
        // Light status-bar mode (dark icons) exists only from API 23, so older versions get a
        // different colour and no light mode.
        if (Build.VERSION.SDK_INT>=23) {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti), 0);
            StatusBarUtil.setLightMode(this);
        }
        else StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti2), 112);
        // All user fields below default to "" when the key is absent, so later equals calls and
        // form fields never receive null from here.
        sp=new SharedPrenfenceUtil(this);
        userName = sp.getStringValue("userName", "");
        userCode = sp.getStringValue("userCode", "");
        roleType = sp.getStringValue("roleType", "");
        userPhoto = sp.getStringValue("userPhoto", "");
        loginSignId   = sp.getStringValue("loginSignId", "");
        userId = sp.getStringValue("userId", "");
        accountId = sp.getStringValue("accountId", "");
        sex=sp.getStringValue("sex","");
        // Default result for a normal exit; onActivityResult replaces it with 1001 before
        // finishing when a child returns 1002.
        setResult(1005);
        setContentView(R.layout.activity_personal_information);
        initView();
        if(!TextUtils.isEmpty(userPhoto) && !TextUtils.equals(userPhoto,"null")){
            Picasso.with(this).load(userPhoto).placeholder(R.mipmap.student_head).
                    into(ivUserIcon);
        }
        // The background lies behind the image content, so the teacher head stays behind any photo
        // Picasso has already loaded.
        if(roleType.equals("21579")){
            ivUserIcon.setBackgroundResource(R.mipmap.teacher_head);
        }
        initUserInfo();
    }

    /**
     * Asks the server for the profile using the three stored ids. Only a 2xx reply whose
     * requestStatus is "success" reaches the handler. Any parse error is printed and the screen
     * keeps its preference values.
     */
    private void initUserInfo() {
        RequestBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .add("accountId", accountId)
                .build();
        final Request request = new Request.Builder()
                .url(StringVlue.getUserInfo)
                .post(formBody)
                .build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }
            @Override
            @SuppressLint("LongLogTag")
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        // body().string() reads the whole body once on this worker thread; the
                        // JSON is parsed here so that only the extracted object crosses to the
                        // main thread.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        String requestStatus = jsonObject.getString("requestStatus");
                        if (requestStatus.equals("success")) {
                            JSONObject object = jsonObject.getJSONObject("requestBody");
                            handler.obtainMessage(0, object).sendToTarget();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Looks up views and wires clicks. tv_user_name and tvUserName both point to the same view, so
     * the name written here is later overwritten by dealInfo and by handler what 1.
     */
    private void initView() {
        rl_change_sex = (RelativeLayout) findViewById(R.id.rl_change_sex);
        rl_change_sex.setOnClickListener(this);
        alert_name=(RelativeLayout)findViewById(R.id.alert_name);
        alert_name.setOnClickListener(this);
        tv_user_name=(TextView)findViewById(R.id.tv_user_name);
        tv_user_phone=(TextView)findViewById(R.id.tv_user_phone);
        tv_sex=(TextView)findViewById(R.id.tv_sex);
        tv_user_nianji=(TextView)findViewById(R.id.tv_user_nianji);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        tvUserCode = (TextView) findViewById(R.id.tv_user_code);
        btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        layoutHead = (RelativeLayout) findViewById(R.id.layout1);
        ivUserIcon = (ImageView) findViewById(R.id.img_student_icon);
        ivUserIcon.setOnClickListener(this);
        tvUserName.setText(userName);
        tvUserCode.setText(userCode);
        xiugai_mima = (RelativeLayout) findViewById(R.id.xiugai_mima);
        xiugai_mima.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_camera:
                // With camera permission missing, the dialog stays open and btCanmera runs later
                // from onRequestPermissionsResult if the grant succeeds.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
                } else {
                    btCanmera();
                }
                break;
            case R.id.bt_image:
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, IMAGE);
                ca_dialog.dismiss();
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.img_student_icon:
                showPermissDialog();
                break;
            case R.id.rl_change_sex:
                Intent sex_intent=new Intent(this,AlertSexActivity.class);
                sex_intent.putExtra("sex",sex);
                // The sex and name screens share request code 7; onActivityResult tells them apart
                // by their result codes (11111 and 10004), not by the request code.
                startActivityForResult(sex_intent,7);
                break;
            case R.id.alert_name:
                Intent name_intent=new Intent(this,AlertNameActivity.class);
                name_intent.putExtra("name",tv_user_name.getText().toString());
                startActivityForResult(name_intent,7);
                break;
            case R.id.xiugai_mima:
                Intent intent_password = new Intent(this,UpdatePasswordActivity.class);
                // When this child returns result code 1002, onActivityResult sets 1001 and closes
                // this screen as well.
                startActivityForResult(intent_password,2);
                break;
        }

    }

    /**
     * Shows a two-item wheel and sends the picked label; the label itself ("男" or "女") is the
     * userSex value, and the reply reaches handler what 2.
     */
    private void shoeSexDialog() {
        final String[] strings=new String[]{"男","女"};
        SinglePicker<String> picker = new SinglePicker<>(this, strings);
        picker.setCanLoop(false);//禁用循环
        picker.setTopBackgroundColor(0xFFEEEEEE);
        picker.setTopHeight(50);
        picker.setTopLineColor(0xFF33B5E5);
        picker.setTopLineHeight(1);
        picker.setTitleText("请选择");
        picker.setTitleTextColor(0xFF999999);
        picker.setTitleTextSize(12);
        picker.setCancelTextColor(0xFF0081FF);
        picker.setCancelTextSize(13);
        picker.setSubmitTextColor(0xFF0081FF);
        picker.setSubmitTextSize(13);
        picker.setSelectedTextColor(0xFFEE0000);
        picker.setUnSelectedTextColor(0xFF999999);
        picker.setWheelModeEnable(false);
        LineConfig config = new LineConfig();
        config.setColor(0xFF0081FF);//线颜色
        config.setAlpha(120);//线透明度
        picker.setLineConfig(config);
        picker.setItemWidth(200);
        picker.setBackgroundColor(0xFFE1E1E1);
        picker.setOnItemPickListener(new OnItemPickListener<String>() {
            @SuppressLint("LongLogTag")
            @Override
            public void onItemPicked(int index, String item) {
                Log.i(TAG, "onItemPicked: "+" 选择"+index);
                RequestBody formBody = new FormBody.Builder()
                        .add("userId", userId)
                        .add("loginSignId", loginSignId)
                        .add("accountId", accountId)
                        .add("userSex",strings[index].toString())
                        .build();
                final Request request = new Request.Builder()
                        .url(StringVlue.updateStuInfo)
                        .post(formBody)
                        .build();
                mOkHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            // The body is read here as a String because it can be consumed only
                            // once and must not be read on the main thread.
                            handler.obtainMessage(2, response.body().string()).sendToTarget();
                        }
                    }
                });
            }
        });
        picker.show();
    }

    /**
     * Builds a bottom-anchored action sheet holding the camera and gallery buttons and keeps it in
     * ca_dialog so that later handlers can dismiss it.
     */
    private void showPermissDialog() {
        ca_dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.dialog_layout, null);
        TextView bt_camera = (TextView) layout.findViewById(R.id.bt_camera);
        TextView bt_image = (TextView) layout.findViewById(R.id.bt_image);

        bt_camera.setOnClickListener(this);
        bt_image.setOnClickListener(this);

        ca_dialog.setContentView(layout);
        ca_dialog.setCanceledOnTouchOutside(true);
        //获取Dialog所在的窗体
        Window dialogWindow = ca_dialog.getWindow();
        //设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM);
        //获得窗体的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setAttributes(lp);
        ca_dialog.show();
    }

    /**
     * Creates a unique output file such as <sd>/myppt/1700000000000.jpg from the current
     * millisecond time, creating the folder if needed, and starts the camera with that file as
     * EXTRA_OUTPUT.
     */
    private void btCanmera() {
        path = StringVlue.getSDPath() + "/myppt/" + System.currentTimeMillis() + ".jpg";
        Uri imageUri;
        File file = new File(path);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            imageUri = Uri.fromFile(file);
            // 激活相机
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            // 设置系统相机拍摄照片完成后图片文件的存放地址
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // 开启一个带有返回值的Activity，请求码为CAMERA
            startActivityForResult(intent, CAMERA);
        } else {
            // The authority string must match a FileProvider declared for the app, or
            // getUriForFile throws IllegalArgumentException.
            imageUri = FileProvider.getUriForFile(this, "com.soldaria.GTclass.fileProvider", file);
            // 激活相机
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            // 设置系统相机拍摄照片完成后图片文件的存放地址
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // 开启一个带有返回值的Activity，请求码为CAMERA
            startActivityForResult(intent, CAMERA);
        }
        // Reached both from the dialog click and after a granted permission, so in both paths the
        // action sheet closes once the camera starts.
        ca_dialog.dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                boolean permiss = true;
                // Any denied entry clears the flag; for the single CAMERA permission, one denial
                // leads to the failure toast instead of the camera.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        permiss = false;
                    }
                }
                if (permiss) {
                    btCanmera();
                } else {
                    ToastUtil.showShortToast(this, "申请权限失败");
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1002 from a child means this screen should close as well, passing 1001 up to its own
        // caller.
        if (resultCode == 1002) {
            setResult(1001);
            finish();
        } else if(resultCode==10004){
            alertName=data.getStringExtra("name");
            handler.obtainMessage(1,alertName).sendToTarget();
        }else if (resultCode==11111){
            sex=data.getStringExtra("sex");
            tv_sex.setText(sex);
        }else if (requestCode==11110){
            sex=data.getStringExtra("sex");
            tv_sex.setText(sex);
        }
        // Gallery pick: the returned content URI is resolved to a file path through MediaStore's
        // DATA column, and the cursor is closed in finally even if reading fails.
        if (requestCode == IMAGE && resultCode == RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(filePathColumns[0]);
                        // getColumnIndex returns -1 when the column is missing, and then no path
                        // is used and nothing is uploaded.
                        String imagePath = columnIndex >= 0 ? c.getString(columnIndex) : null;
                        if (imagePath != null) {
                            showImage(imagePath);
                        }
                    }
                } finally {
                    c.close();
                }
            }
        } else if (requestCode == CAMERA && resultCode == RESULT_OK) {
            // Uses the path set before the camera started, restored in onCreate if the screen was
            // recreated meanwhile.
            showImage(path);
        }

    }

    /**
     * Loads the image through FileUtils, rotates it when readPictureDegree reports a nonzero
     * angle, and writes it as JPEG at quality 30 (of 100) to a fixed temp file. It then uploads
     * that file with the session ids and uploadType "0", and on success hands the returned path to
     * handler what 3.
     */
    private void showImage(String imaePath) {

        Bitmap bm = FileUtils.getSmallBitmap(imaePath);
        int degree = FileUtils.readPictureDegree(imaePath);
        if( degree != 0 )
            bm = FileUtils.rotateBitmap(bm, degree);
        // Every upload reuses this one file name, so a new image replaces the previous temp file
        // instead of adding another.
        final String targetPath = StringVlue.getSDPath() + "/myppt/" + "linshi.jpg";
        final File outputFile = new File(targetPath);
        try{
            // A missing file gets its folders created; an existing one is deleted first so the
            // stream starts from an empty file.
            if(!outputFile.exists()){
                outputFile.getParentFile().mkdirs();
            }
            else{
                outputFile.delete();
            }
            FileOutputStream out = new FileOutputStream(outputFile);
            try {
                bm.compress(Bitmap.CompressFormat.JPEG, 30, out);
            } finally {
                out.close();
            }
        }
        catch(Exception ex){
            // A failure in writing the temp file ends here, before any request is sent.
            ToastUtil.showShortToast(this, "上传失败");
            return;
        }
        // The ids are re-read from preferences, so the upload uses the current stored session even
        // if the fields changed after onCreate.
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        accountId = sp.getStringValue("accountId", "");
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), outputFile);
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", outputFile.getName(), fileBody)
                .addFormDataPart("userId", userId)
                .addFormDataPart("loginSignId", loginSignId)
                .addFormDataPart("accountId", accountId)
                .addFormDataPart("uploadType", "0")
                .build();
        Request request = new Request.Builder()
                .url(StringVlue.pushIcon)
                .post(requestBody)
                .build();
        // enqueue runs the call on OkHttp's thread pool, so every toast below goes through
        // runOnUiThread and the icon update goes through the handler.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Callback runs off the main thread; toasts must be shown on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showShortToast(getApplicationContext(), "上传失败,请检查网络");
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (response.isSuccessful()) {
                    try {
                        String string = response.body().string();
                        JSONObject jb = new JSONObject(string);
                        final String filePath = jb.optString("filePath");
                        // The path is saved before the view updates, so the next launch of this
                        // screen loads the new avatar in onCreate.
                        sp.putStringValue("userPhoto", filePath);
                        sp.commit();
                        // The temp file is removed only after a successful reply; after a failure
                        // it stays until the next upload replaces it.
                        outputFile.delete();
                        handler.obtainMessage(3, filePath).sendToTarget();
                    }catch (Exception e){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShortToast(getApplicationContext(), "上传失败");
                            }
                        });
                    }
                } else {
                    // An unsuccessful response is closed explicitly because its body is never read
                    // here.
                    response.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showShortToast(getApplicationContext(), "上传失败");
                        }
                    });
                }
            }
        });
    }
}
