/*
 * Robolectric tests drive the student's and teacher's message screens with real clicks, then check
 * what the screens show and what the backend's "messages" table has stored. Helpers find list rows
 * by a key in their Map items, open them, and read stored messages back by id or title.
 * Robolectric does not deliver activity results by itself, so peekScreen keeps the starting intent
 * and back() or receiveResult replays the result into the screen that asked for it. Most sending
 * tests then log in as the student and open the student's 消息 tab to see the new message arrive.
 * Accounts 1001 (student) and 2001 (teacher) are the ids the backend checks look for.
 */
package com.soldaria.GTclass.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soldaria.GTclass.AppRun;
import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.Login.LoginActivity;
import com.soldaria.GTclass.student.activity.CMMDetailActivity;
import com.soldaria.GTclass.student.activity.CMMListActivity;
import com.soldaria.GTclass.student.activity.COUListActivity;
import com.soldaria.GTclass.student.activity.DetailActivity;
import com.soldaria.GTclass.student.activity.HomeActivity;
import com.soldaria.GTclass.student.activity.LiveStreamingActivity;
import com.soldaria.GTclass.student.activity.MessageListActivity;
import com.soldaria.GTclass.student.activity.PMMListActivity;
import com.soldaria.GTclass.student.activity.SCMListActivity;
import com.soldaria.GTclass.student.activity.SCMReceiverActivity;
import com.soldaria.GTclass.student.activity.SYSListActivity;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.student.util.StringVlue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;

/** The student's messages tab and its lists, against the backend stand-in's shared message store. */
@RunWith(RobolectricTestRunner.class)
public class StudentMessagesTest {

    /**
     * Runs before every test, so each test starts from what AppRun.servers() sets up and from this
     * run's storage root.
     */
    @Before
    public void servers() throws Exception {
        AppRun.servers();
        // a fresh start of the app: the storage root StringVlue keeps is this run's
        StringVlue.sdurlParent = StringVlue.getSDPath();
    }

    /** The student logs in and opens the 消息 tab of the 4-tab home (started as ZuowenActivity's back does). */
    private static HomeActivity messagesTab() throws Exception {
        // The student is account 1001, the id that later checks look for in a message's readBy and
        // receivers arrays.
        AppRun.loginAs(AppRun.STUDENT);
        HomeActivity home = AppRun.launch(HomeActivity.class, new Intent());
        // liner_three is the tab button that opens 消息 here and in teacherList; idleFor(1) lets the
        // click's work run before the wait starts.
        home.findViewById(R.id.liner_three).performClick();
        AppRun.idleFor(1);
        // The class badge only turns visible once the unread counts are in, so tests can read
        // every count badge right after this returns.
        AppRun.waitFor(() -> home.findViewById(R.id.msg_class_count) != null
                && home.findViewById(R.id.msg_class_count).getVisibility() == View.VISIBLE, 5000);
        return home;
    }

    /** The teacher logs in and opens a list from the 消息 tab of the teacher's home; its + shows. */
    private static Activity teacherList(int row) throws Exception {
        // Here loginAs hands back the teacher's home screen, while the student path launches
        // HomeActivity itself.
        Activity home = AppRun.loginAs(AppRun.TEACHER);
        home.findViewById(R.id.liner_three).performClick();
        AppRun.idleFor(1);
        // row is a view id on the teacher's tab; follow turns the intent that the click started
        // into the launched list activity.
        home.findViewById(row).performClick();
        Activity list = AppRun.follow(home);
        // The teacher's lists show the + button; the student's class list is checked to hide it.
        assertEquals(View.VISIBLE, list.findViewById(R.id.btn_add).getVisibility());
        return list;
    }

    /** Waits for the teacher's list to show the title. */
    private static void shows(Activity list, String title) throws Exception {
        AppRun.rowShowing(list.findViewById(R.id.list_view), title);
    }

    /**
     * Clicks a row on the student's home and returns the list activity that the click started.
     */
    private static Activity open(HomeActivity home, int row) throws Exception {
        home.findViewById(row).performClick();
        return AppRun.follow(home);
    }

    /** The list position of the row whose data has key = value, once the list shows it. */
    private static int row(Activity a, String key, String value) throws Exception {
        ListView list = a.findViewById(R.id.list_view);
        // The lambda's result is not kept, so find runs once more below to get the position.
        AppRun.waitFor(() -> find(list, key, value) >= 0, 5000);
        // The position comes from the ListView's own adapter, so header rows count: in the school
        // council list a data row at p sits at p - 2 in the wrapped adapter.
        return find(list, key, value);
    }

