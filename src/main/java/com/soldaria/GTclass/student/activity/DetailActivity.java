/*
 * Shows one notice in detail, with its title, publisher, time and body, and lets the viewer open
 * its attached course as swipeable images and send a receipt made of text plus one photo. onCreate
 * reads the notice from intent extras and the session values from preferences, then either leaves
 * the receipt form open or, when a receipt time exists, locks it and fetches the earlier receipt,
 * whose reply comes back as message 0 on viewHandler. To send a receipt, the user taps the image,
 * picks camera or gallery in a bottom dialog, and onActivityResult stores path and sets
 * isSelectImg. submitHuizhi then calls showImage, which compresses and uploads the picture and
 * reports through runnable_su or runnable_de on the main thread. The attachment opens at once when
 * its unpacked folder exists; otherwise a zip is downloaded on the single-thread executor, and
 * showUnzipDialog unpacks it and calls openFile.
 */
package com.soldaria.GTclass.student.activity;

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
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.base.RootBaseActivity;
import com.soldaria.GTclass.student.file.DownLoaderThread;
import com.soldaria.GTclass.student.file.FileUtils;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.student.util.StringVlue;
import com.soldaria.GTclass.student.util.ToastUtil;
import com.soldaria.GTclass.student.util.ZipUtil;
import com.jaeger.library.StatusBarUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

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

/**
 * All clicks, including the two buttons in the camera or gallery dialog, go to the single onClick
 * below and are told apart by view id.
 */
public class DetailActivity extends RootBaseActivity implements View.OnClickListener {
    ImageView title_left;
    TextView title_name;
    TextView title_view;
    TextView releaseOne_view;
    TextView releaseTime_view;
    TextView releaseContent_view;
    ImageView receipt_click_view;
    LinearLayout file_click_view;
    ViewPager viewpager;
    String typeName;
    String title;
    String releaseOne;
    String releaseTime;
    String releaseContent;
    String receiptTime;
    String receipt;
    String receiptType;
    private String userId;
    private String loginSignId;
    private String accountId;
    private String roleType;
    private SharedPrenfenceUtil sp;
    /**
     * Request code for the camera intent, checked in onActivityResult. It differs from IMAGE and
     * from the permission request code 1.
     */
    private static final int CAMERA = 4;
    private static final int IMAGE = 1;
    private OkHttpClient mOkHttpClient;
    /**
     * True once a local image has come from the camera or the gallery. submitHuizhi refuses to
     * upload without it, and the clean and again-receipt actions reset it.
     */
    private boolean isSelectImg;
    /**
     * Absolute path of the chosen gallery image or of the file the camera should write. onClick
     * for the attachment declares a local variable of the same name for the course folder, which
     * does not touch this field.
     */
    private String path;
    String tableId;
    private Button tv_submit;
    /**
     * Preference value that defaults to "1". Any other value hides the whole receipt section in
     * setData.
     */
    private String isSelfAccount;

    private DownLoaderThread downLoaderThread;
    String fileName;
    String fileUrl;
    private Dialog ca_dialog;
    private static final String TAG = "PMMDetailActivity";
    /**
     * Image URL of an earlier receipt, taken from the server reply. The literal "null" means there
     * is none.
     */
    private String filePath;
    private String content;
    private EditText et_huizhi;
    private String receiptContent;
    private LinearLayout ll_layout_huizhi;
    /**
     * True while the receipt image shown is the one from the server. Tapping the image then
     * previews filePath instead of opening the picker.
     */
    private boolean isNetImg = false;
    private int sendState = -1;
    private ImageView clean_img;
    /**
     * Read only when receiptType is "2". requestHuizhiData then sends it as the id in place of
     * tableId.
     */
    private String notice_id;
    private LinearLayout ll_again_huizhi;
    /**
     * Full-screen preview overlay for the receipt image. Tapping it or pressing back hides it
     * again.
     */
    private ImageView yulan_img;


