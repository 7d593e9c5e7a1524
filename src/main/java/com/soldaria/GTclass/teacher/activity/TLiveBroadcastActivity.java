/*
 * Runs a teacher's live-class screen. It opens a TCP socket to the class server, logs in, joins
 * the class and starts an RTMP stream through PreviewView, while the teacher pages through local
 * courseware (HTML slide decks or page images) and draws on it. A reader thread posts each
 * incoming line to the handler, which queues the lines and dispatches them by their first
 * tab-separated field to the protocol methods; their replies go through sendSocketMsg, whose
 * single-thread executor keeps writes in order. Joining is a strict chain: connect, login reply,
 * join reply, member list, the start button, then the start reply that begins pushing. Page turns
 * and strokes go out as type-11 lines carrying file id, page index, animation step and page count,
 * so the position fields and scaleFileSize are shared by navigation, drawing and messaging.
 */
package com.soldaria.GTclass.teacher.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belravan.photofilters.rtmppushlibrary.preview.PreviewView;
import com.google.gson.Gson;
import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.file.URLEncoder;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.teacher.adapter.LiveCloudFileListAdapter;
import com.soldaria.GTclass.teacher.adapter.LiveLocalFileListAdapter;
import com.soldaria.GTclass.teacher.base.BaseActivity;
import com.soldaria.GTclass.teacher.entity.CoursewareListBean;
import com.soldaria.GTclass.teacher.entity.FileBean;
import com.soldaria.GTclass.teacher.entity.MemberBean;
import com.soldaria.GTclass.teacher.entity.TPathEntity;
import com.soldaria.GTclass.teacher.utils.Constants;
import com.soldaria.GTclass.teacher.utils.FileDBHelper;
import com.soldaria.GTclass.teacher.utils.Md5Util;
import com.soldaria.GTclass.teacher.utils.TFileUtils;
import com.soldaria.GTclass.teacher.utils.TToastUtil;
import com.soldaria.GTclass.teacher.utils.TimeUtils;
import com.soldaria.GTclass.teacher.view.TDrawNoteVeiw;
import com.soldaria.GTclass.teacher.view.TMyScrollView;
import com.soldaria.GTclass.teacher.view.TMyWebView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * The handler, processData and the onDestory flag used throughout come from BaseActivity; every
 * socket line, heartbeat tick and network result is funnelled through that handler so view and
 * state changes happen on its thread.
 */
public class TLiveBroadcastActivity extends BaseActivity {

    //消息
    private static final String PROTOCOL_LOG_IN_OUT = "0";
    /**
     * Reply type for the join line sent after login; protocolInClass answers a "0" status with a
     * member-list request.
     */
    private static final String PROTOCOL_IN_CLASS = "6";
    /**
     * Member-list traffic: a full list, one joining member, or one leaving member, told apart by
     * field 1 in protocolMember.
     */
    private static final String PROTOCOL_MEMBER = "3";
    /**
     * Reply to the start line sent by the start button; receiving it is what actually begins
     * pushing the stream.
     */
    private static final String PROTOCOL_START = "8";


    /**
     * Relayed class message; field 2 holds a '$'-separated payload whose first element picks the
     * sub-handler in protocolServer.
     */
    private static final String PROTOCOL_SERVER = "11";

    /**
     * First '$' element of a type-11 payload that routes to serverPPt.
     */
    private static final String PROTOCOL_SERVER_PPT = "0";
    private static final String PROTOCOL_SERVER_PPT_ = "1";
    private static final String PROTOCOL_SERVER_PPT_PPT = "0";


    /**
     * First '$' element that routes to serverChat.
     */
    private static final String PROTOCOL_SERVER_PPT_CHAT = "1";

    /**
     * First '$' element that routes to serverLate, which can re-announce the running stream.
     */
    private static final String PROTOCOL_SERVER_PPT_LATE = "2";
    //handler 消息

    private static final int HANDLER_SOCKET = 0;
    /**
     * Carries one raw line read from the socket, newline re-appended, into processData.
     */
    private static final int HANDLER_SOCKET_MSG = 1;
    /**
     * Self-rescheduling tick: each one sends a heartbeat line and posts the next one a second
     * later.
     */
    private static final int HANDLER_SOCKET_HEARTBEAT = 2;
    /**
     * Carries the cloud file list response body as a string.
     */
    private static final int REQUEST_FILE_SUCCESS = 3;

    /**
     * Carries a toast text for a failed cloud request; HANDLER_SOCKET_ERROR also falls through
     * into this case.
     */
    private static final int REQUEST_FILE_ERROR = 4;
    /**
     * Posted by ConnectSocket when the connection cannot be opened; it brings back the
     * course-entry form.
     */
    private static final int HANDLER_SOCKET_ERROR = 5;


