/*
 * End-to-end Robolectric tests for the teacher side: each test logs in through AppRun.loginAs,
 * taps through the home tabs, lists and message screens, and checks both the screens started and
 * what AppRun.backend holds afterwards. Helpers wrap the repeated steps: tab() switches pages and
 * lets the looper run, tapInRow and tapRow find a list row by its text through AppRun.rowShowing,
 * next() asserts the class of the next started screen, and takePhoto() plays the camera app.
 * servers() only starts the servers, so each test chooses when to log in and can first seed tables
 * such as versions or lessons that the home screen reads at start.
 */
package com.soldaria.GTclass.teacherhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soldaria.GTclass.AppRun;
import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.Login.LoginActivity;
import com.soldaria.GTclass.student.activity.ZuowenActivity;
import com.soldaria.GTclass.teacher.activity.CurriculumMoreActivity;
import com.soldaria.GTclass.teacher.activity.IntegralInfoActivity;
import com.soldaria.GTclass.teacher.activity.TClassDetailsActivity;
import com.soldaria.GTclass.teacher.activity.TFileActivity;
import com.soldaria.GTclass.teacher.activity.THelpActivity;
import com.soldaria.GTclass.teacher.activity.THomeActivity;
import com.soldaria.GTclass.teacher.activity.TInformationActivity;
import com.soldaria.GTclass.teacher.activity.TKaikeActivity;
import com.soldaria.GTclass.teacher.activity.TMessageClassActivity;
import com.soldaria.GTclass.teacher.activity.TMessageClassReceiptListActivity;
import com.soldaria.GTclass.teacher.activity.TMessageDetailActivity;
import com.soldaria.GTclass.teacher.activity.TMessageFamilyActivity;
import com.soldaria.GTclass.teacher.activity.TMessageOffceActivity;
import com.soldaria.GTclass.teacher.activity.TMessageSYSActivity;
import com.soldaria.GTclass.teacher.activity.TMessageSchoolBulletinActivity;
import com.soldaria.GTclass.teacher.activity.TMessageSchoolMettingActivity;
import com.soldaria.GTclass.teacher.activity.TReserveCrouseActivity;
import com.soldaria.GTclass.teacher.activity.TReserveMessageActivity;
import com.soldaria.GTclass.teacher.activity.TSettingActivity;
import com.soldaria.GTclass.teacher.service.TDownloadService;
import com.soldaria.GTclass.teacher.utils.TFileUtils;
import com.soldaria.GTclass.teacher.utils.TSharedPrenfenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