    /**
     * Binds the views and registers this activity as their click listener. It must run after
     * setContentView, or findViewById returns null.
     */
    private void initView() {
        title_left = (ImageView) findViewById(R.id.title_left);
        title_name = (TextView) findViewById(R.id.title_name);
        title_view = (TextView) findViewById(R.id.title_view);
        releaseOne_view = (TextView) findViewById(R.id.releaseOne_view);
        releaseTime_view = (TextView) findViewById(R.id.releaseTime_view);
        releaseContent_view = (TextView) findViewById(R.id.releaseContent_view);
        file_click_view = (LinearLayout) findViewById(R.id.file_click_view);
        receipt_click_view = (ImageView) findViewById(R.id.receipt_click_view);
        viewpager = (ViewPager) findViewById(R.id.viewpager);

        title_left.setOnClickListener(this);
        receipt_click_view.setOnClickListener(this);
        file_click_view.setOnClickListener(this);
        tv_submit = (Button) findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(this);
        ll_layout_huizhi = (LinearLayout) findViewById(R.id.ll_layout_huizhi);
        ll_again_huizhi = (LinearLayout) findViewById(R.id.ll_again_huizhi);
        ll_again_huizhi.setOnClickListener(this);
        et_huizhi = (EditText) findViewById(R.id.et_huizhi);
        clean_img = (ImageView) findViewById(R.id.clean_img);
        clean_img.setOnClickListener(this);
        yulan_img = (ImageView) findViewById(R.id.yulan_img);
        yulan_img.setOnClickListener(this);
    }

    public static final int BACK_FROM_DETAIL = 1;

