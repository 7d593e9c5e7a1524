/*
 * Shows the teacher's cloud file list and lets the teacher add an image to it, either taken with
 * the camera or picked from the gallery. onCreate reads the user id and sign-in token from shared
 * preferences, binds the adapter and posts the list request. OkHttp callbacks run off the main
 * thread and only post handler messages, whose what codes processData turns into list updates or
 * toasts. Adding a file goes from the add_file sheet to the camera permission check or the gallery
 * picker, then to onActivityResult, then to showImage. showImage shrinks, rotates and recompresses
 * the image before a multipart upload, and a successful upload requests the list again so the new
 * file appears.
 */
package com.soldaria.GTclass.teacher.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.base.AppContext;
import com.soldaria.GTclass.teacher.adapter.CloudFileListAdapter;
import com.soldaria.GTclass.teacher.base.BaseActivity;
import com.soldaria.GTclass.teacher.entity.CoursewareListBean;
import com.soldaria.GTclass.teacher.utils.Constants;
import com.soldaria.GTclass.teacher.utils.TFileUtils;
import com.soldaria.GTclass.teacher.utils.TSharedPrenfenceUtil;
import com.soldaria.GTclass.teacher.utils.TToastUtil;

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

/**
 * 云盘文件列表
 */

public class TFileCloudActivity extends BaseActivity{
    ImageView title_left,add_file;
    ListView cloud_file_list;
    /**
     * Message what codes posted to handler by the network callbacks and matched in processData;
     * they are separate from the request codes used with startActivityForResult and
     * requestPermissions.
     */
    private static final int REQUEST_FILE_SUCCESS =1;
    private static final int REQUEST_FILE_ERROR =2;
    private static final int ADD_SUCCESS =3;
    private static final int ADD_ERROR =4;
    private OkHttpClient okHttpClient;
    CloudFileListAdapter cloudFileListAdapter;
    /**
     * Holds only the latest list request so onDestroy can cancel it; upload calls are not kept
     * here.
     */
    private Call call;
    private TSharedPrenfenceUtil sp;
    private String userId,loginSignId;
    private Dialog ca_dialog;
    /**
     * Absolute path the camera is told to write to; set in btCanmera and read back when result 104
     * arrives, so it has to survive recreation.
     */
    private String path;
    private AlertDialog alertDialog;