    /**
     * Assigned on the ConnectSocket thread, read by the reader thread and written only through
     * sendExecutor; it stays null until a connection succeeds, and sendSocketMsg drops messages
     * while it is null.
     */
    private Socket socket;
    // one sender at a time, in order; its thread ends when idle
    private ExecutorService sendExecutor = new ThreadPoolExecutor(0, 1, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * The thread blocked in readLine on the socket; abortLoading interrupts and joins the previous
     * one before a new one starts.
     */
    private Thread thread_readSocket;

    private String userId;
    /**
     * Sent with userId as the form body of the cloud file list request.
     */
    private String loginSignId;

    private String userCode;
    /**
     * Sent in clear inside the login and logout lines; sendSocketMsg masks it only in the log
     * output.
     */
    private String passWord;
    /**
     * Intent extra appended as the last field of the join line; a missing extra is concatenated as
     * the text "null".
     */
    private String id;
    private SharedPrenfenceUtil sp;
    private String classCode;
    private String className;
    private String classType;

    //ppt相关变量

    private int pptPosition;
    /**
     * Total slide count read from outline.xml; -1 means it is not known yet, which blocks slide
     * navigation.
     */
    private int pptSize;
    /**
     * Animation steps on the current slide as reported by JavaScript; -1 while that asynchronous
     * answer is pending, which also blocks navigation.
     */
    private int pptAniSize;
    /**
     * Animation steps already played on the current slide, from 0 up to pptAniSize.
     */
    private int pptAniPosition;
    /**
     * True only between onPageFinished and the next onPageStarted, so swipes are ignored while a
     * deck is loading.
     */
    private boolean pptLoadingSuccess;


    //图片相关变量

    private int pngPosition;
    /**
     * Number of entries in the image file's folder, used as the page count; set in openPng.
     */
    private int pngSize;

    /**
     * Lines waiting to be dispatched; touched only on the handler thread, so it needs no locking.
     */
    private Queue<String> taskQueue;
    /**
     * Class members keyed by userId; a repeated userId replaces the earlier entry, and a leave
     * message removes it.
     */
    private Map<String, MemberBean> memberBeanMap;

    //用于取消网络请求
    private Call cloudFileCall;


    /**
     * Camera preview that also owns the RTMP pusher: startFfmpeg is given the URL after login and
     * push is called on the start reply.
     */
    PreviewView previewView;
    LinearLayout crouse_ready_ll;
    EditText crouse_edit;
    TextView crouse_in;
    TextView start_crouse;
    FrameLayout start_crouse_group;
    TextView end_crouse;
    FrameLayout function_group;
    FrameLayout canvas_group;
    ImageView function_canvas;
    ImageView canvas_status;
    LinearLayout canvas_option_group;
    ImageView cavans_paint_color1;
    ImageView cavans_paint_color2;
    ImageView cavans_paint_color3;
    ImageView cavans_paint_color_translate;
    FrameLayout base_group;
    FrameLayout pager_group;
    ImageView function_file;
    ImageView function_member;
    ImageView function_chat;

    LinearLayout file_group;
    FrameLayout member_group;
    FrameLayout chat_group;
    ListView local_file_list;
    ListView cloud_file_list;
    FrameLayout local_cloud_switch;
    LinearLayout file_in_cloud_title;
    LinearLayout file_in_local_title;

    TMyScrollView file_show_group;
    FrameLayout file_show_event;
    TMyWebView file_ppt;
    ImageView file_image;
    TDrawNoteVeiw image_canvas;

    /**
     * Set once the full member list arrives; until then the start button only shows a wait toast.
     */
    private boolean inClassSuccess;
    /**
     * Course name sent in the join line; taken from the entry field or a fixed default when it is
     * empty.
     */
    private String crouseName;


    private LiveLocalFileListAdapter liveLocalFileListAdapter;
    private LiveCloudFileListAdapter liveCloudFileListAdapter;

    /**
     * The courseware file currently shown; navigation, drawing and messaging all read it, so it
     * must be set by openFile before any of them run.
     */
    private FileBean fileBean;

    /**
     * Stream key made of userId plus a 14-digit timestamp; it ends the RTMP URL and is repeated in
     * start, stop and re-announce lines.
     */
    private String rtmpUrl_id;
    private String rtmpUrl;
    private Canvas canvas;
    private Bitmap canvas_bitmap;

    //手势探测器
    private GestureDetector fileGestureDetector;
    /**
     * Detects gestures on the video preview; only a double tap is handled, and it only logs.
     */
    private GestureDetector rtmpGestureDetector;
    /**
     * True after the start reply; guards the re-announce in serverLate and the stop line sent in
     * onDestroy.
     */
    private boolean isStartPush;
    private OkHttpClient okHttpClient;
    /**
     * Display width divided by the source image width for the open file; drawn points are divided
     * by it to get source-pixel coordinates. It is 0 until a file has been opened.
     */
    private float scaleFileSize;
    /**
     * Downloaded files for this teacher read from the local database; null until the file pager is
     * first opened, which makes dealWithfile run its setup once.
     */
    private ArrayList<FileBean> localfileList;


    /**
     * Binds every view field; the init methods called from onCreate dereference these fields
     * without null checks.
     */
    @Override
    protected void findId() {
        super.findId();
        previewView = (PreviewView) findViewById(R.id.previewView);
        crouse_ready_ll = (LinearLayout) findViewById(R.id.crouse_ready_ll);
        crouse_edit = (EditText) findViewById(R.id.crouse_edit);
        crouse_in = (TextView) findViewById(R.id.crouse_in);
        start_crouse = (TextView) findViewById(R.id.start_crouse);
        start_crouse_group = (FrameLayout) findViewById(R.id.start_crouse_group);
        end_crouse = (TextView) findViewById(R.id.end_crouse);
        function_group = (FrameLayout) findViewById(R.id.function_group);
        canvas_group = (FrameLayout) findViewById(R.id.canvas_group);
        function_canvas = (ImageView) findViewById(R.id.function_canvas);
        canvas_status = (ImageView) findViewById(R.id.canvas_status);
        canvas_option_group = (LinearLayout) findViewById(R.id.canvas_option_group);
        cavans_paint_color1 = (ImageView) findViewById(R.id.cavans_paint_color1);
        cavans_paint_color2 = (ImageView) findViewById(R.id.cavans_paint_color2);
        cavans_paint_color3 = (ImageView) findViewById(R.id.cavans_paint_color3);
        cavans_paint_color_translate = (ImageView) findViewById(R.id.cavans_paint_color_translate);
        base_group = (FrameLayout) findViewById(R.id.base_group);
        pager_group = (FrameLayout) findViewById(R.id.pager_group);
        function_file = (ImageView) findViewById(R.id.function_file);
        function_member = (ImageView) findViewById(R.id.function_member);
        function_chat = (ImageView) findViewById(R.id.function_chat);

        file_group = (LinearLayout) findViewById(R.id.file_group);
        member_group = (FrameLayout) findViewById(R.id.member_group);
        chat_group = (FrameLayout) findViewById(R.id.chat_group);
        local_file_list = (ListView) findViewById(R.id.local_file_list);
        cloud_file_list = (ListView) findViewById(R.id.cloud_file_list);
        local_cloud_switch = (FrameLayout) findViewById(R.id.local_cloud_switch);
        file_in_cloud_title = (LinearLayout) findViewById(R.id.file_in_cloud_title);
        file_in_local_title = (LinearLayout) findViewById(R.id.file_in_local_title);
        file_show_group = (TMyScrollView) findViewById(R.id.file_show_group);
        file_show_event = (FrameLayout) findViewById(R.id.file_show_event);
        file_ppt = (TMyWebView) findViewById(R.id.file_ppt);
        file_image = (ImageView) findViewById(R.id.file_image);
        image_canvas = (TDrawNoteVeiw) findViewById(R.id.image_canvas);

    }

    /**
     * Installs one shared click listener on every control and dispatches by view id, so each
     * control's behaviour is one case below.
     */
    private void initListener() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.crouse_in:
                        // An empty entry falls back to a fixed course name, so the join line
                        // always has a non-empty name field.
                        String crousename = crouse_edit.getText().toString();
                        if (!TextUtils.isEmpty(crousename)) {
                            crouseName = crousename;
                        } else {
                            crouseName = "临时课程";
                        }
                        // The form is hidden before connecting; if the connection fails,
                        // HANDLER_SOCKET_ERROR makes it visible again so the teacher can retry.
                        crouse_ready_ll.setVisibility(View.GONE);
                        initSocket();
                        break;
                    case R.id.start_crouse:
                        // The start line is sent only after the member list set inClassSuccess; it
                        // carries the stream key and class type, and the server's type-8 reply
                        // starts the push in protocolStart.
                        if (inClassSuccess) {
                            start_crouse_group.setVisibility(View.INVISIBLE);
                            sendSocketMsg("8\t" + userId + "\t0\t" + classCode + "\t" + rtmpUrl_id + "\t" + classType + "\t1\t\n");
                        }else{
                            TToastUtil.showShortToast(TLiveBroadcastActivity.this,"请稍后");
                        }
                        break;
                    case R.id.end_crouse:
                        onBackPressed();
                        break;
                    case R.id.function_group:

                        function_group.setVisibility(View.INVISIBLE);
                        break;
                    case R.id.function_canvas:
                        function_group.setVisibility(View.INVISIBLE);
                        canvas_group.setVisibility(View.VISIBLE);
                        break;
                    case R.id.canvas_status:
                        // The status icon toggles: with the colour bar hidden it shows the bar;
                        // otherwise it leaves drawing mode and returns to the function bar.
                        if(canvas_option_group.getVisibility()==View.INVISIBLE){
                            canvas_option_group.setVisibility(View.VISIBLE);
                            canvas_group.setClickable(true);
                        }else {
                            // Leaving drawing mode makes the note view stop taking touches and
                            // lets the scroll view intercept them again, so swipes reach the
                            // page-turn gesture detector.
                            function_group.setVisibility(View.VISIBLE);
                            canvas_group.setClickable(true);
                            canvas_group.setVisibility(View.INVISIBLE);
                            canvas_option_group.setVisibility(View.VISIBLE);
                            image_canvas.setClickable(false);
                            file_show_group.setInterceptTouchEvent(true);
                        }

                        break;
                    case R.id.cavans_paint_color1:
                        // Picking a pen hides the colour bar, lets the note view take touches and
                        // stops the scroll view intercepting them, so finger moves draw instead of
                        // scrolling or turning pages; the other pen cases differ only in paint
                        // type.
                        canvas_option_group.setVisibility(View.INVISIBLE);
                        canvas_group.setClickable(false);
                        image_canvas.setClickable(true);
                        file_show_group.setInterceptTouchEvent(false);
                        image_canvas.setPaintType(TDrawNoteVeiw.TYPE_COLOR_BLACK);
                        break;
                    case R.id.cavans_paint_color2:
                        canvas_option_group.setVisibility(View.INVISIBLE);
                        canvas_group.setClickable(false);
                        image_canvas.setClickable(true);
                        file_show_group.setInterceptTouchEvent(false);
                        image_canvas.setPaintType(TDrawNoteVeiw.TYPE_COLOR_RED);
                        break;
                    case R.id.cavans_paint_color3:
                        canvas_option_group.setVisibility(View.INVISIBLE);
                        canvas_group.setClickable(false);
                        image_canvas.setClickable(true);
                        file_show_group.setInterceptTouchEvent(false);
                        image_canvas.setPaintType(TDrawNoteVeiw.TYPE_COLOR_BLUE);
                        break;
                    case R.id.cavans_paint_color_translate:
                        canvas_option_group.setVisibility(View.INVISIBLE);
                        canvas_group.setClickable(false);
                        image_canvas.setClickable(true);
                        file_show_group.setInterceptTouchEvent(false);
                        image_canvas.setPaintType(TDrawNoteVeiw.TYPE_ERASER);
                        break;
                    // Tapping the background area brings back the function bar.
                    case R.id.base_group:
                        function_group.setVisibility(View.VISIBLE);
                        break;
                    case R.id.pager_group:
                        pager_group.setVisibility(View.INVISIBLE);
                        break;
                    // Opening the file pager also builds the local and cloud lists the first time
                    // through dealWithfile.
                    case R.id.function_file:
                        function_group.setVisibility(View.INVISIBLE);
                        pager_group.setVisibility(View.VISIBLE);
                        dealWithfile();
                        break;
                    case R.id.function_member:
                        function_group.setVisibility(View.INVISIBLE);
                        pager_group.setVisibility(View.VISIBLE);
                        break;
                    case R.id.function_chat:
                        function_group.setVisibility(View.INVISIBLE);
                        pager_group.setVisibility(View.VISIBLE);
                        break;
                    case R.id.local_cloud_switch:
                        // Each switch to the cloud list issues a new request, so the list is
                        // refreshed every time it is shown.
                        if (local_file_list.getVisibility() == View.VISIBLE) {
                            local_file_list.setVisibility(View.INVISIBLE);
                            cloud_file_list.setVisibility(View.VISIBLE);
                            file_in_cloud_title.setVisibility(View.INVISIBLE);
                            file_in_local_title.setVisibility(View.VISIBLE);
                            requestFileList();
                        } else {
                            local_file_list.setVisibility(View.VISIBLE);
                            cloud_file_list.setVisibility(View.INVISIBLE);
                            file_in_cloud_title.setVisibility(View.VISIBLE);
                            file_in_local_title.setVisibility(View.INVISIBLE);
                        }
                        break;

                    default:
                        break;
                }
            }
        };
        crouse_in.setOnClickListener(onClickListener);
        start_crouse.setOnClickListener(onClickListener);
        end_crouse.setOnClickListener(onClickListener);
        function_group.setOnClickListener(onClickListener);
        function_canvas.setOnClickListener(onClickListener);
        canvas_status.setOnClickListener(onClickListener);
        cavans_paint_color1.setOnClickListener(onClickListener);
        cavans_paint_color2.setOnClickListener(onClickListener);
        cavans_paint_color3.setOnClickListener(onClickListener);
        cavans_paint_color_translate.setOnClickListener(onClickListener);
        base_group.setOnClickListener(onClickListener);
        pager_group.setOnClickListener(onClickListener);
        function_file.setOnClickListener(onClickListener);
        function_member.setOnClickListener(onClickListener);
        function_chat.setOnClickListener(onClickListener);
        local_cloud_switch.setOnClickListener(onClickListener);
        file_show_group.setOnClickListener(onClickListener);

    }

    /**
     * Routes raw touches on the preview into the gesture detector and returns its result as the
     * touch listener's result.
     */
    private void initRtmpListener() {
        rtmpGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Log.e("jfyclick", "双击视频");
                return super.onDoubleTap(e);
            }
        });
        previewView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return rtmpGestureDetector.onTouchEvent(event);
            }
        });

    }

    /**
     * Turns horizontal flings on the file area into page or animation steps, for decks or for
     * image pages depending on the open file's type.
     */
    private void initFileListener() {
        fileGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent arg0) {
                //手指轻触屏幕的一瞬间，由一个ACTION_DOWN触发
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                //值检测手指的轻触（轻触屏幕后抬起，瞬间的抬起动作），是个单击行为，则就会执行onSingleTapConfirmed()
                function_group.setVisibility(View.VISIBLE);
                TToastUtil.showShortToast(TLiveBroadcastActivity.this, "点击单机");
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent arg0) {
                //手指轻触屏幕后，又迅速松开，则是执行onSingleTapUp()和onSingleTapConfirmed()都会执行
                return false;
            }

            // e1：第1个ACTION_DOWN MotionEvent
            // e2：最后一个ACTION_MOVE MotionEvent
            // velocityX：X轴上的移动速度，像素/秒
            // velocityY：Y轴上的移动速度，像素/秒
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                // The minimum travel is dp_50 converted to pixels, so the threshold is the same
                // physical distance on any screen density; the velocity floor of 0 accepts any
                // fling.
                float minMove = getResources().getDimensionPixelOffset(R.dimen.dp_50);         //最小滑动距离
                float minVelocity = 0;     //最小滑动速度
                float beginX = e1.getX();
                float endX = e2.getX();
                float beginY = e1.getY();
                float endY = e2.getY();


                // A fling whose vertical travel exceeds the threshold is treated as scrolling and
                // turns no page.
                if (Math.abs(beginY - endY) > minMove) {
                    //当纵向的滑动距离大于最小滑动距离，事件无效

                } else {

                    // Finger moving left advances: with a 150 px threshold, a fling from x 600 to
                    // x 400 travels 200 px and calls the left-slide method; 400 to 600 goes back
                    // instead.
                    if (beginX - endX > minMove && Math.abs(velocityX) > minVelocity) {
                        Log.e("jfyppt", "左滑");
                        // The type test is a substring match, so any type string containing "ppt"
                        // takes the deck path and everything else is handled as image pages.
                        if (fileBean.getFileType().contains("ppt")) {
                            pptLeftSlide();
                            Log.e("jfyppt", "当前页=" + pptPosition + ",总页数=" + pptSize + ",当前动画=" + pptAniPosition + ",当前页总动画=" + pptAniSize);
                        } else {
                            pngLeftSlide();
                        }
                    } else if (endX - beginX > minMove && Math.abs(velocityX) > minVelocity) {
                        Log.e("jfyppt", "右滑");
                        if (fileBean.getFileType().contains("ppt")) {
                            pptRightSlide();
                            Log.e("jfyppt", "当前页=" + pptPosition + ",总页数=" + pptSize + ",当前动画=" + pptAniPosition + ",当前页总动画=" + pptAniSize);

                        } else {
                            pngRightSlide();
                        }

                    }
                }
                // Returning false leaves the event unconsumed by the detector result.
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });

        // The scroll view's touch listener returns the detector's answer, so most events still
        // reach the scroll view's own handling.
        file_show_group.setOnTouchListener(new View.OnTouchListener() {//ScrollView的触摸事件
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return fileGestureDetector.onTouchEvent(event);//使用手势事件
            }
        });
    }

    /**
     * Sends each finished stroke and each removed stroke as a type-11 line tagged with the file id
     * and current page, so the receiving side can draw or erase the same stroke on the same page.
     */
    private void initDrawListener() {
        image_canvas.setOnDrawListener(new TDrawNoteVeiw.DrawListener() {
            @Override
            public void onDraw(TPathEntity tPathEntity) {
                Log.e("jfypath", tPathEntity.getId() + "===");

                // The line is built as "11", "0", classCode, then a '$' payload of fields
                // separated by ';': pi (stroke id), px points, sp start point, ep end point, pc
                // colour, pw, s and it (file, page, step, count).
                StringBuffer sendNote = new StringBuffer();
                String sp = "";
                String ep = "";
                sendNote.append(
                        "11\t0\t" + classCode + "\t" +
                                0 + "$" + 2 + "$pi:" + tPathEntity.getId() + ";"
                );
                // The first point goes to sp, the last to ep and every middle point is appended as
                // px in order; a one-point stroke yields only sp, leaving ep empty.
                for (int i = 0; i < tPathEntity.getPoints().size(); i++) {

                    float[] point = tPathEntity.getPoints().get(i);
                    long x = (long) point[0];
                    long y = (long) point[1];
                    if (i == 0) {
                        // Each point is scaled back to source pixels, shifted by 5000 and packed
                        // as x*10000+y: at scale 2, point (200,100) becomes 5100*10000+5050 =
                        // 51005050.
                        sp = "sp:" + ((long) (x / scaleFileSize + 5000) * 10000 + (long) (y / scaleFileSize + 5000)) + ";";

                    } else if (i == (tPathEntity.getPoints().size() - 1)) {
                        ep = "ep:" + ((long) (x / scaleFileSize + 5000) * 10000 + (long) (y / scaleFileSize + 5000)) + ";";

                    } else {
                        sendNote.append("px:" + ((long) (x / scaleFileSize + 5000) * 10000 + (long) (y / scaleFileSize + 5000)) + ";"
                        );
                    }
                }
                // sp and ep are appended after all px entries, whatever their position in the
                // point list.
                sendNote.append(sp);
                sendNote.append(ep);
                String color = tPathEntity.getColor();
                // The colour string after its first character is parsed as hexadecimal: "#FF0000"
                // gives 16711680, and an eight-digit "#FFFF0000" gives 4294901760, which still
                // fits the Long.
                Long x = Long.parseLong(color.substring(1), 16);
                Log.e("jfypc", "color=" + color + ",long=" + x);
                sendNote.append("pc:" + x + ";");
                // Decks send pptPosition-1 because that counter starts at 1, while image pages
                // send pngPosition, which already starts at 0; the last field is the page count.
                if (fileBean.getFileType().contains("ppt")) {
                    sendNote.append("pw:3;s:1;it:" + 0 + "@" + fileBean.getFileId() + "_" + 1 + ":" + (pptPosition - 1) + ":" + pptAniPosition + ":" + pptSize);
                } else {
                    sendNote.append("pw:3;s:1;it:" + 0 + "@" + fileBean.getFileId() + "_" + 1 + ":" + pngPosition + ":" + 0 + ":" + pngSize);

                }
                sendNote.append("\t" + 0 + "\n");
                sendSocketMsg(sendNote.toString());
            }

            @Override
            public void onRemove(TPathEntity tPathEntity) {
                Log.e("jfypath", tPathEntity.getId() + "==d=");
                if (fileBean.getFileType().contains("ppt")) {

                    sendSocketMsg("11\t0\t" + classCode + "\t" +
                            0 + "$" + 2 + "$pi:" + tPathEntity.getId() + ";" + "s:" + 9 +
                            "@" + fileBean.getFileId() + "_" + 1 + ":" + (pptPosition - 1) + ":" +
                            pptAniPosition + ":" + pptSize + "\t" + 0 + "\n");
                }else{
                    sendSocketMsg("11\t0\t" + classCode + "\t" +
                            0 + "$" + 2 + "$pi:" + tPathEntity.getId() + ";" + "s:" + 9 +
                            "@" + fileBean.getFileId() + "_" + 1 + ":" + (pngPosition) + ":" +
                            0 + ":" + pngSize + "\t" + 0 + "\n");
                }

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The keep-screen-on flag is added before the content view so the display stays on for the
        // whole class.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // The init calls below depend on each other in this order: initData fills the ids used by
        // the listeners, and initWebView must configure the WebView before any deck is loaded.
        setContentView(R.layout.t_activity_live);
        initData();
        initListener();
        initRtmpListener();
        initWebView();
        initFileListener();
        initDrawListener();
    }

    /**
     * Sets up the deck WebView: page start and finish toggle pptLoadingSuccess, and JavaScript is
     * enabled because slide steps are driven through the page's Presentation object.
     */
    private void initWebView() {
        file_ppt.setWebChromeClient(new WebChromeClient());
        file_ppt.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Marks the deck ready; slide navigation is refused until this runs.
                pptLoadingSuccess = true;
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Any new load, including about:blank from closeWebView, marks the deck not ready.
                pptLoadingSuccess = false;
                super.onPageStarted(view, url, favicon);
            }
        });
        file_ppt.getSettings().setPluginState(WebSettings.PluginState.ON);
        file_ppt.getSettings().setDefaultTextEncodingName("utf-8");
        file_ppt.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        file_ppt.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        file_ppt.getSettings().setSupportZoom(true);
        file_ppt.getSettings().setBuiltInZoomControls(false);
        file_ppt.getSettings().setDisplayZoomControls(false);
        file_ppt.getSettings().setJavaScriptEnabled(true);
        file_ppt.getSettings().setDomStorageEnabled(true);
        file_ppt.getSettings().setSupportMultipleWindows(true);
        file_ppt.getSettings().setAllowFileAccess(true);
        file_ppt.getSettings().setLoadsImagesAutomatically(true);
        file_ppt.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    }

    //初始化数据
    private void initData() {
        // Login values come from shared preferences, with "" when absent; class values come from
        // the launching intent.
        sp = new SharedPrenfenceUtil(this);
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        userCode = sp.getStringValue("userCode", "");
        passWord = sp.getStringValue("passWord", "");
        id = getIntent().getStringExtra("id");
        classCode = getIntent().getStringExtra("classCode");
        className = getIntent().getStringExtra("className");
        classType = getIntent().getStringExtra("classType");
        taskQueue = new LinkedList<>();
        memberBeanMap = new HashMap<>();
        okHttpClient = new OkHttpClient();
    }

    //初始化socket

    private void initSocket() {
        // Each call starts a separate connecting thread; the socket field ends up holding
        // whichever connection is assigned last.
        new Thread(new ConnectSocket()).start();
    }


    //handler 处理
    @Override
    protected void processData(Message msg) {
        // Runs on the handler's thread for every message posted by the socket threads, the OkHttp
        // callbacks and the heartbeat.
        switch (msg.what) {
            case HANDLER_SOCKET:
                msgSocketSuccess();
                break;
            case HANDLER_SOCKET_MSG:
                // A line is queued and the queue is drained only when this line is the sole entry;
                // msgSocketMsg empties it completely in one call, so each new line usually starts
                // a fresh drain.
                taskQueue.offer(msg.obj.toString());
                if (taskQueue.size() == 1) {
                    msgSocketMsg();
                }
                break;
            case HANDLER_SOCKET_HEARTBEAT:
                // Heartbeat line of type "1" with the user id; reposting itself makes it repeat
                // every second until onDestroy removes all handler messages.
                sendSocketMsg("1" + "\t" + userId + "\n");
                handler.sendEmptyMessageDelayed(HANDLER_SOCKET_HEARTBEAT, 1000L);
                break;
            case REQUEST_FILE_SUCCESS:
                processCloudFileJson(msg.obj.toString());
                break;
            case HANDLER_SOCKET_ERROR:
                // the course can be entered again
                crouse_ready_ll.setVisibility(View.VISIBLE);
            // HANDLER_SOCKET_ERROR has no break, so after showing the form again it falls into
            // this case and toasts its text too.
            case REQUEST_FILE_ERROR:
                TToastUtil.showShortToast(TLiveBroadcastActivity.this, msg.obj.toString());
                break;
            default:
                break;
        }
    }

    /**
     * socket连接后登录并开始心跳，未连接则重连
     */
    private void msgSocketSuccess() {
        // On a connected socket it starts reading, sends the login line and begins the heartbeat;
        // otherwise it starts another connection attempt.
        if (socket.isConnected()) {
            Log.e("jfy", "socket连接成功");
            readSocketMsg();
            // Login line: type "0", user code, password and a fixed "2"; its reply is handled by
            // protocolLogInOut.
            sendSocketMsg("0" + "\t" + userCode + "\t" + passWord + "\t2\n");
            handler.sendEmptyMessageDelayed(HANDLER_SOCKET_HEARTBEAT, 1000L);
        } else {
            initSocket();
        }
    }

    //读取数据信息
    private void readSocketMsg() {
        // Any earlier reader thread is stopped and joined first so only one thread reads the
        // socket.
        abortLoading();
        thread_readSocket = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "utf-8"));
                    // Reading continues until the activity's destroyed flag is set or readLine
                    // returns null at end of stream; an IO error also ends the thread, logged
                    // only.
                    while (!onDestory) {
                        //读取数据
                        String content_receiver = in.readLine();
                        if (content_receiver != null) {
                            content_receiver += "\n";
                            handler.obtainMessage(HANDLER_SOCKET_MSG, content_receiver).sendToTarget();
                        } else {
                            break;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread_readSocket.start();
    }

    //发送socket消息
    private void sendSocketMsg(String content) {
        //日志中不输出密码
        String logContent = TextUtils.isEmpty(passWord) ? content : content.replace(passWord, "***");
        Log.e("jfy", "sendSocketMsg=" + logContent);
        // With no socket yet the line is logged but not sent at all.
        if (socket != null) {
            sendExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A new auto-flushing writer wraps the same stream on each send, so every
                        // message is flushed as soon as println runs; outgoing text is GBK-encoded
                        // while incoming lines are read as UTF-8.
                        PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "gbk")), true);
                        out.println(content);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            });
        }
    }


    //逐条处理队列中的消息
    private void msgSocketMsg() {
        // Drains the queue one line at a time, recursing after each dispatch until it is empty.
        if (!taskQueue.isEmpty()) {
            String msg = taskQueue.poll();
            // The $S$ and $E$ markers are removed anywhere in the line and the newline dropped
            // before splitting on tabs: "3\t1\t42\n" gives ["3","1","42"].
            String[] socket_msg_list = msg.replace("$S$", "").replace("$E$", "").replace("\n", "").split("\t");
            switch (socket_msg_list[0]) {
                case PROTOCOL_LOG_IN_OUT:
                    protocolLogInOut(socket_msg_list);
                    break;
                case PROTOCOL_IN_CLASS:
                    protocolInClass(socket_msg_list);
                    break;
                case PROTOCOL_MEMBER:
                    protocolMember(socket_msg_list);
                    break;
                case PROTOCOL_START:
                    protocolStart(socket_msg_list);
                    break;
                case PROTOCOL_SERVER:
                    protocolServer(socket_msg_list);
                    break;
                default:
                    break;

            }
            // Recursion depth equals the number of lines queued at this moment; unknown types are
            // skipped and the drain continues.
            msgSocketMsg();
            Log.e("jfysocket", msg);
        }
    }

    /**
     * A reply with three or fewer fields is only logged; a longer one with field 3 equal to "0" is
     * a successful login, and any other status is ignored.
     */
    private void protocolLogInOut(String[] socket_msg_list) {
        if (socket_msg_list.length <= 3) {
            Log.e("jfy", "等出成功");
        } else if (socket_msg_list[3].equals("0")) {
            Log.e("jfy", "等陆成功");
            // The stream key is userId followed by the current time as yyyyMMddHHmmss, so two
            // sessions of one teacher in different seconds get different keys.
            rtmpUrl_id = userId + TimeUtils.getStrTime(System.currentTimeMillis(), "yyyyMMddHHmmss");
            // Fields 4 and 5 of the login reply are the RTMP host and port; the stream goes to
            // /live/ followed by the key.
            rtmpUrl = "rtmp://" + socket_msg_list[4] + ":" + socket_msg_list[5] + "/live/" + rtmpUrl_id;
            Log.e("jfysocket", rtmpUrl);
            previewView.startFfmpeg(rtmpUrl);
            // Join line: type "6", userId, classCode, course name, classType and the id extra; its
            // reply goes to protocolInClass.
            String joinMsg = "6" + "\t" + userId + "\t" + classCode + "\t" + crouseName + "\t" + classType + "\t" + id + "\n";
            sendSocketMsg(joinMsg);
        }
    }

    /**
     * Only a "0" status in field 1 requests the member list; anything else is just logged.
     */
    private void protocolInClass(String[] socket_msg_list) {
        Log.e("jfy", "protocolInClass="+socket_msg_list[1]+"=");
        if (TextUtils.equals(socket_msg_list[1],"0")){
            sendSocketMsg("3\t"+userId+"\n");
            Log.e("jfy", "protocolInClass="+socket_msg_list[1]);
        }

    }

    /**
     * Field 1 "0" adds the members in field 2, "1" removes the userId in field 2, and any other
     * value is itself the JSON list, which also marks the class joined and enables the start
     * button.
     */
    private void protocolMember(String[] socket_msg_list) {
        if (socket_msg_list[1].equals("0")) {
            jsonUserList(socket_msg_list[2]);
        } else if (socket_msg_list[1].equals("1")) {
            memberBeanMap.remove(socket_msg_list[2]);
        } else {
            jsonUserList(socket_msg_list[1]);
            inClassSuccess =true;
        }
    }

    /**
     * Parses a JSON array of members into memberBeanMap; missing keys become "" (or 0 for
     * userOnlineIndex), and a JSON error stops parsing but keeps the members already added.
     */
    private void jsonUserList(String json) {
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                MemberBean memberBean = new MemberBean();
                memberBean.setIpType(jsonObject.optString("ipType"));
                memberBean.setLoginDevice(jsonObject.optString("loginDevice"));
                memberBean.setUserId(jsonObject.optString("userId"));
                memberBean.setOutNetIp(jsonObject.optString("outNetIp"));
                memberBean.setUserSex(jsonObject.optString("userSex"));
                memberBean.setClassCode(jsonObject.optString("classCode"));
                memberBean.setUserOnlineIndex(jsonObject.optInt("userOnlineIndex"));
                memberBean.setUserName(jsonObject.optString("userName"));
                memberBean.setIsMember(jsonObject.optString("isMember"));
                memberBean.setClassName(jsonObject.optString("className"));
                memberBean.setUserType(jsonObject.optString("userType"));
                memberBeanMap.put(memberBean.getUserId(), memberBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts pushing the prepared stream, records it, and broadcasts a type-11 line announcing the
     * stream key with an empty slot where serverLate later puts a value.
     */
    private void protocolStart(String[] socket_msg_list) {
        previewView.push();
        isStartPush = true;
        sendSocketMsg("11\t0\t" + classCode + "\t" + "3$0$" + userId + "$$" + rtmpUrl_id + "$0$" + "" + "$\t" + "0" + "\n");
    }

    /**
     * Only relay kinds "0" and "1" in field 1 are handled; field 2 is split on '$', escaped
     * because split takes a regex, and its first element chooses the handler.
     */
    private void protocolServer(String[] socket_msg_list) {
        switch (socket_msg_list[1]) {
            case "0":
            case "1":
                String[] split = socket_msg_list[2].split("\\$");
                switch (split[0]) {
                    case PROTOCOL_SERVER_PPT:
                        serverPPt(split);
                        break;
                    case PROTOCOL_SERVER_PPT_CHAT:
                        serverChat(split);
                        break;
                    case PROTOCOL_SERVER_PPT_LATE:
                        serverLate(split);
                }

        }
    }

    private void serverPPt(String[] split) {

    }

    private void serverChat(String[] split) {

    }

    /**
     * A payload whose second element starts with "4" re-announces the running stream: for "4:abc"
     * the announcement is sent again with "abc" in both value slots. Nothing is sent before
     * pushing has started.
     */
    private void serverLate(String[] split) {
        String[] split1 = split[1].split(":");
        if (split1[0].equals("4") && isStartPush) {
            sendSocketMsg("11\t0\t" + classCode + "\t" + "3$0$" + userId + "$" + split1[1] + "$" + rtmpUrl_id + "$0$" + split1[1] + "$\t" + "0" + "\n");
        }
    }

    /**
     * 文件处理
     */
    private void dealWithfile() {
        // Builds both file lists once; later openings reuse the adapters, and local data is
        // refreshed only by the download callback.
        if (localfileList == null) {
            localfileList = FileDBHelper.getInstance(this).getFileList("teacherTable", userId);
            liveLocalFileListAdapter = new LiveLocalFileListAdapter(this);
            liveLocalFileListAdapter.upList(localfileList);
            local_file_list.setAdapter(liveLocalFileListAdapter);
            // A local row opens its file directly from the current localfileList.
            local_file_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    openFile(localfileList.get(position));
                }
            });
            liveCloudFileListAdapter = new LiveCloudFileListAdapter(this, userId);
            cloud_file_list.setAdapter(liveCloudFileListAdapter);
            // After a cloud download the local list is reloaded from the database so the new file
            // appears and can be opened.
            liveCloudFileListAdapter.setOnDownloadListener(new LiveCloudFileListAdapter.OnDownloadListener() {
                @Override
                public void onDownloadSuccess() {
                    Log.e("jfyfile", "onDownloadSuccess");
                    localfileList = FileDBHelper.getInstance(TLiveBroadcastActivity.this).getFileList("teacherTable", userId);
                    if (liveLocalFileListAdapter != null) {
                        liveLocalFileListAdapter.upList(localfileList);
                        liveLocalFileListAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Posts userId and loginSignId to the file list endpoint; the result comes back through the
     * handler, as the body string or as an error text.
     */
    private void requestFileList() {
        RequestBody formBody = new FormBody.Builder().add("userId", userId).add("loginSignId", loginSignId).build();
        Request request = new Request.Builder().url(Constants.REQUEST_FILE_LIST).post(formBody).build();
        // The latest call is kept so onDestroy can cancel it; an earlier call from a previous
        // switch is overwritten, not cancelled.
        cloudFileCall = okHttpClient.newCall(request);
        cloudFileCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure reports a network error toast.
                handler.obtainMessage(REQUEST_FILE_ERROR, "网络请求失败！").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        // The body is read on the OkHttp thread and handed to the handler as a
                        // string, so parsing and adapter updates run on the handler's thread.
                        handler.obtainMessage(REQUEST_FILE_SUCCESS, response.body().string()).sendToTarget();
                    } else {
                        // A non-2xx response is closed here because its body is never read, then
                        // reported as a server error.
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

    /**
     * Parsing is skipped once the activity is being destroyed; any parse or null error is caught
     * and logged, leaving the old list shown.
     */
    private void processCloudFileJson(String jsonString) {
        Log.e("jfyfile", jsonString);
        if (!TLiveBroadcastActivity.this.onDestory) {
            try {
                final CoursewareListBean classBean = new Gson().fromJson(jsonString, CoursewareListBean.class);
                // Only a "success" status updates the list; any other status leaves the cloud list
                // unchanged.
                if (classBean.getRequestStatus().equals("success")) {
                    liveCloudFileListAdapter.upList(classBean.getRequestBody());
                    liveCloudFileListAdapter.notifyDataSetChanged();
                    // A cloud row opens only if a local file has the same id (the cloud id is
                    // compared as a string); otherwise the teacher is told to download it first.
                    cloud_file_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            for (FileBean fileBean : localfileList) {
                                if (TextUtils.equals(fileBean.getFileId(), String.valueOf(classBean.getRequestBody().getData().get(position).getId()))) {
                                    openFile(fileBean);
                                    return;
                                }
                            }
                            TToastUtil.showShortToast(TLiveBroadcastActivity.this, "请先下载课件");
                        }
                    });

                }

            } catch (Exception e) {
                Log.e("jfyfile", "===" + e.toString());

                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the viewer, stores the file as current and opens it as a deck or as image pages; the
     * first opening also makes the scroll view intercept touches so swipes turn pages.
     */
    private void openFile(FileBean fileBean) {
        pager_group.setVisibility(View.INVISIBLE);
        if (file_show_group.getVisibility() != View.VISIBLE) {
            file_show_group.setVisibility(View.VISIBLE);
            file_show_group.setInterceptTouchEvent(true);
        }

        this.fileBean = fileBean;
        // The same substring test as the gesture code decides the type, so the file type string
        // must contain "ppt" for decks.
        if (fileBean.getFileType().contains("ppt")) {
            file_ppt.setVisibility(View.VISIBLE);
            file_image.setVisibility(View.GONE);
            openWeb(true);
        } else {
            file_ppt.setVisibility(View.GONE);
            file_image.setVisibility(View.VISIBLE);
            closeWebView();
            openPng(true);
        }
    }

    /**
     * isOpen 是否第一次加载
     */
    private void openWeb(boolean isOpen) {
        // Resets all deck counters, loads the HTML, reads the slide count, requests the animation
        // count, announces the file, and sizes the WebView and note view to the first slide's
        // aspect ratio.
        if (isOpen) {
            // Both sizes start at -1 so swipes are refused until the outline and JavaScript
            // answers arrive.
            pptSize = -1;
            pptPosition = 1;
            pptAniSize = -1;
            pptAniPosition = 0;

            // The deck is expected as <teacher folder>/<MD5 of file id>/<simple name>.html, the
            // same folder layout openPng uses.
            String url = "file://" + TFileUtils.getTeacherFile()
                    + Md5Util.digest(fileBean.getFileId())
                    + "/" + getSimpleName(fileBean) + ".html";

            if (file_ppt != null) {
                file_ppt.clearCache(true);
                file_ppt.clearHistory();
                try {
                    file_ppt.loadUrl(URLEncoder.encode(url, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // History is cleared again after loadUrl so the previous deck is not reachable by
                // back navigation.
                file_ppt.clearHistory();
            }

            try {
                // If outline.xml is missing or unparsable the exception is only logged and pptSize
                // stays -1, which keeps navigation blocked and sends -1 as the page count.
                pptSize = getNumFromXMl(new FileInputStream(TFileUtils.getTeacherFile() +
                        Md5Util.digest(fileBean.getFileId()) + "/data/pres/outline.xml"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            getAniSize();

            // Two announcements follow: a type-4 file-open line, then a type-11 step line for page
            // 0, step 0 and the slide count.
            sendSocketMsg("4\t" + userId + "\t" + 3 + "\t" + fileBean.getFileId() + "\t" + 1 + "\t" + 0
                    + "\t" + classCode + "\n");

            sendSocketMsg(
                    "11" + "\t" + 0 + "\t" + classCode + "\t" +
                            0 + "$" + 0 + "$" + fileBean.getFileId() + "_" + 1 + ":" + 0 + ":" + 0 + ":" + pptSize + "\t" + 0 + "\n");


            // The first slide image is decoded only for its dimensions, then recycled below.
            Bitmap bitmap = BitmapFactory.decodeFile(TFileUtils.getTeacherFile() +
                    Md5Util.digest(fileBean.getFileId()) + "/data/pres/sb1.jpg");

            ViewGroup.LayoutParams params = file_ppt.getLayoutParams();
            float width1 = file_show_group.getWidth();
            float height = bitmap.getHeight();
            float width = bitmap.getWidth();
            // Height follows the slide's aspect ratio: a 1080 px wide view and a 960x540 slide
            // give a scale of 1.125 and a height of 607.
            params.height = (int) (width1 / width * height);
            file_ppt.setLayoutParams(params);
            scaleFileSize = width1 / width;
            ViewGroup.LayoutParams params1 = image_canvas.getLayoutParams();
            // The note view keeps its width and takes the deck's height so strokes cover exactly
            // the slide area.
            params1.width = image_canvas.getWidth();
            params1.height = params.height;
            image_canvas.setLayoutParams(params1);
            // The scroll view is measured again right away so the new child heights take effect.
            measureView(file_show_group);

            // Notes are keyed by file id followed by the page number, the same key used whenever a
            // page changes.
            drawNoteOnkey(fileBean.getFileId() + pptPosition);

            bitmap.recycle();
        }
    }

    /**
     * 获取ppt 页面动画数目
     */
    private void getAniSize() {
        // Marks the count unknown, then asks the page's Presentation object asynchronously; slide
        // navigation stays blocked until the callback stores an answer.
        pptAniSize = -1;
        // Below KitKat evaluateJavascript is not available, so pptAniSize stays -1 and deck
        // navigation never passes its guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            file_ppt.evaluateJavascript("javascript: Presentation.ClickCount()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    //此处为 js 返回的结果
                    if (!TextUtils.isEmpty(value) && !TextUtils.equals(value, "null")) {
                        pptAniSize = Integer.parseInt(value);
                    } else {
                        pptAniSize = 0;
                    }

                }
            });
        }
    }

    /**
     * 获取ppt 总页数
     */
    public int getNumFromXMl(InputStream inStream) throws Exception {
        // Walks the whole document and parses the first attribute of every "sld" tag, so the last
        // one wins; with no such tag it returns 0, and a non-numeric attribute throws to the
        // caller.
        int num = 0;
        XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
        parser.setInput(inStream, "utf-8");               //设置输入流 并指明编码方式

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    if (null != name && name.equals("sld")) {
                        num = Integer.parseInt(parser.getAttributeValue(0));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                default:
                    break;
            }
            eventType = parser.next();
        }
        Log.e("jfypptPosition", num + "===");

        return num;
    }

    /**
     * A left swipe plays the next animation step; past the last step it moves to the next slide,
     * and on the final slide it undoes the increment and only shows a toast.
     */
    private void pptLeftSlide() {
        // Navigation needs a finished page load and known slide and animation counts, so swipes
        // during a slide change are ignored.
        if (pptLoadingSuccess
                && pptAniSize != -1
                && pptSize != -1
                ) {
            pptAniPosition++;
            // With 2 steps, swipes take the position 0 to 1 to 2 through Next(); the third makes
            // it 3, which exceeds 2 and moves to the next slide.
            if (pptAniPosition > pptAniSize) {
                if (pptPosition >= pptSize) {
                    pptPosition = pptSize;
                    pptAniPosition--;
                    TToastUtil.showShortToast(TLiveBroadcastActivity.this, "当前最后一页");
                    return;
                }
                // On a new slide the step resets to 0 and the count goes back to -1 until
                // getAniSize answers.
                pptAniPosition = 0;
                pptAniSize = -1;

                pptPosition++;
                file_ppt.loadUrl("javascript: Presentation.NxtSlide()");
                getAniSize();
                drawNoteOnkey(fileBean.getFileId() + pptPosition);
            } else {
                file_ppt.loadUrl("javascript: Presentation.Next()");
            }

            // Every accepted step is broadcast with the zero-based page, the current step and the
            // slide count; the last-page return above skips this.
            sendSocketMsg(
                    "11" + "\t" + 0 + "\t" + classCode + "\t" +
                            0 + "$" + 1 + "$" + fileBean.getFileId() + "_" + 1 + ":" + (pptPosition - 1) + ":" + pptAniPosition + ":" + pptSize + "\t" + 0 + "\n");
        }
    }

    /**
     * A right swipe undoes one animation step; at step 0 it jumps to the start of the previous
     * slide, and on the first slide it only shows a toast.
     */
    private void pptRightSlide() {
        if (pptLoadingSuccess
                && pptAniSize != -1
                && pptSize != -1
                ) {
            if (pptAniPosition > 0) {
                pptAniPosition--;
                file_ppt.loadUrl("javascript: Presentation.Prev()");
            } else {
                if (pptPosition <= 1) {
                    pptPosition = 1;
                    TToastUtil.showShortToast(TLiveBroadcastActivity.this, "当前是首页");
                    return;
                }
                pptPosition--;
                // Going back lands on animation 0 of the previous slide, not on its last step, so
                // pptAniPosition correctly stays 0.
                file_ppt.loadUrl("javascript: Presentation.JumpToAnim(" + 0 + "," + pptPosition + ")");
                getAniSize();
                drawNoteOnkey(fileBean.getFileId() + pptPosition);
            }
            sendSocketMsg(
                    "11" + "\t" + 0 + "\t" + classCode + "\t" +
                            0 + "$" + 1 + "$" + fileBean.getFileId() + "_" + 1 + ":" + (pptPosition - 1) + ":" + pptAniPosition + ":" + pptSize + "\t" + 0 + "\n");
        }
    }

    /**
     * With isOpen true it counts the pages and announces the file at page 0; with false it
     * announces the current page; either way it shows that page's image and resizes the viewer.
     */
    private void openPng(boolean isOpen) {
        if (isOpen) {
            pngSize = -1;
            pngPosition = 0;

            File fileP = new File(TFileUtils.getTeacherFile() + Md5Util.digest(fileBean.getFileId()));
            // Every entry in the file's folder counts as a page, so the folder is expected to hold
            // only the page images.
            pngSize = fileP.listFiles().length;
            sendSocketMsg("4\t" + userId + "\t" + 3 + "\t" + fileBean.getFileId() + "\t" + 1 + "\t" + 0
                    + "\t" + classCode + "\n");
            sendSocketMsg(
                    "11" + "\t" + 0 + "\t" + classCode + "\t" +
                            0 + "$" + 0 + "$" + fileBean.getFileId() + "_" + 1 + ":" + 0 + ":" + 0 + ":" + pngSize + "\t" + 0 + "\n");
        } else {
            sendSocketMsg(
                    "11" + "\t" + 0 + "\t" + classCode + "\t" +
                            0 + "$" + 1 + "$" + fileBean.getFileId() + "_" + 1 + ":" + (pngPosition) + ":" + 0 + ":" + pngSize + "\t" + 0 + "\n");
        }
        // Pages are named <simple name>_<index>.png with a zero-based index, matching the "_0.png"
        // suffix getSimpleName looks for.
        String path = TFileUtils.getTeacherFile() + Md5Util.digest(fileBean.getFileId()) + "/" + getSimpleName(fileBean) + "_" + pngPosition + ".png";
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        Log.e("jfyfile", "path=" + path);
        file_image.setImageBitmap(bitmap);
        ViewGroup.LayoutParams params = file_image.getLayoutParams();
        float height1 = bitmap.getHeight();
        float width1 = bitmap.getWidth();
        float width = file_show_group.getWidth();
        // The same aspect-ratio sizing as decks: a 1080 px view and a 1920x1080 page give a 607 px
        // tall image and a scale of 0.5625.
        params.height = (int) (width / width1 * height1);
        file_image.setLayoutParams(params);


        scaleFileSize = width / width1;
        ViewGroup.LayoutParams params1 = image_canvas.getLayoutParams();
        params1.width = image_canvas.getWidth();
        params1.height = params.height;
        image_canvas.setLayoutParams(params1);
        measureView(file_show_group);
        // The note key is file id plus the zero-based image index, while deck keys use the
        // one-based slide number.
        drawNoteOnkey(fileBean.getFileId() + pngPosition);
    }

    /**
     * Advances one page, clamping at pngSize-1: with 5 pages, a swipe on page 4 goes to 5, is set
     * back to 4 and only toasts.
     */
    private void pngLeftSlide() {

        pngPosition++;
        if (pngPosition > (pngSize - 1)) {
            pngPosition = (pngSize - 1);
            TToastUtil.showShortToast(TLiveBroadcastActivity.this, "当前是最后一页");
        } else {
            openPng(false);
        }
    }

    /**
     * Steps back one page, clamping at 0 with a toast instead of reloading.
     */
    private void pngRightSlide() {
        pngPosition--;
        if (pngPosition < 0) {
            pngPosition = 0;
            TToastUtil.showShortToast(TLiveBroadcastActivity.this, "当前是首页");
        } else {
            openPng(false);
        }
    }

    /**
     * Passes the page key to the note view, which holds the strokes for each page.
     */
    private void drawNoteOnkey(String key) {
        image_canvas.drawNoteOnkey(key);
    }

    /**
     * Forces a measure of the view with no parent constraint: a positive layout height is measured
     * exactly, otherwise the height is left unspecified.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
                0, params.width);
        int lpHeight = params.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(
                    lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Clears cache and history and loads a blank page; used when switching to image pages and in
     * onDestroy.
     */
    private void closeWebView() {
        if (file_ppt != null) {
            file_ppt.clearCache(true);
            file_ppt.clearHistory();
            file_ppt.loadUrl("about:blank");
            file_ppt.clearHistory();
        }
    }

    /**
     * Returns the base name used for a file's HTML and page images; it starts from the display
     * name without its extension, but a matching file found on disk takes precedence.
     */
    private String getSimpleName(FileBean fileBean) {
        // The name must contain a dot; lastIndexOf returns -1 otherwise and substring throws.
        String filename2 = fileBean.getFileName().substring(0, fileBean.getFileName().lastIndexOf("."));

        File fileP = new File(TFileUtils.getTeacherFile() + Md5Util.digest(fileBean.getFileId()));
        if (fileP.exists()) {
            // The first entry ending in ".html" or "_0.png" wins, in whatever order listFiles
            // returns, which the platform does not guarantee.
            for (File f : fileP.listFiles()) {
                if (f.getName().endsWith(".html")) {
                    // Strips the five characters of ".html"; for "_0.png" six are stripped, so
                    // "lesson_0.png" yields "lesson".
                    filename2 = f.getName().substring(0, f.getName().length() - 5);
                    break;
                } else if (f.getName().endsWith("_0.png")) {
                    filename2 = f.getName().substring(0, f.getName().length() - 6);
                    break;
                }
            }
        }

        Log.e("jfyfilename2", filename2);

        return filename2;
    }

    //重写back事件
    @Override
    public void onBackPressed() {
        // Leaving the class needs confirmation; the end-course button routes here too, and only
        // the positive button finishes the activity.
        new AlertDialog.Builder(this)
                .setTitle("是否退出课堂")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    //页面停止，结束页面
    @Override
    protected void onStop() {
        // Leaving the screen for any reason ends the class, because finishing leads to onDestroy,
        // which logs out and closes the socket.
        super.onStop();
        finish();
    }

    @Override
    protected void onDestroy() {
        //取消未完成的文件列表请求
        if (cloudFileCall != null) {
            // Cancelling makes the pending callback report failure, but the handler messages are
            // removed just below, so no toast follows.
            cloudFileCall.cancel();
        }
        closeWebView();
        // Removing every handler message stops the heartbeat loop and discards socket lines not
        // yet dispatched.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // If pushing started, a type-11 stop line with the same stream key is sent before logging
        // out.
        if (isStartPush) {
            sendSocketMsg("11\t0\t" + classCode + "\t" + "3$1$" + userId + "$$" + rtmpUrl_id + "$0$" + "" + "$\t" + "0" + "\n");
        }
        // Logout line: type "0", userId, password and trailing fields "0" and "1"; it is queued on
        // the send executor before the socket close below.
        sendSocketMsg("0" + "\t" + userId + "\t" + passWord + "\t" + "0" + "\t1" + "\n");
        if (socket != null) {
            // on the send executor, so the messages still queued (the logout) go out first
            sendExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Interrupts the running reader thread and blocks the caller until it has finished.
     */
    protected void abortLoading() {
        if (thread_readSocket != null && thread_readSocket.isAlive()) {
            thread_readSocket.interrupt();
            try {
                thread_readSocket.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    //连接socket
    class ConnectSocket implements Runnable {
        /**
         * Connects on a background thread because the socket constructor blocks; success or
         * failure is reported back through the handler.
         */
        @Override
        public void run() {
            try {
                // Host and port come from Constants; when this returns the socket is connected,
                // which msgSocketSuccess checks.
                socket = new Socket(Constants.SOCKET_IP, Constants.SOCKET_PORT);
                handler.sendEmptyMessage(HANDLER_SOCKET);
            } catch (IOException e) {
                e.printStackTrace();
                // A failed connection posts the error message, which re-shows the course form and
                // toasts this text.
                handler.obtainMessage(HANDLER_SOCKET_ERROR, "网络请求失败！").sendToTarget();
            }
        }
    }

}