/** The teacher home, its tabs and the message screens, from the login screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TeacherHomeJobsTest {

    /**
     * Login is left to each test so rows can be added to the backend before the home screen loads
     * them.
     */
    @Before
    public void servers() throws Exception {
        AppRun.servers();
    }

    private static THomeActivity home() throws Exception {
        // The teacher login is expected to land on THomeActivity; any other screen fails here with
        // a ClassCastException.
        return (THomeActivity) AppRun.loginAs(AppRun.TEACHER);
    }

    /** Taps a bottom tab and lets its page lay out. */
    private static void tab(Activity home, int id) {
        home.findViewById(id).performClick();
        // One second of idling lets the pager settle on the new page and the page's views lay out
        // before they are looked up.
        AppRun.idleFor(1);
    }

    /** Waits for the text to show, letting the screen lay out (the main looper's clock moves on). */
    private static void waitText(Activity a, String text) throws InterruptedException {
        AppRun.waitFor(() -> {
            // Each poll moves the main looper's clock on 100 ms so posted callbacks and layouts
            // run, while AppRun.waitFor gives up after 5000 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return AppRun.texts(a).contains(text);
        }, 5000);
    }

    private static void waitToast(String text) throws InterruptedException {
        AppRun.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    /** Taps a view inside the list row that shows the text. */
    private static void tapInRow(ListView list, String text, int id) throws InterruptedException {
        // The row view is built fresh through the adapter's getView, so the click listeners the
        // adapter sets on that row fire even when the row is not laid out on screen.
        list.getAdapter().getView(AppRun.rowShowing(list, text), null, list).findViewById(id).performClick();
    }

    private static void tapRow(ListView list, String text) throws InterruptedException {
        int i = AppRun.rowShowing(list, text);
        // Goes through the list's item click listener with the row's position and id but a null
        // view, so it only suits listeners that read the position or id.
        list.performItemClick(null, i, list.getAdapter().getItemId(i));
    }

    private static Intent next(Activity a, Class<?> type) throws InterruptedException {
        Intent i = AppRun.nextScreen(a);
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The camera app: writes a photo to the place the capture intent names and returns OK. */
    private static void takePhoto(Activity a) throws Exception {
        Intent cam;
        // Skips and drops other started screens until the capture request; if none was started,
        // cam ends up null and the test fails with a NullPointerException.
        do {
            cam = shadowOf(a).getNextStartedActivity();
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(cam.getAction()));
        Uri out = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Only the file name is taken from EXTRA_OUTPUT, and the photo is written under the myppt
        // folder of TFileUtils.getSDPath(), so the app must have pointed the capture into that
        // folder.
        File f = new File(TFileUtils.getSDPath() + "myppt/" + out.getLastPathSegment());
        // A real 64x48 blue JPEG at quality 90 gives the app a file it can decode and upload.
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        // The result carries no data Intent; the photo exists only in the file written above.
        shadowOf(a).receiveResult(cam, Activity.RESULT_OK, null);
    }

    private static void tapSheet(int id) {
        // The photo source picker is the latest dialog shown, and its camera button is looked up
        // inside it.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private static JsonObject message(String id) {
        return AppRun.backend.find("messages", "messageId", id);
    }

    /**
     * Returns true if the array under key holds value; a missing key makes getAsJsonArray return
     * null and the loop throw.
     */
    private static boolean has(JsonObject o, String key, String value) {
        for (JsonElement e : o.getAsJsonArray(key)) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void homeSwitchesTabsAndOffersAnUpdateOnlyWhenTheServerHasANewerOne() throws Exception {
        THomeActivity home = home();
        ViewPager pager = home.findViewById(R.id.viewpager);
        int[] tabs = {R.id.liner_one, R.id.liner_two, R.id.liner_three, R.id.liner_four};
        // Going from the fourth tab down to the first makes every tap change the page, and index i
        // equals the pager position of tabs[i].
        for (int i = 3; i >= 0; i--) {
            tab(home, tabs[i]);
            assertEquals(i, pager.getCurrentItem());
        }
        // The sleep and idle give the startup update check time to answer; with an empty versions
        // table no update dialog may appear.
        Thread.sleep(500);
        AppRun.idleFor(1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        JsonObject v = new JsonObject();
        v.addProperty("versionCode", "2");
        v.addProperty("versionUpdateMsg", "新增班级通知图片");
        v.addProperty("versionUrl", "http://app.classroom.example/files/gtclass.apk");
        AppRun.backend.table("versions").add(v);
        // Logging in again makes the new home screen run the update check once more, now against
        // the versionCode 2 row.
        home = home();
        AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新增班级通知图片", ((TextView) d.findViewById(R.id.tv_update)).getText().toString());
        d.findViewById(R.id.btn_sure_update).performClick();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TDownloadService.class.getName(), service.getComponent().getClassName());
        // The download service receives the row's versionUrl unchanged as an extra.
        assertEquals("http://app.classroom.example/files/gtclass.apk", service.getStringExtra("versionUrl"));
    }

    private static void lesson(String name, long at) {
        JsonObject l = new JsonObject();
        l.addProperty("lessonName", name);
        l.addProperty("lessonType", "0");
        // The start is 23:59:00 on the given day in the default time zone, the day's last minute,
        // so a lesson dated today lies ahead for nearly the whole day.
        l.addProperty("beginTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date(at)) + " 23:59:00");
        l.addProperty("classState", "1");
        // teacherId 2001 matches the signed-in teacher's account, so the lesson is listed for this
        // teacher.
        l.addProperty("teacherId", "2001");
        l.addProperty("teacherName", "王芳");
        AppRun.backend.table("lessons").add(l);
    }

    @Test
    public void homePageShowsTodaysAndComingLessonsAndMoreLessons() throws Exception {
        lesson("今日公开课", System.currentTimeMillis());
        // 86400000 ms is 24 hours, which puts this lesson on tomorrow's date.
        lesson("明日习题课", System.currentTimeMillis() + 86400000L);
        THomeActivity home = home();
        waitText(home, "明日习题课");
        List<String> t = AppRun.texts(home);
        // The indexes show each lesson sits under its own heading: the today heading, today's
        // lesson, the upcoming heading, then tomorrow's lesson.
        assertTrue(t.indexOf("今天") < t.indexOf("今日公开课") && t.indexOf("今日公开课") < t.indexOf("即将")
                && t.indexOf("即将") < t.indexOf("明日习题课"));

        home.findViewById(R.id.curriculum_more).performClick();
        Activity more = AppRun.follow(home);
        assertEquals(CurriculumMoreActivity.class, more.getClass());
        // Page 0 of the fragments is taken as the coming lessons and page 1 as the ended ones.
        List<Fragment> pages = ((FragmentActivity) more).getSupportFragmentManager().getFragments();
        ListView coming = pages.get(0).getView().findViewById(R.id.pull_listview);
        ListView ended = pages.get(1).getView().findViewById(R.id.pull_listview);
        AppRun.rowShowing(coming, "今日公开课");
        AppRun.rowShowing(coming, "整式的加减");
        AppRun.rowShowing(ended, "有理数复习");
        // showing returns -1 when no row has the text, so this lesson must appear only on the
        // coming page.
        assertEquals(-1, AppRun.showing(ended, "整式的加减"));
    }

    @Test
    public void classesTabRowsOpenDetailsBookingMessageAndStartClass() throws Exception {
        THomeActivity home = home();
        tab(home, R.id.liner_two);
        ListView list = home.findViewById(R.id.ketang_list);
        int[] actions = {R.id.class_details, R.id.yuyue_kecheng, R.id.send_mseeage, R.id.liji_shangke};
        Class<?>[] screens = {TClassDetailsActivity.class, TReserveCrouseActivity.class, TReserveMessageActivity.class, TKaikeActivity.class};
        for (int i = 0; i < actions.length; i++) {
            tapInRow(list, "七年级1班", actions[i]);
            Intent it = next(home, screens[i]);
            // Only the first three actions are checked for the class extras; the start-class
            // screen is checked only by its class.
            if (i < 3) {
                assertEquals("七年级1班", it.getStringExtra("className"));
                assertEquals("11", it.getStringExtra("classId"));
                assertEquals("0", it.getStringExtra("classType"));
            }
        }
    }

    @Test
    public void messagesTabShowsUnreadCountsAndOpensEachList() throws Exception {
        THomeActivity home = home();
        tab(home, R.id.liner_three);
        TextView office = home.findViewById(R.id.offce_count);
        // The counters fill in after the unread counts arrive; the office counter turning visible
        // marks that they have.
        AppRun.waitFor(() -> office.getVisibility() == View.VISIBLE, 5000);
        assertEquals("1", office.getText().toString());
        for (int id : new int[]{R.id.sys_count, R.id.school_bulletin_count, R.id.school_metting_count}) {
            assertEquals("1", ((TextView) home.findViewById(id)).getText().toString());
        }
        // Lists with nothing unread hide their counter rather than showing zero.
        assertEquals(View.GONE, home.findViewById(R.id.class_count).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.family_count).getVisibility());
        int[] rows = {R.id.message_class, R.id.message_family, R.id.message_offce, R.id.message_school_bulletin,
                R.id.message_school_metting, R.id.message_sys};
        Class<?>[] lists = {TMessageClassActivity.class, TMessageFamilyActivity.class, TMessageOffceActivity.class,
                TMessageSchoolBulletinActivity.class, TMessageSchoolMettingActivity.class, TMessageSYSActivity.class};
        for (int i = 0; i < rows.length; i++) {
            home.findViewById(rows[i]).performClick();
            next(home, lists[i]);
        }
    }

    @Test
    public void classNoticeShowsItsReceiptsTheReceiptPhotoAndItsAttachment() throws Exception {
        THomeActivity home = home();
        tab(home, R.id.liner_three);
        home.findViewById(R.id.message_class).performClick();
        Activity notices = AppRun.follow(home);
        ListView list = notices.findViewById(R.id.list_view);
        // The receipt counter on the notice row reads 1 of 1 returned.
        assertTrue(AppRun.texts(list.getAdapter().getView(AppRun.rowShowing(list, "寒假作业安排"), null, list)).contains("已回执1/1"));

        tapInRow(list, "寒假作业安排", R.id.huizhi_chakan);
        Activity receipts = AppRun.follow(notices);
        assertEquals(TMessageClassReceiptListActivity.class, receipts.getClass());
        ListView done = receipts.findViewById(R.id.huizhi_list);
        tapRow(done, "李明");
        View image = receipts.findViewById(R.id.huizhi_image);
        View progress = receipts.findViewById(R.id.progressbar);
        // The receipt photo loads from the server; the progress bar going away marks the load as
        // finished, given up to ten seconds.
        AppRun.waitFor(() -> progress.getVisibility() == View.GONE, 10000);
        assertEquals(View.VISIBLE, image.getVisibility());

        // The notice list screen is still usable after the receipts screen opened over it, so its
        // row is tapped again for the detail.
        tapInRow(list, "寒假作业安排", R.id.fl_mess);
        Activity detail = AppRun.follow(notices);
        assertEquals(TMessageDetailActivity.class, detail.getClass());
        assertTrue(AppRun.texts(detail).contains("寒假作业安排"));
        detail.findViewById(R.id.file_click_view).performClick();
        ViewPager pages = detail.findViewById(R.id.viewpager);
        AppRun.waitFor(() -> pages.getVisibility() == View.VISIBLE, 10000);
        // Opening the attachment shows a pager with two pages.
        assertEquals(2, pages.getAdapter().getCount());
    }

    @Test
    public void noticeListsShowTheirMessagesAndAnOfficeNoticeTakesAReceipt() throws Exception {
        THomeActivity home = home();
        tab(home, R.id.liner_three);
        int[] rows = {R.id.message_family, R.id.message_school_bulletin, R.id.message_school_metting, R.id.message_sys};
        String[] titles = {"期中家长会", "教师寒假值班安排", "期末教学质量分析会", "您的课程《整式的加减》已预约成功。"};
        // After the loop l holds the last list opened, the system list, whose row is tapped next.
        Activity l = null;
        for (int i = 0; i < rows.length; i++) {
            home.findViewById(rows[i]).performClick();
            l = AppRun.follow(home);
            AppRun.rowShowing(l.findViewById(R.id.list_view), titles[i]);
        }
        tapRow(l.findViewById(R.id.list_view), titles[3]);
        next(l, TMessageDetailActivity.class);
        // Opening the system message makes the server add the teacher's id 2001 to the message's
        // readBy array.
        AppRun.waitFor(() -> has(message("753"), "readBy", "2001"), 5000);

        // Granting the camera first means the camera opens straight from the picker without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        home.findViewById(R.id.message_offce).performClick();
        Activity office = AppRun.follow(home);
        ListView list = office.findViewById(R.id.list_view);
        tapRow(list, "期末监考安排");
        Activity detail = AppRun.follow(office);
        assertTrue(AppRun.texts(detail).contains("发布人:教务处"));
        detail.findViewById(R.id.receipt_click_view).performClick();
        tapSheet(R.id.bt_camera);
        takePhoto(detail);
        ((EditText) detail.findViewById(R.id.et_huizhi)).setText("已确认监考时间");
        detail.findViewById(R.id.tv_submit).performClick();
        waitToast("上传回执成功");
        JsonObject receipt = message("761").getAsJsonArray("receipts").get(0).getAsJsonObject();
        assertEquals("已确认监考时间", receipt.get("content").getAsString());
        assertTrue(has(message("761"), "readBy", "2001"));
        // The detail screen must set exactly result code 11011 after the upload.
        assertEquals(11011, shadowOf(detail).getResultCode());

        // Reopening the same notice must show the stored receipt text and hide the submit button,
        // so a receipt can be sent only once.
        home.findViewById(R.id.message_offce).performClick();
        Activity again = AppRun.follow(home);
        tapRow(again.findViewById(R.id.list_view), "期末监考安排");
        Activity read = AppRun.follow(again);
        EditText text = read.findViewById(R.id.et_huizhi);
        AppRun.waitFor(() -> "已确认监考时间".equals(text.getText().toString()), 5000);
        assertEquals(View.GONE, read.findViewById(R.id.tv_submit).getVisibility());
    }

    @Test
    public void publishAClassNoticeWithAPhotoReachesTheClass() throws Exception {
        // Granted before login so the picker opens the camera directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        THomeActivity home = home();
        tab(home, R.id.liner_two);
        tapInRow(home.findViewById(R.id.ketang_list), "七年级1班", R.id.send_mseeage);
        Activity send = AppRun.follow(home);
        ((EditText) send.findViewById(R.id.crouse_name)).setText("周五大扫除");
        ((EditText) send.findViewById(R.id.crouse_content)).setText("请带好抹布。");
        // iv_recceipt asks recipients for a receipt, which is stored below as receipt "1".
        send.findViewById(R.id.iv_recceipt).performClick();
        send.findViewById(R.id.add_fujian).performClick();
        tapSheet(R.id.bt_camera);
        takePhoto(send);
        assertEquals(View.VISIBLE, send.findViewById(R.id.image_fujian).getVisibility());
        send.findViewById(R.id.time_chuangjian).performClick();
        waitToast("发布通知成功");
        assertEquals(View.VISIBLE, send.findViewById(R.id.creat_result).getVisibility());

        JsonArray all = AppRun.backend.table("messages");
        // The published notice is the last row of the messages table.
        JsonObject m = all.get(all.size() - 1).getAsJsonObject();
        assertEquals("周五大扫除", m.get("title").getAsString());
        assertEquals("3", m.get("messageType").getAsString());
        assertEquals("1", m.get("receipt").getAsString());
        // The student 1001 is among the receivers but has not read the notice yet.
        assertTrue(has(m, "receivers", "1001") && !has(m, "readBy", "1001"));
        assertTrue(m.get("fileUrl").getAsString().startsWith("http://app.classroom.example/files/"));
    }

    @Test
    public void meTabShowsProfileAndPointsChangesTheAvatarAndOpensItsRows() throws Exception {
        THomeActivity home = home();
        tab(home, R.id.liner_four);
        TextView points = home.findViewById(R.id.userIntegral_view);
        AppRun.waitFor(() -> "30".equals(points.getText().toString()), 5000);
        assertEquals("王芳", ((TextView) home.findViewById(R.id.name_view)).getText().toString());
        assertEquals("实验中学", ((TextView) home.findViewById(R.id.school_view)).getText().toString());
        AppRun.idleFor(1);

        // the shop's address comes by a call of its own: tap until it has come
        Intent[] tapped = new Intent[1];
        // Each attempt taps the shop row and takes the started intent, which still lacks url until
        // the address has arrived.
        AppRun.waitFor(() -> {
            home.findViewById(R.id.t_integral_shop).performClick();
            tapped[0] = shadowOf(home).getNextStartedActivity();
            return tapped[0].getStringExtra("url") != null;
        }, 5000);
        Intent shop = tapped[0];
        assertEquals(ZuowenActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("http://app.classroom.example/files/shop.html", shop.getStringExtra("url"));
        assertEquals("integral", shop.getStringExtra("from"));
        home.findViewById(R.id.t_integral_info).performClick();
        // The points screen receives the balance shown on the tab as its userIntegral extra.
        assertEquals("30", next(home, IntegralInfoActivity.class).getStringExtra("userIntegral"));
        int[] rows = {R.id.t_information, R.id.t_help, R.id.t_file, R.id.setting};
        Class<?>[] screens = {TInformationActivity.class, THelpActivity.class, TFileActivity.class, TSettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            home.findViewById(rows[i]).performClick();
            next(home, screens[i]);
        }

        // the camera permission is asked by the tab itself, and its answer opens the camera
        home.findViewById(R.id.teacher_icon).performClick();
        tapSheet(R.id.bt_camera);
        ShadowActivity.PermissionsRequest ask = shadowOf(home).getLastRequestedPermission();
        assertNotNull(ask);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Grants the permission and then delivers the answer by hand, as the system would; 0 is
        // PERMISSION_GRANTED.
        home.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{0});
        takePhoto(home);
        TSharedPrenfenceUtil sp = new TSharedPrenfenceUtil(home);
        // The new photo address is saved in the app's preferences once the upload finishes, and it
        // must equal what the server stored for the account.
        AppRun.waitFor(() -> !sp.getStringValue("userPhoto", "").isEmpty(), 5000);
        JsonObject me = AppRun.backend.find("accounts", "userId", "2001");
        assertEquals(me.get("userPhoto").getAsString(), sp.getStringValue("userPhoto", ""));
    }

    @Test
    public void publishingChecksTitleAndContentAndReceiptsNeedTextAndAPhoto() throws Exception {
        THomeActivity home = home();
        // These extras match what the class row's message action passes, so the publishing screen
        // opens as if from the classes tab.
        Intent cls = new Intent().putExtra("className", "七年级1班").putExtra("classId", "11").putExtra("classType", "0");
        Activity send = AppRun.launch(TReserveMessageActivity.class, cls);
        int before = AppRun.backend.table("messages").size();
        ((EditText) send.findViewById(R.id.crouse_name)).setText("一二三四五六七八九十一二三四五六七八九十一");
        send.findViewById(R.id.time_chuangjian).performClick();
        assertEquals("通知标题输入过长", ShadowToast.getTextOfLatestToast());
        ((EditText) send.findViewById(R.id.crouse_name)).setText("周五大扫除");
        send.findViewById(R.id.time_chuangjian).performClick();
        assertEquals("请输入通知内容", ShadowToast.getTextOfLatestToast());
        // After idling, the messages table still has its old size, so neither rejected attempt
        // sent anything.
        AppRun.idleFor(1);
        assertEquals(before, AppRun.backend.table("messages").size());

        tab(home, R.id.liner_three);
        home.findViewById(R.id.message_offce).performClick();
        Activity office = AppRun.follow(home);
        tapRow(office.findViewById(R.id.list_view), "期末监考安排");
        Activity detail = AppRun.follow(office);
        detail.findViewById(R.id.tv_submit).performClick();
        // Submitting with empty text is refused first; with text but no photo it is refused again,
        // and no receipt is stored.
        assertEquals("请输入回执内容", ShadowToast.getTextOfLatestToast());
        ((EditText) detail.findViewById(R.id.et_huizhi)).setText("收到");
        detail.findViewById(R.id.tv_submit).performClick();
        assertEquals("请选择文件", ShadowToast.getTextOfLatestToast());
        assertEquals(0, message("761").getAsJsonArray("receipts").size());
    }

    @Test
    public void aSignInEndedElsewhereSendsTheTeacherBackToLogin() throws Exception {
        THomeActivity home = home();
        // Changing the stored sign id makes the next server call from the messages tab count as a
        // sign-in ended elsewhere.
        AppRun.backend.find("accounts", "userId", "2001").addProperty("loginSignId", "signed-in-elsewhere");
        tab(home, R.id.liner_three);
        next(home, LoginActivity.class);
        assertTrue(home.isFinishing());
    }
}
