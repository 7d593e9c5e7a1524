/*
 * Runs one TCP client session for a classroom. It connects to the configured host and port, logs
 * in, sends a heartbeat every second and reads incoming lines on a background thread, handing each
 * raw line to the listener's readSocket. dealWithMsg, which is public and takes one such line,
 * strips its $S$/$E$ markers, dispatches on the first tab field, and turns the result into
 * SocketManagerListener callbacks or into replies queued on a single-thread executor. Setup runs
 * as a chain: the constructor starts the connect thread, a successful connect posts
 * runnable_SocketStatus to the handler, and socketConnect sends the login. The login reply sends
 * the team entry, and the team-entry reply requests the courseware and member lists. Annotation
 * messages are decoded into Path objects, kept per page key in mMapSavePath and replayed by
 * reDraw, while onePath, startX/startY and pathStrings carry one freehand stroke across several
 * messages.
 */
package com.soldaria.GTclass.student.classroom;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.soldaria.GTclass.student.bean.PathEntity;
import com.soldaria.GTclass.student.util.Base64Util;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.student.util.StringVlue;
import com.soldaria.GTclass.teacher.entity.FileBean;
import com.soldaria.GTclass.teacher.utils.FileDBHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import me.pqpo.librarylog4a.Log4a;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketManager {


    /**
     * Protocol codes are compared as strings against split fields, and one value can appear under
     * several names (for example "4" is SOCKET_COURSEWARE, SOCKET_FORWARD_LIKE and
     * SOCKET_FORWARD_ALL_4) because each name is only matched at its own level: the first tab
     * field, the second tab field of a forward, or the first or second "$" part.
     */
    public static final String SOCKET_HEARTBEAT = "1";
    public static final String SOCKET_SXCLASS = "8";
    public static final String SOCKET_FORWARD = "11";
    public static final String SOCKET_FORWARD_LIKE = "4";
    public static final String SOCKET_ASSISTANT = "29";
    public static final String SOCKET_ENTER_TEAM = "6";
    public static final String SOCKET_FORWARD_ANSWER = "12";
    public static final String SOCKET_FORWARD_CLOSE_ANSWER = "8";
    public static final String SOCKET_COURSEWARE = "4";
    public static final String SOCKET_LOGINOUT = "0";
    public static final String SOCKET_MEMBER_UP_AND_DOWN = "3";
    public static final String SOCKET_FORWARD_ALL_BELATE = "2";
    public static final String SOCKET_FORWARD_ALL_4 = "4";
    public static final String SOCKET_FORWARD_ALL_VIDEO = "5";
    public static final String SOCKET_FORWARD_ALL_PPT = "0";
    public static final String SOCKET_FORWARD_ALL_WHITE_PIZHU_OLD = "7";
    public static final String SOCKET_FORWARD_ALL_PPT_CHANGE = "1";
    public static final String SOCKET_FORWARD_ALL_PPT_OPEN = "0";
    public static final String SOCKET_FORWARD_ALL_COURSEWARE_PIZHU = "2";
    public static final String SOCKET_FORWARD_ALL_COURSEWARE_PIZHU_OLD = "3";
    public static final String SOCKET_FORWARD_ALL_WHITE_PIZHU = "6";
    public static final String SOCKET_FORWARD_ALL_CHAT = "1";
    public static final String SOCKET_FORWARD_ALL_CHAT_S = "0";
    public static final String SOCKET_FORWARD_ALL_CHAT_A = "1";
    public static final String SOCKET_FORWARD_ALL_CHAT_YES = "2";
    public static final String SOCKET_FORWARD_ALL_CHAT_NO = "3";
    public static final String SOCKET_FORWARD_PPT_CHAT_PATH_ALL = "0";
    public static final String SOCKET_FORWARD_PPT_CHAT_PATH = "1";
    public static final String SOCKET_FORWARD_ALL_SXCLASS = "3";
    public static final String SOCKET_FORWARD_ALL_SXCLASS_UPCLASS = "0";
    public static final String SOCKET_FORWARD_ALL_SXCLASS_DOWNCLASS = "1";
    public static final String SOCKET_FORWARD_ALL_SXCLASS_CNACEL_AUDIO = "3";
    public static final String SOCKET_FORWARD_ALL_SXCLASS_AUDIO = "5";
    public static final String SOCKET_FORWARD_ALL_SXCLASS_CNACEL_AUDIO_ = "6";
    public static final String SOCKET_FORWARD_RAISE_HEAD = "3";
    public static final String SOCKET_FORWARD_CLOSE_CALLNAME = "10";
    public static final String SOCKET_FORWARD_ALL_SXCLASS_WEBRTCSTART = "16";
    public static final String SOCKET_FORWARD_ALL_SXCLASS_WEBRTCSTOP = "18";
    public static final String SOCKET_FORWARD_ALL_SXCLASS_WEBRTCPSTART = "20";
    public static final String SOCKET_FORWARD_ALL_SXCLASS_WEBRTCPSTOP = "21";
    public static final String SOCKET_FORWARD_ALL_SXCLASS_WEBRTCPSTARTSUCCESS = "22";
    public static final String SOCKET_FORWARD_ALL_SXCLASS_WEBRTCPSTARTFAILURE = "23";

    /**
     * Map key used for whiteboard strokes when a stroke's page part joins to "0", and the key that
     * reDraw is given when the teacher switches to the whiteboard.
     */
    private String whiteBroadKey = "white_broad_key";
    /**
     * Set true on a switch to the whiteboard and false on a switch to courseware, on an AAAA_A
     * page and on a class-down message.
     */
    private boolean isBaiban;
    /**
     * Page key to the list of PathEntity strokes drawn on that page; dealwithMark adds to it,
     * undo/delete/clear remove from it, and reDraw reads it.
     */
    private Map<String, ArrayList> mMapSavePath = new HashMap<>();
    /**
     * List for the page currently being worked on; it is usually the same object stored in
     * mMapSavePath, so adding to it also changes the stored page, and dealwithMark, setSavePath
     * and reDraw all reassign it.
     */
    private ArrayList<PathEntity> savePath = new ArrayList<>();
    public static final String SOCKET_ANSWER = "9";
    /**
     * Timer ticks since the last heartbeat reply; dealWithHeartBeat and socketConnect reset it to
     * 0, and the timer reports ERROR_OFFLINE once it has reached 30.
     */
    private int beatCount;
    /**
     * Assigned by the connect thread; sendSocketMsg drops messages while it is still null.
     */
    public Socket socket;
    private String accountId;
    private String directSeedingType;
    private String paramId;
    private String userId;
    private String userCode;
    private String passWord;
    private String classCode;
    private String teacherId;
    /**
     * Maps a file id ending in "_1" to a local resource name; courseware messages fill it and the
     * ppt and video forward handlers look names up in it, getting null for ids never recorded.
     */
    private Map<String, String> mMapFileType;
    /**
     * Created by socketConnect; cancelled by killTimer, onDestory or the timeout branch inside its
     * own task.
     */
    private Timer timer;
    // one sender at a time, in order; its thread ends when idle
    private ExecutorService sendExecutor = new ThreadPoolExecutor(0, 1, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    private SocketManagerListener socketManagerListener;

    /**
     * Read by the reader thread, the send executor and the timer's error paths, so volatile makes
     * a destroy seen there at once.
     */
    private volatile boolean onDestory;
    private Handler handler;
    private String roleType;
    private String isSelfAccount;
    private Context context;
    /**
     * Codes passed to SocketManagerListener.socketError.
     */
    public static final int ERROR_OFFLINE = 0x01;
    public static final int ERROR_REPEAT_LOGIN = 0x02;
    public static final int ERROR_TIME_OUT = 0x03;
    /**
     * Multiplier applied to every decoded coordinate; each saved PathEntity records the scale it
     * was built at so reDraw can tell which strokes must be rebuilt.
     */
    private float scale;
    /**
     * Path of the stroke being built; a freehand stroke can span several messages, so it lives in
     * a field rather than a local.
     */
    private Path onePath;
    /**
     * Raw annotation messages that make up the current stroke; saved with the entity so reDraw can
     * replay them at a new scale.
     */
    private ArrayList<String> pathStrings;
    /**
     * Last point of an open freehand stroke; the continue check treats either coordinate being
     * exactly 0 as no stroke open, and both are set back to 0 when a stroke is saved.
     */
    private float startX;
    private float startY;
    /**
     * Page key given to the last reDraw call; a stroke on that page is drawn even when
     * dealwithMark is called with isDraw false.
     */
    private String key;
    /**
     * Role, account id and the self-account flag ("1" unless stored otherwise) come from shared
     * preferences; the session values come from the bundle, where getString without a default
     * yields null for a missing key.
     */
    public SocketManager(Context context, Handler handler, Bundle bundle) {
        this.handler = handler;
        this.context = context;
        SharedPrenfenceUtil sp = new SharedPrenfenceUtil(context);
        roleType = sp.getStringValue("roleType", "");
        accountId = sp.getStringValue("accountId", "");
        isSelfAccount = sp.getStringValue("isSelfAccount", "1");
        // directSeedingType defaults to "0"; only "3" changes the courseware request in
        // dealWithEnterTeamSuccess.
        directSeedingType = bundle.getString("directSeedingType", "0");
        paramId = bundle.getString("paramId");
        userId = bundle.getString("userId");
        userCode = bundle.getString("userCode");
        passWord = bundle.getString("passWord");
        classCode = bundle.getString("classCode");
        teacherId = bundle.getString("teacherId");

        mMapFileType = new HashMap<>();

        // Connecting starts at once on its own thread, so a listener set after construction can
        // miss an early connect error; callbacks raised while no listener is set are dropped.
        new Thread(runnable_connectionSocket).start();
    }

    /**
     * Affects only coordinates decoded afterwards; strokes saved earlier are rebuilt at the new
     * scale on the next reDraw of their page.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Callbacks run on whichever thread reaches them: readSocket on the reader thread, a heartbeat
     * timeout on the timer thread, write failures on the send executor, and the dealWithMsg
     * callbacks on the thread that calls dealWithMsg.
     */
    public interface SocketManagerListener {

        void bannedChange(boolean isBanned);

        void memberOffLine(String accountId, String userId);

        void isCanRaiseHead(boolean isCanRaiseHead);

        void raiseHeadChange(String[] split);

        void memberOnLine(String accountId, boolean isInit);

        void openCourseware(String[] split, String name, String courseSimpleName);

        void coursewareChange(String[] split, String name, String courseSimpleName);

        void coursewareAAAA_A(String name);

        /**
         * Receives each saved entity whose scale matches the current one while reDraw repaints a
         * page.
         */
        void drawPath(PathEntity entity);

        /**
         * Receives the same growing Path after every segment it adds, and null once a freehand
         * stroke is finished.
         */
        void drawLine(Path onePath);

        void drawString(String content, float startX, float startY, float strokeWidth);

        void drawGrap(Path onePath);

        void switchToWhite();

        void switchToCourseware();

        /**
         * Called before a page is repainted after an undo or a delete, and on a clear.
         */
        void undoStrokes();

        void setDrawpaint(int alpha, int red, int green, int blue, float strokeWidth);

        /**
         * Called after every message dealWithMsg finishes, including messages whose code it does
         * not handle.
         */
        void socketMsgEnd();

        /**
         * msg is null when the class-up comes as a top-level "8" message, and the fifth "$" part
         * when it comes inside a forward.
         */
        void upClass(String msg);

        void downClass();

        void initWebRTC(String uri, String id);

        void initPlayHeadAddress(String uri);

        void answerStart(String id, String ace, int options, String title, int type, String time);

        void answerEnd();

        void assistantCleanUp();

        void newChat(String content, String userId, String accountId);

        void likeStudent(String[] split);

        void callName(String[] answerTo);

        void webrtcStart(String msg);

        void webrtcStop();

        void webrtcPStart(String msg);

        void webrtcPStartSuccess(String id);

        void webrtcPStartFailure();

        void teacherCallAudio(boolean aud, String id, String audId);

        /**
         * Takes one of the ERROR_* codes above.
         */
        void socketError(int error);

        void videoAndAudioCourseware(String fileName, String videoUrl, String isTransverse);

        /**
         * Gets each received line with the "\n" that readLine removed added back.
         */
        void readSocket(String msg);

        void webrtcPStop();

        /**
         * fileId already carries the "_1" suffix; type is the text after the last dot of the file
         * name.
         */
        void downCourseware(boolean isZip, String fileId, String urlPath, String type);
    }

    public void setSocketManagerListener(SocketManagerListener socketManagerListener) {
        this.socketManagerListener = socketManagerListener;
    }

    /**
     * Stops heartbeats and the offline timeout only; the socket and the reader thread stay open.
     */
    public void killTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }


    /**
     * Runs on the handler's thread but does no socket I/O itself: the login goes through the send
     * executor and reading runs on a new thread, so it does not block that thread.
     */
    private void socketConnect() {
        beatCount = 0;
        new Thread(runnable_readSocket).start();
        // Any roleType other than the two matched values sends an empty role field.
        String role = "";
        if (roleType.equals("21579")) {
            role = "2";
        } else if (roleType.equals("26946")) {
            role = "3";
        }
        // Login line: code "0", user code, password and role, tab-separated; the reply comes back
        // as a "0" message and is handled by dealWithLoginout.
        sendSocketMsg(SOCKET_LOGINOUT + "\t" + userCode + "\t" + passWord + "\t" + role + "\n");
        timer = new Timer();
        // First tick after one second, then one per second.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isSelfAccount.equals("1")) {
                    sendSocketMsg(SOCKET_HEARTBEAT + "\t" + userId + "\n");
                } else {
                    sendSocketMsg(SOCKET_HEARTBEAT + "\t" + accountId + "\n");
                }
                // Counting from 0 the first 30 ticks only increment, so the 31st tick without a
                // heartbeat reply (about 31 seconds) reports ERROR_OFFLINE and cancels the timer;
                // that tick still sends its heartbeat first.
                if (beatCount < 30) {
                    beatCount++;
                } else {
                    if (socketManagerListener != null) {
                        socketManagerListener.socketError(ERROR_OFFLINE);
                    }
                    if (timer != null) {
                        timer.cancel();
                    }
                }
            }
        }, 1000L, 1000L);

    }

    /**
     * Returns at once; the write happens later on the send executor, which reads the socket field
     * when it runs.
     */
    public void sendSocketMsg(String content) {
        if (socket != null) {
            sendExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Each message wraps a new GBK-encoding writer around the same output
                        // stream; autoflush makes println flush.
                        PrintWriter out = new PrintWriter(new BufferedWriter(
                                new OutputStreamWriter(socket.getOutputStream(), "gbk")), true);
                        out.println(content);
                        // PrintWriter swallows IOExceptions, so checkError, which also flushes, is
                        // the only way a failed write shows; throwing here routes it to the catch
                        // that reports ERROR_OFFLINE.
                        if (out.checkError()) {
                            throw new IOException("socket write failed");
                        }
                        // login messages carry the password, so they are not logged in full
                        Log4a.e("socket", "发送数据:" + (content.startsWith(SOCKET_LOGINOUT + "\t")
                                ? SOCKET_LOGINOUT + "\t***" : content));
                    } catch (UnknownHostException e) {
                        // UnknownHostException is an IOException subclass caught first, so this
                        // branch only prints and reports nothing.
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (socketManagerListener != null && !onDestory) {
                            socketManagerListener.socketError(ERROR_OFFLINE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Example: "9\t7\t0\t[...]\t\t60" splits on tabs, "9" maps to 6, and dealWithAnswer gets all
     * six fields. Handlers index fields without always checking the length, so a short message can
     * throw out of this method, and socketMsgEnd is then not called.
     */
    public void dealWithMsg(String socketString) {
        if (onDestory) {
            return;
        }
        int simple = 0;
        // Markers are removed before splitting so they never stick to the first or last field; the
        // last field can still end in "\n", which is why several handlers strip it.
        socketString = socketString.replace("$S$", "").replace("$E$", "");
        String[] scoketFirstLevelArray = socketString.split("\\t");

        // The first switch only turns the code into a number; the second calls the handler, and
        // unknown codes leave simple at 0.
        switch (scoketFirstLevelArray[0]) {
            case SOCKET_HEARTBEAT:
                simple = 1;
                break;
            case SOCKET_MEMBER_UP_AND_DOWN:
                simple = 2;
                break;
            case SOCKET_COURSEWARE:
                simple = 3;
                break;
            case SOCKET_ENTER_TEAM:
                simple = 4;
                break;
            case SOCKET_SXCLASS:
                simple = 5;
                break;
            case SOCKET_ANSWER:
                simple = 6;
                break;
            case SOCKET_FORWARD:
                simple = 7;
                break;
            case SOCKET_ASSISTANT:
                simple = 8;
                break;
            case SOCKET_LOGINOUT:
                simple = 9;
                break;
            default:
                break;
        }
        // The split array is passed on unchanged, so every handler indexes the same tab fields.
        switch (simple) {
            case 1:
                dealWithHeartBeat();
                break;
            case 2:
                dealWithMemberList(scoketFirstLevelArray);
                break;
            case 3:
                dealWithCourseWare(scoketFirstLevelArray);
                break;
            case 4:
                dealWithEnterTeamSuccess();
                break;
            case 5:
                dealWithSXClass(scoketFirstLevelArray);
                break;
            case 6:
                dealWithAnswer(scoketFirstLevelArray);
                break;
            case 7:
                dealWithForward(scoketFirstLevelArray);
                break;
            case 8:
                dealWithAssistant(scoketFirstLevelArray);
                break;
            case 9:
                dealWithLoginout(scoketFirstLevelArray);
                break;
            default:
                break;
        }
        // Reached for every message, even one that no handler matched.
        if (socketManagerListener != null) {
            socketManagerListener.socketMsgEnd();
        }
    }


    /**
     * Keeps the heartbeat timer from reaching its offline limit.
     */
    private void dealWithHeartBeat() {
        beatCount = 0;
    }

    /**
     * Login reply: field 3 "0" means success and anything else is reported as ERROR_REPEAT_LOGIN;
     * replies with three fields or fewer are ignored.
     */
    private void dealWithLoginout(String[] scoketFirstLevelArray) {
        int lenth = scoketFirstLevelArray.length;
        if (lenth > 3) {
            String loginResult = scoketFirstLevelArray[3];
            if (TextUtils.equals(loginResult, "0")) {
                if (isSelfAccount.equals("1") && socketManagerListener != null) {
                    // Self accounts need at least ten fields here, since fields 8 and 9 feed
                    // WebRTC setup.
                    socketManagerListener.initWebRTC(scoketFirstLevelArray[8], scoketFirstLevelArray[9]);
                }
                if (socketManagerListener != null) {
                    socketManagerListener.initPlayHeadAddress("rtmp://" + scoketFirstLevelArray[4] + ":" + scoketFirstLevelArray[5].replace("\n", "") + "/live/");
                }
                // Joins the class team; the server's "6" reply then runs dealWithEnterTeamSuccess.
                String finalMsg = SOCKET_ENTER_TEAM + "\t" + (isSelfAccount.equals("1")
                        ? userId : accountId) + "\t" + classCode + "\tk12\n";
                sendSocketMsg(finalMsg);
                String message;
                // Forward to the teacher with "2$4:" and the caller's id, built in the same form
                // that dealWithForwardAllBelate and the SOCKET_FORWARD_ALL_4 case parse.
                message = SOCKET_FORWARD + "\t" + "1" + "\t" +
                        teacherId + "\t" + SOCKET_FORWARD_ALL_BELATE + "$" + SOCKET_FORWARD_ALL_4 + ":"
                        + (isSelfAccount.equals("1") ? userId : accountId) + "\t" +
                        "0" + "\n";
                sendSocketMsg(message);
            } else if (socketManagerListener != null) {
                socketManagerListener.socketError(ERROR_REPEAT_LOGIN);
            }
        }
    }

    /**
     * Field 1 selects the form: "0" is one member coming online, "1" carries a JSON array for a
     * member going offline, and any other value is itself taken as an online id with isInit true.
     */
    private void dealWithMemberList(String[] scoketFirstLevelArray) {
        if (TextUtils.equals(scoketFirstLevelArray[1], "0")) {
            if (socketManagerListener != null) {
                socketManagerListener.memberOnLine(scoketFirstLevelArray[2], false);
            }
        } else if (TextUtils.equals(scoketFirstLevelArray[1], "1")) {
            try {
                // Only the first object of the array is read; a parse error is printed and the
                // message dropped.
                JSONArray jsonArray = new JSONArray(scoketFirstLevelArray[2].trim());
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                String off_accountId = jsonObject.getString("accountId");
                String off_userId = jsonObject.getString("userId");
                if (socketManagerListener != null) {
                    socketManagerListener.memberOffLine(off_accountId, off_userId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Here field 1 is the member id, not a sub-type.
            if (socketManagerListener != null) {
                socketManagerListener.memberOnLine(scoketFirstLevelArray[1], true);
            }
        }
    }

    /**
     * Field 1 selects the courseware sub-type: "3" records a file and acknowledges it, while "1"
     * and "0" offer a file to download.
     */
    private void dealWithCourseWare(String[] scoketFirstLevelArray) {
        if (scoketFirstLevelArray[1].equals("3")) {
            // Example: field 4 "c.zip" is stored as "c" under field 2 plus "_1"; this branch has
            // no try, so a short message throws to the caller.
            String res = scoketFirstLevelArray[4].replace(".zip", "");
            mMapFileType.put(scoketFirstLevelArray[2] + "_1", res);
            String message = SOCKET_COURSEWARE + "\t" + userId + "\t" + "1" + "\t" + scoketFirstLevelArray[2] + "\t" + "1" + "\n";
            sendSocketMsg(message);
        } else if (scoketFirstLevelArray[1].equals("1")) {
            // Only messages with more than four fields whose last field, trimmed, is "1" are acted
            // on.
            if (scoketFirstLevelArray.length > 4 && (TextUtils.equals(scoketFirstLevelArray[scoketFirstLevelArray.length - 1].trim(), "1"))) {
                try {
                    // Text after the last dot of the name; a name with no dot gives the whole
                    // name, since lastIndexOf returns -1 and the start becomes 0.
                    String fileType = scoketFirstLevelArray[2].substring(
                            scoketFirstLevelArray[2].lastIndexOf(".") + 1,
                            scoketFirstLevelArray[2].length());
                    String fileId = scoketFirstLevelArray[3] + "_1";

                    ArrayList<FileBean> beanList = FileDBHelper
                            .getInstance(context)
                            .getStudentFileList("teacherTable", userId);
                    // A file already listed for this user in the local teacherTable is not
                    // downloaded again.
                    boolean isHas = false;
                    for (FileBean bean : beanList) {
                        if (bean.getFileId().equals(fileId)) {
                            isHas = true;
                            break;
                        }
                    }
                    if (isHas) {
                        return;
                    }
                    // Unlike the "0" branch, this one does not record the file in mMapFileType.
                    boolean isZip = scoketFirstLevelArray[4].contains(".zip");
                    if (socketManagerListener != null) {
                        socketManagerListener.downCourseware(isZip, fileId, scoketFirstLevelArray[4], fileType);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (scoketFirstLevelArray[1].equals("0")) {
            try {
                // Keeps the last path segment without ".zip"; for example "a/b/c.zip" is stored as
                // "c". Any bad index or failure in this branch is caught and printed.
                String res = scoketFirstLevelArray[4].substring(scoketFirstLevelArray[4].lastIndexOf("/") + 1, scoketFirstLevelArray[4].length()).replace(".zip", "");
                String fileType = scoketFirstLevelArray[2].substring(
                        scoketFirstLevelArray[2].lastIndexOf(".") + 1,
                        scoketFirstLevelArray[2].length());
                String fileId = scoketFirstLevelArray[3] + "_1";
                mMapFileType.put(fileId, res);

                ArrayList<FileBean> beanList = FileDBHelper
                        .getInstance(context)
                        .getStudentFileList("teacherTable", userId);
                boolean isHas = false;
                for (FileBean bean : beanList) {
                    if (bean.getFileId().equals(fileId)) {
                        isHas = true;
                        break;
                    }
                }
                if (isHas) {
                    return;
                }

                boolean isZip = scoketFirstLevelArray[4].contains(".zip");
                if (socketManagerListener != null) {
                    socketManagerListener.downCourseware(isZip, fileId, scoketFirstLevelArray[4], fileType);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Reply to joining the team: asks for the courseware, with paramId added only when
     * directSeedingType is "3", then asks for the member list.
     */
    private void dealWithEnterTeamSuccess() {
        if (directSeedingType.equals("3")) {
            sendSocketMsg(SOCKET_COURSEWARE + "\t" + userId + "\t" +
                    "0" + "\t" + "1" + "\t"
                    + paramId + "\n");
        } else {
            sendSocketMsg(SOCKET_COURSEWARE + "\t" + userId + "\t" +
                    "0" + "\t" + "0" + "\n");
        }
        // The member list reply arrives as a "3" message and is handled by dealWithMemberList.
        String message = SOCKET_MEMBER_UP_AND_DOWN + "\t" + userId + "\n";
        sendSocketMsg(message);
    }

    /**
     * Field 2 "0" starts the class; any other value ends it and leaves whiteboard mode.
     */
    private void dealWithSXClass(String[] scoketFirstLevelArray) {
        if (scoketFirstLevelArray[2].equals("0")) {
            if (socketManagerListener != null) {
                socketManagerListener.upClass(null);
            }
        } else {
            isBaiban = false;
            if (socketManagerListener != null) {
                socketManagerListener.downClass();
            }
        }
    }

    /**
     * Only self accounts react. Field 2 "0" starts an answer using field 1 as id, the first JSON
     * object in field 3 and field 5 as the time; field 2 "2", with its newline stripped, ends it.
     */
    private void dealWithAnswer(String[] scoketFirstLevelArray) {
        if (isSelfAccount.equals("1")) {
            if (scoketFirstLevelArray[2].equals("0")) {
                try {
                    // JSON errors are printed and dropped; a message shorter than six fields
                    // throws past this catch.
                    JSONArray jsonArray = new JSONArray(scoketFirstLevelArray[3]);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    String ace = jsonObject.getString("Ace");
                    int options = jsonObject.getInt("Options");
                    String title = jsonObject.getString("title");
                    int type = jsonObject.getInt("type");
                    if (socketManagerListener != null) {
                        socketManagerListener.answerStart(scoketFirstLevelArray[1], ace, options, title, type, scoketFirstLevelArray[5].replace("\n", ""));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (scoketFirstLevelArray[2].replace("\n", "").equals("2")) {
                // Field 2 is compared here only after its newline is stripped.
                if (socketManagerListener != null) {
                    socketManagerListener.answerEnd();
                }
            }
        }
    }

    /**
     * Messages with five fields or fewer are ignored.
     */
    private void dealWithAssistant(String[] array) {
        if (array == null || array.length <= 4) {
            return;
        }
        String assistantType = array[4].replace("\n", "");
        // Only type "3" leads to a callback.
        switch (assistantType) {
            case "0":
                break;
            case "1":
                break;
            case "2":
                break;
            case "3":
                dealWithAssistantCleanUp();
                break;
            case "4":
                break;
        }
    }

    /**
     * Forward messages dispatch on field 1; "0" and "1" both lead to the "$"-separated handler,
     * and an empty field 1 is ignored.
     */
    private void dealWithForward(String[] scoketFirstLevelArray) {
        if (TextUtils.isEmpty(scoketFirstLevelArray[1])) {
            return;
        }
        // Values matched by no case fall through and the message is dropped.
        switch (scoketFirstLevelArray[1]) {
            case SOCKET_FORWARD_ALL_CHAT_S:
            case SOCKET_FORWARD_ALL_CHAT_A:
                dealWithForwardPptChatPathAll(scoketFirstLevelArray);
                break;
            case SOCKET_FORWARD_ANSWER:
                dealWithForwardAndwer(scoketFirstLevelArray);
                break;
            case SOCKET_FORWARD_CLOSE_ANSWER:
                dealWithCloseAnswer(scoketFirstLevelArray);
                break;
            case SOCKET_FORWARD_CLOSE_CALLNAME:
                dealWithCallName(scoketFirstLevelArray);
                break;
            case SOCKET_FORWARD_LIKE:
                dealWithLike(scoketFirstLevelArray);
                break;
            case SOCKET_FORWARD_RAISE_HEAD:
                dealWithRaiseHead(scoketFirstLevelArray);
                break;
        }
    }

    /**
     * Field 2 "3" turns raising hands off and "2" turns it on, both for self accounts only; any
     * other value is a list of "@"-separated parts passed on for every account.
     */
    private void dealWithRaiseHead(String[] scoketFirstLevelArray) {
        String raise = scoketFirstLevelArray[2].replace("\n", "");
        if (raise.equals("3")) {
            if (isSelfAccount.equals("1")) {
                if (socketManagerListener != null) {
                    socketManagerListener.isCanRaiseHead(false);
                }
            }
        } else if (raise.equals("2")) {
            if (isSelfAccount.equals("1")) {
                if (socketManagerListener != null) {
                    socketManagerListener.isCanRaiseHead(true);
                }
            }
        } else {
            // The newline is stripped before splitting so the last part stays clean.
            String[] memberJushou = scoketFirstLevelArray[2].replace("\n", "").split("@");
            if (socketManagerListener != null) {
                socketManagerListener.raiseHeadChange(memberJushou);
            }

        }
    }

    /**
     * Field 2 split on "@" needs at least three parts; only a third part of "1" reaches
     * likeStudent.
     */
    private void dealWithLike(String[] scoketFirstLevelArray) {
        String[] pride = scoketFirstLevelArray[2].replace("\n", "").split("@");
        if (pride[2].equals("1")) {
            if (socketManagerListener != null) {
                socketManagerListener.likeStudent(pride);
            }
        }
    }

    /**
     * Only the value "4" in field 2 ends the answer.
     */
    private void dealWithCloseAnswer(String[] scoketFirstLevelArray) {
        String answerClose = scoketFirstLevelArray[2].replace("\n", "");
        if (answerClose.equals("4")) {
            if (socketManagerListener != null) {
                socketManagerListener.answerEnd();
            }

        }
    }

    /**
     * Self accounts only, and only when field 2 holds "@" parts.
     */
    private void dealWithCallName(String[] scoketFirstLevelArray) {
        if (isSelfAccount.equals("1")) {
            if (scoketFirstLevelArray[2].contains("@")) {
                String[] answerTo = scoketFirstLevelArray[2].replace("\n", "").split("@");
                // The first part replaces teacherId, so later forward replies and answerStart in
                // dealWithForwardAndwer use the caller's id.
                teacherId = answerTo[0];
                if (socketManagerListener != null) {
                    socketManagerListener.callName(answerTo);
                }
            }
        }
    }

    private void dealWithAssistantCleanUp() {
        if (socketManagerListener != null) {
            socketManagerListener.assistantCleanUp();
        }
    }


    /**
     * Self accounts only; field 2 is "JSON$time", and the answer id passed on is the current
     * teacherId.
     */
    private void dealWithForwardAndwer(String[] scoketFirstLevelArray) {
        if (isSelfAccount.equals("1")) {
            // A field 2 without "$" leaves one part, and socketAnswerArray[1] then throws.
            String[] socketAnswerArray = scoketFirstLevelArray[2].split("\\$");
            try {
                JSONArray jsonArray = new JSONArray(socketAnswerArray[0]);
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                String ace = jsonObject.getString("Ace");
                int options = jsonObject.getInt("Options");
                String title = jsonObject.getString("title");
                int type = jsonObject.getInt("type");
                if (socketManagerListener != null) {
                    socketManagerListener.answerStart(teacherId, ace, options, title, type, socketAnswerArray[1].replace("\n", ""));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Field 2 is split on "$"; the first part picks the handler and the rest are passed on as they
     * are.
     */
    private void dealWithForwardPptChatPathAll(String[] scoketFirstLevelArray) {
        String[] socketSecondLevelArray = scoketFirstLevelArray[2].split("\\$");
        switch (socketSecondLevelArray[0]) {
            case SOCKET_FORWARD_PPT_CHAT_PATH_ALL:
                dealWithForwardAllPpt(socketSecondLevelArray);
                break;
            case SOCKET_FORWARD_ALL_CHAT:
                dealWithForwardAllChat(socketSecondLevelArray);
                break;
            case SOCKET_FORWARD_ALL_BELATE:
                dealWithForwardAllBelate(socketSecondLevelArray);
                break;
            case SOCKET_FORWARD_ALL_SXCLASS:
                dealWithForwardAllSXClass(socketSecondLevelArray);
                break;
            case SOCKET_FORWARD_ALL_4:
                // Reply only when the second part is "0":
                // "11\t1\t<teacherId>\t4$1$<userId>$1$1\t0\n".
                if (socketSecondLevelArray[1].equals("0")) {
                    String message = SOCKET_FORWARD + "\t" + "1" +
                            "\t" + teacherId + "\t" + SOCKET_FORWARD_ALL_4 + "$" +
                            "1" + "$" + userId + "$" +
                            "1" + "$" + "1" + "\t" +
                            "0" + "\n";
                    sendSocketMsg(message);
                }
                break;
            case SOCKET_FORWARD_ALL_VIDEO:
                // Third part "key:orientation:...:url"; the key is looked up in mMapFileType and
                // may give null if no courseware message recorded it.
                String[] socketThirdLevelArray = socketSecondLevelArray[2].split(":");
                String filename = mMapFileType.get(socketThirdLevelArray[0]);
                if (socketManagerListener != null) {
                    socketManagerListener.videoAndAudioCourseware(filename, socketThirdLevelArray[3], socketThirdLevelArray[1]);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The third "$" part is split on ":"; its first piece is the file key recorded by
     * dealWithCourseWare.
     */
    private void dealWithForwardAllPpt(String[] socketSecondLevelArray) {
        String[] socketThirdLevelArray = socketSecondLevelArray[2].split(":");
        String filename = mMapFileType.get(socketThirdLevelArray[0]);
        Log.e("jfy","filename:"+socketThirdLevelArray[0]+"=="+filename);
        // The AAAA_A key returns before the name lookup and the sub-type switch, leaving
        // whiteboard mode.
        if (TextUtils.equals(socketThirdLevelArray[0], "AAAA_A")) {
            isBaiban = false;
            if (socketManagerListener != null) {
                socketManagerListener.coursewareAAAA_A("AAAA_A");
            }
            return;
        }
        // Display name found from the unpacked files on storage; getSimpleName returns a null name
        // unchanged.
        String filename2 = getSimpleName(filename);
        switch (socketSecondLevelArray[1]) {
            case SOCKET_FORWARD_ALL_PPT_OPEN:
                if (socketManagerListener != null) {
                    socketManagerListener.openCourseware(socketThirdLevelArray, filename, filename2);
                }
                break;
            case SOCKET_FORWARD_ALL_PPT_CHANGE:
                if (socketManagerListener != null) {
                    socketManagerListener.coursewareChange(socketThirdLevelArray, filename, filename2);
                }
                break;
            // Courseware and whiteboard annotations share one handler, given the whole third part;
            // sub-types "3" and "7" are not matched here.
            case SOCKET_FORWARD_ALL_COURSEWARE_PIZHU:
            case SOCKET_FORWARD_ALL_WHITE_PIZHU:
                dealwithMark(true, socketSecondLevelArray[2]);
                break;
        }
    }

    /**
     * Parses one annotation message of ";" fields. The last field is "command@page:number"; a
     * stroke message starts with "pi:<id>" and ends
     * "...;pc:<color>;pw:<width>;s:<shape>;<flag>@<page>". Commands s:7 (undo last), s:8 (clear
     * page) and s:9 (delete one id) edit the page list, and any other value is read as a stroke.
     * Parse errors in the numbers are not caught and reach the caller.
     */
    private void dealwithMark(boolean isDraw, String pathString) {
        Log.e("pizhujfy", pathString);
        List<Integer> pointList = new ArrayList<>();
        // Freehand layout with L fields: 0 is pi, 1 to L-7 are px points, L-6 sp, L-5 ep, L-4 pc,
        // L-3 pw, L-2 the shape.
        String[] arrayMark1 = pathString.split(";");
        String[] arrayMark2 = arrayMark1[arrayMark1.length - 1].split("@");
        String[] arrayMark3 = arrayMark2[1].split(":");
        // Integer.valueOf drops leading zeros, so "f:03" gives key "f3"; a key of "0", for example
        // an empty first part with number 0, goes to the whiteboard key.
        String strKey = arrayMark3[0] + Integer.valueOf(arrayMark3[1]);
        if (TextUtils.equals(strKey, "0")) {
            strKey = whiteBroadKey;
        }
        // Re-selected on every call, so a list chosen earlier by setSavePath or reDraw is replaced
        // here.
        savePath = mMapSavePath.get(strKey);
        if (savePath == null) {
            savePath = new ArrayList<>();
        }
        // s:5 changes nothing.
        if (arrayMark2[0].equals("s:5")) {


        } else if (arrayMark2[0].equals("s:7")) {
            // Undo drops the newest entity, clears the canvas and repaints what remains; an empty
            // or missing page only clears and repaints.
            savePath = mMapSavePath.get(strKey);
            if (savePath != null && savePath.size() > 0) {
                savePath.remove(savePath.size() - 1);
            }
            if (socketManagerListener != null) {
                socketManagerListener.undoStrokes();
            }

            reDraw(strKey);
        } else if (arrayMark2[0].equals("s:8")) {
            // Clear: the page's list is removed from the map, so the next stroke on it starts a
            // new list.
            savePath = new ArrayList<>();
            if (socketManagerListener != null) {
                socketManagerListener.undoStrokes();
            }
            mMapSavePath.remove(strKey);
        } else if (arrayMark2[0].equals("s:9")) {

            // Delete by id: only the first entity with that id is removed before the repaint.
            int id = Integer.valueOf(arrayMark1[0].replace("pi:", ""));

            if (socketManagerListener != null) {
                socketManagerListener.undoStrokes();
            }


            savePath = mMapSavePath.get(strKey);
            if (savePath != null) {
                for (int i = 0; i < savePath.size(); i++) {
                    PathEntity paths = savePath.get(i);
                    if (paths.getId() == id) {
                        savePath.remove(i);
                        break;
                    }
                }
            }
            reDraw(strKey);

        } else {
            // Every stroke sets the paint before drawing, even for a shape code this switch does
            // not match.
            int id = Integer.valueOf(arrayMark1[0].replace("pi:", ""));
            String strPC = arrayMark1[arrayMark1.length - 4].replace("pc:", "");
            String strStrokeWidth = arrayMark1[arrayMark1.length - 3].replace("pw:", "");

            // The color is a decimal number split into bytes from the low end: blue, green, red,
            // alpha. Example: 4294901760 (0xFFFF0000) gives B 0, G 0, R 255, A 255; BigInteger
            // lets values above the int range parse.
            BigInteger pc = new BigInteger(strPC);
            BigInteger mod = new BigInteger("256");
            int intB = Integer.valueOf(pc.mod(mod).toString());
            pc = pc.divide(mod);
            int intG = Integer.valueOf(pc.mod(mod).toString());
            pc = pc.divide(mod);
            int intR = Integer.valueOf(pc.mod(mod).toString());
            pc = pc.divide(mod);
            int intA = Integer.valueOf(pc.mod(mod).toString());

            // An empty "pw:" keeps the default width of 1.
            float strokeWidth = 1;
            if (strStrokeWidth != null && !strStrokeWidth.equals("")) {
                strokeWidth = Float.valueOf(strStrokeWidth);
            }
            if (socketManagerListener != null) {
                socketManagerListener.setDrawpaint(intA, intR, intG, intB, strokeWidth);
            }
            // Shape codes: s:1 freehand, s:2 line, s:3 rectangle, s:4 oval, s:6 text; saved
            // entities get types "0" to "4" in that order.
            switch (arrayMark1[arrayMark1.length - 2]) {
                case "s:1":
                    // The px points run from field 1 to field L-7, then the ep point at L-5 is
                    // added.
                    for (int i = 1; i < arrayMark1.length - 6; i++) {
                        pointList.add(Integer.valueOf(arrayMark1[i].replace("px:", "")));
                    }
                    pointList.add(Integer.valueOf(arrayMark1[arrayMark1.length - 5].replace("ep:", "")));

                    // A stroke already open continues from its last point, so this part of it adds
                    // only lineTo segments.
                    if (startX != 0 && startY != 0) {
                        pathStrings.add(pathString);
                        for (int i = 0; i < pointList.size(); i++) {

                            // Each point packs x and y into one integer; integer division happens
                            // before scaling. Example: 51235300 gives x 5123-5000=123 and y
                            // 5300-5000=300, each then multiplied by scale.
                            float x = (pointList.get(i) / 10000 - 5000) * scale;
                            float y = (pointList.get(i) % 10000 - 5000) * scale;
                            if (startX == x && startY == y) {
                                continue;
                            } else {
                                onePath.lineTo(x, y);
                                if (isDraw || TextUtils.equals(strKey, key)) {
                                    if (socketManagerListener != null) {
                                        socketManagerListener.drawLine(onePath);
                                    }
                                }
                                startX = x;
                                startY = y;
                            }
                        }

                    } else {
                        // A new stroke resets the path and its raw strings and puts the sp point
                        // first.
                        pathStrings = new ArrayList<>();
                        pathStrings.add(pathString);
                        onePath = new Path();
                        // Each consecutive pair becomes a moveTo/lineTo segment, and pairs with
                        // equal points are skipped.
                        pointList.add(0, Integer.valueOf(arrayMark1[arrayMark1.length - 6].replace("sp:", "")));
                        for (int i = 0; i < pointList.size() - 1; i++) {
                            float x = (pointList.get(i) / 10000 - 5000) * scale;
                            float y = (pointList.get(i) % 10000 - 5000) * scale;
                            float x1 = (pointList.get(i + 1) / 10000 - 5000) * scale;
                            float y1 = (pointList.get(i + 1) % 10000 - 5000) * scale;
                            if (x1 == x && y1 == y) {
                                continue;
                            } else {
                                onePath.moveTo(x, y);
                                onePath.lineTo(x1, y1);
                                if (isDraw || TextUtils.equals(strKey, key)) {
                                    if (socketManagerListener != null) {
                                        socketManagerListener.drawLine(onePath);
                                    }
                                }
                                // The last point is kept only when the final pair differs, so the
                                // next part of the stroke can continue from it.
                                if (i == pointList.size() - 2) {
                                    startX = x1;
                                    startY = y1;
                                }
                            }
                        }
                    }
                    // A flag other than "it:1" closes the stroke: drawLine gets null, the path is
                    // saved with its raw strings, and startX/startY go back to 0.
                    if (!arrayMark2[0].equals("it:1")) {
                        if (socketManagerListener != null) {
                            socketManagerListener.drawLine(null);
                        }
                        PathEntity pathEntity = new PathEntity();
                        pathEntity.setId(id);
                        pathEntity.setPath(onePath);
                        pathEntity.setType("0");
                        pathEntity.setColorA(intA);
                        pathEntity.setColorR(intR);
                        pathEntity.setColorG(intG);
                        pathEntity.setColorB(intB);
                        pathEntity.setStrokeWidth(strokeWidth);
                        pathEntity.setScale(scale);
                        pathEntity.setPiontString(pathStrings);
                        startX = 0;
                        startY = 0;
                        savePath.add(pathEntity);
                        Log.e("pizhujfy", "保存直线=" + strKey);
                        mMapSavePath.put(strKey, savePath);
                    }
                    break;
                case "s:2":
                    saveAndDraw(id, strKey, "直线", arrayMark1, arrayMark2, pointList, isDraw, pathString, intA, intR, intG, intB, strokeWidth);
                    break;
                case "s:3":
                    saveAndDraw(id, strKey, "矩形", arrayMark1, arrayMark2, pointList, isDraw, pathString, intA, intR, intG, intB, strokeWidth);
                    break;
                case "s:4":
                    saveAndDraw(id, strKey, "椭圆", arrayMark1, arrayMark2, pointList, isDraw, pathString, intA, intR, intG, intB, strokeWidth);

                    break;
                // Text: the sp point at field 1 gives the position, and the text sits in the
                // command part after "t:".
                case "s:6":
                    onePath = new Path();
                    pathStrings = new ArrayList<>();
                    pathStrings.add(pathString);
                    pointList.add(Integer.valueOf(arrayMark1[1].replace("sp:", "")));
                    // Decoded twice, first as URL-safe Base64 by Base64Util, then as standard
                    // Base64; new String uses the platform default charset.
                    String text = Base64Util.base64UrlDecode(arrayMark2[0].replace("t:", ""));
                    float x = (pointList.get(0) / 10000 - 5000) * scale;
                    float y = (pointList.get(0) % 10000 - 5000) * scale;
                    String strText = new String(Base64.decode(text, Base64.DEFAULT));
                    // Example: width 2 at scale 1.5 gives 8 * 3 * 1.5 = 36; the saved entity
                    // stores this size as its stroke width.
                    float textSize = 8.0f * (strokeWidth + 1) * scale;

                    if (isBaiban) {
                        textSize = 8.0f * (strokeWidth + 1) * scale;
                    }
                    if (isDraw || TextUtils.equals(strKey, key)) {
                        if (socketManagerListener != null) {
                            socketManagerListener.drawString(strText, x, y, textSize);
                        }
                    }
                    PathEntity pathEntity = new PathEntity();
                    pathEntity.setId(id);
                    pathEntity.setX(x);
                    pathEntity.setY(y);
                    pathEntity.setText(strText);
                    pathEntity.setType("4");
                    pathEntity.setColorA(intA);
                    pathEntity.setColorR(intR);
                    pathEntity.setColorG(intG);
                    pathEntity.setColorB(intB);
                    pathEntity.setStrokeWidth(textSize);
                    pathEntity.setScale(scale);
                    pathEntity.setPiontString(pathStrings);
                    savePath.add(pathEntity);
                    mMapSavePath.put(strKey, savePath);
                    break;
            }
        }
    }

    /**
     * Selects a page's list without drawing; a missing page gets a new list that is not put into
     * the map.
     */
    public void setSavePath(String key) {
        savePath = mMapSavePath.get(key);
        if (savePath == null) {
            savePath = new ArrayList<>();
        }
    }

    /**
     * Drops every page; the savePath field still refers to the list it held.
     */
    public void clearSavePath() {
        mMapSavePath.clear();
    }

    /**
     * Records the key as the current page, then draws each saved entity built at the current scale
     * and replays the raw strings of every other one through dealwithMark, which rebuilds it at
     * the current scale.
     */
    public void reDraw(String key) {
        this.key = key;
        savePath = mMapSavePath.get(key);
        if (savePath == null) {
            savePath = new ArrayList<>();
        } else {
            Log.e("jfy", "重绘key:" + key + "pathSize=" + savePath.size());
            ArrayList<PathEntity> removeList = new ArrayList<>();
            // Rebuilt entities are added to the list stored under their own page; when that is
            // this page, the loop reaches them later and, with matching scale, also passes them to
            // drawPath.
            for (int i = 0; i < savePath.size(); i++) {
                PathEntity pathEntity = savePath.get(i);
                if (pathEntity.getScale() != scale) {
                    removeList.add(pathEntity);
                    for (String s : pathEntity.getPiontString()) {
                        dealwithMark(true, s);
                    }
                } else {
                    if (socketManagerListener != null) {
                        socketManagerListener.drawPath(pathEntity);
                    }
                }
            }
            // Old-scale entities are removed only after the loop, so indices stay stable while it
            // runs.
            savePath.removeAll(removeList);

            mMapSavePath.put(key, savePath);
        }
    }

    /**
     * Builds a line, rectangle or oval from two points; only messages whose flag is "it:0" are
     * handled, and any other flag does nothing.
     */
    private void saveAndDraw(int id, String strKey, String type, String[] arrayMark1, String[]
            arrayMark2, List<Integer> pointList, boolean isDraw, String pathString, int
                                     intA,
                             int intR, int intG, int intB, float strokeWidth) {
        // Start point is field 1 (sp) and end point field 2 (ep), decoded like the freehand
        // points.
        if (arrayMark2[0].equals("it:0")) {
            pointList.add(Integer.valueOf(arrayMark1[1].replace("sp:", "")));
            pointList.add(Integer.valueOf(arrayMark1[2].replace("ep:", "")));
            pathStrings = new ArrayList<>();
            pathStrings.add(pathString);
            onePath = new Path();
            float x = (pointList.get(0) / 10000 - 5000) * scale;
            float y = (pointList.get(0) % 10000 - 5000) * scale;
            float x1 = (pointList.get(1) / 10000 - 5000) * scale;
            float y1 = (pointList.get(1) % 10000 - 5000) * scale;
            PathEntity pathEntity = new PathEntity();
            switch (type) {
                case "直线":
                    onePath.moveTo(x, y);
                    onePath.lineTo(x1, y1);
                    pathEntity.setType("1");
                    break;
                case "矩形":
                    float linshi;
                    // The corners are swapped into order before addRect; for example (300,100) and
                    // (100,200) become left 100, top 100, right 300, bottom 200.
                    if (x > x1) {
                        linshi = x;
                        x = x1;
                        x1 = linshi;
                    }
                    if (y > y1) {
                        linshi = y;
                        y = y1;
                        y1 = linshi;
                    }
                    onePath.addRect(x, y, x1, y1, Path.Direction.CW);
                    Log.e("pizhujfy", "x=" + x + "y=" + y + "x1=" + x1 + "y1=" + y1);
                    pathEntity.setType("2");
                    break;
                case "椭圆":
                    // The oval's bounds are used in the order received.
                    RectF re = new RectF(x, y, x1, y1);
                    onePath.addOval(re, Path.Direction.CW);
                    pathEntity.setType("3");
                    break;
            }
            pathEntity.setId(id);

            pathEntity.setPath(onePath);
            pathEntity.setColorA(intA);
            pathEntity.setColorR(intR);
            pathEntity.setColorG(intG);
            pathEntity.setColorB(intB);
            pathEntity.setStrokeWidth(strokeWidth);
            pathEntity.setScale(scale);
            pathEntity.setPiontString(pathStrings);
            savePath.add(pathEntity);
            mMapSavePath.put(strKey, savePath);

            // The shape is saved before it is drawn, so a later redraw of the page includes it.
            if (isDraw || TextUtils.equals(strKey, key)) {
                if (socketManagerListener != null) {
                    socketManagerListener.drawGrap(onePath);
                }
            }
        }
    }


    /**
     * Second part "0" or "1" is a chat line; "2" lifts and "3" sets the chat ban, for self
     * accounts only.
     */
    private void dealWithForwardAllChat(String[] socketSecondLevelArray) {
        switch (socketSecondLevelArray[1]) {
            case SOCKET_FORWARD_ALL_CHAT_S:
            case SOCKET_FORWARD_ALL_CHAT_A:
                dealWithForwardAllChatMsg(socketSecondLevelArray);

                break;
            case SOCKET_FORWARD_ALL_CHAT_YES:
                if (isSelfAccount.equals("1")) {
                    if (socketManagerListener != null) {
                        socketManagerListener.bannedChange(false);
                    }
                }
                break;
            case SOCKET_FORWARD_ALL_CHAT_NO:
                if (isSelfAccount.equals("1")) {
                    if (socketManagerListener != null) {
                        socketManagerListener.bannedChange(true);
                    }
                }
                break;
        }
    }

    /**
     * Shows every chat line except, for a self account, lines whose sender field equals its own
     * userId.
     */
    private void dealWithForwardAllChatMsg(String[] socketSecondLevelArray) {
        if (!socketSecondLevelArray[2].equals(userId) || !isSelfAccount.equals("1")) {
            try {
                // Text in the sixth "$" part is decoded twice like annotation text; decoding
                // errors are printed and the line dropped.
                String msg = Base64Util.base64UrlDecode(socketSecondLevelArray[5].replace("\n", "").trim());
                String chatMsg0 = new String(Base64.decode(msg, Base64.DEFAULT));
                if (!TextUtils.isEmpty(chatMsg0)) {
                    if (socketManagerListener != null) {
                        socketManagerListener.newChat(chatMsg0, socketSecondLevelArray[2], socketSecondLevelArray[3]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Second part split on ":": types "0" and "1" are answered back to the sender in field 2; type
     * "2" switches between courseware ("0") and whiteboard ("1").
     */
    private void dealWithForwardAllBelate(String[] socketSecondLevelArray) {
        String[] socketThirdLevelArray = socketSecondLevelArray[1].split(":");
        // Reply "2$1:<field1>:<own id>:<field3>" reuses the request's fields, so a request needs
        // at least four ":" pieces.
        if (socketThirdLevelArray[0].equals("0") || socketThirdLevelArray[0].equals("1")) {
            String message = SOCKET_FORWARD + "\t" + "1" +
                    "\t" + socketThirdLevelArray[2] + "\t" + SOCKET_FORWARD_ALL_BELATE +
                    "$" + "1" + ":" + socketThirdLevelArray[1] +
                    ":" + (isSelfAccount.equals("1") ? userId : accountId) + ":" +
                    socketThirdLevelArray[3].replace("\n", "") + "\t" +
                    "0" + "\n";
            sendSocketMsg(message);
        } else if (socketThirdLevelArray[0].equals("2")) {
            if (socketThirdLevelArray[1].equals("0")) {
                isBaiban = false;
                if (socketManagerListener != null) {
                    socketManagerListener.switchToCourseware();
                }

            } else if (socketThirdLevelArray[1].equals("1")) {
                // Whiteboard strokes are repainted from the saved whiteboard page right after the
                // switch.
                isBaiban = true;
                if (socketManagerListener != null) {
                    socketManagerListener.switchToWhite();
                }
                reDraw(whiteBroadKey);
            } else if (socketThirdLevelArray[1].equals("2")) {

            }
        }
    }

    /**
     * Dispatches on the second "$" part; each case reads fixed part positions.
     */
    private void dealWithForwardAllSXClass(String[] socketSecondLevelArray) {
        switch (socketSecondLevelArray[1]) {
            case SOCKET_FORWARD_ALL_SXCLASS_UPCLASS:
                if (socketManagerListener != null) {
                    socketManagerListener.upClass(socketSecondLevelArray[4]);
                }
                break;
            case SOCKET_FORWARD_ALL_SXCLASS_DOWNCLASS:
                break;
            case SOCKET_FORWARD_ALL_SXCLASS_CNACEL_AUDIO:
            case SOCKET_FORWARD_ALL_SXCLASS_CNACEL_AUDIO_:
                if (socketManagerListener != null) {
                    socketManagerListener.teacherCallAudio(false, null, null);
                }
                break;
            case SOCKET_FORWARD_ALL_SXCLASS_AUDIO:
                if (socketManagerListener != null) {
                    // With eight parts the audio id comes from part 6; otherwise from part 2.
                    if (socketSecondLevelArray.length == 8) {
                        socketManagerListener.teacherCallAudio(true, socketSecondLevelArray[4], socketSecondLevelArray[6]);
                    } else {
                        socketManagerListener.teacherCallAudio(true, socketSecondLevelArray[4], socketSecondLevelArray[2]);
                    }

                }
                break;
            case SOCKET_FORWARD_ALL_SXCLASS_WEBRTCSTART:
                if (socketManagerListener != null) {
                    socketManagerListener.webrtcStart(socketSecondLevelArray[4]);
                }
                break;
            case SOCKET_FORWARD_ALL_SXCLASS_WEBRTCSTOP:
                if (socketManagerListener != null) {
                    socketManagerListener.webrtcStop();
                }
                break;
            case SOCKET_FORWARD_ALL_SXCLASS_WEBRTCPSTART:
                if (socketManagerListener != null) {
                    socketManagerListener.webrtcPStart(socketSecondLevelArray[2]);
                }

                break;
            case SOCKET_FORWARD_ALL_SXCLASS_WEBRTCPSTOP:
                if (socketManagerListener != null) {
                    socketManagerListener.webrtcPStop();
                }
                break;
            case SOCKET_FORWARD_ALL_SXCLASS_WEBRTCPSTARTSUCCESS:
                if (socketManagerListener != null) {
                    socketManagerListener.webrtcPStartSuccess(socketSecondLevelArray[4].trim());
                }
                break;
            case SOCKET_FORWARD_ALL_SXCLASS_WEBRTCPSTARTFAILURE:
                if (socketManagerListener != null) {
                    socketManagerListener.webrtcPStartFailure();
                }
                break;
        }
    }


    /**
     * Looks in the unpacked folder for the first entry, in listFiles order, that ends in ".html"
     * or "_0.png" and returns its name without that suffix, for example "lesson_0.png" gives
     * "lesson".
     */
    public String getSimpleName(String filename) {
        if (!TextUtils.isEmpty(filename)) {
            String filename2 = filename;
            // The folder path is the storage root from StringVlue joined directly to the name.
            File fileP = new File(StringVlue.sdurl + filename);
            if (fileP.exists()) {
                // If no entry matches, the name passed in is returned.
                for (File f : fileP.listFiles()) {
                    if (f.getName().endsWith(".html")) {
                        filename2 = f.getName().substring(0, f.getName().length() - 5);
                        break;
                    } else if (f.getName().endsWith("_0.png")) {
                        filename2 = f.getName().substring(0, f.getName().length() - 6);
                        break;
                    }
                }
            }
            Log.e("jfyfilename2", filename2);
            filename = filename2;
        }
        return filename;
    }

    /**
     * The flag is set first so the reader loop and the error paths stop reporting once the close
     * makes reads or writes fail.
     */
    public void onDestory() {
        // Also makes dealWithMsg ignore any further messages.
        onDestory = true;
        if (timer != null) {
            timer.cancel();
        }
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
     * Connecting blocks, so it runs on its own thread; failure reports ERROR_OFFLINE unless
     * destroyed, and no retry is made here.
     */
    Runnable runnable_connectionSocket = new Runnable() {

        @Override
        public void run() {
            try {
                // Host and port come from StringVlue.
                socket = new Socket(StringVlue.IpAddress, StringVlue.Port);
                handler.post(runnable_SocketStatus);
            } catch (IOException e1) {
                e1.printStackTrace();
                if (socketManagerListener != null && !onDestory) {
                    socketManagerListener.socketError(ERROR_OFFLINE);
                }
            }
        }
    };

    /**
     * Runs on the handler's thread: a connected socket goes on to login, otherwise a new connect
     * attempt starts.
     */
    Runnable runnable_SocketStatus = new Runnable() {

        @Override
        public void run() {
            // The socket field is set before this task is posted, so it is not null here.
            if (socket.isConnected()) {
                socketConnect();
            } else {
                new Thread(runnable_connectionSocket).start();
            }
        }
    };

    /**
     * One line is one message; the loop stops on end of stream without reporting an error, or when
     * destroyed.
     */
    Runnable runnable_readSocket = new Runnable() {

        @Override
        public void run() {
            try {
                // Incoming text is decoded as UTF-8.
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "utf-8"));
                while (!onDestory) {
                    String contentReceiver = in.readLine();
                    // readLine returns null when the server closes the stream, which ends the
                    // thread quietly.
                    if (contentReceiver != null) {
                        // readLine removes the line end, so it is added back for the listener.
                        contentReceiver += "\n";
                        if (socketManagerListener != null) {
                            socketManagerListener.readSocket(contentReceiver);
                        }
                        Log4a.e("socket", "接受数据:" + contentReceiver);
                    } else {
                        break;
                    }
                }
            } catch (Exception e) {
                // Any read failure, including the one caused by closing the socket, ends up here;
                // it is reported only if not destroyed.
                Log.e("444444444444444444444", e.toString());
                e.printStackTrace();
                if (socketManagerListener != null && !onDestory) {
                    socketManagerListener.socketError(ERROR_OFFLINE);
                }
            }
        }
    };

}
