/*
 * Robolectric tests that sign in as the teacher, open the fourth bottom tab and drive each row on
 * it: the profile screen, the password change, the settings screen with log out and version
 * update, the points history and the help page. servers() starts the AppRun servers, logs in and
 * waits for the tab's rows, so every open() call can find the row it taps. open() stores the
 * request it started in the shared field asked, and tests replay those requests with receiveResult
 * to pass results back up the chain of screens. Checks also read the teacher's account row in
 * AppRun.backend to see what the server stored.
 */
package com.soldaria.GTclass.teacherclass;

import static com.soldaria.GTclass.teacherclass.ClassJobsTest.rows;
import static com.soldaria.GTclass.teacherclass.ClassJobsTest.toast;
import static com.soldaria.GTclass.teacherclass.ClassJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.soldaria.GTclass.AppRun;
import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.Login.LoginActivity;
import com.soldaria.GTclass.student.util.StringVlue;
import com.soldaria.GTclass.teacher.activity.THomeActivity;
import com.soldaria.GTclass.teacher.service.TDownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** Profile, password, log out and update, points and help: from the teacher's me tab. */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {

    /**
     * The teacher home screen reached by the login; it is the parent that every opened screen is
     * started from.
     */
    private Activity home;
    /**
     * Overwritten by each open() call, so a test that needs an earlier request must copy it first,
     * as toInfo does.
     */
    private ShadowActivity.IntentForResult asked;

    @Before
    public void servers() throws Exception {
        AppRun.servers();
        home = AppRun.loginAs(AppRun.TEACHER);
        home.findViewById(R.id.liner_four).performClick();
        // The tab fills in asynchronously; without this wait the setting row can still be missing
        // and open() would fail with a NullPointerException.
        AppRun.waitFor(() -> home.findViewById(R.id.setting) != null, 5000);
    }

    /** Taps a row of the me tab and starts the screen it asks for. */
    private Activity open(Activity from, int row) throws Exception {
        from.findViewById(row).performClick();
        // peek leaves the intent queued, so AppRun.follow can still take it and start the screen;
        // asked stays null if the tap used a plain startActivity.
        asked = shadowOf(from).peekNextStartedActivityForResult();
        return AppRun.follow(from);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Looks the row up on every call, so each read sees the latest stored value rather than a copy
     * taken earlier.
     */
    private static JsonObject teacher() {
        return AppRun.backend.find("accounts", "userId", "2001");
    }

    @Test
    public void profileShowsTheTeachersAccountSchoolSubjectAndClass() throws Exception {
        Activity info = open(home, R.id.t_information);
        assertEquals("13900000001", text(info, R.id.phone_num));
        assertEquals("实验中学", text(info, R.id.school_name));
        // trim() keeps whitespace around the shown subject and class names from failing the check.
        assertEquals("数学", text(info, R.id.subject_name).trim());
        assertEquals("七年级1班", text(info, R.id.class_name).trim());
    }

    @Test
    public void changedPasswordSendsToLoginAndTakesEffect() throws Exception {
        Activity info = open(home, R.id.t_information);
        // Kept because the next open() replaces asked with the password screen's request.
        ShadowActivity.IntentForResult toInfo = asked;
        Activity pwd = open(info, R.id.xiugai_password);
        assertEquals("13900000001", text(pwd, R.id.tv_phone));
        type(pwd, R.id.et_new_password, "abc456");
        type(pwd, R.id.et_new_password2, "abc456");
        pwd.findViewById(R.id.tv_submit).performClick();
        toast("修改成功，请重新登录");
        // The password screen must end with exactly result code 102, which the profile screen
        // reacts to below.
        assertEquals(102, shadowOf(pwd).getResultCode());
        assertEquals("abc456", teacher().get("passWord").getAsString());

        // The order matters: the profile screen receives 102 and finishes, then home receives
        // whatever result the profile screen set, and that makes home start the login screen.
        shadowOf(info).receiveResult(asked.intent, 102, null);
        assertTrue(info.isFinishing());
        shadowOf(home).receiveResult(toInfo.intent, shadowOf(info).getResultCode(), null);
        assertEquals(LoginActivity.class.getName(), AppRun.nextScreen(home).getComponent().getClassName());
        // Signing in again with the new password must reach the teacher home, proving the stored
        // change is the one the login uses.
        assertEquals(THomeActivity.class.getName(), AppRun.nextScreen(AppRun.typeLogin(AppRun.TEACHER, "abc456")).getComponent().getClassName());
    }

    @Test
    public void passwordRulesAndAPasswordChangedElsewhereAreAnswered() throws Exception {
        Activity pwd = open(open(home, R.id.t_information), R.id.xiugai_password);
        // Each entry is new password, confirmation, expected toast: three characters is too short,
        // "!" is not a letter or digit, and the third pair differs in its last character.
        String[][] tries = {{"abc", "abc", "新密码不能少于6位!"}, {"abc45!", "abc45!", "新密码只能为英文字母或者数字!"},
                {"abc456", "abc457", "两次密码输入不一致!"}};
        for (String[] t : tries) {
            type(pwd, R.id.et_new_password, t[0]);
            type(pwd, R.id.et_new_password2, t[1]);
            pwd.findViewById(R.id.tv_submit).performClick();
            toast(t[2]);
        }
        // Changes the stored password behind the open screen, so the next valid submit is refused
        // with a toast and the screen stays open.
        teacher().addProperty("passWord", "xyz789");
        // The first field still holds abc456 from the last try, so only the confirmation needs
        // changing for the pair to match.
        type(pwd, R.id.et_new_password2, "abc456");
        pwd.findViewById(R.id.tv_submit).performClick();
        toast("原密码错误");
        assertFalse(pwd.isFinishing());
        assertEquals("xyz789", teacher().get("passWord").getAsString());
    }

    @Test
    public void logOutEndsTheSignInAndGoesToLogin() throws Exception {
        Activity set = open(home, R.id.setting);
        set.findViewById(R.id.tuichu).performClick();
        // The settings screen builds its dialog with the support library class, so the plain
        // AlertDialog shadow lookup would not find it.
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The server clears loginSignId on log out; waiting on it makes sure the request finished
        // before the screen is checked.
        AppRun.waitFor(() -> !teacher().has("loginSignId"), 5000);
        assertTrue(set.isFinishing());
        // asked here is the settings request from open(), and home must answer that result by
        // starting the login screen.
        shadowOf(home).receiveResult(asked.intent, shadowOf(set).getResultCode(), null);
        assertEquals(LoginActivity.class.getName(), AppRun.nextScreen(home).getComponent().getClassName());
    }

    @Test
    public void versionIsCheckedAndANewerOneIsDownloadedForInstalling() throws Exception {
        Activity set = open(home, R.id.setting);
        assertEquals("版本号 1.0", text(set, R.id.version_name));
        set.findViewById(R.id.layout_update).performClick();
        // With no newer row in the versions table, the check only shows a toast and offers no
        // download.
        toast("当前是最新版本");

        // The APK content is plain text so the downloaded file can be compared byte for byte
        // below.
        byte[] apk = "a newer build".getBytes("UTF-8");
        JsonObject v = new JsonObject();
        v.addProperty("versionCode", "2");
        v.addProperty("versionName", "1.1");
        v.addProperty("versionUpdateMsg", "修复已知问题");
        // keepFile stores the bytes and returns the address they can be fetched from, which
        // becomes the update's download address.
        v.addProperty("versionUrl", AppRun.backend.keepFile("app.eclass.example", "GTclass.apk", apk));
        AppRun.backend.table("versions").add(v);
        set.findViewById(R.id.layout_update).performClick();
        // iv_update turning visible marks that the second check found the newer version.
        AppRun.waitFor(() -> set.findViewById(R.id.iv_update).getVisibility() == View.VISIBLE, 5000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修复已知问题", ((TextView) dialog.findViewById(R.id.tv_update)).getText().toString());
        dialog.findViewById(R.id.btn_sure_update).performClick();

        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TDownloadService.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run a started service by itself, so the test builds
        // TDownloadService from the captured intent and runs one start (flags 0, startId 1).
        Robolectric.buildService(TDownloadService.class, service).create().startCommand(0, 1);
        AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The service saves the download as lsyx.apk in the app's external files directory, and
        // its content must equal the bytes served above.
        assertEquals("a newer build", new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "lsyx.apk").toPath()), "UTF-8"));
    }

    @Test
    public void pointsHistoryShowsTheBalanceAndEachChange() throws Exception {
        // Waiting until the tab shows the balance ensures the value handed to the points screen is
        // not empty.
        AppRun.waitFor(() -> !((TextView) home.findViewById(R.id.userIntegral_view)).getText().toString().isEmpty(), 5000);
        Activity points = open(home, R.id.t_integral_info);
        assertEquals("30", text(points, R.id.integral_view));
        ListView list = (ListView) points.findViewById(R.id.listView);
        AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2, 5000);
        String shown = rows(list).toString();
        assertTrue(shown, shown.indexOf("积分商城兑换") < shown.indexOf("发布班级通知"));
        // The two amounts, +50 and -20, net to the shown balance of 30.
        assertTrue(shown, shown.contains("-20") && shown.contains("+50"));
    }

    @Test
    public void helpShowsTheUsageGuide() throws Exception {
        Activity help = open(home, R.id.t_help);
        // The help screen shows the StringVlue.userHelp text unchanged, and title_left acts as its
        // back button.
        assertEquals(StringVlue.userHelp, text(help, R.id.tv_help));
        help.findViewById(R.id.title_left).performClick();
        assertTrue(help.isFinishing());
    }
}
