/*
 * Runs the live-class screen for a main account or one of its secondary accounts: the class stream
 * plays in an ijkplayer view, courseware appears as a local HTML page, page images or local media,
 * and the teacher's strokes are painted onto a transparent bitmap laid over that courseware.
 * Socket text reaches socketManagerListener.readSocket, goes through viewHandler into taskQueue,
 * and is handed back one entry at a time to SocketManager.dealWithMsg, while the listener's other
 * callbacks change the screen for each parsed event. Downloads run on a single-thread executor,
 * and showUnzipDialog reports ready files through the same handler, where the unzip handlers
 * choose how to show them. The canvas, scale and canvas sizes are shared state that is rebuilt
 * whenever the courseware or the whiteboard changes, and every drawing callback paints on
 * whichever canvas is current. isSelfAccount decides which controls appear and which id goes into
 * logout and camera messages.
 */
package com.soldaria.GTclass.student.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.webrtch264.WebRtcView;
import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.adapter.MemberAdapter;
import com.soldaria.GTclass.student.base.RootBaseActivity;
import com.soldaria.GTclass.student.bean.MemberEntity;
import com.soldaria.GTclass.student.bean.PathEntity;
import com.soldaria.GTclass.student.chat.ChatAdapter;
import com.soldaria.GTclass.student.chat.PersonChat;
import com.soldaria.GTclass.student.classroom.SocketManager;
import com.soldaria.GTclass.student.file.DownLoaderThread;
import com.soldaria.GTclass.student.file.FileUtils;
import com.soldaria.GTclass.student.file.URLEncoder;
import com.soldaria.GTclass.student.ijkplayer.widget.media.IjkVideoView;
import com.soldaria.GTclass.student.util.Base64Util;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.student.util.StringVlue;
import com.soldaria.GTclass.student.util.TimeUtils;
import com.soldaria.GTclass.student.util.ToastUtil;
import com.soldaria.GTclass.student.util.ZipUtil;
import com.soldaria.GTclass.student.view.MemberImage;
import com.soldaria.GTclass.student.view.MultiChoicDialog;
import com.soldaria.GTclass.teacher.utils.FileDBHelper;
import com.soldaria.GTclass.teacher.utils.TFileUtils;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import me.pqpo.librarylog4a.Log4a;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Handles clicks for every button registered in initListener through onClick, while only the
 * raise-hand button uses the activity's onTouch, so that press and release can each send a socket
 * message; other views get their own anonymous touch listeners.
 */
public class LiveStreamingActivity extends RootBaseActivity implements View.OnClickListener, View.OnTouchListener {
    public static final String TAG = LiveStreamingActivity.class.getSimpleName();

    /**
     * Message codes for viewHandler, dispatched by dealHandlerMsg. Codes 1, 2 and 6 are posted
     * from socketManagerListener, and codes 3, 4 and 5 from showUnzipDialog once a downloaded file
     * is ready.
     */
    public static final int HANDLER_READSOCKET_MSG = 1;
    public static final int HANDLER_SOCKETOFFLINE = 2;
    public static final int HANDLER_DOWNLOAD_PPT_SUCCESS = 3;
    public static final int HANDLER_DOWNLOAD_PNG_SUCCESS = 4;
    public static final int HANDLER_DOWNLOAD_VIDEO_SUCCESS = 5;
    public static final int HANDLER_SOCKETTIMEOUT = 6;

    /**
     * Plays the class stream built from playUrlHead. It can be dragged and resized with a double
     * tap, and it switches to the student's camera stream while a secondary account watches the
     * student.
     */
    private IjkVideoView mVideoView;
    private ImageButton btn_parent_rtmp;
    private ImageView ivYinpin;
    /**
     * Plays the audio of a member who is speaking; teacherCallAudio starts and pauses it.
     */
    private IjkVideoView mVideoView1;
    /**
     * Plays local courseware video or audio files. runnable_video watches its position so that
     * playback pauses near the end.
     */
    public IjkVideoView mVideoView2;
    /**
     * URL prefix received through initPlayHeadAddress, which every stream name from the socket is
     * appended to. It stays empty until that callback arrives.
     */
    private String playUrlHead = "";
    /**
     * Full URL of the class stream. stopWebRtc, webrtcPStartFailure and playfunction all return
     * mVideoView to it.
     */
    private String path = "";
    private String path1 = "";
    private SocketManager socketManager;
    /**
     * Transparent overlay laid over the web page or page image, showing whichever bitmap the
     * current canvas draws into.
     */
    private ImageView imageCanvas;
    /**
     * Drawing surface for every stroke callback. initSoc, undoStrokes, openPng, openH5 and
     * reSetHeight each replace it, so strokes always land on the bitmap of the mode set last.
     */
    private Canvas canvas;
    private Bitmap bitmap;
    /**
     * Backing bitmaps for the html overlay, the whiteboard, the cleared overlay and the page-image
     * overlay. They are kept in fields so onDestroy can recycle whichever ones were created.
     */
    private Bitmap bitmapCanvash5;
    private Bitmap bitmapCanvas_reset;
    private Bitmap bitmapCanvas_clear;
    private Bitmap bitmapCanvas_png;
    private ScrollView scrollView;
    private ListView lv_chat_dialog;
    private ImageView btnChat;
    private FrameLayout member_list_msg;
    private ListView member_list;
    private FrameLayout table_member;
    private TextView table_member_name;
    private View table_member_line;
    private LinearLayout member_group;
    private FrameLayout table_message;
    private TextView table_message_name;
    private View table_message_line;
    private LinearLayout chat_group;
    private MemberImage btn_member;
    /**
     * Chat history shared with chatAdapter; each add trims it to the newest 100 entries.
     */
    private List<PersonChat> personChats = new ArrayList<>();
    private EditText et_chat_message;
    /**
     * True while video is shown. btn_video flips it, and every path that shows mVideoView or
     * webRtcView checks it, so a hidden video stays hidden after a stream restart.
     */
    private boolean videoSwitch = true;
    private ImageButton btnVideo;
    private LinearLayout send_msg_ll;
    private Button btn_chat_message_send;
    private ChatAdapter chatAdapter;
    private WebView mWebView;
    private ImageView imageView;
    /**
     * Name of the latest downloaded file as set by showUnzipDialog, with ".zip" removed once
     * unzipping succeeds. The unzip handlers compare it with filename_yinshipin_ing to decide
     * whether the finished file is the one the class currently shows.
     */
    private String fileZipName = "";
    /**
     * Members keyed by userId, main accounts only. Chat, praise and speaking labels look names up
     * here, and sending chat or pictures waits until the own userId is present.
     */
    private Map<String, MemberEntity> mMapSendName = new HashMap<>();
    /**
     * This user's own secondary accounts keyed by accountId. memberOffLine checks it first to tell
     * a secondary account leaving apart from a main account leaving.
     */
    private Map<String, MemberEntity> parentMap = new HashMap<>();
    /**
     * Member list shown by memberAdapter. memberOnLine keeps a userType "0" entry at index 0 and a
     * type "5" entry directly after it, and updateMemberSize relies on that first slot.
     */
    private List<MemberEntity> memberEntities = new ArrayList<>();
    private MemberAdapter memberAdapter;
    private TimeCount timeCount_dianming;//点名倒计时

    /**
     * Recomputed as screen size divided by source page size in openPng, openH5 and switchToWhite,
     * and handed to socketManager each time.
     */
    private float scale = 1.0f;//设置画布缩放比
    /**
     * Starting at 1 rather than 0 lets undoStrokes allocate a bitmap before any courseware is
     * opened, because Bitmap.createBitmap rejects a zero width or height.
     */
    private int canvasWidth = 1;//画布宽度
    private int canvasHeight = 1;//画布高度
    private int canvasWidthWB = 1;//白板画布宽度
    /**
     * Raw socket texts waiting to be handed to socketManager.dealWithMsg; dealHandlerMsg and
     * socketMsgEnd take them out in arrival order.
     */
    private Queue<String> taskQueue = new LinkedList<>();
    private String slideIndex = "0";
    private String pageIndex = "0";
    /**
     * Joined with pageIndex to form the page key for reDraw and setSavePath; for example, id "f12"
     * and page "0" give "f120".
     */
    private String pixhu_file_id = "";
    private String sex = "";
    private String userId;//用户ID
    private String passWord;
    private String classCode;
    private String accountId = "";
    /**
     * Defaults to "1" when the preference is absent. Any other value hides hand raising and chat
     * input, shows the parent camera button, and makes the logout frame carry accountId instead of
     * userId.
     */
    private String isSelfAccount = "";//是否是主账号
    /**
     * When true, the next double tap on mVideoView enlarges it to 320 by 200 dp; when false, the
     * next one shrinks it to 160 by 100 dp.
     */
    private boolean zoom = true;//是否是放大
    /**
     * Same toggle for webRtcView, but it starts false, so the first double tap shrinks that view.
     */
    private boolean zoomWeb = false;
    private TextView tvSpeeking;//发言中
    private ImageView tvNoStart;//未开始上课
    private ImageButton btnExit;//退出课堂
    private LinearLayout ivPride;//表扬的框
    private TextView tvPride;//表扬的人
    /**
     * Set to "answer" when the roll-call dialog opens. TimeCount only updates the label and closes
     * the dialog while it holds that value.
     */
    private String timeCountType = "";
    /**
     * switchToCourseware branches on this value to decide what to show again after the whiteboard.
     */
    private String videoFlag = "1";//视频类型，1:课件，2：插入视频，3：音频
    private RelativeLayout layoutHand;//举手停留
    private ImageButton btnRaise;//举手按钮
    private ObjectAnimator animation;
    private String teacherId = "";
    private String parentId;
    /**
     * Roll-call dialog. The show branch, its tap handler and the hide branch of daDaoDialog all
     * work on this one field.
     */
    AlertDialog alertDialog;//答到弹窗
    /**
     * Starts true and turns false once videoAndAudioCourseware finds a local media file or
     * unzipVideoSuccess starts one. switchToCourseware only shows the video view or the audio icon
     * again after that.
     */
    private boolean firstInFlag = true;
    /**
     * Set by playfunction and cleared when the teacher leaves or the socket drops. btn_video only
     * changes video visibility while it is true.
     */
    private boolean isbegin = false;//课程是否开始
    private boolean isWebRtc = false;//是否正在视频点名
    /**
     * True while the image picker is open. onStop runs as the picker covers this screen, and this
     * flag keeps it from ending camera sessions or sending the away message.
     */
    private boolean isMatisse = false;//是否打开相册
    private WebRtcView webRtcView;//点名摄像头
    private boolean isParentWebRtc = false;//家长是否正在视频点名
    private String directSeedingType;//直播类型
    private boolean isNormalClass = false;//是否是正常下课
    /**
     * Quiz dialog. answerStart ignores a new quiz while it is showing, and answerEnd dismisses it.
     */
    private MultiChoicDialog mMultiChoicDialog;
    private List<String> mMultiDataList;
    private String webKey;
    private String loginSignId;
    private float strokeWidth = 5.0f;//画笔宽度
    private boolean isBaiban = false;//当前是否是白板
    private Paint paint;//画笔
    private TextPaint paintText;
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder builder;
    private String filename_yinshipin_ing;
    /**
     * downCourseware clears it for a non-zip file, and the download task sets it back when
     * download() returns; unzipVideoSuccess also sets it. videoAndAudioCourseware only plays a
     * local file while it is true.
     */
    private boolean localFlag = true;//有压缩文件先下载完才可以播放
    /**
     * Set in onStop and cleared in onRestart; memberOnLine skips the presence message to the
     * teacher while it is true.
     */
    private boolean onStop;//activity是否onStop了
    /**
     * Values for kejianStatu. openCourseware sets STATU_ZIP, videoAndAudioCourseware sets audio or
     * video when starting playback, and unzipVideoSuccess only starts a finished media file when
     * the status is not STATU_ZIP.
     */
    private static final int STATU_ZIP = 1;
    private static final int STATU_VIDEO = 2;
    private static final int STATU_AUIDO = 3;
    private int kejianStatu;
    /**
     * Built once with builder in the first onStop, then posted again under id 102 on every later
     * onStop.
     */
    private Notification mNotification;
    /**
     * Shown by socketOffLine when the socket drops.
     */
    private TextView diaoxian;

