/*
 * Shows one teacher-side notice whose details arrive as intent extras, lets the teacher view an
 * attached slide archive, and sends or resends a receipt made of text and one picture. The
 * attachment path checks a per-user record in FileDBHelper first. If the archive is not recorded,
 * it downloads a zip through TDownloadTask, unzips it into a digest-named folder, records it, and
 * pages its images in a ViewPager. The receipt picture comes from the camera or the gallery, is
 * downscaled, rotated upright and recompressed, then posted as multipart form data with OkHttp.
 * When a receipt already exists, onCreate fetches it, and the JSON is handed back to the main
 * thread through the Handler before the views are filled.
 */
package com.soldaria.GTclass.teacher.activity;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.support.v7.app.AlertDialog;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.teacher.base.BaseActivity;
import com.soldaria.GTclass.teacher.download.TDownloadListener;
import com.soldaria.GTclass.teacher.download.TDownloadTask;
import com.soldaria.GTclass.teacher.entity.FileBean;
import com.soldaria.GTclass.teacher.utils.Constants;
import com.soldaria.GTclass.teacher.utils.FileDBHelper;
import com.soldaria.GTclass.teacher.utils.Md5Util;
import com.soldaria.GTclass.teacher.utils.TFileUtils;
import com.soldaria.GTclass.teacher.utils.TSharedPrenfenceUtil;
import com.soldaria.GTclass.teacher.utils.TToastUtil;
import com.soldaria.GTclass.teacher.utils.TZipUtil;
import com.squareup.picasso.Picasso;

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
 * The class is the click listener for its own views and also for the buttons in the picture-source
 * dialog, so onClick dispatches on view id. OkHttp callbacks run off the main thread and reach the
 * UI only through the handler, posted runnables or runOnUiThread.
 */