    @Override
    protected void findId() {
        super.findId();
        title_left=(ImageView)findViewById(R.id.title_left);
        add_file=(ImageView)findViewById(R.id.add_file);
        cloud_file_list=(ListView)findViewById(R.id.cloud_file_list);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, a recreation while the camera app is in front would leave path null and
        // showImage would get no file.
        outState.putString("path", path);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The file the camera was asked to write, when the system recreated this screen meanwhile.
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path");
        }
        setContentView(R.layout.t_activity_cloud_file);
        initData();
        setListener();
        requestFileList();
    }

    private void initData() {
        okHttpClient=new OkHttpClient();
        sp=new TSharedPrenfenceUtil(TFileCloudActivity.this);
        // Empty strings are sent to the server when no value was stored.
        userId=sp.getStringValue("userId","");
        loginSignId=sp.getStringValue("loginSignId","");
        cloudFileListAdapter=new CloudFileListAdapter(TFileCloudActivity.this,userId);
        cloud_file_list.setAdapter(cloudFileListAdapter);
    }

    private void setListener() {
        title_left.setOnClickListener(onClickListener);
        add_file.setOnClickListener(onClickListener);
    }

    /**
     * Posts userId and loginSignId as a form; the body string or an error text goes to the
     * handler, since the callback thread may not touch views.
     */
    private void requestFileList(){
        RequestBody formBody = new FormBody.Builder()
                .add("userId",userId)
                .add("loginSignId",loginSignId)
                .build();
        Request request = new Request.Builder()
                .url(Constants.REQUEST_FILE_LIST)
                .post(formBody)
                .build();
        call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(REQUEST_FILE_ERROR,"网络请求失败！").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {

                        if (response.isSuccessful()) {
                            handler.obtainMessage(REQUEST_FILE_SUCCESS, response.body().string()).sendToTarget();
                        } else {
                            // Closing the unread body releases the connection; in the success
                            // branch string() reads and closes it.
                            response.close();
                            handler.obtainMessage(REQUEST_FILE_ERROR, "服务器错误！").sendToTarget();
                        }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(REQUEST_FILE_ERROR, "网络请求失败！").sendToTarget();
                }
            }
        });
    }

    @Override
    protected void processData(Message msg) {
        super.processData(msg);
        switch (msg.what){
            case REQUEST_FILE_SUCCESS:
                processFileJson(msg.obj.toString());
                break;
            case REQUEST_FILE_ERROR:
                TToastUtil.showShortToast(TFileCloudActivity.this,msg.obj.toString());
                break;
            case ADD_SUCCESS:
                TToastUtil.showShortToast(TFileCloudActivity.this,"添加成功");
                // Reloading the list after an upload is what makes the new file show up.
                requestFileList();
                break;
            case ADD_ERROR:
                TToastUtil.showShortToast(TFileCloudActivity.this,msg.obj.toString());
                break;
        }
    }

    /**
     * A success status replaces the adapter's list; otherwise a login status of "1" sends the user
     * to login through the application object. Any parse or null error is swallowed, leaving the
     * list as it was.
     */
    private void processFileJson(String jsonString){
        Log.e("jfy",jsonString);
        // Returns when the inherited onDestory flag is set, so a late response does not touch the
        // adapter.
        if(onDestory){
            return;
        }
        try{
            Gson gson = new Gson();
            CoursewareListBean classBean = gson.fromJson(jsonString, CoursewareListBean.class);
            if (classBean.getRequestStatus().equals("success")){
                cloudFileListAdapter.upList(classBean.getRequestBody());
                cloudFileListAdapter.notifyDataSetChanged();
            } else if (classBean.getLoginStatu().equals("1")) {
                AppContext appContext=(AppContext)getApplication();
                appContext.startLogin(TFileCloudActivity.this);
            }
        } catch (Exception e) {
        }
    }

    View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.title_left:
                    onBackPressed();
                    break;
                case R.id.add_file:
                    // A new bottom sheet is built on each tap; its two buttons use this same
                    // listener, so their clicks arrive at the bt_camera and bt_image cases below.
                    ca_dialog = new Dialog(TFileCloudActivity.this, R.style.ActionSheetDialogStyle);
                    //填充对话框的布局
                    LayoutInflater inflater = LayoutInflater.from(TFileCloudActivity.this);
                    View inflate = inflater.inflate(R.layout.t_icon_dialog_layout, null);
                    //初始化控件
                   TextView bt_camera = (TextView) inflate.findViewById(R.id.bt_camera);
                  TextView  bt_image = (TextView) inflate.findViewById(R.id.bt_image);
                    //将布局设置给Dialog
                    bt_camera.setOnClickListener(onClickListener);
                    bt_image.setOnClickListener(onClickListener);
                    ca_dialog.setContentView(inflate);
                    ca_dialog.setCanceledOnTouchOutside(true);

                    //获取Dialog所在的窗体
                    Window dialogWindow = ca_dialog.getWindow();
                    //设置Dialog从窗体底部弹出
                    dialogWindow.setGravity(Gravity.BOTTOM);
                    //获得窗体的属性
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    // With bottom gravity, y is the gap in pixels above the bottom edge of the
                    // screen.
                    lp.y = 20;//设置Dialog距离底部的距离
                    //将属性设置给窗体
                    dialogWindow.setAttributes(lp);

                    ca_dialog.show();
                    break;
                case R.id.bt_camera:
                    // Request code 1 is matched in onRequestPermissionsResult, which opens the
                    // camera once the permission is granted.
                    if(ContextCompat.checkSelfPermission(TFileCloudActivity.this, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){
                        ActivityCompat.requestPermissions(TFileCloudActivity.this,new String[]{Manifest.permission.CAMERA},1);
                    }else {
                        btCanmera();
                    }
                    break;
                case R.id.bt_image:
                    // The result arrives in onActivityResult as code 105 with a content URI in
                    // data.
                    Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent,105);
                    ca_dialog.dismiss();
                    break;
            }

        }

    };

    /**
     * Builds a timestamped target such as <sd>/myppt/1700000000000.jpg, creates myppt if missing,
     * and asks the camera app to write the full image there. The result comes back as code 104 and
     * needs no data, since path already names the file.
     */
    private void btCanmera(){
        path =TFileUtils.getSDPath()+"/myppt/" + System.currentTimeMillis() + ".jpg";
        File file=new File(path);
        if(!file.getParentFile().exists()){
            file.getParentFile().mkdirs();
        }
        // Below API 24 a file URI can be handed to another app; from 24 on that throws, so a
        // FileProvider content URI with a read grant is used, and its authority must match the
        // provider declared for the app.
        if(Build.VERSION.SDK_INT<24) {
            Uri imageUri= Uri.fromFile(file);
            Intent intent =new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
            startActivityForResult(intent,104);
        }else {
            Uri imageUri= FileProvider.getUriForFile(TFileCloudActivity.this,"com.soldaria.GTclass.fileProvider",file);
            Intent intent =new Intent();
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
            startActivityForResult(intent,104);
        }
        ca_dialog.dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //调用系统相机申请拍照权限回调
        if(requestCode == 1){
            // Any denied entry clears the flag; with empty arrays the loop does not run and the
            // flag stays true.
            boolean permiss =true;
            for(int i =0 ;i < permissions.length;i++){
                if(grantResults[i]!= PackageManager.PERMISSION_GRANTED){
                    permiss =false;
                }
            }
            if(permiss){
                btCanmera();
            }else{
                TToastUtil.showShortToast(TFileCloudActivity.this,"申请权限失败");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is RESULT_OK. For the gallery, the content URI is resolved to a file path through the
        // DATA column, because showImage works on paths.
        if (requestCode ==105&&resultCode ==-1&&data != null) {
            Uri selectedImage = data.getData();
            String[] filePathColumns = { MediaStore.Images.Media.DATA };
            Cursor c = this.getContentResolver().query(selectedImage, filePathColumns, null, null, null);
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
                // The cursor is closed on every path, including the early return above.
                c.close();
            }
            showImage(imagePath);
        } else if (requestCode ==104&&resultCode ==-1) {
            // Camera result: the image is already at path, kept across recreation by
            // onSaveInstanceState.
            showImage(path);
        }
    }

    /**
     * Decodes a reduced bitmap, rotates it by the photo's stored orientation, writes it as JPEG at
     * quality 30 into myppt, and uploads that copy as a multipart form.
     */
    private void showImage(String imaePath) {
        Bitmap bm =TFileUtils.getSmallBitmap(imaePath);
        /*
         * 获取照片角度
         */
        int degree =TFileUtils.readPictureDegree(imaePath);
        if(degree !=0){//旋转照片角度
            bm =TFileUtils.rotateBitmap(bm,degree);
        }
        // The name keeps the source's slash and full file name and adds .jpg, so
        // <sd>/myppt/1700.jpg becomes <sd>/myppt//1700.jpg.jpg; the camera file is not
        // overwritten, and the part filename below trims one extension back to 1700.jpg.
        String targetPath =TFileUtils.getSDPath()+"/myppt/" + imaePath.substring(imaePath.lastIndexOf("/")) +".jpg";
        File outputFile = new File(targetPath);
        try {
            // An old copy with the same name is deleted before writing; otherwise the myppt
            // directory is created in case it is missing.
            if (!outputFile.exists()) {
                outputFile.getParentFile().mkdirs();
            } else {
                outputFile.delete();
            }
            FileOutputStream out = new FileOutputStream(outputFile);
            try {
                bm.compress(Bitmap.CompressFormat.JPEG,30,out);
            } finally {
                // The stream is closed even if compress throws.
                out.close();
            }
        }catch (Exception e){
            Log.e("jfy","touxiang"+e.toString());
            handler.obtainMessage(ADD_ERROR, "图片处理失败").sendToTarget();
            return;
        }
        // Read again from preferences so the upload sends the values stored at this moment.
        userId=sp.getStringValue("userId","");
        loginSignId=sp.getStringValue("loginSignId","");
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), outputFile);
        // Parts: the image under the field name kcfmvid with the trimmed file name as its
        // filename, then userId, loginSignId and an empty dirParent.
        RequestBody requestBody=new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("kcfmvid",outputFile.getName().substring(0,outputFile.getName().lastIndexOf(".")), fileBody)
                .addFormDataPart("userId",userId)
                .addFormDataPart("loginSignId",loginSignId)
                .addFormDataPart("dirParent","")
                .build();
        Request request=new Request.Builder()
                .url(Constants.PUSH_CLOUD_FILE)
                .post(requestBody)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(ADD_ERROR,"网络请求失败！").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The compressed copy is deleted as soon as any response arrives, before the
                    // status is checked.
                    outputFile.delete();
                    if (response.isSuccessful()) {
                        handler.obtainMessage(ADD_SUCCESS, response.body().string()).sendToTarget();
                    } else {
                        response.close();
                        handler.obtainMessage(ADD_ERROR, "服务器错误！").sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(ADD_ERROR, "网络请求失败！").sendToTarget();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling makes the pending list callback end in onFailure instead of delivering a
        // body.
        if(call !=null){
            call.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Result code 108 is returned to the caller, both for the title back button and for the
        // system back key.
        setResult(108);
        finish();
    }
}