    /**
     * Setup order matters. initView binds the views that initSoc and initListener use, the screen
     * size must be read before initSoc allocates the first full-screen bitmap, and the adapters
     * must exist before initListener attaches them to the lists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_streaming);
        // Keeps the screen on for the whole class while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        initData();
        initView();
        //网页
        initWebView();
        // Both sizes are in pixels; initSoc, openPng, openH5 and switchToWhite size their bitmaps
        // from them.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        // Both adapters wrap lists held in fields, so code changes those lists and then calls
        // notifyDataSetChanged.
        chatAdapter = new ChatAdapter(LiveStreamingActivity.this, personChats);
        memberAdapter = new MemberAdapter(LiveStreamingActivity.this, memberEntities, parentMap);
        //表扬动画
        animation = ObjectAnimator.ofFloat(ivPride, View.ALPHA, 1, 0);
        // Fades the praise banner from opaque to transparent over 3 seconds; likeStudent makes the
        // banner visible and restarts this animation each time.
        animation.setDuration(3000);
        initSoc();
        initListener();
        // Only the main account may raise a hand or type chat. A secondary account gets the button
        // that asks to watch the student's camera instead.
        if (!isSelfAccount.equals("1")) {
            btnRaise.setVisibility(View.GONE);
            send_msg_ll.setVisibility(View.GONE);
            btn_parent_rtmp.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads sex, accountId and isSelfAccount from preferences and the class identity from the
     * launching intent; SocketManager receives the same extras in initSoc. directSeedingType
     * defaults to "0", and downClass compares it with "5".
     */
    private void initData() {
        SharedPrenfenceUtil sp = new SharedPrenfenceUtil(this);
        sex = sp.getStringValue("sex", "1");
        accountId = sp.getStringValue("accountId", "");
        isSelfAccount = sp.getStringValue("isSelfAccount", "1");
        Bundle bundle = getIntent().getExtras();
        directSeedingType = bundle.getString("directSeedingType", "0");
        userId = bundle.getString("userId");
        passWord = bundle.getString("passWord");
        classCode = bundle.getString("classCode");
        teacherId = bundle.getString("teacherId");
        loginSignId = bundle.getString("loginSignId");//登录后台id

    }

    private void initSoc() {
        // SocketManager reports back both through viewHandler and through the listener, which
        // initListener attaches after this method returns.
        socketManager = new SocketManager(LiveStreamingActivity.this, viewHandler, getIntent().getExtras());
        // Transparent full-screen bitmap used as the first drawing surface. screenWidth and
        // screenHeight must already be set, because createBitmap fails on a zero size.
        bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        //画笔设置
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        //将bitmap放在Imageview
        imageCanvas.setImageBitmap(bitmap);
        // Text paint for text strokes and drawString. Its colour follows the stroke paint, and its
        // size is replaced by the stroke width before each text draw.
        paintText = new TextPaint();
        paintText.setColor(Color.RED);
        paintText.setTypeface(Typeface.DEFAULT_BOLD);
        paintText.setStyle(Paint.Style.FILL);
        paintText.setTextSize(dp2px(25));
        // Loads ijkplayer's native libraries once per process before any player starts; the
        // profiling started here ends in ijkStop.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
    }

    /**
     * Binds every view field by id. It runs before initSoc and initListener, which depend on
     * imageCanvas, the video views and the buttons found here.
     */
    @SuppressLint("WrongViewCast")
    private void initView() {
        ivYinpin = (ImageView) findViewById(R.id.iv_yinpin);
        tvSpeeking = (TextView) findViewById(R.id.tv_speeking);
        layoutHand = (RelativeLayout) findViewById(R.id.layout_hand);
        btnRaise = (ImageButton) findViewById(R.id.btn_raise);
        tvPride = (TextView) findViewById(R.id.tv_pride);
        ivPride = (LinearLayout) findViewById(R.id.iv_pride);
        tvNoStart = (ImageView) findViewById(R.id.tv_no_start);
        mVideoView = (IjkVideoView) findViewById(R.id.video_view);
        webRtcView = (WebRtcView) findViewById(R.id.webRtcView);
        mVideoView1 = (IjkVideoView) findViewById(R.id.video_view2);
        mVideoView2 = (IjkVideoView) findViewById(R.id.video_view4);
        btnExit = (ImageButton) findViewById(R.id.btn_back);
        imageCanvas = (ImageView) findViewById(R.id.image_canvas);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        btnChat = (ImageView) findViewById(R.id.btn_chat);
        btn_member = (MemberImage) findViewById(R.id.btn_member);
        member_list_msg = (FrameLayout) findViewById(R.id.member_list_msg);
        member_list = (ListView) findViewById(R.id.member_list);
        table_member = (FrameLayout) findViewById(R.id.table_member);
        table_member_name = (TextView) findViewById(R.id.table_member_name);
        table_member_line = findViewById(R.id.table_member_line);
        member_group = (LinearLayout) findViewById(R.id.member_group);
        table_message = (FrameLayout) findViewById(R.id.table_message);
        table_message_name = (TextView) findViewById(R.id.table_message_name);
        table_message_line = findViewById(R.id.table_message_line);
        chat_group = (LinearLayout) findViewById(R.id.chat_group);
        btnVideo = (ImageButton) findViewById(R.id.btn_video);
        send_msg_ll = (LinearLayout) findViewById(R.id.send_msg_ll);
        imageView = (ImageView) findViewById(R.id.image);
        mWebView = (WebView) findViewById(R.id.webview);
        lv_chat_dialog = (ListView) findViewById(R.id.lv_chat_dialog);
        btn_chat_message_send = (Button) findViewById(R.id.btn_chat_message_send);
        et_chat_message = (EditText) findViewById(R.id.et_chat_message);
        btn_parent_rtmp = (ImageButton) findViewById(R.id.btn_parent_rtmp);
        diaoxian = (TextView) findViewById(R.id.diaoxian);
    }