public class TMessageDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PMMDetailActivity";
    ImageView title_left;
    TextView title_view;
    TextView title_name;
    TextView releaseOne_view;
    TextView releaseTime_view;
    TextView releaseContent_view;
    LinearLayout file_click_view;
    ImageView receipt_click_view;
    ViewPager viewpager;


    //以下为参数
    String typeName;
    /**
     * These fields are copied from the intent extras in onCreate and are then read by setData and
     * by the request builders.
     */
    String title;
    String releaseContent;
    String releaseOne;
    String receiptTime;
    String releaseTime;
    String receipt;
    String fileUrl;
    String fileName;
    /**
     * The values "2" and "5" make the receipt requests send notice_id as the id. Any other value
     * sends tableId.
     */
    String receiptType;
    String tableId;
    /**
     * This field is read from the extras only for receipt types "2" and "5", so for other types it
     * stays null.
     */
    private String notice_id;
    private TSharedPrenfenceUtil sp;
    private EditText et_huizhi;
    private ImageView clean_img;
    /**
     * Filled from the fetched receipt. When isNetImg is set, a tap on the receipt image previews
     * this URL, and an empty value shows a load-failure toast instead.
     */
    private String filePath;
    private Button tv_submit;
    private LinearLayout ll_again_huizhi;
    private LinearLayout ll_layout_huizhi;
    private ImageView yulan_img;
    /**
     * True once a camera or gallery result has put a local picture into path. The clear button and
     * againHuizhi reset it, and submitHuizhi refuses to upload while it is false.
     */
    private boolean isSelectImg;
    /**
     * Created anew by each showPermissDialog call. The gallery branch and btCanmera dismiss it, so
     * it must exist before either of them runs.
     */
    private Dialog ca_dialog;
    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
     */
    private static final int IMAGE = 1;
    private static final int CAMERA = 4;
    private String content;
    public static final int BACK_FROM_DETAIL = 1;
    /**
     * True while the screen shows a receipt that was already submitted. It makes a tap on the
     * receipt image preview the server copy rather than open the source dialog.
     */
    private boolean isNetImg = false;
    /**
     * The local picture to upload. btCanmera sets it before the capture and a gallery pick sets it
     * afterwards. It is kept in the saved state so that a camera result still finds its file after
     * recreation.
     */
    private String path;
    private String userId;
    private String loginSignId;
    private String accountId;
    /**
     * Taken from the text box in submitHuizhi, and read later by showImage when it builds the
     * upload form.
     */
    private String receiptContent;
    private OkHttpClient mOkHttpClient;
    private int sendState = -1;
    /**
     * Built in showDownloadDialog after the download has started. The download callbacks test it
     * for null before they use it.
     */
    private AlertDialog downloadDialog;
    private TextView tv_progress;
    private TextView tv_jindu;
    private TextView tv_max;
    private ProgressBar progressbar;
    ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Reloaded from the database on every attachment tap. A successful unzip appends the new entry
     * to it.
     */
    private ArrayList<FileBean> localFileList;
    private String roleType;

    /**
     * Must run after setContentView, since every lookup searches the inflated t_activity_detail
     * layout. The receipt widgets are wired here even when setData later hides their container.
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

        et_huizhi = (EditText) findViewById(R.id.et_huizhi);
        clean_img = (ImageView) findViewById(R.id.clean_img);
        clean_img.setOnClickListener(this);
        ll_again_huizhi = (LinearLayout) findViewById(R.id.ll_again_huizhi);
        ll_again_huizhi.setOnClickListener(this);
        tv_submit = (Button) findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(this);
        yulan_img = (ImageView) findViewById(R.id.yulan_img);
        yulan_img.setOnClickListener(this);
        ll_layout_huizhi = (LinearLayout) findViewById(R.id.ll_layout_huizhi);
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The camera writes to the file named by path, and the system may destroy this screen
        // while the camera is open. Saving path lets onCreate restore it before onActivityResult
        // runs.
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
        // Message 0 carries the raw JSON from requestHuizhiData. It is parsed here on the main
        // thread so that the text box and image view can be touched directly.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        String json = msg.obj.toString();
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // Only a requestStatus of "success" fills the views. Any other status
                            // is ignored without a message, and bad JSON is only printed.
                            if (jsonObject.getString("requestStatus").equals("success")) {
                                JSONObject jsonData = jsonObject.getJSONObject("requestBody");
                                filePath = jsonData.getString("filePath");
                                content = jsonData.getString("content");
                                // An empty content or filePath leaves the text box or the
                                // placeholder image as it is.
                                if (!TextUtils.equals(content, "")) {
                                    et_huizhi.setText(content);
                                }
                                if (!TextUtils.equals(filePath, "")) {
                                    Picasso.with(TMessageDetailActivity.this).load(filePath).into(receipt_click_view);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
        // Must come before initView, which looks up views in this layout.
        setContentView(R.layout.t_activity_detail);
        mOkHttpClient = new OkHttpClient();
        initView();
        sp = new TSharedPrenfenceUtil(this);
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        roleType = sp.getStringValue("roleType", "");
        accountId = sp.getStringValue("accountId", "");
        // getExtras is dereferenced without a check, so callers must always start this screen with
        // extras.
        Bundle bundle = getIntent().getExtras();
        typeName = bundle.getString("typeName");
        title = bundle.getString("title");
        releaseContent = bundle.getString("releaseContent");
        releaseOne = bundle.getString("releaseOne");
        releaseTime = bundle.getString("releaseTime");
        receipt = bundle.getString("receipt");
        receiptType = bundle.getString("receiptType");
        if (TextUtils.equals(receiptType, "2") || TextUtils.equals(receiptType, "5")) {
            notice_id = bundle.getString("notice_id");
        }
        tableId = bundle.getString("tableId");
        receiptTime = bundle.getString("receiptTime");
        fileUrl = bundle.getString("fileUrl");
        fileName = bundle.getString("fileName");
        title_name.setText(typeName);
        setData();
        // A receipt time that is empty or the literal text "null" means no receipt was sent. Any
        // other value switches to the read-only, already-submitted state and fetches it.
        if (!TextUtils.isEmpty(receiptTime) && !TextUtils.equals(receiptTime, "null")) {
            initAlreadyHuizhi();
        }
    }

    private void setData() {
        title_view.setText(title);
        releaseOne_view.setText(releaseOne);
        releaseTime_view.setText(releaseTime);
        // 前两个字符设为透明，用作首行缩进
        SpannableStringBuilder span = new SpannableStringBuilder("缩进" + releaseContent);
        span.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        releaseContent_view.setText(span);
        // A missing body would otherwise display as the indent prefix followed by the word null,
        // so the view is blanked instead.
        if (TextUtils.isEmpty(releaseContent) || TextUtils.equals(releaseContent, "null")) {
            releaseContent_view.setText("");
        }
        // The attachment row is shown only when fileUrl is present and not the literal text
        // "null". This keeps a tap from reaching the substring call in onClick without a URL.
        if (TextUtils.isEmpty(fileUrl) || TextUtils.equals(fileUrl, "null")) {
            file_click_view.setVisibility(View.GONE);
        } else {
            file_click_view.setVisibility(View.VISIBLE);
        }
        // A receipt value of "0" means no receipt is asked for, so the whole reply area is hidden.
        if (TextUtils.equals(receipt, "0")) {
            ll_layout_huizhi.setVisibility(View.GONE);
        } else {
            ll_layout_huizhi.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left:
                onBackPressed();
                break;
            case R.id.receipt_click_view:
                // A tap on the receipt image has three outcomes. With a server receipt it previews
                // the fetched URL, with a local pick it reopens the preview, and otherwise it asks
                // for a picture source.
                if (isNetImg) {
                    if (!TextUtils.equals(filePath, "")) {
                        yulan_img.setVisibility(View.VISIBLE);
                        Picasso.with(this).load(filePath).into(yulan_img);
                    } else {
                        Toast.makeText(this, "加载图片失败", Toast.LENGTH_SHORT).show();
                    }
                } else if (isSelectImg) {
                    yulan_img.setVisibility(View.VISIBLE);
                } else {
                    showPermissDialog();
                }
                break;
            case R.id.file_click_view:
                localFileList = FileDBHelper.getInstance(TMessageDetailActivity.this).getFileList("msg_Table", userId);
                // The download URL swaps the extension after the last dot for .zip, so
                // "x/y/lesson.pptx" becomes "x/y/lesson.zip". A fileUrl with no dot makes
                // lastIndexOf return -1 and substring throw.
                final String downloadUrl = fileUrl.substring(0, fileUrl.lastIndexOf(".")) + ".zip";
                if (localFileList != null) {
                    boolean isCunzai = false;
                    // An entry counts as downloaded when its fileId equals the zip URL. The loop
                    // does not stop early, so duplicate records still give true.
                    for (FileBean fileBean : localFileList) {
                        if (TextUtils.equals(fileBean.getFileId(), downloadUrl)) {
                            isCunzai = true;
                        }
                    }
                    if (isCunzai) {
                        // The unzipped folder is named by the MD5 digest of the zip URL joined to
                        // fileName. The same name is used when unzipping, so a recorded entry
                        // opens without a new download.
                        openFile(TFileUtils.getSDPath() + ".lsexfile/" + Md5Util.digest(String.valueOf(downloadUrl + fileName)));
                        break;
                    }
                }
                // The click listener is detached while the download runs, so repeated taps cannot
                // start a second task. Both onSuccess and onFailed reattach it.
                file_click_view.setOnClickListener(null);
                TDownloadTask downloadTask = new TDownloadTask(new TDownloadListener() {
                    @Override
                    public void onProgress(int progress) {
                        // Progress can arrive before showDownloadDialog has built the dialog, so
                        // updates are dropped until the dialog and its bar exist.
                        if (downloadDialog != null && downloadDialog.isShowing()&&progressbar!=null) {
                            progressbar.setProgress(progress);
                            tv_progress.setText(progress + "%");
                        }
                    }

                    @Override
                    public void onSuccess() {
                        file_click_view.setOnClickListener(TMessageDetailActivity.this);
                        // The entry is saved in memory and in the database once unzipping
                        // succeeds. It stays recorded even if openFile throws, since that
                        // exception is only logged below. Later taps then go straight to openFile.
                        try {
                            // The archive is read from the path named by the digest of the URL
                            // alone. It is extracted into the folder named by the digest of the
                            // URL plus fileName, which the lookup above also uses.
                            String archive = TFileUtils.getSDPath() + ".lsexfile/" + Md5Util.digest(downloadUrl);
                            String decompressDir = TFileUtils.getSDPath() + ".lsexfile/" + Md5Util.digest(String.valueOf(downloadUrl + fileName));
                            File mInput = new File(archive);
                            File mOutput = new File(decompressDir);
                            TZipUtil.unzip(TMessageDetailActivity.this,mInput, mOutput, "");
                            localFileList.add(new FileBean(fileName, downloadUrl, downloadUrl, "0", "zip"));
                            FileDBHelper.getInstance(TMessageDetailActivity.this).addItem("msg_Table", userId, fileName, downloadUrl, downloadUrl, "0", "zip");
                            openFile(TFileUtils.getSDPath() + ".lsexfile/" + Md5Util.digest(String.valueOf(downloadUrl + fileName)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The dialog is closed whether unzipping succeeded or threw, since the
                        // exception was already caught above.
                        if (downloadDialog != null && downloadDialog.isShowing()) {
                            downloadDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailed() {
                        file_click_view.setOnClickListener(TMessageDetailActivity.this);
                        TToastUtil.showShortToast(TMessageDetailActivity.this, "下载失败");
                        if (downloadDialog != null && downloadDialog.isShowing()) {
                            downloadDialog.dismiss();
                        }
                    }

                    @Override
                    public void onPaused() {
                    }

                    @Override
                    public void onCanceled() {
                    }
                });
                // The task is started before the dialog is created. This is why every callback
                // checks downloadDialog and progressbar for null.
                downloadTask.execute(downloadUrl);
                showDownloadDialog();
                break;
            case R.id.bt_camera:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
                } else {
                    btCanmera();
                }
                break;
            case R.id.bt_image:
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, IMAGE);
                ca_dialog.dismiss();
                break;
            case R.id.tv_submit:
                if (!TextUtils.equals(path, "")) {
                    submitHuizhi();
                }
                break;
            case R.id.clean_img:
                Picasso.with(this).load(R.mipmap.up_img).into(receipt_click_view);
                isSelectImg = false;
                isNetImg = false;
                clean_img.setVisibility(View.GONE);
                break;
            case R.id.yulan_img:
                yulan_img.setVisibility(View.GONE);
                break;
            case R.id.ll_again_huizhi:
                againHuizhi();
                break;
        }
    }

    /**
     * The dialog cannot be cancelled, so it stays up until onSuccess or onFailed dismisses it. It
     * stores tv_progress and progressbar in fields for onProgress to update.
     */
    private void showDownloadDialog() {
        View view = View.inflate(this, R.layout.dialog_progress, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("Downloading...\n" + fileName);
        tv_progress = (TextView) view.findViewById(R.id.tv_progress);
        tv_jindu = (TextView) view.findViewById(R.id.tv_jindu);
        tv_max = (TextView) view.findViewById(R.id.tv_max);
        view.findViewById(R.id.jindu_ll).setVisibility(View.INVISIBLE);
        progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
        downloadDialog = new AlertDialog.Builder(this, R.style.progress_dialog).setView(view).setCancelable(false).create();
        downloadDialog.show();
    }

    /**
     * Pages the images of an unzipped folder in the ViewPager. listFiles returns null when the
     * path is missing or is not a directory, and then nothing is shown.
     */
    private void openFile(String res) {
        File pptDirectory = new File(res);
        File[] files = pptDirectory.listFiles();
        if (files == null) {
            return;
        }
        List<File> fileList = Arrays.asList(files);
        // Directories sort before files, and directories are ordered by name. Files are ordered by
        // the integer between the last underscore and the last dot, so "p_2.jpg" comes before
        // "p_10.jpg" where plain text order would not. A file name without that number makes the
        // parse throw.
        Collections.sort(fileList, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                // The starting value -1 is returned unchanged in the directory-before-file case,
                // because that if has an empty body.
                int i = -1;
                if (o1.isDirectory() && o2.isFile()) ;
                else if (o1.isFile() && o2.isDirectory()) {
                    i = 1;
                } else if (o1.isDirectory() && o2.isDirectory()) {
                    i = o1.getName().compareTo(o2.getName());
                } else {
                    String o1_name = o1.getName();
                    String o2_name = o2.getName();
                    String substring = o1_name.substring(o1_name.lastIndexOf("_") + 1, o1_name.lastIndexOf("."));
                    String substring1 = o2.getName().substring(o2_name.lastIndexOf("_") + 1, o2_name.lastIndexOf("."));
                    i = Integer.valueOf(substring).compareTo(Integer.valueOf(substring1));
                }
                return i;
            }
        });
        // Only .jpg, .jpeg and .png files become pages, in the sorted order. Other files and any
        // subfolders are skipped.
        final List<String> list = new ArrayList<>();
        if (pptDirectory.isDirectory()) {
            for (File file : fileList) {
                String path = file.getAbsolutePath();
                if (path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png")) {
                    list.add(path);
                    Log.e("pathjfy", path);
                }
            }
            // Each page inflates image_layout and loads its file with Picasso. The pages are
            // removed again in destroyItem, so only the pages the pager keeps stay in memory.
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
                    View view = View.inflate(TMessageDetailActivity.this, R.layout.image_layout, null);
                    ImageView image = (ImageView) view.findViewById(R.id.image);
                    Picasso.with(TMessageDetailActivity.this).load(new File(list.get(position))).into(image);
                    ((ViewPager) container).addView(view);
                    return view;
                }
            });
            // The pager covers the detail view until onBackPressed hides it.
            viewpager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A bottom sheet with camera and gallery choices. Its two buttons use this activity as
     * listener, so the choices are handled in onClick under bt_camera and bt_image.
     */
    private void showPermissDialog() {
        ca_dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_layout, null);
        TextView bt_camera = (TextView) inflate.findViewById(R.id.bt_camera);
        TextView bt_image = (TextView) inflate.findViewById(R.id.bt_image);
        bt_camera.setOnClickListener(this);
        bt_image.setOnClickListener(this);
        ca_dialog.setContentView(inflate);
        ca_dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = ca_dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // With bottom gravity, y lifts the sheet 20 pixels above the bottom edge.
        lp.y = 20;
        dialogWindow.setAttributes(lp);
        ca_dialog.show();
    }

    private void btCanmera() {
        // Each capture gets a new file named by the current time in milliseconds, for example
        // "…/myppt/1700000000000.jpg". The parent folder is created first so that the camera app
        // can write to it.
        path = TFileUtils.getSDPath() + "/myppt/" + System.currentTimeMillis() + ".jpg";
        File file = new File(path);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (Build.VERSION.SDK_INT < 24) {
            Uri imageUri = Uri.fromFile(file);
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, CAMERA);
        } else {
            Uri imageUri = FileProvider.getUriForFile(this, "com.soldaria.GTclass.fileProvider", file);
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, CAMERA);
        }
        // This assumes ca_dialog exists, which holds because the camera choice is reached from the
        // dialog.
        ca_dialog.dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches the camera permission request in onClick. The photo is taken only if
        // every requested permission was granted.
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
        // For a gallery pick, the content URI is resolved to a file path through the MediaStore
        // DATA column. That path is what showImage later reads.
        if (requestCode == IMAGE && resultCode == RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
            if (c == null) {
                return;
            }
            try {
                int columnIndex = c.getColumnIndex(filePathColumns[0]);
                // No row, no DATA column or a null one: the picked image has no file path to use.
                if (!c.moveToFirst() || columnIndex < 0 || c.isNull(columnIndex)) {
                    return;
                }
                path = c.getString(columnIndex);
            } finally {
                c.close();
            }
            // A picked path is shown in both the preview and the receipt slot. The clear button
            // then becomes visible and isSelectImg marks the picture as ready to submit.
            if (!TextUtils.equals(path, "")) {
                Picasso.with(this).load("file://" + path).into(yulan_img);
                Picasso.with(this).load("file://" + path).into(receipt_click_view);
            }
            Log.i(TAG, "onActivityResult: 图片地址 " + path);
            clean_img.setVisibility(View.VISIBLE);
            isSelectImg = true;
        } else if (requestCode == CAMERA && resultCode == RESULT_OK) {
            // The camera returns no data here, so the picture is loaded from the path chosen in
            // btCanmera or restored from the saved state.
            Picasso.with(this).load("file://" + path).into(receipt_click_view);
            Picasso.with(this).load("file://" + path).into(yulan_img);
            clean_img.setVisibility(View.VISIBLE);
            isSelectImg = true;
        }
    }

    /**
     * Decodes a reduced bitmap, rotates it by its recorded orientation and writes it as JPEG at
     * quality 30 under /myppt with the source file name. It then uploads that copy with the
     * receipt text. A camera picture already lies in /myppt, so the target resolves to its own
     * file and is overwritten by the compressed copy.
     */
    private void showImage(String imaePath) {
        Bitmap bm = TFileUtils.getSmallBitmap(imaePath);
        int degree = TFileUtils.readPictureDegree(imaePath);
        if (degree != 0) {
            bm = TFileUtils.rotateBitmap(bm, degree);
        }
        String targetPath = TFileUtils.getSDPath() + "/myppt/" + imaePath.substring(imaePath.lastIndexOf("/"));
        File outputFile = new File(targetPath);
        try {
            // An old copy is deleted first, and a missing folder is created, so the stream always
            // writes a fresh file.
            if (!outputFile.exists()) {
                outputFile.getParentFile().mkdirs();
            } else {
                outputFile.delete();
            }
            FileOutputStream out = null;
            out = new FileOutputStream(outputFile);
            try {
                bm.compress(Bitmap.CompressFormat.JPEG, 30, out);
            } finally {
                out.close();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            bm.recycle();
            runnable_de.run();
            return;
        }
        bm.recycle();
        Log.e("jfy", "id" + tableId);
        // The credentials are read again from shared preferences just before sending, so the
        // upload uses the stored values current at that moment.
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), outputFile);
        // The form carries the compressed file along with user id, sign id, receipt type as
        // uploadType, tableId as id and the receipt text. Here the id is always tableId, whatever
        // the receipt type.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", outputFile.getName(), fileBody)
                .addFormDataPart("userId", userId)
                .addFormDataPart("loginSignId", loginSignId)
                .addFormDataPart("uploadType", receiptType)
                .addFormDataPart("id", tableId)
                .addFormDataPart("receiptContent", receiptContent)
                .build();
        Log.e("jfy", "userId=" + userId + "receiptType=" + receiptType + "tableId=" + tableId);
        Request request = new Request.Builder()
                .url(Constants.PUSH_FILE)
                .post(requestBody)
                .build();
        // Both callbacks run on an OkHttp worker thread. The success and failure runnables are
        // therefore posted to the main thread through viewpager and the handler.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                TToastUtil.showShortToast(getApplicationContext(), "上传回执失败,请检查网络");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        final String string = response.body().string();
                        Log.e("jfy", string);
                        JSONObject jsonObject = new JSONObject(string);
                        // A JSON null for filePath comes back from optString as the text "null",
                        // which routes to the failure runnable.
                        String filePath = jsonObject.optString("filePath");
                        if (filePath != null && !TextUtils.equals(filePath, "null")) {
                            viewpager.post(runnable_su);
                        } else {
                            handler.post(runnable_de);
                        }
                        // The compressed copy is deleted once a response body has been parsed,
                        // whatever the outcome. It is kept when parsing throws or the status is
                        // not successful.
                        outputFile.delete();
                    } catch (Exception e) {
                        handler.post(runnable_de);
                    }
                } else {
                    handler.post(runnable_de);
                }
            }
        });
    }

    /**
     * On success, the runnable sets result code 11011 for the calling screen and switches the form
     * to its submitted, read-only state.
     */
    Runnable runnable_su = new Runnable() {
        @Override
        public void run() {
            TToastUtil.showShortToast(getApplicationContext(), "上传回执成功");
            setResult(11011);
            initFinshHuizhi();
        }
    };
    Runnable runnable_de = new Runnable() {
        @Override
        public void run() {
            TToastUtil.showShortToast(getApplicationContext(), "上传回执失败");
        }
    };

    /**
     * Back closes layers in order: first the slide pager, then the image preview. Only when
     * neither is showing does it finish the screen.
     */
    @Override
    public void onBackPressed() {
        if (viewpager.getVisibility() == View.VISIBLE) {
            viewpager.setVisibility(View.GONE);
        } else if (yulan_img.getVisibility() == View.VISIBLE) {
            yulan_img.setVisibility(View.GONE);
        } else {
            finish();
        }

    }

    /**
     * Puts the screen into its submitted state. The text box becomes read-only, the submit button
     * gives way to the resubmit row, and the saved receipt is fetched.
     */
    private void initAlreadyHuizhi() {
        isNetImg = true;
        tv_submit.setVisibility(View.GONE);
        ll_again_huizhi.setVisibility(View.VISIBLE);
        et_huizhi.setFocusable(false);
        et_huizhi.setFocusableInTouchMode(false);
        clean_img.setVisibility(View.GONE);
        requestHuizhiData();
        Log.i(TAG, "initAlreadyHuizhi: 已回执");
    }

    private void requestHuizhiData() {
        Log.i(TAG, "requestHuizhiData: " + userId + "  " + tableId + "     " + receiptType);
        RequestBody formBody;
        // Types "2" and "5" identify the receipt by notice_id, and every other type uses tableId.
        // The remaining fields are the same in both forms.
        if (TextUtils.equals(receiptType, "2") || TextUtils.equals(receiptType, "5")) {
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
                .url(Constants.MURL + "/getReceiptByIdAndType?")
                .post(formBody)
                .build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TMessageDetailActivity.this, "请求数据失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a successful HTTP status forwards the body. Other statuses end here without
                // any message.
                if (response.isSuccessful()) {
                    String json = response.body().string();
                    Log.i(TAG, "onResponse: 返回回执数据信息" + json);
                    // The JSON is sent as message 0, so the handler parses it on the main thread.
                    handler.obtainMessage(0, json).sendToTarget();
                }
            }
        });
    }

    /**
     * A receipt needs both text and a picture. Empty text stops at the first toast, and without a
     * selected picture nothing is uploaded.
     */
    private void submitHuizhi() {
        receiptContent = et_huizhi.getText().toString();
        if (TextUtils.equals(receiptContent, "")) {
            Toast.makeText(this, "请输入回执内容", Toast.LENGTH_SHORT).show();
        } else {
            if (isSelectImg) {
                showImage(path);
            } else {
                Toast.makeText(this, "请选择文件", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns the form to editing mode for a new receipt. The picture state and image are reset,
     * but the previous text is left in the box for editing.
     */
    private void againHuizhi() {
        isNetImg = false;
        isSelectImg = false;
        Picasso.with(this).load(R.mipmap.up_img).into(receipt_click_view);
        clean_img.setVisibility(View.GONE);
        tv_submit.setVisibility(View.VISIBLE);
        ll_again_huizhi.setVisibility(View.GONE);
        et_huizhi.setFocusableInTouchMode(true);
        et_huizhi.setFocusable(true);
        et_huizhi.requestFocus();
    }

    /**
     * The same view changes as initAlreadyHuizhi, without setting isNetImg or fetching from the
     * server. After a fresh upload, a tap on the image therefore still previews the local picture.
     */
    private void initFinshHuizhi() {
        tv_submit.setVisibility(View.GONE);
        ll_again_huizhi.setVisibility(View.VISIBLE);
        et_huizhi.setFocusable(false);
        et_huizhi.setFocusableInTouchMode(false);
        clean_img.setVisibility(View.GONE);
    }

}
