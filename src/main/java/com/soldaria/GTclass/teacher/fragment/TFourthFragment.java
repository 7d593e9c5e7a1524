/*
 * Shows the teacher's profile page and lets the teacher change their avatar. Name, school and
 * avatar URL come from shared preferences, while the points balance and points-shop URL come from
 * two server requests. The OkHttp callbacks hand each response body to the handler, which parses
 * it and fills the fields and views. Tapping a row opens another screen. Tapping the avatar opens
 * a bottom sheet to take a photo or pick one from the gallery. The image is reduced, turned
 * upright, saved as a temporary JPEG, shown at once and uploaded, and the server's returned path
 * is stored as the new userPhoto.
 */
package com.soldaria.GTclass.teacher.fragment;

import android.Manifest;
import android.app.Activity;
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
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.activity.ZuowenActivity;
import com.soldaria.GTclass.teacher.activity.IntegralInfoActivity;
import com.soldaria.GTclass.teacher.activity.TFileActivity;
import com.soldaria.GTclass.teacher.activity.THelpActivity;
import com.soldaria.GTclass.teacher.activity.TInformationActivity;
import com.soldaria.GTclass.teacher.activity.TSettingActivity;
import com.soldaria.GTclass.teacher.utils.Constants;
import com.soldaria.GTclass.teacher.utils.TFileUtils;
import com.soldaria.GTclass.teacher.utils.TSharedPrenfenceUtil;
import com.soldaria.GTclass.teacher.utils.TToastUtil;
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