    private void initListener() {
        // Each of these views is routed to onClick by its id; btn_raise alone is routed to
        // onTouch.
        btnChat.setOnClickListener(this);
        btn_member.setOnClickListener(this);
        btnVideo.setOnClickListener(this);
        btnExit.setOnClickListener(this);
        member_list_msg.setOnClickListener(this);
        btn_parent_rtmp.setOnClickListener(this);
        btn_chat_message_send.setOnClickListener(this);
        table_member.setOnClickListener(this);
        table_message.setOnClickListener(this);
        btnRaise.setOnTouchListener(this);
        // From here on, SocketManager callbacks reach socketManagerListener.
        socketManager.setSocketManagerListener(socketManagerListener);
        lv_chat_dialog.setAdapter(chatAdapter);
        member_list.setAdapter(memberAdapter);
        // A double tap on the class video toggles between a large and a small size, and zoom
        // remembers which one comes next.
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            public boolean onDoubleTap(MotionEvent e) {
                ViewGroup.LayoutParams Params = mVideoView.getLayoutParams();
                // The large size is the default target and the else branch picks the small one, so
                // with zoom starting true the first double tap enlarges. Sizes go through dp2px:
                // 320 dp at density 2 become 640 px.
                int height = dp2px(200);
                int width = dp2px(320);
                if (zoom) {
                    zoom = false;
                } else {
                    height = dp2px(100);
                    width = dp2px(160);
                    zoom = true;
                }
                // New layout params start a layout pass that places the view from its params
                // again, so a position reached by dragging does not survive a resize.
                Params.height = height;
                Params.width = width;
                mVideoView.setLayoutParams(Params);
                mVideoView.invalidate();
                // Returns the base class result, which is false; the touch listener below passes
                // this detector's answer on.
                return super.onDoubleTap(e);
            }
        });
        et_chat_message.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's Send action is consumed. Any other action returns false and
                // gets the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // The keyboard is hidden only when there is text to send; sendChatMsg still
                    // runs its own checks.
                    if (TextUtils.isEmpty(et_chat_message.getText().toString())) {
                        Toast.makeText(LiveStreamingActivity.this, "发送内容不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et_chat_message.getWindowToken(), 0); //强制隐藏键盘
                        sendChatMsg();
                    }
                    return true;
                }
                return false;
            }
        });
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            // Raw screen coordinates of the previous event, kept in the listener object between
            // calls.
            int startx, starty;

            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw coordinates are used because the view moves under the finger, which
                        // would shift coordinates measured inside it.
                        startx = (int) event.getRawX();
                        starty = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int x = (int) event.getRawX();
                        int y = (int) event.getRawY();
                        // For example, a previous point of (500, 300) and a new one of (520, 310)
                        // give dx 20 and dy 10, so all four edges move right by 20 and down by 10
                        // pixels.
                        int dx = x - startx;
                        int dy = y - starty;
                        int l = mVideoView.getLeft();
                        int r = mVideoView.getRight();
                        int t = mVideoView.getTop();
                        int b = mVideoView.getBottom();
                        // layout() moves the view directly without changing its layout params.
                        mVideoView.layout(l + dx, t + dy, r + dx, b + dy);
                        // Resetting the start point makes each move add only the distance since
                        // the previous event.
                        startx = (int) event.getRawX();
                        starty = (int) event.getRawY();
                        break;
                }
                // Every event is also fed to the detector, so double taps still resize the view.
                return gestureDetector.onTouchEvent(event);
            }
        });
        // Same resize toggle for the camera preview, tracked by zoomWeb instead of zoom. This view
        // can be resized but not dragged.
        final GestureDetector webRtvGesture = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            public boolean onDoubleTap(MotionEvent e) {
                ViewGroup.LayoutParams Params = webRtcView.getLayoutParams();
                int height = dp2px(200);
                int width = dp2px(320);
                if (zoomWeb) {
                    zoomWeb = false;
                } else {
                    height = dp2px(100);
                    width = dp2px(160);
                    zoomWeb = true;
                }
                Params.height = height;
                Params.width = width;
                webRtcView.setLayoutParams(Params);
                webRtcView.invalidate();
                return super.onDoubleTap(e);
            }
        });
        webRtcView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                return webRtvGesture.onTouchEvent(event);
            }
        });
        et_chat_message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.i(TAG, "输入文本之前的状态");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.i(TAG, "输入文字后的状态");
            }
        });

    }

    /**
     * Receives every parsed socket event. readSocket only posts raw text to viewHandler; the other
     * callbacks change views directly, so they have to be called on the main thread.
     */
    SocketManager.SocketManagerListener socketManagerListener = new SocketManager.SocketManagerListener() {
        // Moves the raw text onto viewHandler's thread, where dealHandlerMsg queues it.
        @Override
        public void readSocket(String s) {
            viewHandler.obtainMessage(HANDLER_READSOCKET_MSG, s).sendToTarget();
        }

        // Reason 1 means the connection dropped, 2 means the account is already logged in and
        // closes this screen, and 3 means a timeout; other values are ignored.
        @Override
        public void socketError(int reason) {
            if (reason == 1) {
                viewHandler.sendEmptyMessage(HANDLER_SOCKETOFFLINE);
            } else if (reason == 2) {
                ToastUtil.showShortToast(LiveStreamingActivity.this, "用户已经登录，不能重复登录");
                finish();
            } else if (reason == 3) {
                viewHandler.sendEmptyMessage(HANDLER_SOCKETTIMEOUT);
            }
        }

        // Connects the camera view's signalling to "ip:port" under userId. A failure is only
        // logged.
        @Override
        public void initWebRTC(String ip, String port) {
            try {
                webRtcView.initWebSocket(userId, ip + ":" + port);
            } catch (Exception e) {
                Log.e(TAG, "initWebRTC failed", e);
            }
        }

        // Keeps the prefix that upClass, teacherCallAudio and webrtcPStartSuccess put in front of
        // stream names.
        @Override
        public void initPlayHeadAddress(String url) {
            playUrlHead = url;
        }

        // Merges a JSON array of members. Entries with isMainAccount "0" are secondary accounts
        // and are kept, in parentMap by accountId, only when their userId is this user's. All
        // other entries go into mMapSendName by userId, and new ones also go into memberEntities
        // by userType: "0" is put first after the loop, "5" first or right after a leading "0",
        // and anything else at the end. isList marks a full list, which lets a secondary account
        // notice that its student is gone.
        @Override
        public void memberOnLine(String members, boolean isList) {
            try {
                JSONArray jsonArray = new JSONArray(members);
                // Holds the userType "0" member so it can be put first after the loop, whatever
                // its place in the array. If several appear, the last one wins.
                MemberEntity memberEntityTeach = null;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    MemberEntity memberEntity = new MemberEntity(jsonObject.optString("userName"), jsonObject.optString("userId"),
                            jsonObject.optString("accountId"), jsonObject.optString("isMember"), jsonObject.optString("userType"), jsonObject.optString("userSex"));
                    if (TextUtils.equals(jsonObject.optString("isMainAccount"), "0")) {
                        //家长
                        if (TextUtils.equals(jsonObject.optString("userId"), userId)) {
                            //将自己的子账号加进去
                            parentMap.put(jsonObject.optString("accountId"), memberEntity);
                        }
                    } else {
                        //学生
                        if (!mMapSendName.containsKey(jsonObject.optString("userId"))) {
                            //当前mMapSendName中不包含此id，需要新添加到列表
                            if (memberEntity.getUserType().equals("0")) {
                                memberEntityTeach = memberEntity;
                            } else if (memberEntity.getUserType().equals("1")) {
                                memberEntities.add(memberEntity);
                            } else if (memberEntity.getUserType().equals("5")) {
                                // Example: with [teacher, A], a new type "5" member B is inserted
                                // at index 1, giving [teacher, B, A]; with [A], it goes to index
                                // 0. In a batch that also contains the teacher, the teacher is
                                // only added after the loop, so B goes to index 0 and the teacher
                                // is then placed in front of it.
                                if (memberEntities.size() > 0 && memberEntities.get(0).getUserType().equals("0")) {
                                    memberEntities.add(1, memberEntity);
                                } else {
                                    memberEntities.add(0, memberEntity);
                                }
                            } else {
                                memberEntities.add(memberEntity);
                            }
                        }
                        // The own entry gets the suffix "(我)". It is the same object as in
                        // memberEntities, so the list shows the suffix too, and sendChatMsg and
                        // sendHomeWork reuse this name.
                        if (userId.equals(jsonObject.optString("userId"))) {
                            memberEntity.setName(jsonObject.optString("userName") + "(我)");
                        }
                        // The put comes after the containment check above, so a userId seen before
                        // has its map entry replaced but is not added to memberEntities a second
                        // time.
                        mMapSendName.put(jsonObject.optString("userId"), memberEntity);

                        // When the teacher appears, a main account in the foreground sends a
                        // presence message to the teacher. onRestart sends the same text, and
                        // onStop sends its counterpart ending in 0$0.
                        if (TextUtils.equals(jsonObject.optString("userId"), teacherId) && TextUtils.equals(isSelfAccount, "1") && !onStop) {
                            socketManager.sendSocketMsg("11\t1\t" + teacherId + "\t4$1$" + userId + "$1$1\t0\n");
                        }
                    }
                }
                // updateMemberSize expects the teacher at index 0 when it leaves them out of the
                // count.
                if (memberEntityTeach != null) {
                    memberEntities.add(0, memberEntityTeach);//把老师放到第一位置
                }
                memberAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                // On malformed JSON, the members added before the bad entry stay in the lists but
                // the adapter is not notified; the count below is still updated.
                e.printStackTrace();
            }
            // For a secondary account, a full list without its own userId means the student has
            // left. All players are released and an exit dialog that cannot be cancelled is shown.
            if (isList && !isSelfAccount.equals("1") && !mMapSendName.containsKey(userId)) {
                showEditDialog("学生已下线", "您的孩子已退出课堂");
            }
            updateMemberSize();
        }

        // Removes a member who has left. When the teacher leaves, the courseware is cleared, and a
        // notice appears unless downClass already ended the class. When one of this user's
        // secondary accounts leaves, its camera session ends if one runs; any other departure may
        // show the student-offline dialog and drops the userId from mMapSendName. In every case
        // the first list entry with that accountId is removed.
        @Override
        public void memberOffLine(String memberAccountId, String memberUserId) {
            if (TextUtils.equals(memberUserId, teacherId)) {
                //老师离开教室
                if (!isNormalClass) {
                    teacherOffLine("老师已退出课堂");
                }
                clearStatus();
            }
            //用户离开教室
            if (parentMap.containsKey(memberAccountId)) {
                if (memberUserId.equals(userId) && isParentWebRtc) {
                    stopWebRtc();
                }
                parentMap.remove(memberAccountId);
            } else {
                if (memberUserId.equals(userId)) {
                    //学生已下线
                    showEditDialog("学生已下线", "您的孩子已退出课堂");
                }
                // The entry is removed only when the stored entry has the same accountId, so an
                // offline event carrying another accountId leaves the current entry in place.
                if (mMapSendName.get(memberUserId) != null && TextUtils.equals(mMapSendName.get(memberUserId).getAccountId(), memberAccountId)) {
                    mMapSendName.remove(memberUserId);//移除消息发送端用户ID
                }
            }
            for (MemberEntity memberEntity : memberEntities) {
                if (memberEntity.getAccountId().equals(memberAccountId)) {
                    // Breaking right after the removal is required: continuing a for-each loop
                    // over an ArrayList after removing from it throws
                    // ConcurrentModificationException.
                    memberEntities.remove(memberEntity);
                    break;
                }
            }
            memberAdapter.notifyDataSetChanged();
            updateMemberSize();

        }

        // Queues a courseware download on the single-thread executor, so downloads run one after
        // another in arrival order. A non-zip file clears localFlag first, which keeps
        // videoAndAudioCourseware from playing until the task ends. Each downloader is kept so
        // onDestroy can cancel it.
        @Override
        public void downCourseware(boolean isZip, String fileId, String fileUrl, String fileType) {
            if (!isZip) {
                localFlag = false;
            }
            final DownLoaderThread thread = new DownLoaderThread(fileId, fileUrl, fileType, LiveStreamingActivity.this, viewHandler);
            downLoaderThreads.add(thread);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    thread.download();
                    // Runs on the executor thread once download() returns.
                    localFlag = true;
                }
            });
        }

        // Starts the quiz dialog unless one is already showing; a quiz sent while the dialog is up
        // is dropped.
        @Override
        public void answerStart(String s, String acc, int num, String title, int attr, String i_d) {

            if (mMultiChoicDialog == null || !mMultiChoicDialog.isShowing()) {
                dealwithInterlocution(s, acc, num, title, attr, i_d);
            }
        }

        @Override
        public void answerEnd() {
            if (mMultiChoicDialog != null) {
                mMultiChoicDialog.dismiss();
            }
        }

        @Override
        public void isCanRaiseHead(boolean isCan) {
            if (isCan) {
                btnRaise.setVisibility(View.VISIBLE);
            } else {
                btnRaise.setVisibility(View.GONE);
            }
        }

        // idArray[0] is the member id, and idArray[1] is "1" for a raised hand and anything else
        // for a lowered one. Only the first matching entry changes, and the adapter is refreshed
        // only when an entry is found.
        @Override
        public void raiseHeadChange(String[] idArray) {
            if (memberEntities != null) {
                for (MemberEntity memberEntity : memberEntities) {
                    if (TextUtils.equals(memberEntity.getId(), idArray[0])) {
                        if (idArray[1].equals("1")) {
                            memberEntity.setJushou(true);
                        } else {
                            memberEntity.setJushou(false);
                        }
                        memberAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }

        // The banner needs the member in mMapSendName, while the like count in idArray[1] goes
        // onto the matching entry in memberEntities; either can happen without the other.
        @Override
        public void likeStudent(String[] idArray) {
            MemberEntity memberEntity = mMapSendName.get(idArray[0]);
            if (memberEntity != null) {
                String likeName = memberEntity.getName();
                tvPride.setText("老师表扬了" + likeName + "!");
                ivPride.setVisibility(View.VISIBLE);
                animation.start();
            }
            for (MemberEntity memberEntity1 : memberEntities) {
                if (TextUtils.equals(memberEntity1.getId(), idArray[0])) {
                    memberEntity1.setLike_size(idArray[1]);
                    memberAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }

        // Field 1 equal to "1" closes the roll-call dialog. Otherwise fields 2, 3 and 0 become
        // timeId, the countdown in milliseconds, and questionId.
        @Override
        public void callName(String[] answerSue) {
            if (answerSue[1].equals("1")) {
                daDaoDialog(false, null, null, null);
            } else {
                daDaoDialog(true, answerSue[2], answerSue[3], answerSue[0]);
            }
        }

        // Shows an empty page in place of courseware. The file name is stored because
        // switchToCourseware treats the value "AAAA_A" as no picture. webUrl is cleared so a later
        // switch back loads no page, any local media is stopped, and the stroke overlay is
        // emptied. It matches clearStatus except that the saved stroke path is kept.
        @Override
        public void coursewareAAAA_A(String filename) {
            filename_yinshipin_ing = filename;
            webUrl = null;
            if (mVideoView2.getVisibility() == View.VISIBLE) {
                mVideoView2.pause();
                mVideoView2.stopPlayback();
                viewHandler.removeCallbacks(runnable_video);
                setVideo2Visible(false);
            }
            isBaiban = false;
            // A transparent background lets the page beneath show through; switchToWhite paints it
            // white instead.
            imageCanvas.setBackgroundColor(Color.parseColor("#00000000"));
            imageCanvas.setImageBitmap(null);
            scrollView.setVisibility(View.INVISIBLE);
            ivYinpin.setVisibility(View.INVISIBLE);
            //白板
            openWeb(null);
            mWebView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        }

        // strings holds the file id, page index and slide index at positions 0, 1 and 2. The files
        // on disk pick the mode: "<name>.html" shows the page and overlays it with openH5, and
        // "<name>_0.png" shows page images with openPng. If neither exists, the overlay stays
        // hidden until the unzip handlers find the same name current and show it.
        @Override
        public void openCourseware(String[] strings, String addres, String fileName) {
            videoFlag = "1";
            // STATU_ZIP keeps unzipVideoSuccess from starting a media file that finishes
            // downloading after a document was opened.
            kejianStatu = STATU_ZIP;
            filename_yinshipin_ing = addres;
            pageIndex = strings[1];
            slideIndex = strings[2];
            pixhu_file_id = strings[0];
            if (new File(StringVlue.sdurl + addres + "/" + fileName + ".html").exists()) {//网页
                mVideoView2.pause();
                mVideoView2.stopPlayback();
                viewHandler.removeCallbacks(runnable_video);
                setVideo2Visible(false);
                ivYinpin.setVisibility(View.INVISIBLE);
                mWebView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                Log.e("jfydakai", pixhu_file_id + "=" + slideIndex + "--" + pageIndex);
                // openWeb stores this URL in webUrl, which switchToCourseware reloads after the
                // whiteboard.
                openWeb("file://" + StringVlue.sdurl + addres + "/" + fileName + ".html");
                openH5(addres, pixhu_file_id + pageIndex);
            } else if (new File(StringVlue.sdurl + addres + "/" + fileName + "_0.png").exists()) {//图片
                mVideoView2.pause();
                mVideoView2.stopPlayback();
                viewHandler.removeCallbacks(runnable_video);
                setVideo2Visible(false);
                ivYinpin.setVisibility(View.INVISIBLE);
                openWeb(null);
                mWebView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                Log.e("jfydakaipng", pixhu_file_id + "=" + strings[2] + "--" + pageIndex);
                openPng(addres, fileName, pixhu_file_id + pageIndex);
                // openWeb(null) above leaves webUrl alone, so it is cleared here to make
                // switchToCourseware take the picture branch.
                webUrl = null;
            } else {
                scrollView.setVisibility(View.INVISIBLE);
            }
        }

        // Moves to another page of the open document without reloading it. For html, the page
        // index in the message is zero-based, while the JavaScript call takes it plus one: slide
        // "2", page "0" becomes Presentation.JumpToAnim(2,1). openH5 then resizes the overlay and
        // redraws the strokes stored for the new key.
        @Override
        public void coursewareChange(String[] strings, String address, String fileName) {
            slideIndex = strings[2];
            pageIndex = strings[1];
            pixhu_file_id = strings[0];
            if (new File(StringVlue.sdurl + address + "/" + fileName + ".html").exists()) {//html
                int page = Integer.parseInt(pageIndex);
                page++;
                String strPage = String.valueOf(page);
                pptOperation(" Presentation.JumpToAnim(" + slideIndex + "," + strPage + ")");
                Log.e("jfydakait", strings[0] + "=" + slideIndex + "--" + pageIndex);
                openH5(address, pixhu_file_id + pageIndex);
            } else if (new File(StringVlue.sdurl + address + "/" + fileName + "_0.png").exists()) {//图片
                // For page images, openPng decodes the new page file and the web view is blanked.
                openPng(address, fileName, pixhu_file_id + pageIndex);
                webUrl = null;
                openWeb(null);
            }
        }

        // Clears every stroke by giving canvas a new transparent bitmap instead of erasing pixels.
        // The size is that of the courseware overlay, or canvasWidthWB by screenHeight on the
        // whiteboard; on a screen 1080 px high that is 1437 by 1080.
        @Override
        public void undoStrokes() {

            int tempWidth = canvasWidth;
            int tempHeight = canvasHeight;
            if (isBaiban) {
                tempWidth = canvasWidthWB;
                tempHeight = screenHeight;
            }
            bitmapCanvas_clear = Bitmap.createBitmap(tempWidth, tempHeight, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmapCanvas_clear);
            imageCanvas.setImageBitmap(bitmapCanvas_clear);
        }

        // Applies the stroke's own ARGB colour to both paints and its width to the line paint. It
        // then draws text for type "4", using the width as the text size, or the path for any
        // other type.
        @Override
        public void drawPath(PathEntity pathEntity) {
            Path path = pathEntity.getPath();
            //设置绘画的宽度 及颜色
            paint.setStrokeWidth(pathEntity.getStrokeWidth());
            paint.setColor(Color.argb(pathEntity.getColorA(), pathEntity.getColorR(), pathEntity.getColorG(), pathEntity.getColorB()));
            paintText.setColor(Color.argb(pathEntity.getColorA(), pathEntity.getColorR(), pathEntity.getColorG(), pathEntity.getColorB()));
            //输出path
            if (pathEntity.getType().equals("4")) {//文字
                paintText.setTextSize(pathEntity.getStrokeWidth());
                drawText(pathEntity.getText(), pathEntity.getX(), pathEntity.getY(), paintText);
            } else {
                canvas.drawPath(path, paint);
            }
            // The bitmap changes in place, so the ImageView must be invalidated to show the new
            // stroke.
            imageCanvas.invalidate();
        }

        // Changes the colour of both paints but the width of the line paint only; text size is set
        // before each text draw instead.
        @Override
        public void setDrawpaint(int a, int r, int g, int b, float StrokeWidth) {
            paint.setColor(Color.argb(a, r, g, b));
            paintText.setColor(Color.argb(a, r, g, b));
            paint.setStrokeWidth(StrokeWidth);
        }

        // A non-null path is drawn with the current transfer mode, and then the paint switches to
        // SRC, so later strokes replace destination pixels, alpha included. A null path restores
        // normal blending.
        @Override
        public void drawLine(Path path) {
            if (path == null) {
                paint.setXfermode(null);
            } else {
                canvas.drawPath(path, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                imageCanvas.invalidate();
            }
        }

        // Text size comes from the stroke width sent with the message.
        @Override
        public void drawString(String text, float x, float y, float StrokeWidth) {
            paintText.setTextSize(StrokeWidth);
            drawText(text, x, y, paintText);
            imageCanvas.invalidate();
        }

        @Override
        public void drawGrap(Path path) {
            canvas.drawPath(path, paint);
            imageCanvas.invalidate();
        }

        // Adds an incoming message. Senders missing from mMapSendName are dropped, which includes
        // secondary accounts and members not yet listed. The teacher, members flagged "1" and
        // everyone else get distinct states for the adapter, and the unread icon is set when the
        // chat tab or the panel is not on screen.
        @Override
        public void newChat(String content, String senderKey, String sendTime) {
            if (mMapSendName.get(senderKey) == null) {
                return;
            }
            PersonChat personChat = new PersonChat();
            personChat.setChatMessage(content);
            personChat.setUserSex(mMapSendName.get(senderKey).getUserSex());
            personChat.setUserType(mMapSendName.get(senderKey).getUserType());
            personChat.setName(mMapSendName.get(senderKey).getName());
            if (TextUtils.equals(mMapSendName.get(senderKey).getId(), teacherId)) {
                //老师
                personChat.setState(PersonChat.MsgState.Teacher);
            } else if (TextUtils.equals(mMapSendName.get(senderKey).getIsMember(), "1")) {
                //VIP
                personChat.setState(PersonChat.MsgState.Huiyuan);
            } else {
                //普通
                personChat.setState(PersonChat.MsgState.Putong);
            }
            personChat.setChatTime(TimeUtils.getStrTime(sendTime));
            personChats.add(personChat);
            // Adding the 101st entry removes the oldest, so at most 100 remain.
            if (personChats.size() > 100) {
                personChats.remove(0);
            }
            chatAdapter.notifyDataSetChanged();
            // Moves the list to its newest entry.
            lv_chat_dialog.setSelection(personChats.size());
            if (chat_group.getVisibility() != View.VISIBLE || member_list_msg.getVisibility() == View.INVISIBLE) {
                btnChat.setImageResource(R.mipmap.news_2);
            }
        }

        // Disables the input and shows the notice inside it. The send button, which opens the
        // picture picker, stops taking clicks too. Lifting the ban clears the field.
        @Override
        public void bannedChange(boolean isBanned) {
            if (isBanned) {
                et_chat_message.setEnabled(false);
                et_chat_message.setText("您已被禁言!");
                btn_chat_message_send.setClickable(false);
            } else {
                et_chat_message.setEnabled(true);
                et_chat_message.setText("");
                btn_chat_message_send.setClickable(true);
            }
        }

        // Leaves the whiteboard and shows again what videoFlag says was on screen. For courseware,
        // a stored webUrl reloads the page and its overlay; otherwise filename_yinshipin_ing names
        // the picture set, and an empty value or "AAAA_A" leaves only the blank view. The video
        // and audio views come back only after local media has played once.
        @Override
        public void switchToCourseware() {
            isBaiban = false;
            if (videoFlag.equals("1")) {//课件
                if (webUrl != null) {//网页
                    Log.e("kejian", webUrl + "==");
                    openWeb(webUrl);
                    openH5(webFileName, webKey);
                } else {
                    if (!TextUtils.isEmpty(filename_yinshipin_ing) && !TextUtils.equals(filename_yinshipin_ing, "AAAA_A")) {//图片
                        try {
                            // An exception from the name lookup or the picture load leaves the
                            // view as it was.
                            String name = socketManager.getSimpleName(filename_yinshipin_ing);
                            openPng(filename_yinshipin_ing, name, pixhu_file_id + pageIndex);
                        } catch (Exception e) {
                        }

                    } else {//白板

                        mWebView.setVisibility(View.GONE);
                        imageView.setVisibility(View.GONE);
                        imageCanvas.setImageBitmap(null);
                        scrollView.setVisibility(View.INVISIBLE);
                    }
                }
                setVideo2Visible(false);
                ivYinpin.setVisibility(View.INVISIBLE);
                // Points socketManager at the current page key again after the whiteboard.
                socketManager.setSavePath(pixhu_file_id + pageIndex);
            } else if (videoFlag.equals("2")) {//视频
                if (!firstInFlag) {
                    setVideo2Visible(true);
                }
            } else if (videoFlag.equals("3")) {//音频
                if (!firstInFlag) {
                    scrollView.setVisibility(View.VISIBLE);
                    ivYinpin.setVisibility(View.VISIBLE);
                }
            }
            imageCanvas.setBackgroundColor(Color.parseColor("#00000000"));
            Log.e("jfypizhu1", "webkey=" + webKey + ",switchKey=");


        }

        // Shows a white board sized from a fixed 937 by 704 base stretched to the screen height:
        // scale = screenHeight / 704 and width = (int)(937 * scale). On a screen 1080 px high, the
        // scale is about 1.534 and the board is 1437 px wide.
        @Override
        public void switchToWhite() {
            scrollView.setVisibility(View.VISIBLE);
            isBaiban = true;
            openWeb(null);
            mWebView.setVisibility(View.GONE);
            imageView.setImageBitmap(null);
            setVideo2Visible(false);
            ivYinpin.setVisibility(View.INVISIBLE);
            imageCanvas.setBackgroundColor(Color.parseColor("#ffffff"));
            float initW = 937;
            float initH = 704;
            scale = (float) screenHeight / (float) initH;
            socketManager.setScale((float) screenHeight / (float) initH);
            canvasWidthWB = (int) (initW * scale);//按缩放比设置白板画布宽度
            // reSetHeight creates a new blank bitmap, so strokes drawn on courseware are not
            // carried onto the board.
            reSetHeight(canvasWidthWB, screenHeight);//重置画布
        }

        // An empty URL means the class is already running and only resets isNormalClass; a
        // non-empty one starts the class stream.
        @Override
        public void upClass(String strUrl) {
            if (TextUtils.isEmpty(strUrl)) {
                isNormalClass = false;
                ToastUtil.showShortToast(LiveStreamingActivity.this, "当前正在上课");
            } else {
                path = playUrlHead + strUrl;
                playfunction();
                // stopWebRtc also ends any camera session and, for a main account, starts
                // mVideoView on this same path again.
                stopWebRtc();
            }
        }

        // isNormalClass is set before anything else, so the teacher's departure, reported through
        // memberOffLine, does not show a second notice. A directSeedingType of "5" only changes
        // the wording.
        @Override
        public void downClass() {
            isNormalClass = true;
            String msg = "当前已下课";
            if (TextUtils.equals(directSeedingType, "5")) {
                //会议室
                msg = "会议已结束";
            }

            teacherOffLine(msg);
            clearStatus();
        }

        // When shown, the speaker's stream plays in mVideoView1 with their name from mMapSendName,
        // or a plain label if they are not listed. Otherwise playback is only paused.
        @Override
        public void teacherCallAudio(boolean isShow, String strUrl, String callId) {
            if (isShow) {
                path1 = playUrlHead + strUrl;
                if (!path1.equals("")) {
                    mVideoView1.setVideoURI(Uri.parse(path1));
                    mVideoView1.start();
                    tvSpeeking.setVisibility(View.VISIBLE);
                    MemberEntity memberEntity = mMapSendName.get(callId);
                    if (memberEntity != null) {
                        String name = memberEntity.getName();
                        tvSpeeking.setText(name + "发言中...");
                    } else {
                        tvSpeeking.setText("发言中...");
                    }
                }
            } else {
                mVideoView1.pause();
                tvSpeeking.setVisibility(View.GONE);
            }
        }

        // The teacher's request takes priority: a running parent session is ended and the parent
        // is told, then the teacher session starts under streamId.
        @Override
        public void webrtcStart(String streamId) {
            //老师请求连接摄像头
            Log.e("socket", "16老师掉学生摄像头");
            if (isParentWebRtc) {
                //先结束家长的视频
                stopWebRtc();
                socketManager.sendSocketMsg("11\t1\t" + parentId + "\t3$23$" + userId + "$" + parentId + "$$4$$\t0\n");
            }
            startWebRtc(streamId, false, null);
        }

        @Override
        public void webrtcStop() {
            Log.e("socket", "18老师取消学生摄像头");
            stopWebRtc();
        }

        // Stores the requesting parent's id and names the stream userId plus the current time in
        // milliseconds, so each request gets a new name.
        @Override
        public void webrtcPStart(String parentId) {
            LiveStreamingActivity.this.parentId = parentId;
            parentStartCamera(parentId, userId + System.currentTimeMillis());
        }

        @Override
        public void webrtcPStop() {
            stopWebRtc();
        }

        // Runs on the secondary account's device. mVideoView switches to the student's camera
        // stream, and parentOpenStudent makes the next button press cancel watching. The button,
        // disabled in onClick, takes clicks again.
        @Override
        public void webrtcPStartSuccess(String streamName) {
            ToastUtil.showShortToast(LiveStreamingActivity.this, "调用成功");
            btn_parent_rtmp.setBackgroundResource(R.mipmap.parent_rtmp2);
            mVideoView.stopPlayback();
            mVideoView.setVideoURI(Uri.parse(playUrlHead + streamName));
            mVideoView.setZorder(true);
            mVideoView.start();
            if (videoSwitch) {
                mVideoView.setVisibility(View.VISIBLE);
                for (int i = 0; i < mVideoView.getChildCount(); i++) {
                    mVideoView.getChildAt(i).setVisibility(View.VISIBLE);
                }
            } else {
                mVideoView.setVisibility(View.INVISIBLE);
                for (int i = 0; i < mVideoView.getChildCount(); i++) {
                    mVideoView.getChildAt(i).setVisibility(View.INVISIBLE);
                }
            }
            parentOpenStudent = true;
            btn_parent_rtmp.setClickable(true);
        }

        // Returns mVideoView to the class stream and resets the button, so the next press asks
        // again.
        @Override
        public void webrtcPStartFailure() {
            ToastUtil.showShortToast(LiveStreamingActivity.this, "学生正在和老师互动,请稍后");
            mVideoView.stopPlayback();
            mVideoView.setVideoURI(Uri.parse(path));
            mVideoView.setZorder(true);
            mVideoView.start();
            if (videoSwitch) {
                mVideoView.setVisibility(View.VISIBLE);
                for (int i = 0; i < mVideoView.getChildCount(); i++) {
                    mVideoView.getChildAt(i).setVisibility(View.VISIBLE);
                }
            } else {
                mVideoView.setVisibility(View.INVISIBLE);
                for (int i = 0; i < mVideoView.getChildCount(); i++) {
                    mVideoView.getChildAt(i).setVisibility(View.INVISIBLE);
                }
            }
            parentOpenStudent = false;
            btn_parent_rtmp.setClickable(true);
            btn_parent_rtmp.setBackgroundResource(R.mipmap.parent_rtmp);
        }

        // Plays or pauses a downloaded media file. The extension sets videoFlag and, when
        // starting, kejianStatu. startOrStop equal to "1" after removing newlines pauses; anything
        // else plays from time milliseconds. Nothing plays while localFlag is false or the file is
        // absent; a file still downloading is started from 0 by unzipVideoSuccess.
        @Override
        public void videoAndAudioCourseware(String address, String startOrStop, String time) {
            filename_yinshipin_ing = address;
            // An empty address only overwrites filename_yinshipin_ing.
            if (!TextUtils.isEmpty(address)) {
                //播放视频或音频
                if (!startOrStop.replace("\n", "").equals("1")) {
                    if (address.contains(".mp3") || address.contains(".wav")) {
                        kejianStatu = STATU_AUIDO;
                    } else {
                        kejianStatu = STATU_VIDEO;
                    }
                }

                if (address.contains(".mp3") || address.contains(".wav")) {
                    videoFlag = "3";
                } else {
                    videoFlag = "2";
                }
                if (localFlag) {
                    if (new File(StringVlue.sdurl + address).exists()) {
                        Log.e("video2", "===音频课件" + address + "zanting" + startOrStop);
                        firstInFlag = false;
                        if (address.contains(".mp3") || address.contains(".wav")) {
                            //音频
                            setVideo2Visible(false);
                            if (firstInFlag) {
                                ivYinpin.setVisibility(View.INVISIBLE);
                            } else {
                                scrollView.setVisibility(View.VISIBLE);
                                ivYinpin.setVisibility(View.VISIBLE);
                            }
                        } else {
                            //视频
                            ivYinpin.setVisibility(View.INVISIBLE);
                            if (firstInFlag) {
                                setVideo2Visible(false);
                            } else {
                                setVideo2Visible(true);
                            }
                        }
                        openWeb(null);
                        mWebView.setVisibility(View.GONE);
                        imageView.setVisibility(View.GONE);
                        final String path = StringVlue.sdurl + address;
                        if (startOrStop.replace("\n", "").equals("1")) {
                            //停止
                            if (mVideoView2.isPlaying()) {
                                mVideoView2.pause();
                            }
                            // Cancels the end watcher so a paused file is not rewound.
                            viewHandler.removeCallbacks(runnable_video);
                        } else {
                            //播放
                            mVideoView2.setVideoPath(path);
                            // time is parsed as milliseconds, so "15000" starts 15 seconds in.
                            mVideoView2.seekTo(Integer.valueOf(time));
                            mVideoView2.start();
                            // Removing before posting keeps at most one watcher scheduled.
                            viewHandler.removeCallbacks(runnable_video);
                            viewHandler.postDelayed(runnable_video, 1000);
                        }
                        setVideo2Visible(true);
                    }
                } else {
                    // While a download runs, the overlay is hidden; unzipVideoSuccess shows the
                    // file once it is ready.
                    scrollView.setVisibility(View.INVISIBLE);
                }

            }
        }

        // Takes the next queued socket text, so queued messages are handed on one after another.
        @Override
        public void socketMsgEnd() {
            //一次socket数据读取完毕，执行队列中的后续任务
            dealwithReceiverMsg();
        }

        // Empties the local chat history.
        @Override
        public void assistantCleanUp() {
            personChats.clear();
            chatAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Polls mVideoView2 every 500 ms while it plays. Within the last second, it rewinds to 0 and
     * pauses instead of letting playback run to its end, then stops polling; it also stops once
     * playback has stopped. Example: a duration of 60000 and a position of 59200 leave 800 ms, so
     * it rewinds and pauses.
     */
    Runnable runnable_video = new Runnable() {
        @Override
        public void run() {
            if (mVideoView2.isPlaying()) {
                int position = mVideoView2.getCurrentPosition();
                int duration = mVideoView2.getDuration();
                // A duration of 0 or less means the length is unknown, so such playback is never
                // rewound.
                if (duration > 0 && duration - position < 1000) {
                    mVideoView2.seekTo(0);
                    mVideoView2.pause();
                } else {
                    viewHandler.postDelayed(this, 500);
                }
            }
        }
    };

    /**
     * Ends the class view when the teacher leaves or the class ends. A secondary account with
     * isParentWebRtc set calls stopWebRtc and messages the parent, then gets the exit dialog,
     * which releases all players. A main account gets a notice to acknowledge, while its camera
     * session, the class stream and the speaking audio stop, and the not-started image appears if
     * video is on.
     */
    private void teacherOffLine(String msg) {
        if (!isSelfAccount.equals("1")) {
            if (isParentWebRtc) {
                stopWebRtc();
                socketManager.sendSocketMsg("11\t1\t" + parentId + "\t3$23$" + userId + "$" + parentId + "$$4$$\t0\n");
            }
            showEditDialog("老师已下课", "请退出课堂");
        } else {
            new AlertDialog.Builder(this)
                    .setMessage(msg)
                    .setPositiveButton(R.string.VideoView_error_button, new DialogInterface.OnClickListener() {
                        // The button needs no action, because an AlertDialog button dismisses the
                        // dialog.
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .setCancelable(false)
                    .show();
            stopWebRtc();
            if (videoSwitch) {
                tvNoStart.setVisibility(View.VISIBLE);
            } else {
                tvNoStart.setVisibility(View.INVISIBLE);
            }
            isbegin = false;
            mVideoView.stopPlayback();
            mVideoView.setVisibility(View.INVISIBLE);
            for (int i = 0; i < mVideoView.getChildCount(); i++) {
                mVideoView.getChildAt(i).setVisibility(View.INVISIBLE);
            }
            mVideoView1.pause();
            tvSpeeking.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the courseware state: the saved stroke path in socketManager, the current file and
     * page URL, local media and the stroke overlay, ending on a blank web page.
     */
    private void clearStatus() {
        socketManager.clearSavePath();
        filename_yinshipin_ing = "";
        webUrl = null;
        if (mVideoView2.getVisibility() == View.VISIBLE) {
            mVideoView2.pause();
            mVideoView2.stopPlayback();
            viewHandler.removeCallbacks(runnable_video);
            setVideo2Visible(false);
        }
        isBaiban = false;
        imageCanvas.setBackgroundColor(Color.parseColor("#00000000"));
        imageCanvas.setImageBitmap(null);
        scrollView.setVisibility(View.INVISIBLE);
        ivYinpin.setVisibility(View.INVISIBLE);
        //白板
        openWeb(null);
        mWebView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
    }

    /**
     * Shows the member count without the teacher: [teacher, A, B] gives "2", and so does [A, B].
     * An empty list leaves the label unchanged.
     */
    private void updateMemberSize() {
        if (memberEntities.size() != 0) {
            if (memberEntities.get(0).getUserType().equals("0")) {
                btn_member.setText("" + (memberEntities.size() - 1));
            } else {
                btn_member.setText("" + (memberEntities.size()));
            }
        }
    }

    /**
     * Starts the class stream from path and marks the class as begun. The player stops before the
     * new URI is set, and the container and its children are shown or hidden together according to
     * videoSwitch.
     */
    void playfunction() {
        tvNoStart.setVisibility(View.GONE);
        isbegin = true;
        mVideoView.stopPlayback();
        mVideoView.setVideoURI(Uri.parse(path));
        mVideoView.setZorder(true);
        mVideoView.start();
        if (videoSwitch) {
            mVideoView.setVisibility(View.VISIBLE);
            for (int i = 0; i < mVideoView.getChildCount(); i++) {
                mVideoView.getChildAt(i).setVisibility(View.VISIBLE);
            }
        } else {
            mVideoView.setVisibility(View.INVISIBLE);
            for (int i = 0; i < mVideoView.getChildCount(); i++) {
                mVideoView.getChildAt(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Camera sessions run only for a main account. A parent request sets isParentWebRtc and leaves
     * the class stream playing with the camera view hidden; a teacher request stops the class
     * stream and shows the camera view if video is on. When the camera is ready, the stream id
     * goes to whoever asked; on failure, the code goes to the teacher in both cases.
     */
    private void startWebRtc(final String streamId, final boolean isParent, final String parentId) {
        if (isSelfAccount.equals("1")) {
            if (isParent) {
                isParentWebRtc = true;
            } else {
                mVideoView.pause();
                mVideoView.stopPlayback();
                mVideoView.setVisibility(View.INVISIBLE);
                for (int i = 0; i < mVideoView.getChildCount(); i++) {
                    mVideoView.getChildAt(i).setVisibility(View.INVISIBLE);
                }
                isWebRtc = true;
            }
            //open video
            Log4a.e("webrtc", "开始调用webrtc");
            webRtcView.setWebRtcCameraCallBack(new WebRtcView.WebRtcCameraCallBack() {
                @Override
                public void onSuccess() {
                    //webrtc准备回调

                    Log4a.e("webrtc", "调用失败摄像头请重新成功");
                    if (isParent) {
                        //家长请求连接摄像头
                        socketManager.sendSocketMsg("11\t1\t" + parentId + "\t3$22$" + userId + "$" + parentId + "$" + streamId + "$0$$\t0\n");
                    } else {
                        //老师请求连接摄像头
                        socketManager.sendSocketMsg("11\t1\t" + teacherId + "\t3$19$" + userId + "$" + teacherId + "$" + streamId + "$0$$\t0\n");
                    }
                }

                @Override
                public void onDetail(int i) {
                    socketManager.sendSocketMsg("11\t1\t" + teacherId + "\t3$17$" + userId + "$" + teacherId + "$" + streamId + "$" + String.valueOf(i) + "$$\t0\n");
                    ToastUtil.showShortToast(LiveStreamingActivity.this, "调用失败摄像头请重新登录");
                    Log4a.e("webrtc", "调用失败摄像头请重新登录" + i);
                }
            });
            // Requires the own userId in mMapSendName, because its display name is passed to the
            // camera view.
            webRtcView.start(streamId, mMapSendName.get(userId).getName());
            if (!isParent) {
                if (videoSwitch) {
                    webRtcView.setVisibility(View.VISIBLE);
                } else {
                    webRtcView.setVisibility(View.INVISIBLE);
                }
            } else {
                webRtcView.setVisibility(View.INVISIBLE);
            }
        }


    }

    /**
     * For a main account, ends both kinds of camera session and returns mVideoView to the class
     * stream; for a secondary account it does nothing.
     */
    private void stopWebRtc() {
        if (isSelfAccount.equals("1")) {
            isParentWebRtc = false;
            isWebRtc = false;
            webRtcView.hangUp();
            mVideoView.stopPlayback();
            mVideoView.setVideoURI(Uri.parse(path));
            mVideoView.setZorder(true);
            mVideoView.start();
            webRtcView.setVisibility(View.INVISIBLE);
            if (videoSwitch) {
                mVideoView.setVisibility(View.VISIBLE);
                for (int i = 0; i < mVideoView.getChildCount(); i++) {
                    mVideoView.getChildAt(i).setVisibility(View.VISIBLE);
                }
            } else {
                mVideoView.setVisibility(View.INVISIBLE);
                for (int i = 0; i < mVideoView.getChildCount(); i++) {
                    mVideoView.getChildAt(i).setVisibility(View.INVISIBLE);
                }
            }
        }
    }


    /**
     * Hidden means INVISIBLE, so the view keeps its place in the layout.
     */
    public void setVideo2Visible(boolean isVisible) {
        if (isVisible) {
            mVideoView2.setVisibility(View.VISIBLE);
        } else {
            mVideoView2.setVisibility(View.INVISIBLE);
        }
    }

    //dp转换为px
    public int dp2px(int dp) {
        // Uses the system display density and truncates: at density 2.75, 25 dp become 68 px.
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (density * dp);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.btn_raise:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        layoutHand.setVisibility(View.VISIBLE);
                        socketManager.sendSocketMsg("11\t0\t" + classCode + "\t" + userId + "@1" + "\t" + "3\n");

                        break;
                    case MotionEvent.ACTION_UP:
                        layoutHand.setVisibility(View.GONE);
                        socketManager.sendSocketMsg("11\t0\t" + classCode + "\t" + userId + "@0" + "\t" + "3\n");
                        break;
                }
                break;
        }
        return false;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.FROYO)
    public void onClick(View view) {
        switch (view.getId()) {

            // Leaving needs confirmation; onBackPressed then sends the logout frame and finishes.
            case R.id.btn_back:
                AlertDialog.Builder builder = new AlertDialog.Builder(LiveStreamingActivity.this).setMessage("是否确定退出")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                onBackPressed();
                            }
                        }).setNegativeButton("取消", null)
                        .setCancelable(false);
                builder.show();
                break;
            // Opening chat clears the unread icon, and performClick runs the table_message case to
            // switch tabs.
            case R.id.btn_chat:
                btnChat.setImageResource(R.mipmap.news_1);
                member_list_msg.setVisibility(View.VISIBLE);
                if (memberAdapter != null) {
                    memberAdapter.notifyDataSetChanged();
                }
                table_message.performClick();
                break;
            // This button opens the picture picker; text goes out through the keyboard's Send
            // action.
            case R.id.btn_chat_message_send:
                showMatisse();
                break;
            case R.id.btn_member:
                member_list_msg.setVisibility(View.VISIBLE);

                if (memberAdapter != null) {
                    memberAdapter.notifyDataSetChanged();
                }
                table_member.performClick();

                break;
            // The button stays disabled until the outcome is known. While watching, a cancel
            // message is sent and the class stream restarts right away; otherwise a request is
            // sent, and webrtcPStartSuccess or webrtcPStartFailure re-enables the button.
            case R.id.btn_parent_rtmp:
                btn_parent_rtmp.setClickable(false);
                if (parentOpenStudent) {
                    //结束视频通话
                    ToastUtil.showShortToast(LiveStreamingActivity.this, "取消旁听");
                    socketManager.sendSocketMsg("11\t1\t" + userId + "\t3$21$" + accountId + "$" + userId + "$$0$$\t0\n");
                    mVideoView.stopPlayback();
                    playfunction();
                    parentOpenStudent = false;
                    btn_parent_rtmp.setClickable(true);
                    btn_parent_rtmp.setBackgroundResource(R.mipmap.parent_rtmp);
                } else {
                    //开始视频通话
                    ToastUtil.showShortToast(LiveStreamingActivity.this, "正在调用学生摄像头");
                    socketManager.sendSocketMsg("11\t1\t" + userId + "\t3$20$" + accountId + "$" + userId + "$$0$$\t0\n");
                }
                break;
            // Tapping the panel's backdrop closes it.
            case R.id.member_list_msg:
                member_list_msg.setVisibility(View.INVISIBLE);
                break;
            case R.id.table_member:
                member_group.setVisibility(View.VISIBLE);
                chat_group.setVisibility(View.INVISIBLE);
                table_member_name.setTextColor(ContextCompat.getColor(LiveStreamingActivity.this, R.color.a1));
                table_member_line.setBackgroundColor(ContextCompat.getColor(LiveStreamingActivity.this, R.color.a1));
                table_message_name.setTextColor(ContextCompat.getColor(LiveStreamingActivity.this, R.color.white));
                table_message_line.setBackgroundColor(ContextCompat.getColor(LiveStreamingActivity.this, R.color.translate));
                break;
            case R.id.table_message:
                member_group.setVisibility(View.INVISIBLE);
                chat_group.setVisibility(View.VISIBLE);
                btnChat.setImageResource(R.mipmap.news_1);
                table_member_name.setTextColor(ContextCompat.getColor(LiveStreamingActivity.this, R.color.white));
                table_member_line.setBackgroundColor(ContextCompat.getColor(LiveStreamingActivity.this, R.color.translate));
                table_message_name.setTextColor(ContextCompat.getColor(LiveStreamingActivity.this, R.color.a1));
                table_message_line.setBackgroundColor(ContextCompat.getColor(LiveStreamingActivity.this, R.color.a1));
                break;
            // Toggles videoSwitch. The not-started image is hidden if it is showing, or shown if
            // the class has not begun. Once the class has begun, either the camera view (during a
            // teacher session) or the class video is hidden or shown; playback keeps running
            // either way.
            case R.id.btn_video:
                //静音状态下点击显示暂未开始上课
                if (tvNoStart.getVisibility() == View.VISIBLE) {
                    tvNoStart.setVisibility(View.GONE);
                } else if (!isbegin) {
                    tvNoStart.setVisibility(View.VISIBLE);
                }
                if (videoSwitch) {
                    btnVideo.setBackgroundResource(R.mipmap.headset_1);
                    videoSwitch = false;
                    if (isbegin) {
                        if (isWebRtc) {
                            webRtcView.setVisibility(View.INVISIBLE);
                        } else {
                            mVideoView.setVisibility(View.INVISIBLE);
                            for (int i = 0; i < mVideoView.getChildCount(); i++) {
                                mVideoView.getChildAt(i).setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                } else {
                    btnVideo.setBackgroundResource(R.mipmap.headset);
                    videoSwitch = true;
                    if (isbegin) {
                        if (isWebRtc) {
                            webRtcView.setVisibility(View.VISIBLE);
                        } else {
                            mVideoView.setVisibility(View.VISIBLE);
                            for (int i = 0; i < mVideoView.getChildCount(); i++) {
                                mVideoView.getChildAt(i).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Opens the picker for one JPEG, PNG or BMP image in landscape. The camera option is offered
     * only when no teacher camera session is running. isMatisse keeps onStop from ending camera
     * sessions while the picker covers this screen.
     */
    private void showMatisse() {
        isMatisse = true;

        Matisse.from(LiveStreamingActivity.this)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG, MimeType.BMP))
                .countable(true)//true:选中后显示数字;false:选中后显示对号
                .maxSelectable(1)//最大选择数量为1
                .capture(!isWebRtc)
                .captureStrategy(new CaptureStrategy(true, "com.soldaria.GTclass.fileProvider"))
                .imageEngine(new GlideEngine())//图片加载引擎
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)//横屏显示
                .forResult(REQUEST_CODE_CHOOSE);
    }

    /**
     * onActivityResult only handles results carrying this code.
     */
    private static final int REQUEST_CODE_CHOOSE = 23;

    /**
     * Uploads a chosen picture. The path is resolved from the Uri, the image is downsampled and
     * written back over that file as PNG, and it is then sent as a multipart form with the class
     * identity. On success, the server's file path goes to the teacher over the socket. OkHttp
     * callbacks run on a background thread, so every chat update goes through runOnUiThread.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        isMatisse = false;
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            List<Uri> result = Matisse.obtainResult(data);
            if (result != null && result.size() > 0) {
                Uri pathUri = result.get(0);
                String targetPath = getRealFilePath(this, pathUri);
                Bitmap bm = FileUtils.getSmallBitmap(targetPath);
                File outputFile = new File(targetPath);
                // When the file is absent, the user is told, and the media scanner is asked to
                // rescan that path.
                if (!new File(targetPath).exists()) {
                    ToastUtil.showShortToast(this, "图片丢失,请重新选择");
                    Uri dataimage = Uri.parse("file://" + targetPath);
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dataimage));
                } else {
                    try {
                        // Overwrites the original file in place, keeping its name and extension.
                        // An error is ignored, and whatever is on disk is uploaded.
                        FileOutputStream out = new FileOutputStream(outputFile);
                        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.close();
                    } catch (Exception e) {
                    }
                    RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), outputFile);
                    RequestBody requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("file", outputFile.getName(), fileBody)
                            .addFormDataPart("userId", userId)
                            .addFormDataPart("loginSignId", loginSignId)
                            .addFormDataPart("accountId", accountId)
                            .addFormDataPart("uploadType", "0")
                            .addFormDataPart("classId", classCode)
                            .build();
                    Request request = new Request.Builder()
                            .url(StringVlue.sendHomework)
                            .post(requestBody)
                            .build();
                    mOkHttpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    sendHomeWork(false);
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            if (response.isSuccessful()) {
                                try {
                                    String string = response.body().string();
                                    // requestBody holds a JSON string, so it is parsed a second
                                    // time to reach originalGraph.
                                    String bodyStr = new JSONObject(string).getString("requestBody");
                                    String filePath = new JSONObject(bodyStr).getString("originalGraph");
                                    socketManager.sendSocketMsg("11\t1\t" + teacherId + "\t" + userId + "$" + filePath + "\t13\n");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendHomeWork(true);
                                        }
                                    });
                                } catch (Exception e) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendHomeWork(false);
                                        }
                                    });
                                }
                            } else {
                                // Unsuccessful responses have their body closed so OkHttp can
                                // release the connection.
                                response.body().close();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendHomeWork(false);
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Adds a local chat line saying whether the picture went out. Without the own entry in
     * mMapSendName, only a toast appears. Members flagged "1" get the member state whatever the
     * outcome; others get a success or failure state.
     */
    private void sendHomeWork(boolean isSuccess) {
        if (mMapSendName.get(userId) == null) {
            Toast.makeText(LiveStreamingActivity.this, "数据准备中,请稍后", Toast.LENGTH_SHORT).show();
        } else {
            String strMsg = "图片发送失败";
            if (isSuccess) {
                strMsg = "图片已发送";
            }
            PersonChat personChat = new PersonChat();
            personChat.setChatMessage(strMsg);
            personChat.setName(mMapSendName.get(userId).getName());
            personChat.setMeSend(true);
            if (TextUtils.equals(mMapSendName.get(userId).getIsMember(), "1")) {
                //VIP
                personChat.setState(PersonChat.MsgState.Huiyuan);
            } else {
                if (isSuccess) {
                    personChat.setState(PersonChat.MsgState.SendSuccess);
                } else {
                    personChat.setState(PersonChat.MsgState.SendFail);
                }
            }
            personChat.setUserSex(sex);
            personChat.setUserType("1");
            personChat.setChatTime(TimeUtils.getCurrentHour());

            personChats.add(personChat);
            if (personChats.size() > 100) {
                personChats.remove(0);
            }
            chatAdapter.notifyDataSetChanged();
            lv_chat_dialog.setSelection(personChats.size());
        }
    }

    /**
     * 通过uri获取文件的绝对路径
     */
    public static String getRealFilePath(final Context context, final Uri uri) {
        // Resolves a Uri to a file path: a missing or file scheme uses the path, and a content
        // scheme queries the DATA column. If that yields nothing, the last segment is looked up in
        // the public Pictures folder and then in the app's own Pictures folder. That second path
        // is returned even if no file is there, so callers must check that it exists.
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;

        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }

        if (TextUtils.isEmpty(data) && uri != null) {
            String uriString = uri.toString();
            // The substring keeps the leading slash: a Uri ending in /images/42 gives "/42", which
            // File resolves inside the directory.
            int index = uriString.lastIndexOf("/");
            String imageName = uriString.substring(index);
            File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);//公共路径
            File file = new File(storageDir, imageName);
            if (file.exists()) {
                data = file.getAbsolutePath();
            } else {
                storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);//应用缓存路径
                file = new File(storageDir, imageName);
                data = file.getAbsolutePath();
            }
        }
        return data;
    }

    /**
     * Sends the typed text once the own entry is known and the field is not empty. It then shows
     * the text locally without waiting for an echo and clears the field.
     */
    private void sendChatMsg() {
        if (mMapSendName.get(userId) == null) {
            Toast.makeText(this, "数据准备中,请稍后", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(et_chat_message.getText().toString())) {
            Toast.makeText(this, "发送内容不能为空", Toast.LENGTH_SHORT).show();
        } else {

            // Base64url output contains no tab, "$" or newline, so the text cannot break the
            // separators of the socket frame. The text is trimmed before encoding but shown
            // untrimmed locally.
            String base64EncodeMsg = Base64Util.base64UrlEncode(et_chat_message.getText().toString().trim());
            // The timestamp is getTimeStamp's value for the current time in minute format, divided
            // by 1000.
            String strTime = String.valueOf(TimeUtils.getTimeStamp(TimeUtils.getCurrentHour(), "yyyy-MM-dd HH:mm") / 1000);
            socketManager.sendSocketMsg("11\t0\t" + classCode + "\t" + "1$1$" + userId + "$" + strTime + "$" + classCode + "$" + base64EncodeMsg + "\t" + "1\n");

            PersonChat personChat = new PersonChat();
            personChat.setChatMessage(et_chat_message.getText().toString());
            personChat.setName(mMapSendName.get(userId).getName());
            personChat.setMeSend(true);
            if (TextUtils.equals(mMapSendName.get(userId).getIsMember(), "1")) {
                //VIP
                personChat.setState(PersonChat.MsgState.Huiyuan);
            } else {//普通
                personChat.setState(PersonChat.MsgState.Putong);
            }
            personChat.setUserSex(sex);
            personChat.setChatTime(TimeUtils.getCurrentHour());

            personChats.add(personChat);
            if (personChats.size() > 100) {
                personChats.remove(0);
            }
            chatAdapter.notifyDataSetChanged();
            lv_chat_dialog.setSelection(personChats.size());
            et_chat_message.setText("");
        }

    }

    /**
     * Runs on the main thread for every viewHandler message.
     */
    private void dealHandlerMsg(final Message msg) {
        switch (msg.what) {
            case HANDLER_READSOCKET_MSG://socket解析数据
                // Processing starts only when the new text is the only queued entry; otherwise
                // socketMsgEnd takes it later. The head of the queue is removed when it is handed
                // over.
                taskQueue.offer(msg.obj.toString());
                if (taskQueue.size() == 1) {
                    dealwithReceiverMsg();
                }
                break;
            case HANDLER_SOCKETOFFLINE://掉线
                socketOffLine();
                break;
            case HANDLER_DOWNLOAD_PPT_SUCCESS://ppt压缩包解压成功
                unzipPptSuccess();
                break;
            case HANDLER_DOWNLOAD_PNG_SUCCESS:
                unzipPngSuccess();
                break;
            case HANDLER_DOWNLOAD_VIDEO_SUCCESS://视频
                unzipVideoSuccess();
                break;
            case HANDLER_SOCKETTIMEOUT:
                socketTimeout();
                break;
            default:
                break;
        }
    }

    private void unzipPptSuccess() {
        if (TextUtils.equals(filename_yinshipin_ing, fileZipName)) {
            String name = socketManager.getSimpleName(fileZipName);
            webFileName = filename_yinshipin_ing;
            webUrl = "file://" + StringVlue.sdurl + fileZipName + "/" + name + ".html";
            webKey = pixhu_file_id + pageIndex;
            if (!isBaiban) {
                Log.e("jfyd20", webUrl + "==m=" + slideIndex + ",n=" + pageIndex);
                mVideoView2.stopPlayback();
                viewHandler.removeCallbacks(runnable_video);
                setVideo2Visible(false);
                ivYinpin.setVisibility(View.INVISIBLE);
                openWeb(webUrl);
                openH5(fileZipName, pixhu_file_id + pageIndex);
            }
        }
    }

    /**
     * Shows the current page image only when the package is current and the whiteboard is not up.
     * Nothing is stored for later, since switchToCourseware finds the images through
     * filename_yinshipin_ing.
     */
    private void unzipPngSuccess() {
        if (TextUtils.equals(filename_yinshipin_ing, fileZipName) && !isBaiban) {
            mVideoView2.stopPlayback();
            viewHandler.removeCallbacks(runnable_video);
            setVideo2Visible(false);
            ivYinpin.setVisibility(View.INVISIBLE);
            String name = socketManager.getSimpleName(fileZipName);
            openPng(fileZipName, name, pixhu_file_id + pageIndex);
            webUrl = null;
        }
    }

    /**
     * Marks local files as ready. A media file is started from 0 only when the whiteboard is not
     * up, the last courseware request was for media, and that request named this file; the teacher
     * is then notified. Audio also shows the audio icon.
     */
    private void unzipVideoSuccess() {
        localFlag = true;
        if (!isBaiban) {
            Log.e("xiazai", "===" + kejianStatu + "名字" + fileZipName + "正在播放" + filename_yinshipin_ing);
            if (kejianStatu != STATU_ZIP && TextUtils.equals(filename_yinshipin_ing, fileZipName)) {//正在播放的是当前下载好的文件
                //加载完以后直接播放
                if (kejianStatu == STATU_AUIDO) {
                    //音频
                    scrollView.setVisibility(View.VISIBLE);
                    ivYinpin.setVisibility(View.VISIBLE);
                }
                firstInFlag = false;
                final String path = StringVlue.sdurl + fileZipName;
                mWebView.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                mVideoView2.setVideoPath(path);
                mVideoView2.seekTo(0);
                mVideoView2.start();
                viewHandler.removeCallbacks(runnable_video);
                viewHandler.postDelayed(runnable_video, 1000);
                setVideo2Visible(true);
                socketManager.sendSocketMsg("11\t1\t" + teacherId + "\t2$4:" + userId + "\t0\n");
            }
        }
    }


    //处理队列中的下一条socket消息
    private void dealwithReceiverMsg() {
        // poll removes the head, and an empty queue does nothing, so extra socketMsgEnd calls have
        // no effect.
        if (!taskQueue.isEmpty()) {
            socketManager.dealWithMsg(taskQueue.poll());
        }
    }

    /**
     * Confirming leaves the class through onBackPressed; cancelling keeps the screen open.
     */
    public void socketTimeout() {
        new AlertDialog.Builder(this)
                .setMessage("加载失败,请重新进入课堂!")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        onBackPressed();
                    }
                })
                .setNegativeButton("取消", null)
                .setCancelable(false)
                .show();
    }

    /**
     * Shows the dropped-connection label, ends camera sessions, and stops the class stream and the
     * speaking audio, showing the not-started image if video is on.
     */
    private void socketOffLine() {
        diaoxian.setVisibility(View.VISIBLE);
        Log4a.e("socket", "掉线了:");
        stopWebRtc();
        if (videoSwitch) {
            tvNoStart.setVisibility(View.VISIBLE);
        } else {
            tvNoStart.setVisibility(View.INVISIBLE);
        }
        isbegin = false;
        mVideoView.stopPlayback();
        mVideoView.setVisibility(View.INVISIBLE);
        for (int i = 0; i < mVideoView.getChildCount(); i++) {
            mVideoView.getChildAt(i).setVisibility(View.INVISIBLE);
        }
        mVideoView1.pause();
        tvSpeeking.setVisibility(View.GONE);
    }

    /**
     * 家长打开摄像头
     */
    private void parentStartCamera(final String parentId, final String streamName) {
        // A parent request is refused while a teacher camera session runs, and a message goes back
        // to the parent; otherwise a parent session starts under streamName.
        if (isWebRtc) {
            socketManager.sendSocketMsg("11\t1\t" + parentId + "\t3$23$" + userId + "$" + parentId + "$$2$$\t0\n");
        } else {
            startWebRtc(streamName, true, parentId);
        }
    }

    /**
     * A single worker thread, so downloads run one at a time in the order downCourseware queues
     * them.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Every downloader created in this activity; onDestroy cancels each one.
     */
    ArrayList<DownLoaderThread> downLoaderThreads = new ArrayList<>();
    /**
     * True while a secondary account watches the student's camera stream in mVideoView.
     */
    private boolean parentOpenStudent = false;
    /**
     * Last courseware page URL; null means there is no page to restore after the whiteboard.
     */
    private String webUrl;

    /**
     * Client used only for picture uploads, with a 30 s read timeout and 60 s connect and write
     * timeouts.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient.Builder().readTimeout(30L, TimeUnit.SECONDS)
            .connectTimeout(60L, TimeUnit.SECONDS)
            .writeTimeout(60L, TimeUnit.SECONDS)
            .build();

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * its messages and runnables run there; onDestroy removes all pending ones.
     */
    private Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dealHandlerMsg(msg);
        }
    };

    /**
     * Releases all three players before showing a dialog that cannot be cancelled or dismissed
     * with back. Its only button leaves through onBackPressed, and the players are not restarted
     * here.
     */
    private void showEditDialog(String title, String msg) {
        mVideoView.stopPlayback();
        mVideoView.release(true);
        mVideoView.stopBackgroundPlay();
        mVideoView1.stopPlayback();
        mVideoView1.release(true);
        mVideoView1.stopBackgroundPlay();
        mVideoView2.stopPlayback();
        mVideoView2.release(true);
        mVideoView2.stopBackgroundPlay();
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Back key events with a repeat count of 0 are consumed, so back cannot
                        // close the dialog.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                            //屏蔽返回键
                            return true;
                        }
                        return false;
                    }
                })
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                })
                .create();
        alertDialog.show();
    }

    /**
     * 答到弹窗
     */
    private void daDaoDialog(boolean isShow, final String timeId, String time, final String questionId) {
        // Shows or closes the roll-call dialog. Tapping the answer area closes it and sends
        // userId@timeId to questionId. A countdown of time milliseconds updates the label each
        // second and closes the dialog at the end; any older countdown is cancelled first, so only
        // one drives alertDialog.
        if (isShow) {
            //弹出答到框
            AlertDialog.Builder builder = new AlertDialog.Builder(LiveStreamingActivity.this, R.style.dialog);
            View view = View.inflate(LiveStreamingActivity.this, R.layout.dialog_dadao, null);
            RelativeLayout layout_answer = (RelativeLayout) view.findViewById(R.id.layout_answer);
            TextView tv_answer_time = (TextView) view.findViewById(R.id.tv_answer_time);
            layout_answer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    ToastUtil.showShortToast(LiveStreamingActivity.this, "您答到成功了");
                    socketManager.sendSocketMsg("11\t1\t" + questionId + "\t" + userId + "@" + timeId + "\t10\n");
                }
            });
            builder.setView(view);
            builder.setCancelable(true);
            alertDialog = builder.create();
            alertDialog.show();
            alertDialog.setCanceledOnTouchOutside(false);
            timeCountType = "answer";
            if (timeCount_dianming != null) {
                timeCount_dianming.cancel();
            }
            // time must be a decimal number of milliseconds, for example "30000" for 30 seconds.
            timeCount_dianming = new TimeCount(Long.valueOf(time), 1000, tv_answer_time);
            timeCount_dianming.start();
        } else {
            // The hide branch ignores any exception while dismissing.
            try {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }
    }

    /*
     * 答题器
     *
     * */
    private void dealwithInterlocution(final String s, final String acc, final int options, String title, final int attr, final String i_d) {
        // Builds one letter per option from a 13-entry array, so options must lie between 0 and
        // 13. The OK handler shows the dialog again when nothing is chosen. Otherwise it joins the
        // chosen letters in order, compares them exactly with acc, shows the result, and sends the
        // answer with YES or NO.
        Log.e("123123", String.valueOf(options));
        String[] numberArray = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M"};
        mMultiDataList = new ArrayList<>();
        for (int i = 0; i < options; i++) {
            mMultiDataList.add(numberArray[i]);
        }
        if (mMultiChoicDialog != null) {
            mMultiChoicDialog.dismiss();
        }
        mMultiChoicDialog = new MultiChoicDialog(LiveStreamingActivity.this, mMultiDataList, new boolean[options], attr);
        mMultiChoicDialog.setCancelable(false);
        mMultiChoicDialog.setOnOKButtonListener(new DialogInterface.OnClickListener() {//设置确定按钮
            @Override
            public void onClick(DialogInterface dialog, int which) {

                boolean isXuanze = false;
                boolean[] selItems = mMultiChoicDialog.getSelectItem();

                for (int i = 0; i < selItems.length; i++) {
                    if (selItems[i]) {
                        isXuanze = true;
                    }
                }
                if (!isXuanze) {
                    mMultiChoicDialog.show();
                    ToastUtil.showShortToast(LiveStreamingActivity.this, "请选择答案");
                } else {

                    mMultiChoicDialog.setadapterListener();
                    int size = selItems.length;
                    StringBuffer stringBuffer = new StringBuffer();//初始化StringBuffer对象来拼接字符串。
                    for (int i = 0; i < size; i++) {
                        if (selItems[i]) {
                            stringBuffer.append(mMultiDataList.get(i));
                            Log.d(TAG, "mMultiChoicDialog:" + stringBuffer);
                        }

                    }
                    String  r_n = "NO";
                    // The comparison is exact: choosing A and C gives "AC", so an acc of "CA" or
                    // "ac" would not match.
                    if (String.valueOf(stringBuffer).equals(acc)) {
                        r_n = "YES";
                        mMultiChoicDialog.setResultView(acc, String.valueOf(stringBuffer), true);
                    } else {
                        r_n = "NO";
                        mMultiChoicDialog.setResultView(acc, String.valueOf(stringBuffer), false);
                    }

                    socketManager.sendSocketMsg("9\t" + userId + "\t1\t" + stringBuffer + "\t" + r_n + "\t" + s + "\tid\t" + i_d + "\n");
                }
            }
        });
        mMultiChoicDialog.show();
    }

    /**
     * Configures the courseware page: JavaScript and file access for local packages, the
     * androidShare bridge to JsToJava, and cache before network. The touch listener consumes every
     * touch, so pages only move through socket messages.
     */
    private void initWebView() {
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new webViewClient());
        mWebView.addJavascriptInterface(new JsToJava(), "androidShare");
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");// 设置编码格式
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 缓存模式
        mWebView.getSettings().setSupportZoom(true);// 支持缩放
        mWebView.getSettings().setBuiltInZoomControls(false);// 不显示webview缩放按钮
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setJavaScriptEnabled(true);// 启用js
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //拦截WebView上的触摸事件
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Keeps navigation inside this view and signals the page once it has loaded.
     */
    private class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps links inside this WebView.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // After a 500 ms pause, the page's _jsLoadCompletion function is called with
            // "android"; jsMethod is the bridge method a page can call back.
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.e("jfy", "onPageFinished");
            mWebView.post(new Runnable() {

                @Override
                public void run() {
                    mWebView.loadUrl("javascript:_jsLoadCompletion(\"android\")");
                }
            });

            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Log.e("jfy", "onReceivedError");
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            Log.e("jfy", "onReceivedSslError");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.e("jfy", "onPageStarted");
        }
    }

    /**
     * Clears the cache and history on every call. A non-null URL is stored in webUrl and loaded
     * after passing through the project's URLEncoder; null loads about:blank and leaves webUrl
     * unchanged.
     */
    private void openWeb(String url) {
        if (mWebView != null) {
            mWebView.clearCache(true);
            mWebView.clearHistory();
            if (url != null) {
                webUrl = url;
                Log.e("jfyweb", webUrl);
                try {
                    mWebView.loadUrl(URLEncoder.encode(webUrl, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                mWebView.loadUrl("about:blank");
            }
            mWebView.clearHistory();
        }
    }

    /**
     * Records the file in the teacherTable database table with status "0", then gets it ready. A
     * non-zip file needs no unzipping, so the media handler runs right away. A zip is extracted on
     * a new thread into myppt under the SD path, fileZipName becomes the name without ".zip", and
     * a file type containing "ppt" selects the page handler rather than the image handler.
     * Extraction errors are logged and shown as a toast.
     */
    public void showUnzipDialog(String strFileId, final String strFileName, String url, final String strFileType) {

        FileDBHelper.getInstance(this)
                .addItem("teacherTable", userId, strFileName, url, strFileId, "0", strFileType);

        //解压课件
        fileZipName = strFileName;
        if (!(fileZipName.contains(".zip"))) {
            viewHandler.sendEmptyMessage(HANDLER_DOWNLOAD_VIDEO_SUCCESS);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String archive = TFileUtils.getSDPath() + "myppt/" + strFileName;
                        // Example: "lesson.zip" is extracted from myppt/lesson.zip into
                        // myppt/lesson, and fileZipName becomes "lesson".
                        String zipname = strFileName.replace(".zip", "");
                        String decompressDir = TFileUtils.getSDPath() + "myppt/" + zipname;
                        File mInput = new File(archive);
                        File mOutput = new File(decompressDir);
                        ZipUtil.unzip(LiveStreamingActivity.this, mInput, mOutput, "");

                        fileZipName = strFileName.replace(".zip", "");
                        if (strFileType.contains("ppt")) {
                            viewHandler.sendEmptyMessage(HANDLER_DOWNLOAD_PPT_SUCCESS);
                        } else {//图片
                            viewHandler.sendEmptyMessage(HANDLER_DOWNLOAD_PNG_SUCCESS);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "unzip courseware failed", e);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShortToast(LiveStreamingActivity.this, "课件解压失败");
                            }
                        });
                    }
                }
            }).start();

        }
    }

    /**
     * Runs a script in the page through a javascript: URL; coursewareChange and JsToJava use it to
     * jump to a slide and animation step.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void pptOperation(String loadUrl) {
        mWebView.loadUrl("javascript:" + loadUrl);
    }

    /**
     * Bridge exposed to pages as androidShare. Its method runs on a WebView background thread, so
     * the jump is posted back to the view and runs 500 ms later before loadUrl is called.
     * "success" jumps to slide slideIndex, step pageIndex plus one: slide "3", page "1" gives
     * JumpToAnim(3,2).
     */
    private class JsToJava {
        @JavascriptInterface
        public void jsMethod(String param) {
            Log.e("jfy", "js返回结果1:" + param + slideIndex + "," + pageIndex);
            if (param.equals("success")) {
                //ppt跳转至当前页
                mWebView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int page = Integer.parseInt(pageIndex);
                        page++;
                        String strPage = String.valueOf(page);
                        pptOperation(" Presentation.JumpToAnim(" + slideIndex + "," + strPage + ")");
                        Log.e("jfy", "js返回结果:" + slideIndex + "," + strPage);
                    }
                }, 500);
            }

        }
    }

    /**
     * Measures the view from its own layout params: a positive height is measured exactly, while
     * match or wrap heights are left unconstrained so the content decides. It runs after the
     * overlay bitmap size changes.
     */
    private void measureView(View view) {
        ViewGroup.LayoutParams p = view.getLayoutParams();

        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
                0,
                p.width);

        int lpHeight = p.height;
        int childHeightSpec;

        if (lpHeight > 0) {

            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
                    View.MeasureSpec.EXACTLY);

        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
        }

        view.measure(childWidthSpec, childHeightSpec);

    }

    /**
     * Pixel size of the display, read in onCreate and used for every overlay size.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Draws wrapped text with its top-left corner at (x, y). The layout wraps at the canvas width,
     * and save and restore keep the translation from moving later strokes.
     */
    public void drawText(String str, float x, float y, TextPaint paint) {
        StaticLayout staticLayout = new StaticLayout(str, paint, canvas.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        canvas.save();
        canvas.translate(x, y);
        staticLayout.draw(canvas);
        canvas.restore();//别忘了restore
    }

    /**
     * Decoded page image, kept so onDestroy can recycle it.
     */
    private Bitmap bitmap_png1;

    /**
     * Shows one page image and fits the overlay to it by width: scale = screenWidth / image width,
     * and height = scale times image height. A 960 by 720 image on a screen 1920 px wide gives a
     * scale of 2.0 and a 1920 by 1440 canvas, taller than the screen, so the scroll view scrolls.
     * The file name uses the field pageIndex, not key, and an absent file empties and hides the
     * overlay.
     */
    public void openPng(String path, String name, String key) {
        scrollView.setVisibility(View.VISIBLE);
        Log.d(TAG, (StringVlue.sdurl + path + "/" + name + "_" + pageIndex + ".png"));
        bitmap_png1 = BitmapFactory.decodeFile(StringVlue.sdurl + path + "/" + name + "_" + pageIndex + ".png");
        if (bitmap_png1 == null) {
            imageCanvas.setImageBitmap(null);
            scrollView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setImageBitmap(bitmap_png1);
            mWebView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams Params1 = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            float initH1 = bitmap_png1.getHeight();
            float initW1 = bitmap_png1.getWidth();
            canvasWidth = screenWidth;
            scale = (float) canvasWidth / (float) initW1;
            socketManager.setScale((float) canvasWidth / (float) initW1);
            Params1.height = (int) (((float) canvasWidth / (float) initW1) * initH1);
            canvasHeight = Params1.height;
            imageView.setLayoutParams(Params1);
            //设置画布大小为图片缩放后的大小
            bitmapCanvas_png = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmapCanvas_png);
            imageCanvas.setImageBitmap(bitmapCanvas_png);
            measureView(scrollView);
            // The strokes stored for the key are redrawn after canvas points at the new bitmap, so
            // they land on it.
            socketManager.reDraw(key);
        }

    }

    /**
     * Sizes the web view and overlay by height from the package's data/pres/sb1.jpg: scale =
     * screenHeight / image height, and width = scale times image width. A 1280 by 720 image on a
     * screen 1080 px high gives a scale of 1.5 and a page 1920 px wide. Without that image, only
     * webFileName, webKey and canvasHeight change, and no strokes are redrawn.
     */
    public void openH5(String path, String key) {
        scrollView.setVisibility(View.VISIBLE);
        webFileName = path;
        webKey = key;
        Log.e("h5bitmap", "===");
        final Bitmap bitmap = BitmapFactory.decodeFile(StringVlue.sdurl + path + "/data/pres/sb1.jpg");
        mWebView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams Params = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
        canvasHeight = screenHeight;//设置画布高度为屏幕高度
        if (bitmap != null) {
            float initH = bitmap.getHeight();
            float initW = bitmap.getWidth();
            scale = (float) canvasHeight / (float) initH;
            socketManager.setScale((float) canvasHeight / (float) initH);
            Log.d(TAG, "缩放比例:" + scale);
            Params.height = canvasHeight;
            Params.width = (int) (((float) canvasHeight / (float) initH) * initW);
            canvasWidth = Params.width;
            mWebView.setLayoutParams(Params);
            bitmapCanvash5 = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmapCanvash5);
            imageCanvas.setImageBitmap(bitmapCanvash5);
            measureView(scrollView);
            socketManager.reDraw(key);
            // Only the image's size was needed, so it is recycled at once.
            bitmap.recycle();
        }
    }

    /**
     * Gives canvas a new blank bitmap of the given size and sets both courseware views to that
     * height, leaving their widths as they were. The parameters shadow the canvasWidth and
     * canvasHeight fields, which stay unchanged.
     */
    public void reSetHeight(int canvasWidth, int canvasHeight) {
        Log.e("h5bitmap", "===");
        bitmapCanvas_reset = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmapCanvas_reset);
        imageCanvas.setImageBitmap(bitmapCanvas_reset);
        RelativeLayout.LayoutParams Params = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
        RelativeLayout.LayoutParams Params1 = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        Params.height = canvasHeight;
        Params1.height = canvasHeight;
        mWebView.setLayoutParams(Params);
        imageView.setLayoutParams(Params1);
        measureView(scrollView);
    }

    /**
     * Sends the logout frame with userId for a main account or accountId otherwise, then finishes
     * without calling the base method; onDestroy sends the same frame again.
     */
    @Override
    public void onBackPressed() {
        StringBuilder loginMsgSend = new StringBuilder();
        loginMsgSend.append("0\t");
        if (isSelfAccount.equals("1")) {
            loginMsgSend.append(userId);
        } else {
            loginMsgSend.append(accountId);
        }
        loginMsgSend.append("\t" + passWord + "\t" + "1\t1\n");
        socketManager.sendSocketMsg(loginMsgSend.toString());
        finish();
    }

    /**
     * The back key only opens the confirmation. Returning true without calling the base method
     * means the key release does not reach onBackPressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //弹出对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(LiveStreamingActivity.this).setMessage("是否确定退出")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            onBackPressed();
                        }
                    }).setNegativeButton("取消", null)
                    .setCancelable(false);
            builder.show();
            Log.i(TAG, "onKeyDown");
            return true;
        } else {

            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "NEVideoPlayerActivity onPause");
        super.onPause();
    }

    /**
     * Tears down in this order: the players and their native profile, the class notification, the
     * camera view, all pending handler work including runnable_video, the download executor and
     * downloaders, and the WebView. The logout frame is then sent before socketManager is
     * destroyed, and the bitmaps are recycled last.
     */
    @Override
    public void onDestroy() {
        Log4a.release();
        Log4a.flush();
        ijkStop();
        mNotificationManager.cancel(102);
        webRtcView.onDestory();
        viewHandler.removeCallbacksAndMessages(null);//移除所有消息
        // shutdown lets the running download finish; if it is still busy after 1 ms, shutdownNow
        // interrupts it.
        executor.shutdown();
        try {
            if (!executor.awaitTermination(1, TimeUnit.MILLISECONDS)) {
                executor.shutdownNow();
                if (!executor.awaitTermination(1, TimeUnit.MILLISECONDS)) {
                    Log.e("jfy", "Pool did not terminate");
                }
            }
        } catch (InterruptedException ie) {
            executor.shutdownNow();
            Thread.currentThread().interrupt();
        }
        for (DownLoaderThread downLoaderThread : downLoaderThreads) {
            if (downLoaderThread != null) {
                downLoaderThread.cancle();
            }
        }

        canvas = null;

        // A WebView must be removed from its parent before destroy() is called.
        if (mWebView != null) {
            //将WebView从parent移除
            ViewGroup v = (ViewGroup) mWebView.getParent();
            v.removeView(mWebView);
            //清空缓存
            mWebView.clearCache(true);
            //清空历史记录
            mWebView.clearHistory();

            mWebView.removeAllViews();
            mWebView.destroy();
        }
        //退出报文
        StringBuilder loginMsgSend = new StringBuilder();
        loginMsgSend.append("0\t");
        if (isSelfAccount.equals("1")) {
            loginMsgSend.append(userId);
        } else {
            loginMsgSend.append(accountId);
        }
        loginMsgSend.append("\t" + passWord + "\t" + "1\t1\n");
        socketManager.sendSocketMsg(loginMsgSend.toString());
        socketManager.onDestory();
        super.onDestroy();
        //手动回收bitmap
        if (bitmapCanvash5 != null && !bitmapCanvash5.isRecycled()) {
            bitmapCanvash5.recycle();
            bitmapCanvash5 = null;
        }
        if (bitmapCanvas_reset != null && !bitmapCanvas_reset.isRecycled()) {
            bitmapCanvas_reset.recycle();
            bitmapCanvas_reset = null;
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        if (bitmapCanvas_clear != null && !bitmapCanvas_clear.isRecycled()) {
            bitmapCanvas_clear.recycle();
            bitmapCanvas_clear = null;
        }
        if (bitmap_png1 != null && !bitmap_png1.isRecycled()) {
            bitmap_png1.recycle();
            bitmap_png1 = null;
        }
        if (bitmapCanvas_png != null && !bitmapCanvas_png.isRecycled()) {
            bitmapCanvas_png.recycle();
            bitmapCanvas_png = null;
        }

    }

    /**
     * Returning from the picker clears isMatisse here as well as in onActivityResult.
     */
    @Override
    protected void onStart() {
        Log.i(TAG, "NEVideoPlayerActivity onStart");
        super.onStart();
        if (isMatisse) {
            isMatisse = false;
        }
    }

    /**
     * Cancels the ongoing class notification once this screen is in front again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mNotificationManager.cancel(102);

    }

    /**
     * Coming back to the foreground sends the same presence message as memberOnLine.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        onStop = false;
        socketManager.sendSocketMsg("11\t1\t" + teacherId + "\t4$1$" + userId + "$1$1\t0\n");
    }

    /**
     * With background play disabled, all three players are stopped and released; otherwise they
     * move to background play. Either way, the native profile begun in initSoc ends.
     */
    private void ijkStop() {
        if (!mVideoView.isBackgroundPlayEnabled()) {
            mVideoView.stopPlayback();
            mVideoView.release(true);
            mVideoView.stopBackgroundPlay();
            mVideoView1.stopPlayback();
            mVideoView1.release(true);
            mVideoView1.stopBackgroundPlay();
            mVideoView2.stopPlayback();
            mVideoView2.release(true);
            mVideoView2.stopBackgroundPlay();
        } else {
            mVideoView.enterBackground();
            mVideoView1.enterBackground();
            mVideoView2.enterBackground();
        }
        IjkMediaPlayer.native_profileEnd();
    }

    /**
     * Unless the picker caused the stop, camera sessions end and the away message goes to the
     * teacher. An ongoing low-importance notification with id 102 is then posted, and tapping it
     * reopens this activity with the original extras. The channel is created on API level O and
     * later, and builder is made only on the first call.
     */
    @Override
    protected void onStop() {
        super.onStop();
        onStop = true;
        if ((isWebRtc || isParentWebRtc) && !isMatisse) {
            //不是因为打开了相册
            //关闭视频
            stopWebRtc();
        }
        if (!isMatisse) {
            //不是因为打开了相册
            socketManager.sendSocketMsg("11\t1\t" + teacherId + "\t4$1$" + userId + "$0$0\t0\n");
        }
        if (builder == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //8.0以上，创建渠道
                NotificationChannel channel = new NotificationChannel("channel_1", "channel_name_1", NotificationManager.IMPORTANCE_LOW);
                channel.enableLights(false);
                channel.enableVibration(false);//是否震动
                channel.setImportance(NotificationManager.IMPORTANCE_LOW);
                mNotificationManager.createNotificationChannel(channel);
                builder = new NotificationCompat.Builder(this, "channel_1");
            } else {
                builder = new NotificationCompat.Builder(this, "channel_1");
            }
            builder.setOngoing(true)
                    .setSmallIcon(R.mipmap.logo)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.logo))
                    .setContentTitle("正在上课")
                    .setContentText("老师正在上课");
            Intent intent = new Intent(this, LiveStreamingActivity.class);
            intent.putExtras(getIntent());
            // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with request
            // code 0.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            mNotification = builder.build();

        }
        mNotificationManager.notify(102, mNotification);
    }


    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {

        /**
         * Countdown behind the roll-call dialog; textView is its label and may be null. Example:
         * with 15400 ms left, the label reads "15s".
         */
        TextView textView;

        public TimeCount(long millisInFuture, long countDownInterval, TextView textView) {

            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔

            this.textView = textView;
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            if (timeCountType.equals("answer")) {//点名弹窗

                daDaoDialog(false, null, null, null);

            }
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示

            if (timeCountType.equals("answer")) {

                if (textView != null)

                    textView.setText(millisUntilFinished / 1000 + "s");
            }
        }
    }

}