    /**
     * Only path is kept here, because every other field is rebuilt from the intent extras and
     * preferences in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("path", path);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The file the camera was asked to write, when the system recreated this screen meanwhile.
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path");
        }
        // From API 23 the status bar gets light mode (dark icons) with alpha 0. Older versions get
        // a different color with alpha 112, so the bar is partly shaded.
        if (Build.VERSION.SDK_INT >= 23) {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti), 0);
            StatusBarUtil.setLightMode(this);
        } else {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti2), 112);
        }
        // Handles only message 0, which requestHuizhiData sends with the raw reply. When
        // requestStatus is "success", the earlier text and image are shown. Android's
        // JSONObject.getString returns the text "null" for a JSON null, hence the checks below. A
        // missing key throws JSONException, which is logged and leaves the form unchanged.
        viewHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        String json = msg.obj.toString();
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            if (jsonObject.getString("requestStatus").equals("success")) {
                                JSONObject jsonData = jsonObject.getJSONObject("requestBody");
                                filePath = jsonData.getString("filePath");
                                content = jsonData.getString("content");
                                if (!TextUtils.equals(content, "null")) {
                                    et_huizhi.setText(content);
                                }
                                if (!TextUtils.equals(filePath, "null")) {
                                    Glide.with(DetailActivity.this).load(filePath).into(receipt_click_view);
                                }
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
        doHander();
        setContentView(R.layout.activity_detail);
        mOkHttpClient = new OkHttpClient();
        initView();
        sp = new SharedPrenfenceUtil(DetailActivity.this);
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        accountId = sp.getStringValue("accountId", "");
        roleType = sp.getStringValue("roleType", "");
        roleType = sp.getStringValue("roleType", "");
        isSelfAccount = sp.getStringValue("isSelfAccount", "1");

        // The extras must be present, since a null bundle would throw here. Any value may be null
        // or the literal "null", and the code below checks for both.
        Bundle bundle = getIntent().getExtras();
        typeName = bundle.getString("typeName");
        title = bundle.getString("title");
        releaseContent = bundle.getString("releaseContent");
        releaseOne = bundle.getString("releaseOne");
        releaseTime = bundle.getString("releaseTime");
        receipt = bundle.getString("receipt");
        receiptType = bundle.getString("receiptType");
        if (TextUtils.equals(receiptType, "2")) {
            notice_id = bundle.getString("notice_id");
        }
        tableId = bundle.getString("tableId");
        receiptTime = bundle.getString("receiptTime");
        fileUrl = bundle.getString("fileUrl");
        fileName = bundle.getString("fileName");

        title_name.setText(typeName);
        setData();
        // A real receipt time means a receipt was already sent, so the form opens locked and is
        // filled from the server.
        if (!TextUtils.isEmpty(receiptTime) && !TextUtils.equals(receiptTime, "null")) {
            initAlreadyHuizhi();
        }

    }

    private void doHander() {

    }


    /**
     * Fills the header texts and decides which sections show. A missing fileUrl hides the
     * attachment row, and receipt "0" hides the receipt form.
     */
    private void setData() {
        title_view.setText(title);
        releaseOne_view.setText(releaseOne);
        releaseTime_view.setText(releaseTime);
        if (TextUtils.equals(releaseContent, "null") || TextUtils.isEmpty(releaseContent)) {
            releaseContent = "";
        }
        // The two-character prefix is drawn transparent below, so the body text starts with a
        // blank indent the width of two characters.
        SpannableStringBuilder span = new SpannableStringBuilder("缩进" + releaseContent);
        span.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        releaseContent_view.setText(span);
        if (TextUtils.isEmpty(fileUrl) || TextUtils.equals(fileUrl, "null")) {
            file_click_view.setVisibility(View.GONE);
        } else {
            file_click_view.setVisibility(View.VISIBLE);
        }
        if (TextUtils.equals(receipt, "0")) {
            ll_layout_huizhi.setVisibility(View.GONE);
        } else {
            ll_layout_huizhi.setVisibility(View.VISIBLE);
        }
        // This check runs last on purpose: a non-self account hides the receipt form even when
        // receipt asked for it.
        if (!isSelfAccount.equals("1")) {
            ll_layout_huizhi.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.title_left:
                onBackPressed();
                break;
            case R.id.receipt_click_view:
                // There are three cases. A server image is previewed from its URL, a local pick is
                // previewed in yulan_img, which onActivityResult already loaded, and with no image
                // the source dialog opens.
                if (isNetImg) {
                    yulan_img.setVisibility(View.VISIBLE);
                    Glide.with(this).load(filePath).into(yulan_img);
                } else {
                    if (isSelectImg) {
                        Log.i(TAG, "onClick: 点击图片" + path);
                        yulan_img.setVisibility(View.VISIBLE);
                    } else {
                        showPermissDialog();
                    }
                }
                break;
            case R.id.tv_submit:
                if (!TextUtils.equals(path, "")) {
                    submitHuizhi();
                }

                break;
            case R.id.clean_img:
                // Puts back the placeholder and clears both flags, so the next tap on the image
                // opens the source dialog again.
                Glide.with(this).load(R.mipmap.up_img).into(receipt_click_view);
                isSelectImg = false;
                isNetImg = false;
                clean_img.setVisibility(View.GONE);
                break;
            case R.id.file_click_view:
                // The course folder is named after fileName without its extension. For example,
                // "lesson.ppt" gives sdurlParent + "/myppt/lesson". fileName must contain a "." or
                // substring throws.
                String path = StringVlue.sdurlParent + "/myppt/" + fileName.substring(0, fileName.lastIndexOf("."));
                Log.e("jfy", fileName + "==" + fileName.substring(0, fileName.lastIndexOf(".")));
                File dir = new File(path);
                if (dir.exists()) {
                    openFile(fileName.substring(0, fileName.lastIndexOf(".")));
                } else {
                    // Removing the listener blocks repeat downloads while one runs.
                    // showUnzipDialog sets it back once unpacking ends, whether it worked or
                    // failed.
                    file_click_view.setOnClickListener(null);
                    // Swaps the last extension for ".zip", so ".../lesson.ppt" becomes
                    // ".../lesson.zip". The type passed on is the old extension, here "ppt".
                    String zipUrl = fileUrl.substring(0, fileUrl.lastIndexOf(".")) + ".zip";
                    Log.e("stringBuffer", zipUrl);
                    String filetype = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
                    downLoaderThread = new DownLoaderThread("1001", zipUrl, fileName, filetype, this, viewHandler);
                    // The executor has one thread, so downloads run one after another and never in
                    // parallel.
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            downLoaderThread.download();
                        }
                    });
                }
                break;
            // Asks for the camera permission with request code 1 when it is missing.
            // onRequestPermissionsResult then opens the camera once it is granted.
            case R.id.bt_camera:
                if (ContextCompat.checkSelfPermission(DetailActivity.this,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(DetailActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
                } else {
                    btCanmera();
                }
                break;
            case R.id.bt_image:
                // The picked image comes back in onActivityResult under IMAGE, and the dialog is
                // closed at once.
                Intent intent1 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent1, IMAGE);
                ca_dialog.dismiss();
                break;
            case R.id.ll_again_huizhi:
                againHuizhi();
                break;
            case R.id.yulan_img:
                yulan_img.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Reopens a locked receipt for editing. It keeps the text but drops the image, so a new image
     * must be chosen before submitHuizhi will upload.
     */
    private void againHuizhi() {
        isNetImg = false;
        isSelectImg = false;
        Glide.with(this).load(R.mipmap.up_img).into(receipt_click_view);
        clean_img.setVisibility(View.GONE);
        tv_submit.setVisibility(View.VISIBLE);
        ll_again_huizhi.setVisibility(View.GONE);
        et_huizhi.setFocusableInTouchMode(true);
        et_huizhi.setFocusable(true);
        et_huizhi.requestFocus();
    }

    /**
     * Both text and a locally picked image are required. A server image, marked by isNetImg, does
     * not count, so after againHuizhi a new photo must be chosen.
     */
    private void submitHuizhi() {
        receiptContent = et_huizhi.getText().toString();
        if (TextUtils.equals(receiptContent, "")) {
            Toast.makeText(DetailActivity.this, "请输入回执内容", Toast.LENGTH_SHORT).show();
        } else {
            if (isSelectImg) {
                showImage(path);
            } else {
                Toast.makeText(DetailActivity.this, "请选择文件", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /***
     * 解析压缩包
     */
    public void showUnzipDialog(final String strFileId, final String strFileName, String url, String strFileType) {
        for (int i = 1; i <= 3; i++) {
            File tempFile = new File(StringVlue.getSDPath() + strFileId + i + ".txt");
            tempFile.delete();
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    String archive = StringVlue.getSDPath() + "myppt/" + strFileName;
                    final String res = fileName.substring(0, fileName.lastIndexOf("."));
                    String decompressDir = StringVlue.getSDPath() + "myppt/" + res;
                    File mInput = new File(archive);
                    File mOutput = new File(decompressDir);
                    ZipUtil.unzip(DetailActivity.this, mInput, mOutput, strFileId);
                    viewHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            openFile(res);
                            file_click_view.setOnClickListener(DetailActivity.this);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    viewHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            file_click_view.setOnClickListener(DetailActivity.this);
                            ToastUtil.showShortToast(DetailActivity.this, "解压失败");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 显示
     *
     * @param res 解压出来的单个课件的目录名
     */
    private void openFile(String res) {
        // Expects the unpacked folder to exist. listFiles returns null for a path that is not a
        // directory.
        final File pptDirectory = new File(StringVlue.sdurlParent + "/myppt/" + res);
        File[] files = pptDirectory.listFiles();
        List<File> fileList = Arrays.asList(files);
        Collections.sort(fileList, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                // Directories sort before files, and two directories compare as equal.
                if (o1.isDirectory() && o2.isFile()) {
                    return -1;
                }
                if (o1.isFile() && o2.isDirectory()) {
                    return 1;
                }
                if (o1.isDirectory() && o2.isDirectory()) {
                    return 0;
                }
                String o1_name = o1.getName();
                String o2_name = o2.getName();
                // Past this point both entries are files. The page number sits between the last
                // "_" and last ".", for example "x_10.jpg" gives 10. A name without such a number
                // sorts after the numbered ones.
                int index1 = pageIndex(o1_name);
                int index2 = pageIndex(o2_name);
                // Numeric, not text, order: "x_2.jpg" comes before "x_10.jpg". Equal numbers, such
                // as two names without one, compare as equal so the sort stays consistent.
                return Integer.compare(index1, index2);
            }
        });

        final List<String> list = new ArrayList<String>();
        // Only .jpg, .jpeg and .png files become pages, kept in the sorted page order. Other files
        // and directories are skipped.
        if (pptDirectory.isDirectory()) {
            for (File file : fileList) {
                String path = file.getAbsolutePath();
                if (path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png")) {
                    list.add(path);
                    Log.e("pathjfy", path);
                }
            }
            // Each page inflates image_layout and loads its file with Glide. instantiateItem
            // returns the page view itself, so isViewFromObject is a plain identity check and
            // destroyItem removes that same view.
            viewpager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return list.size();
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    ((ViewPager) container).removeView((View) object);
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    View view = View.inflate(DetailActivity.this, R.layout.image_layout, null);
                    ImageView image = (ImageView) view.findViewById(R.id.image);
                    Glide.with(DetailActivity.this).load(new File(list.get(position))).into(image);
                    ((ViewPager) container).addView(view);
                    return view;
                }

            });
            viewpager.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Reads the text between the last "_" and the last ".". Without "_", the start is 0, so
     * "12.jpg" gives 12. With no ".", or with "_" after the ".", substring throws. A non-numeric
     * part throws NumberFormatException. Either exception gives MAX_VALUE.
     */
    private static int pageIndex(String name) {
        try {
            return Integer.parseInt(name.substring(name.lastIndexOf("_") + 1, name.lastIndexOf(".")));
        } catch (RuntimeException e) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Builds a bottom sheet whose two buttons route to onClick. The dialog is kept in ca_dialog so
     * that btCanmera and the gallery branch can dismiss it. With bottom gravity, lp.y lifts the
     * sheet 20 pixels off the bottom edge.
     */
    private void showPermissDialog() {
        ca_dialog = new Dialog(DetailActivity.this, R.style.ActionSheetDialogStyle);
        View dialogView = LayoutInflater.from(this)
                .inflate(R.layout.dialog_layout, null);

        TextView bt_camera = (TextView) dialogView.findViewById(R.id.bt_camera);
        TextView bt_image = (TextView) dialogView.findViewById(R.id.bt_image);

        bt_camera.setOnClickListener(this);
        bt_image.setOnClickListener(this);
        ca_dialog.setContentView(dialogView);
        ca_dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = ca_dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 20;
        dialogWindow.setAttributes(lp);
        ca_dialog.show();
    }

    /**
     * Each shot gets a new file named by the current time in milliseconds, and the camera writes
     * to it. The path is kept in the field so that onActivityResult can load it.
     */
    private void btCanmera() {
        path = StringVlue.getSDPath() + "/myppt/" + System.currentTimeMillis() + ".jpg";
        File file = new File(path);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        Uri imageUri = null;
        // Before API 24 a plain file Uri works. From API 24 a file Uri handed to another app is
        // rejected, so a FileProvider content Uri is used under this app's authority.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            imageUri = Uri.fromFile(file);
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, CAMERA);
        } else {
            imageUri = FileProvider.getUriForFile(DetailActivity.this, "com.soldaria.GTclass.fileProvider", file);
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, CAMERA);
        }
        ca_dialog.dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
                ToastUtil.showShortToast(DetailActivity.this, "申请权限失败");
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IMAGE && resultCode == RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            Cursor c = getContentResolver().query(
                    selectedImage, filePathColumns, null, null, null);
            if (c == null) {
                return;
            }
            int columnIndex = c.getColumnIndex(filePathColumns[0]);
            // No row, no DATA column or a null one: the picked image has no file path to use.
            if (!c.moveToFirst() || columnIndex < 0 || c.isNull(columnIndex)) {
                c.close();
                return;
            }
            path = c.getString(columnIndex);
            // When the indexed file is gone, a toast asks for another pick and a media scan of
            // that path is requested. isSelectImg keeps its old value.
            if (!new File(path).exists()) {
                ToastUtil.showShortToast(DetailActivity.this, "图片丢失,请重新选择");
                Uri dataimage = Uri.parse("file://" + path);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dataimage));
            } else {
                if (!TextUtils.equals(path, "")) {
                    Glide.with(this).load("file://" + path).into(receipt_click_view);
                    Glide.with(this).load("file://" + path).into(yulan_img);
                }
                Log.i(TAG, "onActivityResult: 图片地址 " + path);
                clean_img.setVisibility(View.VISIBLE);
                isSelectImg = true;
            }
            c.close();
        } else if (requestCode == CAMERA && resultCode == RESULT_OK) {
            Log.i(TAG, "onActivityResult:CAMERA 图片地址 " + path);
            Glide.with(this).load("file://" + path).into(receipt_click_view);
            Glide.with(this).load("file://" + path).into(yulan_img);
            clean_img.setVisibility(View.VISIBLE);
            isSelectImg = true;
        }
    }

    /**
     * Decodes a reduced bitmap and turns it by the angle FileUtils.readPictureDegree reports. It
     * writes it as JPEG at quality 30 to a fixed fujian.jpg, deleting any old copy first, then
     * uploads that file. A failed decode or write shows a toast and sends nothing.
     */
    private void showImage(String imaePath) {

        Log.i(TAG, "showImage:图片地址  哈哈 " + imaePath);

        Bitmap bm = FileUtils.getSmallBitmap(imaePath);
        if (bm == null) {
            ToastUtil.showShortToast(DetailActivity.this, "文件失效,请重新选择");
            return;
        } else {
            int degree = FileUtils.readPictureDegree(imaePath);
            if (degree != 0) {// 旋转照片角度
                bm = FileUtils.rotateBitmap(bm, degree);
            }
        }
        String targetPath = StringVlue.getSDPath() + "/myppt/fujian.jpg";
        final File outputFile = new File(targetPath);

        FileOutputStream out = null;
        try {
            if (!outputFile.exists()) {
                outputFile.getParentFile().mkdirs();
            } else {
                outputFile.delete();
            }
            out = new FileOutputStream(outputFile);
            if (out != null) {
                bm.compress(Bitmap.CompressFormat.JPEG, 30, out);
            }
        } catch (Exception e) {
            bm.recycle();
            ToastUtil.showShortToast(DetailActivity.this, "文件失效,请重新选择");
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        bm.recycle();
        // The session values are read again from preferences just before the upload.
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        accountId = sp.getStringValue("accountId", "");
        RequestBody body = RequestBody.create(MediaType.parse("image/*"), outputFile);
        // A multipart form holding the image part plus the session values, receipt type, tableId
        // as the id, and the typed text.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", outputFile.getName(), body)
                .addFormDataPart("userId", userId)
                .addFormDataPart("loginSignId", loginSignId)
                .addFormDataPart("accountId", accountId)
                .addFormDataPart("uploadType", receiptType)
                .addFormDataPart("id", tableId)
                .addFormDataPart("receiptContent", receiptContent)
                .build();
        Request request = new Request.Builder()
                .url(StringVlue.pushIcon)
                .post(requestBody)
                .build();
        // OkHttp runs these callbacks on a background thread, so every UI change is posted to the
        // main thread.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showShortToast(getApplicationContext(), "上传回执失败,请检查网络");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (response.isSuccessful()) {
                    try {
                        String string = response.body().string();
                        Log.i(TAG, "onResponse: 回执结果 " + string);
                        JSONObject jsonObject = new JSONObject(string);
                        String filePath = jsonObject.optString("filePath");
                        // Success depends on a usable filePath in the reply body, not only on the
                        // HTTP status. Result code 11011 is set for the calling screen only in
                        // that case.
                        if (TextUtils.isEmpty(filePath) || TextUtils.equals(filePath, "null")) {
                            viewHandler.post(runnable_de);

                        } else {
                            viewpager.post(runnable_su);
                            setResult(11011);
                        }
                        // The temp upload file is deleted once a reply has been read. On the other
                        // paths it stays until the next showImage deletes it before writing.
                        outputFile.delete();
                    } catch (Exception e) {
                        viewHandler.post(runnable_de);

                    }
                } else {
                    viewHandler.post(runnable_de);
                }
            }
        });
    }


    /**
     * Single worker thread shared by all attachment downloads started from onClick.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Posted after a good upload. It locks the form through initFinshHuizhi but leaves isSelectImg
     * set, so tapping the image still previews the local picture.
     */
    Runnable runnable_su = new Runnable() {
        @Override
        public void run() {
            ToastUtil.showShortToast(getApplicationContext(), "上传回执成功");
            initFinshHuizhi();
        }
    };
    Runnable runnable_de = new Runnable() {
        @Override
        public void run() {
            ToastUtil.showShortToast(getApplicationContext(), "上传回执失败");
        }
    };

    /**
     * Locks the form after a fresh upload. Unlike initAlreadyHuizhi it leaves isNetImg alone and
     * fetches nothing.
     */
    private void initFinshHuizhi() {
        tv_submit.setVisibility(View.GONE);
        ll_again_huizhi.setVisibility(View.VISIBLE);
        et_huizhi.setFocusable(false);
        et_huizhi.setFocusableInTouchMode(false);
        clean_img.setVisibility(View.GONE);
    }

    /**
     * Locks the form for a receipt already on the server. It sets isNetImg so taps preview the
     * server image, then loads the old text and image.
     */
    private void initAlreadyHuizhi() {
        isNetImg = true;
        tv_submit.setVisibility(View.GONE);
        ll_again_huizhi.setVisibility(View.VISIBLE);
        et_huizhi.setFocusable(false);
        et_huizhi.setFocusableInTouchMode(false);
        clean_img.setVisibility(View.GONE);
        requestHuizhiData();
    }

    /**
     * The id sent is notice_id when receiptType is "2", and tableId otherwise. The reply goes to
     * message 0 on viewHandler, and a reply that is not successful is dropped without a message.
     */
    private void requestHuizhiData() {
        Log.i(TAG, "requestHuizhiData: " + userId + "  " + tableId + "     " + receiptType);
        RequestBody formBody;
        if (TextUtils.equals(receiptType, "2")) {
            formBody = new FormBody.Builder()
                    .add("userId", userId)
                    .add("id", notice_id)
                    .add("type", receiptType)
                    .add("accountId", accountId)
                    .add("loginSignId", loginSignId)
                    .build();
        } else {
            formBody = new FormBody.Builder()
                    .add("userId", userId)
                    .add("id", tableId)
                    .add("type", receiptType)
                    .add("accountId", accountId)
                    .add("loginSignId", loginSignId)
                    .build();
        }
        Request request = new Request.Builder()
                .url(StringVlue.getReceiptByIdAndType)
                .post(formBody)
                .build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DetailActivity.this, "请求数据失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String json = response.body().string();
                    Log.i(TAG, "onResponse: 返回回执数据信息" + json);
                    viewHandler.obtainMessage(0, json).sendToTarget();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (viewpager.getVisibility() == View.VISIBLE) {
            viewpager.setVisibility(View.GONE);
        } else if (yulan_img.getVisibility() == View.VISIBLE) {
            yulan_img.setVisibility(View.GONE);
        } else
            finish();
    }

    @Override
    public void onDestroy() {
        if (downLoaderThread != null) {
            downLoaderThread.cancle();
        }
        super.onDestroy();
    }
}