    private static int find(ListView list, String key, String value) {
        // getAdapter() is checked on every pass, so a list with no adapter yet gives -1 instead of
        // failing. Items that are not Maps are skipped, and value must not be null.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof Map && value.equals(((Map<?, ?>) o).get(key))) {
                return i;
            }
        }
        // -1 is the "not there" answer that row's wait and the delete checks rely on.
        return -1;
    }

    private static Activity tap(Activity a, String key, String value) throws Exception {
        ListView list = a.findViewById(R.id.list_view);
        // A null view and id 0 are passed, so the list's click listener gets only the position.
        list.performItemClick(null, row(a, key, value), 0);
        return AppRun.follow(a);
    }

    private static JsonObject message(String id) {
        // Reads the message as the backend stores it, not as a screen shows it. A message removed
        // from the table comes back null, which the sender-delete test checks.
        return AppRun.backend.find("messages", "messageId", id);
    }

    private static boolean has(JsonObject m, String key, String value) {
        // Each element is compared as a string, because ids such as "1001" are stored as strings.
        for (JsonElement e : m.getAsJsonArray(key)) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any view whose class extends TextView works here, EditText included.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void messagesTabShowsUnreadCountsAndOpensEachList() throws Exception {
        HomeActivity home = messagesTab();
        // These are the seeded unread counts per list. The class notice count of 2 drops to 1 once
        // 家长开放日 is read.
        assertEquals("2", text(home, R.id.msg_class_count));
        assertEquals("1", text(home, R.id.msg_cmm_count));
        assertEquals("1", text(home, R.id.msg_pmm_count));
        assertEquals("2", text(home, R.id.msg_scm_count));
        assertEquals("2", text(home, R.id.msg_cou_count));
        assertEquals("1", text(home, R.id.msg_sys_count));
        // rows and lists pair up by index. nextScreen takes each started intent, so each pass sees
        // only the screen its own click started.
        int[] rows = {R.id.msg_cmm_layout, R.id.msg_cou_layout, R.id.msg_pmm_layout, R.id.msg_scm_layout, R.id.msg_sys_layout};
        Class<?>[] lists = {CMMListActivity.class, COUListActivity.class, PMMListActivity.class, SCMListActivity.class, SYSListActivity.class};
        for (int i = 0; i < rows.length; i++) {
            home.findViewById(rows[i]).performClick();
            assertEquals(lists[i].getName(), AppRun.nextScreen(home).getComponent().getClassName());
        }
        // reading a notice and coming back lowers its count
        home.findViewById(R.id.msg_class_layout).performClick();
        // The list's intent is kept so the result can be handed back below under that same intent.
        Intent listIntent = AppRun.peekScreen(home);
        Activity list = AppRun.follow(home);
        tap(list, "title", "家长开放日");
        // Hands a cancelled result back to the home under the list's intent; the test then expects
        // the class count to go from 2 to 1.
        shadowOf(home).receiveResult(listIntent, Activity.RESULT_CANCELED, null);
        AppRun.waitFor(() -> "1".equals(text(home, R.id.msg_class_count)), 5000);
    }

    @Test
    public void classNoticeDetailAttachmentAndReceiptWithPhoto() throws Exception {
        HomeActivity home = messagesTab();
        Activity list = open(home, R.id.msg_class_layout);
        assertEquals(MessageListActivity.class, list.getClass());
        // The student's class notice list has no + button.
        assertEquals(View.GONE, list.findViewById(R.id.btn_add).getVisibility());
        DetailActivity detail = (DetailActivity) tap(list, "title", "期中考试安排");
        // Opening notice 701 is expected to add student 1001 to its readBy on the server.
        AppRun.waitFor(() -> has(message("701"), "readBy", "1001"), 5000);
        assertTrue(AppRun.texts(detail).containsAll(Arrays.asList("班级通知", "期中考试安排", "发布人:王芳")));

        // the attachment: its pages come down as a zip and show in the pager
        detail.findViewById(R.id.file_click_view).performClick();
        ViewPager pager = detail.findViewById(R.id.viewpager);
        // This wait is longer than the usual 5000 because the attachment arrives as a zip before
        // the pager shows. The pager then holds two pages.
        AppRun.waitFor(() -> pager.getVisibility() == View.VISIBLE, 10000);
        assertEquals(2, pager.getAdapter().getCount());
        // Goes back from the attachment pages to the notice before the receipt steps.
        detail.onBackPressed();

        // the receipt: a photo from the camera and a text
        submitReceipt(detail);
        AppRun.waitFor(() -> "上传回执成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // On success the detail screen sets result code 11011; the failure test checks that this
        // code is not set.
        assertEquals(11011, shadowOf(detail).getResultCode());
        // The first entry in the notice's receipts array holds the sender's id and text.
        JsonObject receipt = message("701").getAsJsonArray("receipts").get(0).getAsJsonObject();
        assertEquals("1001", receipt.get("userId").getAsString());
        assertEquals("已收到", receipt.get("content").getAsString());

        // opened again, the notice shows the receipt the server kept
        Activity again = tap(open(home, R.id.msg_class_layout), "title", "期中考试安排");
        EditText kept = again.findViewById(R.id.et_huizhi);
        AppRun.waitFor(() -> "已收到".equals(kept.getText().toString()), 5000);
        // Once a receipt is stored, the reopened notice shows its text and hides the submit
        // button.
        assertEquals(View.GONE, again.findViewById(R.id.tv_submit).getVisibility());
    }

    @Test
    public void aReceiptOnANoticeRemovedMeanwhileIsReportedAsFailed() throws Exception {
        DetailActivity detail = (DetailActivity) tap(open(messagesTab(), R.id.msg_class_layout), "title", "期中考试安排");
        // Removing notice 701 after it is open makes the later submit fail on the server side.
        AppRun.backend.table("messages").remove(message("701"));
        submitReceipt(detail);
        AppRun.waitFor(() -> "上传回执失败".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertTrue(shadowOf(detail).getResultCode() != 11011);
        // After a failed submit the submit button stays visible, so the receipt can be sent again.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_submit).getVisibility());
    }

    /** Answers the notice with a photo from the camera and the text 已收到. */
    private static void submitReceipt(DetailActivity detail) throws Exception {
        // The CAMERA permission is granted first, so the dialog's camera button starts the capture
        // intent directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        detail.findViewById(R.id.receipt_click_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_camera).performClick();
        // getNextStartedActivityForResult takes the intent from the queue, so it is read only
        // once.
        Intent camera = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        android.net.Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No camera runs under Robolectric, so the test writes the photo itself. It copies ad.png
        // to the file name the screen put in EXTRA_OUTPUT, under myppt in the storage root.
        // Files.copy without options fails if that file already exists.
        Files.copy(Paths.get("stubs/backend/files/ad.png"), Paths.get(StringVlue.getSDPath(), "myppt", out.getLastPathSegment()));
        // RESULT_OK with null data: the screen has to pick up the photo from the file it named.
        shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);
        ((EditText) detail.findViewById(R.id.et_huizhi)).setText("已收到");
        detail.findViewById(R.id.tv_submit).performClick();
    }

    private static JsonObject titled(String title) {
        // Scans the table in order and returns the first message with that title, or null if none
        // has it.
        for (JsonElement e : AppRun.backend.table("messages")) {
            if (e.getAsJsonObject().get("title").getAsString().equals(title)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Hands a picker's result back to the screen that asked for it. */
    private static void back(Activity to, Intent asked, Activity picker) {
        // Hands the picker's recorded result code and intent to the asking screen, under the
        // intent that started the picker.
        shadowOf(to).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static ListView loaded(Activity a) throws Exception {
        ListView list = a.findViewById(R.id.list_view);
        // Waits for at least one item, so that item 0 exists before a test clicks it.
        AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 5000);
        return list;
    }

    private static void type(Activity a, String title, String content) {
        ((EditText) a.findViewById(R.id.et_title)).setText(title);
        ((EditText) a.findViewById(R.id.et_content)).setText(content);
        // tv_send sends with whatever title, content and receivers are set at that moment.
        a.findViewById(R.id.tv_send).performClick();
    }

    /** Taps 添加 on a meeting list, picks the first host, the first class and a time, sends, and hands the result back; returns the kept message. */
    private static JsonObject sendMeeting(Activity list, String heading, String title, String content) throws Exception {
        // The + intent is kept so the finished send screen's result can go back to the list at the
        // end.
        list.findViewById(R.id.btn_add).performClick();
        Intent asked = AppRun.peekScreen(list);
        Activity send = AppRun.follow(list);
        assertEquals(heading, text(send, R.id.tv_title));
        send.findViewById(R.id.tv_master).performClick();
        Intent pick = AppRun.peekScreen(send);
        Activity hosts = AppRun.follow(send);
        // The first host in the picker list is chosen; the check below expects it to be 王芳.
        loaded(hosts).performItemClick(null, 0, 0);
        back(send, pick, hosts);
        send.findViewById(R.id.tv_receiver).performClick();
        pick = AppRun.peekScreen(send);
        Activity classes = AppRun.follow(send);
        ListView l = loaded(classes);
        // Class rows in this picker are chosen by their checkbox. getView builds row 0 so its
        // checkbox can be clicked, and tv_sure then confirms the choice.
        l.getAdapter().getView(0, null, l).findViewById(R.id.checkbox).performClick();
        classes.findViewById(R.id.tv_sure).performClick();
        back(send, pick, classes);
        send.findViewById(R.id.tv_begin_time).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog, 5000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // tv_begin_time stays empty until both dialogs are accepted.
        AppRun.waitFor(() -> !text(send, R.id.tv_begin_time).isEmpty(), 5000);
        assertEquals(Arrays.asList("王芳", "七年级1班"), Arrays.asList(text(send, R.id.tv_master), text(send, R.id.tv_receiver)));
        type(send, title, content);
        AppRun.waitFor(send::isFinishing, 5000);
        JsonObject m = titled(title);
        // The picked host is stored by id, 2001, not by name.
        assertEquals("2001", m.get("compere").getAsString());
        // The stored begin time must match the text the screen shows.
        assertEquals(text(send, R.id.tv_begin_time), m.get("beginTime").getAsString());
        back(list, asked, send);
        return m;
    }

    @Test
    public void teacherPublishesAClassNoticeToAPickedClass() throws Exception {
        Activity list = teacherList(R.id.message_class);
        list.findViewById(R.id.btn_add).performClick();
        Intent asked = AppRun.peekScreen(list);
        Activity send = AppRun.follow(list);
        // Sending before a receiver is picked only shows the 请选择收件人! toast.
        send.findViewById(R.id.tv_send).performClick();
        assertEquals("请选择收件人!", ShadowToast.getTextOfLatestToast());
        send.findViewById(R.id.btn_add).performClick();
        Intent pick = AppRun.peekScreen(send);
        Activity classes = AppRun.follow(send);
        // In this class picker a row tap alone picks the class, unlike the meeting picker's
        // checkbox.
        loaded(classes).performItemClick(null, 0, 0);
        back(send, pick, classes);
        assertEquals("七年级1班", text(send, R.id.tv_receiver));
        type(send, "运动会报名", "本周五前报名。");
        AppRun.waitFor(send::isFinishing, 5000);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        JsonObject m = titled("运动会报名");
        // Comparing the JSON text checks that the array holds exactly one id, "11", and that it is
        // a string.
        assertEquals("[\"11\"]", m.get("classIds").toString());
        // The new notice reaches student 1001 as a receiver and starts unread.
        assertTrue(has(m, "receivers", "1001") && !has(m, "readBy", "1001"));
        back(list, asked, send);
        shows(list, "运动会报名");
        // The check is that row finds the notice in the student's list within the wait.
        row(open(messagesTab(), R.id.msg_class_layout), "title", "运动会报名");
    }

    @Test
    public void managerPublishesABulletinThatTheStudentSeesUnread() throws Exception {
        Activity list = teacherList(R.id.message_school_bulletin);
        list.findViewById(R.id.btn_add).performClick();
        Intent asked = AppRun.peekScreen(list);
        Activity send = AppRun.follow(list);
        type(send, "寒假安排", "寒假自1月20日起。");
        AppRun.waitFor(send::isFinishing, 5000);
        back(list, asked, send);
        shows(list, "寒假安排");
        // a push opens the bulletin on its own screen; a manager may publish from there too
        Intent push = new Intent().putExtra("flag", "0").putExtra("type", 0).putExtra("notice_editor", "王芳")
                .putExtra("title", "寒假安排").putExtra("releaseTime", "2026-12-16").putExtra("releaseContent", "寒假自1月20日起。");
        Activity pushed = AppRun.launch(CMMDetailActivity.class, push);
        // This screen's publisher label has a full-width space before the colon, unlike the 发布人:王芳
        // of the detail screens.
        assertTrue(AppRun.texts(pushed).contains("发布人　: 王芳"));
        pushed.findViewById(R.id.btn_add).performClick();
        assertEquals(1, AppRun.nextScreen(pushed).getIntExtra("type", -1));

        HomeActivity home = messagesTab();
        // The count goes from the seeded 1 to 2 with the new bulletin.
        assertEquals("2", text(home, R.id.msg_cmm_count));
        Activity students = open(home, R.id.msg_cmm_layout);
        ListView l = students.findViewById(R.id.list_view);
        int p = row(students, "notice_title", "寒假安排");
        // In the student's list the new bulletin carries sReadSign "0" before it is opened;
        // opening it then adds 1001 to readBy.
        assertEquals("0", ((Map<?, ?>) l.getAdapter().getItem(p)).get("sReadSign"));
        Activity detail = tap(students, "notice_title", "寒假安排");
        assertTrue(AppRun.texts(detail).containsAll(Arrays.asList("校园公告", "寒假安排", "发布人:王芳")));
        AppRun.waitFor(() -> has(titled("寒假安排"), "readBy", "1001"), 5000);
    }

    @Test
    public void courseMessagesAreMarkedReadAndJoinTheClassInProgress() throws Exception {
        HomeActivity home = messagesTab();
        Activity list = open(home, R.id.msg_cou_layout);
        // Just opening the course list marks both course messages, 741 and 742, as read by 1001.
        AppRun.waitFor(() -> has(message("741"), "readBy", "1001") && has(message("742"), "readBy", "1001"), 5000);
        ListView l = list.findViewById(R.id.list_view);
        l.performItemClick(null, row(list, "messageContent", "七年级数学：整式"), 0);
        // Tapping the course that has not started opens no screen.
        assertEquals(null, AppRun.peekScreen(list));
        l.performItemClick(null, row(list, "messageContent", "七年级数学：有理数"), 0);
        Intent live = AppRun.nextScreen(list);
        assertEquals(LiveStreamingActivity.class.getName(), live.getComponent().getClassName());
        // The live screen gets the class code, teacher id and user code as string extras.
        assertEquals("11", live.getStringExtra("classCode"));
        assertEquals("2001", live.getStringExtra("teacherId"));
        assertEquals("13800000001", live.getStringExtra("userCode"));
    }

    @Test
    public void aParentSeesACourseThatHasNotStartedAsNotStarted() throws Exception {
        // Logs in by a phone number, which the test name calls a parent account.
        AppRun.loginAs("13700000001");
        Activity list = AppRun.launch(COUListActivity.class, new Intent());
        int p = row(list, "messageContent", "七年级数学：整式");
        ListView l = list.findViewById(R.id.list_view);
        View v = l.getAdapter().getView(p, null, l);
        // getView builds the row so its status text can be read directly.
        assertEquals("未开始", ((TextView) v.findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void parentsMeetingDetail() throws Exception {
        HomeActivity home = messagesTab();
        Activity detail = tap(open(home, R.id.msg_pmm_layout), "title", "期中家长会");
        assertTrue(AppRun.texts(detail).containsAll(Arrays.asList("家长会", "期中家长会", "主持人:王芳")));
        AppRun.waitFor(() -> has(message("721"), "readBy", "1001"), 5000);
    }

    @Test
    public void teacherSendsAParentsMeetingThroughItsPickersToTheClassList() throws Exception {
        Activity list = teacherList(R.id.message_family);
        JsonObject m = sendMeeting(list, "发起家长会", "期末家长会", "寒假安全与成绩反馈。");
        assertEquals("1", m.get("messageType").getAsString());
        shows(list, "期末家长会");
        Activity detail = tap(open(messagesTab(), R.id.msg_pmm_layout), "title", "期末家长会");
        assertTrue(AppRun.texts(detail).containsAll(Arrays.asList("家长会", "期末家长会", "主持人:王芳")));
    }

    @Test
    public void schoolCouncilDetailAndDelete() throws Exception {
        HomeActivity home = messagesTab();
        Activity list = open(home, R.id.msg_scm_layout);
        ListView l = list.findViewById(R.id.list_view);
        int p = row(list, "title", "安全教育会议");
        ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getView(p - 2, null, l).findViewById(R.id.delete).performClick();
        // A student's delete only takes 1001 out of receivers, and the row then leaves the list.
        AppRun.waitFor(() -> !has(message("732"), "receivers", "1001"), 5000);
        assertEquals(-1, find(l, "title", "安全教育会议"));
        Activity detail = tap(list, "title", "期末工作会议");
        assertTrue(AppRun.texts(detail).containsAll(Arrays.asList("校务会议", "期末工作会议", "主持人:王芳", "2026-12-18 14:00:00")));
        // Council meetings hide the receipt section that class notices show.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_layout_huizhi).getVisibility());
        AppRun.waitFor(() -> has(message("731"), "readBy", "1001"), 5000);
    }

    @Test
    public void managerCreatesASchoolCouncilMeetingWithHostClassesAndTime() throws Exception {
        Activity list = teacherList(R.id.message_school_metting);
        JsonObject m = sendMeeting(list, "发起校务会议", "教研会议", "新学期教研安排。");
        assertEquals("4", m.get("messageType").getAsString());
        shows(list, "教研会议");
        row(open(messagesTab(), R.id.msg_scm_layout), "title", "教研会议");
    }

    @Test
    public void systemMessageOpensAndIsMarkedRead() throws Exception {
        HomeActivity home = messagesTab();
        Activity detail = tap(open(home, R.id.msg_sys_layout), "messageContent", "欢迎使用，祝学习进步！");
        assertTrue(AppRun.texts(detail).containsAll(Arrays.asList("系统消息", "发布人:系统", "2026-12-13 12:00:00")));
        assertTrue(text(detail, R.id.releaseContent_view).endsWith("欢迎使用，祝学习进步！"));
        AppRun.waitFor(() -> has(message("751"), "readBy", "1001"), 5000);
    }

    // ---- rules and error paths the jobs rest on ----

    @Test
    public void aSignInTakenOverElsewhereSendsListsAndPickersToLogin() throws Exception {
        AppRun.loginAs(AppRun.TEACHER);
        // Changing the stored loginSignId means this login's sign-in no longer matches, so a list
        // and a class picker each open LoginActivity instead.
        AppRun.backend.find("accounts", "userId", "2001").addProperty("loginSignId", "another-device");
        Activity list = AppRun.launch(SYSListActivity.class, new Intent());
        assertEquals(LoginActivity.class.getName(), AppRun.nextScreen(list).getComponent().getClassName());
        Activity classes = AppRun.launch(SCMReceiverActivity.class, new Intent());
        assertEquals(LoginActivity.class.getName(), AppRun.nextScreen(classes).getComponent().getClassName());
    }

    @Test
    public void aParentAccountCannotJoinWhenTheStudentIsNotInClass() throws Exception {
        AppRun.loginAs(AppRun.STUDENT);
        SharedPrenfenceUtil sp = new SharedPrenfenceUtil(RuntimeEnvironment.getApplication());
        // isSelfAccount "0" puts the student login into parent mode; commit stores it before the
        // list is launched.
        sp.putStringValue("isSelfAccount", "0");
        sp.commit();
        Activity list = AppRun.launch(COUListActivity.class, new Intent());
        ((ListView) list.findViewById(R.id.list_view)).performItemClick(null, row(list, "messageContent", "七年级数学：有理数"), 0);
        assertEquals("学生不在课堂", ShadowToast.getTextOfLatestToast());
        // With the student not in class the tap only shows a toast and starts nothing.
        assertEquals(null, AppRun.peekScreen(list));
    }

    @Test
    public void theSenderDeletingAMeetingRemovesItForEveryone() throws Exception {
        AppRun.loginAs(AppRun.TEACHER);
        Activity list = AppRun.launch(SCMListActivity.class, new Intent());
        ListView l = list.findViewById(R.id.list_view);
        int p = row(list, "title", "安全教育会议");
        ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getView(p - 2, null, l).findViewById(R.id.delete).performClick();
        // When the sender deletes, meeting 732 leaves the table itself, while 731 keeps its
        // receivers.
        AppRun.waitFor(() -> message("732") == null, 5000);
        assertTrue(has(message("731"), "receivers", "1001"));
    }
}
