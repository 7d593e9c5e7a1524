/*
 * Runs a live class end to end in one Robolectric JVM: the teacher's screens, one or more student
 * screens and Desk, a socket client that speaks the classroom server's tab-separated line
 * protocol, all meet in class 11. Helpers start screens through ActivityController and record them
 * in screens, and teardown destroys them newest first. ShadowMediaPlayer records every source a
 * screen asks to play, so plays can check which stream URL was opened. Tests build the class in a
 * fixed order: classroom, then teacher, then startClass for the teacher; student or
 * studentWithDesk for a learner; openDeck before nextPage. Desk keeps every received line, so
 * await matches by prefix even when the line arrived before the call.
 */
package com.soldaria.GTclass.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belravan.photofilters.rtmppushlibrary.preview.PreviewView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soldaria.GTclass.AppRun;
import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.activity.LiveStreamingActivity;
import com.soldaria.GTclass.student.bean.MemberEntity;
import com.soldaria.GTclass.student.ijkplayer.widget.media.IjkVideoView;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.student.util.StringVlue;
import com.soldaria.GTclass.teacher.activity.TKaikeActivity;
import com.soldaria.GTclass.teacher.activity.TLiveBroadcastActivity;
import com.soldaria.GTclass.teacher.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The live class through the classroom stand-in: the teacher's screens (TKaikeActivity, TLiveBroadcastActivity) and
 * the students' LiveStreamingActivity in one JVM. What only the teacher's desktop client sends (quiz, roll call,
 * praise, speaker, camera) comes from a plain protocol client, {@link Desk}.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveClassTest {

    /**
     * Account code of the parent. The course-list tests log in with it, and in the chat test it
     * also joins the class through the student path.
     */
    private static final String PARENT = "13700000001";

    /**
     * Controllers from start, in start order. leave destroys them last first, and destroy removes
     * one early so it is not destroyed again.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /**
     * Every source ShadowMediaPlayer was asked about, in request order. plays searches this list.
     */
    private final List<DataSource> played = new ArrayList<>();
    /**
     * Set only by tests that need the desktop client. leave closes its socket when it is not null.
     */
    private Desk desk;

    @Before
    public void servers() throws Exception {
        AppRun.classroom();
        // the app keeps its courseware folder in a static; here every test has its own storage
        StringVlue.sdurl = StringVlue.getSDPath() + "myppt/";
        // Every source reports a 60000 ms duration with no preparation delay, so players start
        // without waiting, and each request is recorded first.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
    }

    @After
    public void leave() throws IOException {
        // Goes newest first, so a screen started from another one is torn down before the screen
        // it came from.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).destroy();
        }
        // Closing the socket makes the reader thread's readLine throw, which ends that thread.
        if (desk != null) {
            desk.socket.close();
        }
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup drives create, start, resume and makes the screen visible; the controller is kept
        // so teardown can destroy it.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** What the system does once a finished screen is gone. */
    private void destroy(Activity a) {
        // Matches by identity. It returns straight after remove, so the loop never steps on after
        // the list changed.
        for (ActivityController<? extends Activity> c : screens) {
            if (c.get() == a) {
                c.destroy();
                screens.remove(c);
                return;
            }
        }
    }

    /** The teacher logs in, taps 立即上课 on the classes tab, picks the class in TKaikeActivity: the classroom screen. */
    private TLiveBroadcastActivity classroom() throws Exception {
        Activity home = AppRun.loginAs(AppRun.TEACHER);
        // The classes list fills asynchronously, so the first row's 立即上课 button is tapped only
        // after a row exists.
        home.findViewById(R.id.liner_two).performClick();
        ListView rows = home.findViewById(R.id.ketang_list);
        AppRun.waitFor(() -> rows.getChildCount() > 0, 5000);
        rows.getChildAt(0).findViewById(R.id.liji_shangke).performClick();
        // AppRun.nextScreen(home) gives the intent the tap started, and it is started here by hand
        // so the controller is tracked.
        TKaikeActivity kaike = start(TKaikeActivity.class, AppRun.nextScreen(home));
        ListView classes = kaike.findViewById(R.id.class_list);
        AppRun.waitFor(() -> classes.getChildCount() > 0, 5000);
        // The class named here is the one whose details and 立即上课 the rest of the path depends on.
        assertEquals("七年级1班", ((TextView) classes.getChildAt(0).findViewById(R.id.class_name)).getText().toString());
        classes.getChildAt(0).findViewById(R.id.class_details).performClick();
        kaike.findViewById(R.id.kaike_now).performClick();
        return start(TLiveBroadcastActivity.class, AppRun.nextScreen(kaike));
    }

    /** ... types the course name and enters: connected, logged in, the pusher prepared. */
    private TLiveBroadcastActivity teacher() throws Exception {
        TLiveBroadcastActivity t = classroom();
        ((TextView) t.findViewById(R.id.crouse_edit)).setText("勾股定理");
        t.findViewById(R.id.crouse_in).performClick();
        PreviewView preview = t.findViewById(R.id.previewView);
        // A non-null push URL on the preview is taken as the sign that entering finished and the
        // pusher is ready.
        AppRun.waitFor(() -> preview.getRtmpUrl() != null, 5000);
        return t;
    }

    /** Taps 开始上课 as a user does until it is taken (it asks to wait until the member list has arrived). */
    private static void startClass(TLiveBroadcastActivity t) throws InterruptedException {
        // The tap sits inside the polled condition, so every retry taps again. The loop ends once
        // the start group is GONE or INVISIBLE.
        AppRun.waitFor(() -> {
            t.findViewById(R.id.start_crouse).performClick();
            return t.findViewById(R.id.start_crouse_group).getVisibility() != View.VISIBLE;
        }, 5000);
    }

    /** Logs in and enters the live class of class 11 with the extras the lesson rows put. */
    private LiveStreamingActivity student(String userCode) throws Exception {
        AppRun.loginAs(userCode);
        // Reads back what the login stored. A missing key becomes an empty string instead of null.
        SharedPrenfenceUtil sp = new SharedPrenfenceUtil(RuntimeEnvironment.getApplication());
        Bundle b = new Bundle();
        for (String k : new String[]{"userId", "loginSignId", "userCode", "passWord"}) {
            b.putString(k, sp.getStringValue(k, ""));
        }
        b.putString("directSeedingType", "0");
        // paramId and classCode 11 match the class that Desk opens, and teacherId 2001 matches the
        // teacher id Desk sends.
        b.putString("paramId", "11");
        b.putString("classCode", "11");
        b.putString("stateType", "2");
        b.putString("teacherId", "2001");
        return start(LiveStreamingActivity.class, new Intent().putExtras(b));
    }

    /** The student in class, with the teacher's desktop client as the teacher. */
    private LiveStreamingActivity studentWithDesk() throws Exception {
        // Desk connects first so the teacher is already in class 11 when the student joins. A
        // member count of 2 means teacher plus student.
        desk = new Desk();
        LiveStreamingActivity s = student(AppRun.STUDENT);
        AppRun.waitFor(() -> members(s).size() == 2, 5000);
        return s;
    }

    private static List<String> members(Activity a) {
        ListView list = a.findViewById(R.id.member_list);
        List<String> names = new ArrayList<>();
        // Reads the adapter, not child views, so members count even before their rows are laid
        // out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((MemberEntity) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private boolean plays(String url) {
        // Builds the DataSource the same way a Uri source is built, so a match depends on
        // DataSource equality with what the player recorded.
        return played.contains(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)));
    }

    /** The row of a list that shows this file name. */
    private static View row(ListView list, String name) {
        // Only laid-out children are searched, so this returns null until the row is on screen.
        // That null is what callers poll on.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.file_name);
            if (t != null && name.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static Bitmap shown(ImageView image) {
        // Null when the image is hidden or holds no bitmap, so a waitFor can poll for non-null.
        return image.getVisibility() == View.VISIBLE && image.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }

    /** A touch gesture through the points (x, y, x, y ...), 20 ms apart. */
    private static void touch(View v, float... xy) {
        long down = SystemClock.uptimeMillis();
        // Expects an even number of floats, two per point. Event times are down + i * 10 with i
        // stepping by 2, which gives 20 ms per point. For example, four points give DOWN at +0,
        // MOVE at +20, MOVE at +40 and UP at +60.
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, action, xy[i], xy[i + 1], 0));
        }
    }

    /** The message of the latest dialog. */
    private static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when there is no dialog, or when its layout has no android.R.id.message view, as
        // with custom dialogs.
        TextView m = d == null ? null : d.findViewById(android.R.id.message);
        return m == null ? null : m.getText().toString();
    }

    /** The texts of the screen with the chat panel open, as the chat button opens it. */
    private static List<String> chat(LiveStreamingActivity s) {
        // The button is clicked on every call, and the texts are read after that click.
        s.findViewById(R.id.btn_chat).performClick();
        return AppRun.texts(s);
    }

    /** The teacher downloads the deck from the cloud list and opens it from the local list. */
    private static void openDeck(TLiveBroadcastActivity t) throws Exception {
        t.findViewById(R.id.base_group).performClick();
        t.findViewById(R.id.function_file).performClick();
        // The switch moves to the cloud list here. The second tap below moves back to the local
        // list.
        t.findViewById(R.id.local_cloud_switch).performClick();
        ListView cloud = t.findViewById(R.id.cloud_file_list);
        AppRun.waitFor(() -> row(cloud, "勾股定理.png") != null, 5000);
        row(cloud, "勾股定理.png").findViewById(R.id.download).performClick();
        ListView local = t.findViewById(R.id.local_file_list);
        // One local entry means the download has landed. Only then is the local list shown and the
        // file opened.
        AppRun.waitFor(() -> local.getAdapter().getCount() == 1, 5000);
        t.findViewById(R.id.local_cloud_switch).performClick();
        AppRun.waitFor(() -> row(local, "勾股定理.png") != null, 5000);
        // performItemClick needs both the row view and its adapter position, which is taken from
        // the same row.
        local.performItemClick(row(local, "勾股定理.png"), local.getPositionForView(row(local, "勾股定理.png")), 0);
        // A first page 30 px high tells it apart from the second page, which is 20 px high.
        assertEquals(30, shown(t.findViewById(R.id.file_image)).getHeight());
    }

    /** Swipes to the deck's next page. */
    private static void nextPage(TLiveBroadcastActivity t) {
        // A right-to-left swipe at y = 100 from x = 300 to 20, four points 20 ms apart. The 20 px
        // height checks that the second page is now shown.
        touch(t.findViewById(R.id.file_show_group), 300, 100, 200, 100, 100, 100, 20, 100);
        assertEquals(20, shown(t.findViewById(R.id.file_image)).getHeight());
    }

    private LiveStreamingActivity coursewareShown(TLiveBroadcastActivity t) throws Exception {
        // The student joins before the deck is opened, so the page must reach them live. It gets
        // 10000 ms to appear.
        LiveStreamingActivity s = student(AppRun.STUDENT);
        AppRun.waitFor(() -> members(s).size() == 2, 5000);
        openDeck(t);
        AppRun.waitFor(() -> shown(s.findViewById(R.id.image)) != null, 10000);
        return s;
    }

    @Test
    public void teacherStartsTheClassAndTheStudentSeesTheStreamAndTheMembers() throws Exception {
        TLiveBroadcastActivity t = teacher();
        LiveStreamingActivity s = student(AppRun.STUDENT);
        AppRun.waitFor(() -> members(s).size() == 2, 5000);
        // Rows are listed as the teacher first, then the student marked (我). Other tests rely on
        // this order when they read row 1.
        assertEquals("[王芳, 李明(我)]", members(s).toString());
        // joined before 开始上课: nothing plays yet
        AppRun.idleFor(2);
        assertEquals(View.VISIBLE, s.findViewById(R.id.tv_no_start).getVisibility());
        assertTrue(played.isEmpty());
        startClass(t);
        PreviewView preview = t.findViewById(R.id.previewView);
        // Waits for both the toast and actual pushing, because either may come first.
        AppRun.waitFor(() -> "当前正在上课".equals(ShadowToast.getTextOfLatestToast()) && preview.isPushing(), 5000);
        IjkVideoView video = s.findViewById(R.id.video_view);
        AppRun.waitFor(video::isPlaying, 5000);
        // The student's player must have opened exactly the URL the teacher pushes to.
        assertTrue(plays(preview.getRtmpUrl()));
        assertEquals(View.GONE, s.findViewById(R.id.tv_no_start).getVisibility());
    }

    @Test
    public void teacherIsToldWhenTheClassroomCannotBeReachedAndEntersOnceItCan() throws Exception {
        TLiveBroadcastActivity t = classroom();
        int port = Constants.SOCKET_PORT;
        // Binding port 0 gets a free port, and closing it at once leaves a port that nothing
        // listens on, so entering cannot connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            Constants.SOCKET_PORT = closed.getLocalPort();
        }
        try {
            t.findViewById(R.id.crouse_in).performClick();
            AppRun.waitFor(() -> "网络请求失败！".equals(ShadowToast.getTextOfLatestToast()), 5000);
        } finally {
            // The port is a static, so it is restored in finally. The retry below and later tests
            // need the real one.
            Constants.SOCKET_PORT = port;
        }
        // After the failure the ready panel is still shown, so the same button can be tapped
        // again.
        assertEquals(View.VISIBLE, t.findViewById(R.id.crouse_ready_ll).getVisibility());
        t.findViewById(R.id.crouse_in).performClick();
        PreviewView preview = t.findViewById(R.id.previewView);
        AppRun.waitFor(() -> preview.getRtmpUrl() != null, 5000);
    }

    @Test
    public void theCoursewareTheTeacherShowsAndPagesReachesTheStudent() throws Exception {
        TLiveBroadcastActivity t = teacher();
        LiveStreamingActivity s = coursewareShown(t);
        assertEquals(30, shown(s.findViewById(R.id.image)).getHeight());
        nextPage(t);
        // Height 20 on the student side means the page turn reached them.
        AppRun.waitFor(() -> shown(s.findViewById(R.id.image)).getHeight() == 20, 5000);
    }

    @Test
    public void teacherAnnotatesInRedOnTheStudentsPage() throws Exception {
        TLiveBroadcastActivity t = teacher();
        LiveStreamingActivity s = coursewareShown(t);
        // Created only after the deck shows, so await below finds the stroke line and not earlier
        // traffic.
        desk = new Desk();
        ImageView canvas = s.findViewById(R.id.image_canvas);
        t.findViewById(R.id.base_group).performClick();
        t.findViewById(R.id.function_canvas).performClick();
        // Chooses the second colour in the palette before drawing. The three points then form one
        // stroke on the teacher's canvas.
        t.findViewById(R.id.cavans_paint_color2).performClick();
        touch(t.findViewById(R.id.image_canvas), 40, 40, 80, 60, 120, 80);
        // the stroke in the page's pixels, coloured 0x80ff0000 (red)
        assertTrue(desk.await("11\t0\t0$2$pi:").endsWith(";pc:2164195328;pw:3;s:1;it:0@951_1:0:0:2\t0"));
        // Robolectric's bitmap description records draw calls, so "Path" shows that the stroke was
        // drawn on the student's canvas.
        AppRun.waitFor(() -> shadowOf(((BitmapDrawable) canvas.getDrawable()).getBitmap()).getDescription().contains("Path"), 5000);
    }

    @Test
    public void teacherEndsTheClassAndTheStudentIsTold() throws Exception {
        TLiveBroadcastActivity t = teacher();
        LiveStreamingActivity s = student(AppRun.STUDENT);
        AppRun.waitFor(() -> members(s).size() == 2, 5000);
        startClass(t);
        t.findViewById(R.id.end_crouse).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(t::isFinishing, 2000);
        // Destroys the finished screen, so its disconnect reaches the student.
        destroy(t);
        AppRun.waitFor(() -> "当前已下课".equals(dialog()), 5000);
        // Only the student remains in the list after the teacher has left.
        assertEquals("[李明(我)]", members(s).toString());
    }

    @Test
    public void studentChatsWithTheClass() throws Exception {
        LiveStreamingActivity s = studentWithDesk();
        EditText text = s.findViewById(R.id.et_chat_message);
        text.setText("老师好");
        text.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The message's third tab field holds $-separated parts, and the sixth part (index 5) is
        // the URL-safe Base64 of the text.
        String[] sent = desk.await("11\t1\t1$1$1001$").split("\t")[2].split("\\$");
        assertEquals("老师好", new String(Base64.getUrlDecoder().decode(sent[5]), StandardCharsets.UTF_8));
        // A reply in the same shape: the sender 2001, the time in epoch seconds, the class, and
        // the text as unpadded URL-safe Base64 of its UTF-8 bytes.
        desk.send("11", "0", "11", "1$1$2001$" + System.currentTimeMillis() / 1000 + "$11$"
                + Base64.getUrlEncoder().withoutPadding().encodeToString("请看黑板".getBytes(StandardCharsets.UTF_8)), "1");
        AppRun.waitFor(() -> chat(s).contains("请看黑板"), 5000);
        // The chat panel shows the sender names next to the texts, own name marked (我).
        assertTrue(chat(s).containsAll(java.util.Arrays.asList("李明(我)", "老师好", "王芳")));
    }

    @Test
    public void studentSendsAPhotoToTheTeacher() throws Exception {
        LiveStreamingActivity s = studentWithDesk();
        // Copies a stub image into the app's external files dir so the picker result points at a
        // readable file.
        File photo = new File(s.getExternalFilesDir(null), "zuoye.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(java.nio.file.Files.readAllBytes(new File("stubs/backend/files/ad.png").toPath()));
        }
        s.findViewById(R.id.btn_chat_message_send).performClick();
        // The send button must start a pick intent for a result. receiveResult then hands back the
        // file's Uri as if it had been chosen.
        Intent pick = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The image URL is the desk line's third field with its first five characters dropped. It
        // must equal what the backend stored.
        String url = desk.await("11\t13\t1001$").split("\t")[2].substring(5);
        // Only the first row of livePhotos is checked, so the test expects exactly this one
        // upload.
        JsonElement kept = AppRun.backend.table("livePhotos").get(0);
        assertEquals(url, kept.getAsJsonObject().get("originalGraph").getAsString());
        assertEquals("11", kept.getAsJsonObject().get("classId").getAsString());
        AppRun.waitFor(() -> chat(s).contains("图片已发送"), 5000);
    }

    @Test
    public void studentRaisesAHandWhenTheTeacherAllows() throws Exception {
        LiveStreamingActivity s = studentWithDesk();
        View raise = s.findViewById(R.id.btn_raise);
        // The two messages differ only in their fourth field. After the first the raise button is
        // hidden, after the second it is shown again.
        desk.send("11", "1", "1001", "3", "3");
        AppRun.waitFor(() -> raise.getVisibility() == View.GONE, 5000);
        desk.send("11", "1", "1001", "2", "3");
        AppRun.waitFor(() -> raise.getVisibility() == View.VISIBLE, 5000);
        // Pressing shows the hand panel and sends @1. Releasing 100 ms later hides it and sends
        // @0, so holding is what raises the hand.
        raise.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.VISIBLE, s.findViewById(R.id.layout_hand).getVisibility());
        desk.await("11\t3\t1001@1\t0");
        raise.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(View.GONE, s.findViewById(R.id.layout_hand).getVisibility());
        desk.await("11\t3\t1001@0\t0");
    }

    @Test
    public void studentAnswersTheQuiz() throws Exception {
        studentWithDesk();
        desk.send("9", "2001", "0", "[{\"Ace\":\"B\",\"Options\":4,\"title\":\"勾股定理\",\"type\":0}]", "0", "q1");
        // The quiz dialog is found by the ListView inside it, since it is a custom dialog with no
        // message view.
        AppRun.waitFor(() -> find(ShadowDialog.getLatestDialog(), ListView.class, null) != null, 5000);
        Dialog quiz = ShadowDialog.getLatestDialog();
        ListView options = find(quiz, ListView.class, null);
        assertEquals(4, options.getAdapter().getCount());
        // Position 1 of four options is the second option, B, which matches the answer the quiz
        // line carries, so the result says correct.
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        find(quiz, Button.class, "确定").performClick();
        assertNotNull(find(quiz, TextView.class, "回答正确\n正确答案：B    你的答案：B"));
        // The desk must get the reply with YES and the quiz id q1. The next message, with q1 and
        // 2, makes the student's dialog close.
        desk.await("9\t1001\t1\tB\tYES\t2001\tid\tq1");
        desk.send("9", "q1", "2");
        AppRun.waitFor(() -> !quiz.isShowing(), 5000);
    }

    @Test
    public void studentAnswersTheRollCall() throws Exception {
        studentWithDesk();
        desk.send("11", "1", "1001", "2001@0@t7@30000", "10");
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.layout_answer) != null, 5000);
        Dialog call = ShadowDialog.getLatestDialog();
        // After about two seconds of idling, the countdown text, such as 28s once its s is
        // stripped, must lie strictly between 20 and 30.
        AppRun.idleFor(2);
        int left = Integer.parseInt(((TextView) call.findViewById(R.id.tv_answer_time)).getText().toString().replace("s", ""));
        assertTrue(left > 20 && left < 30);
        call.findViewById(R.id.layout_answer).performClick();
        // Tapping answer shows the success toast at once and sends a line carrying the roll-call
        // id t7.
        assertEquals("您答到成功了", ShadowToast.getTextOfLatestToast());
        desk.await("11\t10\t1001@t7\t0");
    }

    @Test
    public void studentSeesThePraise() throws Exception {
        LiveStreamingActivity s = studentWithDesk();
        desk.send("11", "0", "11", "1001@3@1", "4");
        TextView pride = s.findViewById(R.id.tv_pride);
        AppRun.waitFor(() -> "老师表扬了李明(我)!".equals(pride.getText().toString()), 5000);
        ListView list = s.findViewById(R.id.member_list);
        // Row 1 is the student, because the teacher is listed first. Its like count must become 3
        // after the praise.
        assertEquals("3", ((MemberEntity) list.getAdapter().getItem(1)).getLike_size());
    }

    @Test
    public void studentSeesAndHearsTheSpeaker() throws Exception {
        LiveStreamingActivity s = studentWithDesk();
        // The fifth $-part, 1001talk, becomes the stream name in the played URL. The same message
        // with 6 instead of 5 hides the speaker label.
        desk.send("11", "0", "11", "3$5$2001$$1001talk$0$1001$1", "0");
        TextView speaker = s.findViewById(R.id.tv_speeking);
        AppRun.waitFor(() -> speaker.getVisibility() == View.VISIBLE, 5000);
        assertEquals("李明(我)发言中...", speaker.getText().toString());
        assertTrue(plays("rtmp://127.0.0.1:1935/live/1001talk"));
        desk.send("11", "0", "11", "3$6$2001$$1001talk$0$1001$1", "0");
        AppRun.waitFor(() -> speaker.getVisibility() == View.GONE, 5000);
    }

    @Test
    public void teacherTurnsOnTheStudentsCamera() throws Exception {
        LiveStreamingActivity s = studentWithDesk();
        // The student answers with a 3$19 line naming the same stream. The WebRTC view then
        // replaces the video view until the 3$18 message.
        desk.send("11", "0", "11", "3$16$2001$$cam1001$0$$1", "0");
        desk.await("11\t0\t3$19$1001$2001$cam1001$0$$\t0");
        assertEquals(View.VISIBLE, s.findViewById(R.id.webRtcView).getVisibility());
        assertEquals(View.INVISIBLE, s.findViewById(R.id.video_view).getVisibility());
        desk.send("11", "0", "11", "3$18$2001$$cam1001$0$$1", "0");
        AppRun.waitFor(() -> s.findViewById(R.id.webRtcView).getVisibility() == View.INVISIBLE, 5000);
    }

    /** The parent logs in, opens 我的课程 from the 我的 tab and taps the lesson 数轴 (in class): the screen it starts, or null. */
    private static Intent parentTapsTheLiveLesson() throws Exception {
        // Reaches the course list from the 我的 tab and reads the first fragment's list once the
        // fragment exists.
        FragmentActivity courses = (FragmentActivity) AppRun.fromMyTab(PARENT, R.id.layout_my_courses);
        AppRun.waitFor(() -> !courses.getSupportFragmentManager().getFragments().isEmpty(), 5000);
        ListView all = courses.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.listView);
        AppRun.waitFor(() -> lesson(all, "数轴") >= 0, 5000);
        // Passes a null view; the click is found by position.
        all.performItemClick(null, lesson(all, "数轴"), 0);
        // Null when the tap started no screen, which is how the refusals show in the test.
        return AppRun.peekScreen(courses);
    }

    private static int lesson(ListView list, String name) {
        // The adapter check is part of the loop condition, so an empty list returns -1 and the
        // caller keeps polling. Items are Maps keyed by lessonName.
        for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Map && name.equals(((Map<?, ?>) list.getItemAtPosition(i)).get("lessonName"))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void parentListensInFromTheirCourseListOnlyWhileTheChildIsInClassAndAMember() throws Exception {
        // Three taps show the three branches. With no child in class the tap is refused, with the
        // child present but no member row it is refused again, and after a member row for userId
        // 1001 is added it starts the screen.
        assertNull(parentTapsTheLiveLesson());
        assertEquals("学生不在课堂", ShadowToast.getTextOfLatestToast());
        LiveStreamingActivity child = studentWithDesk();
        assertNull(parentTapsTheLiveLesson());
        assertEquals("非会员不支持此功能", ShadowToast.getTextOfLatestToast());
        JsonObject member = new JsonObject();
        member.addProperty("userId", "1001");
        AppRun.backend.table("members").add(member);
        LiveStreamingActivity parent = start(LiveStreamingActivity.class, parentTapsTheLiveLesson());
        AppRun.waitFor(() -> members(parent).size() == 2, 5000);
        // The parent's screen hides the message input, since parents only watch.
        assertEquals(View.GONE, parent.findViewById(R.id.send_msg_ll).getVisibility());
        parent.findViewById(R.id.btn_parent_rtmp).performClick();
        assertEquals("正在调用学生摄像头", ShadowToast.getTextOfLatestToast());
        AppRun.waitFor(() -> "调用成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        IjkVideoView video = parent.findViewById(R.id.video_view);
        AppRun.waitFor(video::isPlaying, 5000);
        // Calling the child's camera leaves the child's own WebRTC view invisible.
        assertEquals(View.INVISIBLE, child.findViewById(R.id.webRtcView).getVisibility());
    }

    // ---- faults and branches the jobs rest on ----

    @Test
    public void teacherCannotStartBeforeEnteringNorOpenCloudCoursewareNotYetDownloaded() throws Exception {
        TLiveBroadcastActivity t = classroom();
        // Tapping start before entering the class gives 请稍后 and starts nothing.
        t.findViewById(R.id.start_crouse).performClick();
        assertEquals("请稍后", ShadowToast.getTextOfLatestToast());
        t.findViewById(R.id.function_file).performClick();
        t.findViewById(R.id.local_cloud_switch).performClick();
        ListView cloud = t.findViewById(R.id.cloud_file_list);
        AppRun.waitFor(() -> row(cloud, "勾股定理.png") != null, 5000);
        // Opening a cloud row that is not downloaded yet gives a toast, and the file view stays
        // INVISIBLE.
        cloud.performItemClick(row(cloud, "勾股定理.png"), cloud.getPositionForView(row(cloud, "勾股定理.png")), 0);
        assertEquals("请先下载课件", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, t.findViewById(R.id.file_show_group).getVisibility());
    }

    @Test
    public void aStudentWhoJoinsLateFollowsTheCoursewareAlreadyOpen() throws Exception {
        TLiveBroadcastActivity t = teacher();
        openDeck(t);
        LiveStreamingActivity s = student(AppRun.STUDENT);
        AppRun.waitFor(() -> members(s).size() == 2, 5000);
        // Waits for the student to store page 1 of the deck in the courseware folder before
        // turning the page, so the student follows the turn.
        AppRun.waitFor(() -> new File(StringVlue.sdurl + "勾股定理/gougu_1.png").exists(), 5000);
        nextPage(t);
        AppRun.waitFor(() -> shown(s.findViewById(R.id.image)) != null, 5000);
        assertEquals(20, shown(s.findViewById(R.id.image)).getHeight());
    }

    @Test
    public void aParentLeavingKeepsTheOtherStudentsSeeingTheChildsChat() throws Exception {
        // The member row is added before anyone joins, so every list already marks 李明 as a member.
        JsonObject member = new JsonObject();
        member.addProperty("userId", "1001");
        AppRun.backend.table("members").add(member);
        LiveStreamingActivity child = studentWithDesk();
        LiveStreamingActivity other = student("13800000002");
        LiveStreamingActivity parent = student(PARENT);
        // Three members: teacher, child and the other student. The parent's entry is not counted
        // separately.
        AppRun.waitFor(() -> members(other).size() == 3 && members(parent).size() == 3, 5000);
        ListView list = other.findViewById(R.id.member_list);
        // Rows are looked up by the name as the other student sees it: 李明 without (我), and (我) on
        // their own row.
        View paid = list.getAdapter().getView(members(other).indexOf("李明"), null, list);
        assertEquals(View.VISIBLE, paid.findViewById(R.id.is_member_icon).getVisibility());
        View self = list.getAdapter().getView(members(other).indexOf("张伟(我)"), null, list);
        assertEquals(View.INVISIBLE, self.findViewById(R.id.is_member_icon).getVisibility());
        parent.findViewById(R.id.btn_back).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(parent::isFinishing, 2000);
        destroy(parent);
        // The parent's leave line names accountId 1101 with the child's userId 1001.
        desk.await("3\t1\t[{\"accountId\":\"1101\",\"userId\":\"1001\"}]");
        EditText text = child.findViewById(R.id.et_chat_message);
        text.setText("我懂了");
        text.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The child's chat still reaches the other student after the parent left.
        AppRun.waitFor(() -> chat(other).contains("我懂了"), 5000);
        assertTrue(chat(other).contains("李明"));
    }

    @Test
    public void studentIsToldWhenTheTeacherLeavesAndLeavesTheClassItself() throws Exception {
        LiveStreamingActivity s = studentWithDesk();
        // Closing the teacher's socket makes the student show that the teacher left. A new Desk
        // then rejoins, and the member list is back to two.
        desk.socket.close();
        AppRun.waitFor(() -> "老师已退出课堂".equals(dialog()), 5000);
        desk = new Desk();
        AppRun.waitFor(() -> members(s).size() == 2, 5000);
        s.findViewById(R.id.btn_back).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(s::isFinishing, 2000);
        // Leaving sends a line where accountId and userId are both 1001.
        desk.await("3\t1\t[{\"accountId\":\"1001\",\"userId\":\"1001\"}]");
    }

    @Test
    public void theOngoingNotificationReopensTheClass() throws Exception {
        studentWithDesk();
        // The last tracked screen is the student's. Stopping it makes the app send a 4$1 line to
        // the class and post an ongoing notification.
        ActivityController<? extends Activity> c = screens.get(screens.size() - 1);
        c.pause().stop();
        desk.await("11\t0\t4$1$1001$0$0\t0");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 102 holds a pending intent, and its saved intent is what a tap would
        // start.
        Intent reopen = shadowOf(shadowOf(nm).getNotification(102).contentIntent).getSavedIntent();
        // The old screen is destroyed and untracked before the reopened one starts, so only one
        // student screen is live.
        c.destroy();
        screens.remove(c);
        LiveStreamingActivity s = start(LiveStreamingActivity.class, reopen);
        AppRun.waitFor(() -> members(s).size() == 2, 5000);
    }

    /** The first view of this type in the dialog (with this text, if given). */
    @SuppressWarnings("unchecked")
    private static <V extends View> V find(Dialog d, Class<V> type, String text) {
        // A breadth-first search: the list is the queue and grows as children are appended. A null
        // dialog gives null.
        List<View> all = new ArrayList<>();
        if (d != null) {
            all.add(d.getWindow().getDecorView());
        }
        for (int i = 0; i < all.size(); i++) {
            View v = all.get(i);
            // When text is given the match is cast to TextView, so text is only meant for TextView
            // types.
            if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
                return (V) v;
            }
            if (v instanceof ViewGroup) {
                for (int j = 0; j < ((ViewGroup) v).getChildCount(); j++) {
                    all.add(((ViewGroup) v).getChildAt(j));
                }
            }
        }
        return null;
    }

    /**
     * The teacher's desktop classroom client (not part of this app), on a plain socket: logs in as the teacher and
     * opens class 11; keeps every line the classroom server sends it.
     */
    private static final class Desk {
        final Socket socket;
        final Writer out;
        final List<String> lines = Collections.synchronizedList(new ArrayList<>());

        Desk() throws IOException, InterruptedException {
            socket = new Socket("api.classroom.example", AppRun.classroom.port());
            out = new OutputStreamWriter(socket.getOutputStream(), "GBK");
            Thread reader = new Thread(() -> {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    for (String line; (line = in.readLine()) != null; ) {
                        lines.add(line);
                    }
                } catch (IOException ignored) {
                }
            });
            reader.setDaemon(true);
            reader.start();
            // The order matters: log in, open class 11 with teacher 2001, then ask for the member
            // list.
            send("0", AppRun.TEACHER, AppRun.PASSWORD, "2");
            send("6", "2001", "11", "数学", "0", "11");
            send("3", "2001");
            // in the class once the member list comes back: what is sent to the class from now on reaches the desk
            await("3\t");
        }

        /**
         * Fields are joined with tabs and ended by a newline, then flushed so the server sees the
         * line at once.
         */
        void send(String... fields) throws IOException {
            out.write(String.join("\t", fields) + "\n");
            out.flush();
        }

        /** Waits for a line starting so. */
        String await(String start) throws InterruptedException {
            // Searches every line since connect, so a line that arrived earlier still matches.
            // Repeated awaits with the same prefix return the same first line.
            AppRun.waitFor(() -> line(start) != null, 5000);
            return line(start);
        }

        private String line(String start) {
            // Iterating a synchronized list needs its own lock, because the reader thread adds to
            // it meanwhile.
            synchronized (lines) {
                for (String l : lines) {
                    if (l.startsWith(start)) {
                        return l;
                    }
                }
            }
            return null;
        }
    }
}