public class TFourthFragment extends Fragment {
    View mainView;
    boolean onDestory;
    TextView name_view;
    TextView school_view;
    TextView userIntegral_view;
    LinearLayout t_information;
    LinearLayout t_integral_shop;
    LinearLayout t_integral_info;
    LinearLayout t_help;
    LinearLayout t_file;
    LinearLayout setting;
    ImageView teacher_icon;
    private OkHttpClient okHttpClient;
    private String userId;
    private String loginSignId;
    private String roleType;
    private String userCode;
    private String passWord;
    private String userPhoto;
    private String school;
    private String userName;
    private TSharedPrenfenceUtil sp;
    private int mPage = 1;
    private Dialog ca_dialog;
    /**
     * Absolute path of the file the camera app is asked to write; set in btCanmera, kept across
     * recreation through onSaveInstanceState, and read when result 104 arrives.
     */
    private String path;
    /**
     * Stays null until the reply to getIntegral is handled as message 1.
     */
    private String integral;//积分商城网址
    private String userIntegral;//积分
    /**
     * One listener serves the profile rows and the two buttons inside the avatar dialog, choosing
     * the action by view id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.bt_camera:
                    // Camera permission is checked at run time; if missing, the request uses code
                    // 1 and the flow resumes in onRequestPermissionsResult, which calls btCanmera
                    // only when the grant succeeds.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                    } else {
                        btCanmera();
                    }
                    break;

                case R.id.bt_image:
                    // The picked image comes back to onActivityResult under request code 105.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 105);
                    ca_dialog.dismiss();
                    break;

                case R.id.teacher_icon:
                    // A new dialog is built on each avatar tap and kept in the field, so the
                    // camera and gallery branches and btCanmera can dismiss it.
                    ca_dialog = new Dialog(getActivity(), R.style.ActionSheetDialogStyle);
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    View view = inflater.inflate(R.layout.t_icon_dialog_layout, null);
                    TextView bt_camera = (TextView) view.findViewById(R.id.bt_camera);
                    TextView bt_image = (TextView) view.findViewById(R.id.bt_image);
                    // Passing this same listener routes the dialog's buttons back to the bt_camera
                    // and bt_image cases of this switch.
                    bt_camera.setOnClickListener(this);
                    bt_image.setOnClickListener(this);
                    ca_dialog.setContentView(view);
                    ca_dialog.setCanceledOnTouchOutside(true);
                    //获得窗体
                    Window dialogWindow = ca_dialog.getWindow();
                    //设置窗体的重心
                    dialogWindow.setGravity(Gravity.BOTTOM);
                    //获得窗体的属性
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    lp.y = 20;//设置Dialog距离底部的距离
                    dialogWindow.setAttributes(lp);
                    ca_dialog.show();
                    break;

                case R.id.t_information://个人信息
                    Intent intentInformation = new Intent(getActivity(), TInformationActivity.class);
                    // onActivityResult acts only on codes 104 and 105, so results returned under
                    // 106 and 107 go no further than super.
                    startActivityForResult(intentInformation, 106);
                    break;

                case R.id.t_integral_shop://积分商城
                    // Passes the shop URL from message 1, so the value depends on whether that
                    // reply has arrived yet.
                    startActivity(new Intent(getActivity(), ZuowenActivity.class).putExtra("url", integral).putExtra("from", "integral"));
                    break;
                case R.id.t_integral_info://积分详请
                    Intent integralLayout = new Intent(getActivity(), IntegralInfoActivity.class);
                    // The balance is passed as the string read from message 4.
                    integralLayout.putExtra("userIntegral", userIntegral);
                    startActivity(integralLayout);

                    break;
                case R.id.t_help://使用帮助
                    Intent intentHelp = new Intent(getActivity(), THelpActivity.class);
                    startActivity(intentHelp);
                    break;
                case R.id.t_file://文件管理
                    Intent intentFile = new Intent(getActivity(), TFileActivity.class);
                    startActivityForResult(intentFile, 107);
                    break;
                case R.id.setting://设置
                    Intent intentSeting = new Intent(getActivity(), TSettingActivity.class);
                    startActivityForResult(intentSeting, 107);
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * A no-argument Handler binds to the looper of the thread that builds the fragment; the
     * network callbacks post here so JSON parsing and view updates run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only codes 1 (shop URL) and 4 (user info) are acted on; the failure codes 2, 3 and 5
            // sent by the requests fall to default and are dropped.
            switch (msg.what) {

                case 1:
                    try {

                        // Expects a body wrapping its data in a requestBody object; if that key is
                        // missing, a JSONException is thrown and only logged.
                        JSONObject jsonObject = new JSONObject(msg.obj.toString()).getJSONObject("requestBody");
                        if (jsonObject.length() > 0) {
                            integral = jsonObject.optString("url");
                            // optString returns an empty string when url is absent, so an empty
                            // value shows the "no activity yet" toast.
                            if (integral == null || "".equals(integral)) {
                                TToastUtil.showShortToast(getActivity(), "暂无活动，敬请期待！");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;

                case 4:
                    try {
                        // The same requestBody wrapper, this time carrying the points balance
                        // under integral.
                        JSONObject jsonArray = new JSONObject(msg.obj.toString()).getJSONObject("requestBody");
                        if (jsonArray.length() > 0) {
                            userIntegral = jsonArray.optString("integral");
                            userIntegral_view.setText(userIntegral);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }

        }

    };

    /**
     * Must run before initData and initListener, which both use these views.
     */
    private void initView() {
        teacher_icon = (ImageView) mainView.findViewById(R.id.teacher_icon);
        name_view = (TextView) mainView.findViewById(R.id.name_view);
        school_view = (TextView) mainView.findViewById(R.id.school_view);
        t_information = (LinearLayout) mainView.findViewById(R.id.t_information);
        userIntegral_view = (TextView) mainView.findViewById(R.id.userIntegral_view);
        t_integral_shop= (LinearLayout) mainView.findViewById(R.id.t_integral_shop);
        t_integral_info= (LinearLayout) mainView.findViewById(R.id.t_integral_info);
        t_help= (LinearLayout) mainView.findViewById(R.id.t_help);
        t_file= (LinearLayout) mainView.findViewById(R.id.t_file);
        setting= (LinearLayout) mainView.findViewById(R.id.setting);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pending camera file path so a recreated fragment can still find the photo when
        // result 104 arrives.
        outState.putString("path", path);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.t_fragment_fourth, container, false);
        // The file the camera was asked to write, when the system recreated this screen meanwhile.
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path");
        }
        initView();
        // Reads credentials and creates the HTTP client, so it must precede the two requests
        // below, which use both.
        initData();
        getIntegral();
        initListener();
        getUserInfo();
        return mainView;
    }

    private void initData() {
        // A new client is made each time the view is created.
        okHttpClient = new OkHttpClient();
        sp = new TSharedPrenfenceUtil(getContext());
        mPage = 1;
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        roleType = sp.getStringValue("roleType", "");
        userCode = sp.getStringValue("userCode", "");
        passWord = sp.getStringValue("passWord", "");
        userPhoto = sp.getStringValue("userPhoto", "");
        school = sp.getStringValue("school", "");
        userName = sp.getStringValue("userName", "");
        // Both an empty value and the literal text "null" skip loading, leaving the layout's
        // default icon in place.
        if (!TextUtils.isEmpty(userPhoto) && !TextUtils.equals(userPhoto, "null")) {
            Picasso.with(getActivity()).load(userPhoto).placeholder(R.mipmap.t_my_icon).into(teacher_icon);
        }
        name_view.setText(userName);
        school_view.setText(school);

    }

    private void initListener() {
        teacher_icon.setOnClickListener(onClickListener);
        t_information.setOnClickListener(onClickListener);
        t_integral_info.setOnClickListener(onClickListener);
        t_integral_shop.setOnClickListener(onClickListener);
        t_help.setOnClickListener(onClickListener);
        t_file.setOnClickListener(onClickListener);
        setting.setOnClickListener(onClickListener);
    }


    // 拍照
    private void btCanmera() {
        // Names the file after the current time in milliseconds, giving a form like
        // <sdpath>/myppt/<millis>.jpg, so each capture gets its own file.
        path = TFileUtils.getSDPath() + "/myppt/"
                + System.currentTimeMillis() + ".jpg";
        //路径不存在时候，先创建文件夹
        final File file = new File(path);// 保存到sdcard目录
        // Creates the folder first so the camera app has somewhere to write the file.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // Below API 24 a plain file Uri is passed. From API 24 on, file Uris may not be shared
        // with other apps, so a content Uri from FileProvider is used; its authority must match
        // the provider declared for the app.
        if (Build.VERSION.SDK_INT < 24) {
            Uri imageUri = Uri.fromFile(file);// 获取图像的Uri
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);// 指定照片保存路径（SD卡）
            startActivityForResult(intent, 104);// 启动intent将拍摄的照片显示在ImageView上
        } else {
            Uri imageUri = FileProvider.getUriForFile(getActivity(), "com.soldaria.GTclass.fileProvider", file);
            Intent intent = new Intent();
            // Grants the camera app access to the content Uri for this request.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, 104);// 启动intent将拍摄的照片显示在ImageView上
        }
        // Reached only from the dialog's camera button or from its permission result, so the
        // dialog has already been created.
        ca_dialog.dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Matches the request code used for the camera permission in onClick.
        if (requestCode == 1) {
            boolean permiss = true;
            // Every requested permission must be granted. With empty arrays the loop does not run
            // and permiss stays true.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    permiss = false;
                }
            }
            if (permiss) {
                btCanmera();
            } else {
                TToastUtil.showShortToast(getActivity(), "申请权限失败");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery result; a missing data Intent or a cancelled pick does nothing.
        if (requestCode == 105 && resultCode == Activity.RESULT_OK && data != null) {//相册
            Uri selectedImage = data.getData(); //获取系统返回的照片的Uri
            // MediaStore's DATA column holds the file-system path that showImage needs.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);//从系统表中查询指定Uri对应的照片
            if (cursor == null) {
                return;
            }
            String imagePath;
            try {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                // No row, no DATA column or a null one: the picked image has no file path to use.
                if (!cursor.moveToFirst() || columnIndex < 0 || cursor.isNull(columnIndex)) {
                    return;
                }
                imagePath = cursor.getString(columnIndex);  //获取照片路径
            } finally {
                cursor.close();
            }
            // Runs only after the cursor is closed and a non-null path was read.
            showImage(imagePath);
        } else if (requestCode == 104 && resultCode == Activity.RESULT_OK) {//相机
            // Camera result: the photo was written to the EXTRA_OUTPUT file, so the path field,
            // restored after any recreation, locates it without the data Intent.
            showImage(path);
        }

    }

    /**
     * Loads and turns the image, writes it as a low-quality JPEG to a fixed temporary file, shows
     * it as the avatar and uploads it as multipart form data.
     */
    private void showImage(final String imaePath) {
        Bitmap bm = TFileUtils.getSmallBitmap(imaePath);

        // A non-zero rotation read for the file, for example 90, turns the bitmap by that many
        // degrees so it displays upright.
        int degree = TFileUtils.readPictureDegree(imaePath);
        if (degree != 0) {
            bm = TFileUtils.rotateBitmap(bm, degree);
        }
        // The temporary file name is fixed, so any earlier copy is deleted before writing a new
        // one.
        String targetPath = TFileUtils.getSDPath() + "/myppt/" + "linshi.jpg";
        final File outputFile = new File(targetPath);
        try {
            if (!outputFile.exists()) {
                outputFile.getParentFile().mkdirs();
            } else {
                outputFile.delete();
            }
            FileOutputStream out = new FileOutputStream(outputFile);
            try {
                // Quality 30 out of 100 keeps the upload small at the cost of image detail.
                bm.compress(Bitmap.CompressFormat.JPEG, 30, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // On any write failure the user is told, nothing is uploaded and the avatar is left
            // unchanged.
            Log.e("jfy", "touxiang" + e.toString());
            TToastUtil.showShortToast(getActivity(), "图片处理失败");
            return;
        }

        // Re-reads the credentials so the upload uses the values stored now rather than those read
        // when the view was created.
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        // The new avatar is shown before the upload finishes and stays shown even if the upload
        // fails.
        teacher_icon.setImageBitmap(bm);
        // Sends the file part named file together with userId, loginSignId and uploadType 0.
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), outputFile);
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", outputFile.getName(), fileBody)
                .addFormDataPart("userId", userId)
                .addFormDataPart("loginSignId", loginSignId)
                .addFormDataPart("uploadType", "0")
                .build();
        Request request = new Request.Builder()
                .url(Constants.PUSH_FILE)
                .post(requestBody)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        String string = response.body().string();
                        // The server's filePath becomes the stored userPhoto, which initData loads
                        // through Picasso the next time the view is created.
                        String filePath = new JSONObject(string).optString("filePath");
                        Log.e("jfy", "touxiang2=" + filePath);
                        sp.putStringValue("userPhoto", filePath);
                        sp.commit();
                        // The temporary file is deleted only after a successful upload whose reply
                        // parsed.
                        outputFile.delete();
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Records that the fragment is being destroyed before the framework teardown runs.
        onDestory = true;
        super.onDestroy();
    }

    /**
     * Posts userId and loginSignId as a form. A success body goes to the handler as message 1, a
     * server error as 2 and a network failure as 3.
     */
    public void getIntegral() {
        RequestBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .build();
        Request request1 = new Request.Builder()
                .url(Constants.getIntegral)
                .post(formBody)
                .build();
        okHttpClient.newCall(request1).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(3, "网络请求失败！").sendToTarget();

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        handler.obtainMessage(1, response.body().string()).sendToTarget();

                    } else {
                        // Closes the response that was not successful, since its body is never
                        // read.
                        response.close();
                        handler.obtainMessage(2, "服务器错误！").sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("http", e.toString() + "==");
                }
            }
        });
    }

    /**
     * Same form and flow as getIntegral, but for the user-info endpoint. A success body goes to
     * the handler as message 4, which shows the points balance, a server error as 5 and a network
     * failure as 3.
     */
    public void getUserInfo() {
        RequestBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .build();
        Request request1 = new Request.Builder()
                .url(Constants.getUserInfo)
                .post(formBody)
                .build();
        okHttpClient.newCall(request1).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(3, "网络请求失败！").sendToTarget();

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        handler.obtainMessage(4, response.body().string()).sendToTarget();

                    } else {
                        // Closes the response that was not successful, as its body is not read.
                        response.close();
                        handler.obtainMessage(5, "服务器错误！").sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("http", e.toString() + "==");
                }
            }
        });
    }
}
