/*
 * Drives the student's account screens through Robolectric. Each test starts from the login screen
 * or the 我的 tab through AppRun, taps views by id, and then checks both the widgets and the rows
 * that AppRun.backend holds. Screens are chained by hand: AppRun.follow turns the intent one
 * activity started into the next activity. Where a screen returns a result, the test passes it
 * back with receiveResult, because Robolectric does not route setResult to the caller.
 * AppRun.servers() runs before every test, and AccountRulesTest reuses the static helpers.
 */
package com.soldaria.GTclass.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.soldaria.GTclass.AppRun;
import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.Login.LoginActivity;
import com.soldaria.GTclass.student.Login.RegisterActivity;
import com.soldaria.GTclass.student.activity.PersonalInformationActivity;
import com.soldaria.GTclass.student.activity.SpecificActivity;
import com.soldaria.GTclass.student.activity.UpdatePasswordActivity;
import com.soldaria.GTclass.student.file.FileUtils;
import com.soldaria.GTclass.student.util.CodeUtils;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.student.util.StringVlue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

/** The student's account screens, from the login screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void servers() throws Exception {
        AppRun.servers();
    }

    /**
     * Sets the text directly, without key events. This works for any TextView subclass, EditText
     * included, and throws ClassCastException if the id names another kind of view.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * If the id is not in the current layout, findViewById returns null and this throws a
     * NullPointerException rather than returning an empty string.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Only the latest toast counts, compared with equals. Any toast shown after the expected one
     * replaces it, and the wait then does not see the expected text.
     */
    static void toast(String text) throws InterruptedException {
        AppRun.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    /** The next screen {@code a} starts, once it has asked for it. */
    static Activity next(Activity a) throws Exception {
        // The wait is needed because a screen may start its next activity only after a server
        // reply. follow then consumes that intent.
        AppRun.waitFor(() -> AppRun.peekScreen(a) != null, 5000);
        return AppRun.follow(a);
    }

    /** What the SMS to the phone would say: the code the backend keeps for it. */
    static String sms(String phone) {
        // Reads the code from the smsCodes row for this phone. With no row it returns the empty
        // string rather than null, so typing the result never throws.
        JsonObject c = AppRun.backend.find("smsCodes", "phone", phone);
        return c == null ? "" : BackendServer.str(c, "code");
    }

    static JsonObject account(String userCode) {
        return AppRun.backend.find("accounts", "userCode", userCode);
    }

    /**
     * Reads the app's own preferences with "" as the default for a missing key. A cleared or
     * never-set value therefore compares equal to "".
     */
    static String pref(String key) {
        return new SharedPrenfenceUtil(RuntimeEnvironment.getApplication()).getStringValue(key, "");
    }


    @Test
    public void registerWithCaptchaSmsCodeAndPasswordThenLogIn() throws Exception {
        // This phone has no account yet, which the rules test confirms by expecting account(phone)
        // to stay null, so registration can go through.
        String phone = "13800000009";
        LoginActivity start = AppRun.launch(LoginActivity.class, new Intent());
        start.findViewById(R.id.tv_register).performClick();
        RegisterActivity r = (RegisterActivity) AppRun.follow(start);
        type(r, R.id.shoujihao, phone);
        // The captcha is read from the CodeUtils singleton, so the typed value matches whatever
        // image code the screen is currently checking against.
        type(r, R.id.yanzhengma, CodeUtils.getInstance().getCode());
        r.findViewById(R.id.bt).performClick();
        toast("发送验证码成功!");
        // A successful send reveals the second step (ll_2), which echoes the phone typed in step
        // one.
        assertEquals(View.VISIBLE, r.findViewById(R.id.ll_2).getVisibility());
        assertEquals(phone, text(r, R.id.shouji_2));
        type(r, R.id.et_yanzhengma2, sms(phone));
        r.findViewById(R.id.bt_2).performClick();
        // The third step appears only after the server has checked the SMS code, so this waits
        // instead of asserting at once.
        AppRun.waitFor(() -> r.findViewById(R.id.ll_3).getVisibility() == View.VISIBLE, 5000);
        type(r, R.id.mima1, "abc1234");
        type(r, R.id.mima2, "abc1234");
        r.findViewById(R.id.bt_3).performClick();
        toast("注册成功");
        // Registration finishes the screen. A fresh login screen then comes up with the new phone
        // already filled in, and logging in leads to SpecificActivity.
        assertTrue(r.isFinishing());
        LoginActivity l = AppRun.launch(LoginActivity.class, new Intent());
        assertEquals(phone, text(l, R.id.et_user_code));
        l.findViewById(R.id.btn_login).performClick();
        assertEquals(SpecificActivity.class.getName(), AppRun.nextScreen(l).getComponent().getClassName());
    }

    @Test
    public void forgotPasswordSetsANewOneWithTheSmsCode() throws Exception {
        LoginActivity l = AppRun.launch(LoginActivity.class, new Intent());
        l.findViewById(R.id.tv_forget).performClick();
        Activity one = AppRun.follow(l);
        // AppRun.STUDENT serves both as the user code and as the phone that the reset code is sent
        // to.
        type(one, R.id.et_phone, AppRun.STUDENT);
        one.findViewById(R.id.btn_next).performClick();
        // Step two opens only after the server confirms the phone is registered, so next() waits
        // for the started intent before following it.
        Activity two = next(one);
        assertEquals(AppRun.STUDENT, text(two, R.id.tv_phone));
        two.findViewById(R.id.btn_send_code).performClick();
        toast("发送成功");
        type(two, R.id.et_code, sms(AppRun.STUDENT));
        type(two, R.id.et_password1, "new1234");
        type(two, R.id.et_password2, "new1234");
        two.findViewById(R.id.btn_submit).performClick();
        // Submitting returns to LoginActivity with the success toast. Logging in again with the
        // new password proves that the server stored it.
        assertEquals(LoginActivity.class.getName(), AppRun.nextScreen(two).getComponent().getClassName());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(SpecificActivity.class.getName(),
                AppRun.nextScreen(AppRun.typeLogin(AppRun.STUDENT, "new1234")).getComponent().getClassName());
    }

    @Test
    public void profileShowsTheAccountFromTheServer() throws Exception {
        // The wait on the phone field covers the server reply that fills the whole profile, so the
        // later fields are read without their own waits.
        Activity pi = AppRun.fromMyTab(R.id.layout_person_msg);
        assertTrue(pi instanceof PersonalInformationActivity);
        AppRun.waitFor(() -> text(pi, R.id.tv_user_phone).equals("13800000001"), 5000);
        assertEquals("李明", text(pi, R.id.tv_user_name));
        assertEquals(AppRun.STUDENT, text(pi, R.id.tv_user_code));
        assertEquals("男", text(pi, R.id.tv_sex));
        assertEquals("七年级", text(pi, R.id.tv_user_nianji));
    }

    @Test
    public void photoFromTheCameraIsUploadedKeptAndShown() throws Exception {
        Activity pi = AppRun.fromMyTab(R.id.layout_person_msg);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        pi.findViewById(R.id.img_student_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_camera).performClick();
        // The camera is played by the test. It writes a 64x48 JPEG where the EXTRA_OUTPUT uri
        // points, then returns RESULT_OK to the profile screen.
        Intent camera = shadowOf(pi).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Only the uri's last path segment is used, so the file is always written under
        // getSDPath() + "/myppt/".
        try (FileOutputStream f = new FileOutputStream(new File(StringVlue.getSDPath() + "/myppt/", out.getLastPathSegment()))) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
        }
        shadowOf(pi).receiveResult(camera, Activity.RESULT_OK, null);
        // The upload runs off the main thread, and a non-empty userPhoto preference marks its end.
        // The stored value must equal the account row's userPhoto.
        AppRun.waitFor(() -> !pref("userPhoto").isEmpty(), 5000);
        assertEquals(pref("userPhoto"), BackendServer.str(account(AppRun.STUDENT), "userPhoto"));
        assertTrue(pref("userPhoto").startsWith("http://app.eclass.example/files/"));
        ImageView icon = pi.findViewById(R.id.img_student_icon);
        // Picasso's dispatcher batches its results on the app's clock
        AppRun.waitFor(() -> {
            AppRun.idleFor(1);
            // Each poll calls AppRun.idleFor(1) so the batched Picasso result can reach the
            // ImageView. The drawable is matched by simple class name only.
            return icon.getDrawable() != null && icon.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        }, 5000);
    }

    @Test
    public void sexChangeIsSavedAndShownInTheProfile() throws Exception {
        Activity pi = AppRun.fromMyTab(R.id.layout_person_msg);
        pi.findViewById(R.id.rl_change_sex).performClick();
        // The intent is peeked before follow consumes it, because receiveResult needs the same
        // intent to match the request the profile made.
        Intent toSex = AppRun.peekScreen(pi);
        Activity sex = AppRun.follow(pi);
        sex.findViewById(R.id.rl_woman).performClick();
        toast("修改成功");
        // The new sex is saved on the server when the row is tapped. It reaches the profile's
        // field and preference only through the result passed back after the back press.
        assertEquals("女", BackendServer.str(account(AppRun.STUDENT), "sex"));
        sex.onBackPressed();
        shadowOf(pi).receiveResult(toSex, shadowOf(sex).getResultCode(), shadowOf(sex).getResultIntent());
        assertEquals("女", text(pi, R.id.tv_sex));
        assertEquals("女", pref("sex"));
    }

    @Test
    public void nameChangeFromTheProfileRowIsSavedAndShown() throws Exception {
        Activity pi = AppRun.fromMyTab(R.id.layout_person_msg);
        pi.findViewById(R.id.alert_name).performClick();
        Intent toName = AppRun.peekScreen(pi);
        Activity name = AppRun.follow(pi);
        assertEquals("李明", text(name, R.id.et_name));
        type(name, R.id.et_name, "李小明");
        name.findViewById(R.id.save_name).performClick();
        // Saving finishes the name screen only after the server reply, so the test waits for
        // isFinishing before checking the account row.
        AppRun.waitFor(name::isFinishing, 5000);
        assertEquals("李小明", BackendServer.str(account(AppRun.STUDENT), "userName"));
        shadowOf(pi).receiveResult(toName, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        AppRun.waitFor(() -> text(pi, R.id.tv_user_name).equals("李小明"), 5000);
    }

    @Test
    public void passwordChangeTakesEffectAtTheNextLogin() throws Exception {
        // tapMyTab keeps the home activity, which must receive the final result. The chain runs as
        // follows: the update screen ends with 1002, the profile then sets 1001 and finishes, and
        // the home answers 1001 by opening LoginActivity.
        Activity home = AppRun.tapMyTab(R.id.layout_person_msg);
        Intent toPi = AppRun.peekScreen(home);
        Activity pi = AppRun.follow(home);
        pi.findViewById(R.id.xiugai_mima).performClick();
        Intent toUp = AppRun.peekScreen(pi);
        Activity up = AppRun.follow(pi);
        assertEquals(AppRun.STUDENT, text(up, R.id.tv_phone));
        type(up, R.id.et_password, AppRun.PASSWORD);
        type(up, R.id.et_new_password, "xyz789");
        type(up, R.id.et_new_password2, "xyz789");
        up.findViewById(R.id.tv_submit).performClick();
        toast("修改成功，请重新登录");
        assertEquals(1002, shadowOf(up).getResultCode());
        shadowOf(pi).receiveResult(toUp, 1002, null);
        assertEquals(1001, shadowOf(pi).getResultCode());
        assertTrue(pi.isFinishing());
        shadowOf(home).receiveResult(toPi, 1001, null);
        assertEquals(LoginActivity.class.getName(), AppRun.nextScreen(home).getComponent().getClassName());
        // The old password is no longer accepted at this point; logging in with the new one leads
        // to SpecificActivity.
        assertEquals(SpecificActivity.class.getName(),
                AppRun.nextScreen(AppRun.typeLogin(AppRun.STUDENT, "xyz789")).getComponent().getClassName());
    }

    @Test
    public void bindParentGivesTheChildsParentAPasswordToLogInWith() throws Exception {
        Activity bind = AppRun.fromMyTab(R.id.layout_bind_parent);
        bind.findViewById(R.id.bt_create_parent_id).performClick();
        // The creation screen starts only after a server reply, so the intent is awaited before
        // peekScreen keeps it for receiveResult.
        AppRun.waitFor(() -> AppRun.peekScreen(bind) != null, 5000);
        Intent toCreate = AppRun.peekScreen(bind);
        Activity create = AppRun.follow(bind);
        // The parent code shown comes from the server's data for this student. The password set
        // here is the one the parent later logs in with.
        assertEquals("13700000001", text(create, R.id.tv_parent_code));
        type(create, R.id.et_new_password, "par123");
        type(create, R.id.et_new_password2, "par123");
        create.findViewById(R.id.bt_create).performClick();
        toast("创建成功");
        shadowOf(bind).receiveResult(toCreate, shadowOf(create).getResultCode(), null);
        // Once the creation result is back, the bind screen sets 1001 and finishes. The parent
        // account can then log in.
        assertEquals(1001, shadowOf(bind).getResultCode());
        assertTrue(bind.isFinishing());
        assertEquals(SpecificActivity.class.getName(),
                AppRun.nextScreen(AppRun.typeLogin("13700000001", "par123")).getComponent().getClassName());
    }

    @Test
    public void settingsShowTheVersionAndClearTheFileCache() throws Exception {
        // The cache folder is emptied and recreated, then 2048 zero bytes are written. The size
        // field must therefore read 2048 / 1024 = 2.00, formatted "2.00KB".
        FileUtils.deleteFile(StringVlue.sdurl);
        new File(StringVlue.sdurl).mkdirs();
        try (FileOutputStream f = new FileOutputStream(new File(StringVlue.sdurl, "kejian.zip"))) {
            f.write(new byte[2048]);
        }
        Activity set = AppRun.fromMyTab(R.id.layout_setting);
        assertEquals("版本号：1.0", text(set, R.id.tv_version));
        AppRun.waitFor(() -> text(set, R.id.file_size).equals("2.00KB"), 5000);
        set.findViewById(R.id.clear_sd).performClick();
        // The confirm dialog's button carries the bt_camera id.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_camera).performClick();
        // After clearing, the size reads "0B", the file is gone and the dialog shows
        // clear_success. One AppRun.idleFor(1) later the dialog is expected to be closed.
        AppRun.waitFor(() -> text(set, R.id.file_size).equals("0B"), 5000);
        assertFalse(new File(StringVlue.sdurl, "kejian.zip").exists());
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.clear_success).getVisibility());
        AppRun.idleFor(1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void logOutEndsTheSignInAndLeadsToTheLoginScreen() throws Exception {
        Activity home = AppRun.tapMyTab(R.id.layout_setting);
        Intent toSet = AppRun.peekScreen(home);
        Activity set = AppRun.follow(home);
        set.findViewById(R.id.set_tuichu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        // The local sign is cleared synchronously, so it is asserted right after the click. The
        // server's removal of loginSignId comes from a request and is waited for.
        assertEquals("", pref("loginSignId"));
        AppRun.waitFor(() -> !account(AppRun.STUDENT).has("loginSignId"), 5000);
        assertTrue(set.isFinishing());
        shadowOf(home).receiveResult(toSet, shadowOf(set).getResultCode(), null);
        assertEquals(LoginActivity.class.getName(), AppRun.nextScreen(home).getComponent().getClassName());
    }

    /** Logs in as the student and opens the VIP screen from the 我的 tab once it has loaded. */
    static Activity vip() throws Exception {
        // Both fields are awaited, so every VIP test starts from a loaded screen with the yearly
        // price shown and no membership.
        Activity v = AppRun.fromMyTab(R.id.layout_open_vip);
        AppRun.waitFor(() -> text(v, R.id.tv_real_price_03).equals("298") && text(v, R.id.tv_vip_state).equals("(未开通)"), 5000);
        return v;
    }

    static JsonObject order(int i) {
        // Orders are read by insertion index. An index past the end throws, so the WeChat test
        // also waits for the size to be 1.
        return AppRun.backend.table("orders").get(i).getAsJsonObject();
    }

    @Test
    public void vipByAlipayEndsUnpaidAndTheOrderCancelled() throws Exception {
        Activity v = vip();
        assertEquals("李明", text(v, R.id.tv_user_name));
        assertEquals("12个月", text(v, R.id.tv_prodouct_time_03));
        assertEquals("456", text(v, R.id.tv_price_03));
        // year_vip picks the 12-month product, and the pay button then shows its 298 price.
        // PayTask reports unpaid unless its test switch is on, so the Alipay path ends in the
        // cancel toast.
        v.findViewById(R.id.year_vip).performClick();
        assertEquals("确认支付 ¥298", text(v, R.id.bt_pay));
        v.findViewById(R.id.rl_zfb_pay).performClick();
        v.findViewById(R.id.bt_pay).performClick();
        toast("取消支付");
        // A cancelled order ends with status "4". Product "33" and channel "ali" record the yearly
        // choice and Alipay, and no members row is created.
        AppRun.waitFor(() -> BackendServer.str(order(0), "status").equals("4"), 5000);
        assertEquals("33", BackendServer.str(order(0), "productId"));
        assertEquals("ali", BackendServer.str(order(0), "channel"));
        assertEquals(null, AppRun.backend.find("members", "userId", "1001"));
        assertTrue(v.findViewById(R.id.bt_pay).isEnabled());
    }

    @Test
    public void vipByWeChatEndsUnpaidAndTheOrderCancelled() throws Exception {
        Activity v = vip();
        // With no product or channel chosen, the order uses product "31" and channel "wx", and the
        // state label stays unchanged after cancelling.
        v.findViewById(R.id.bt_pay).performClick();
        AppRun.waitFor(() -> AppRun.backend.table("orders").size() == 1 && BackendServer.str(order(0), "status").equals("4"), 5000);
        assertEquals("31", BackendServer.str(order(0), "productId"));
        assertEquals("wx", BackendServer.str(order(0), "channel"));
        assertTrue(v.findViewById(R.id.bt_pay).isEnabled());
        assertEquals("(未开通)", text(v, R.id.tv_vip_state));
    }

    @Test
    public void aReplyWithLoginStatu1SendsTheUserToLogIn() throws Exception {
        AppRun.loginAs(AppRun.STUDENT);
        Activity up = AppRun.launch(UpdatePasswordActivity.class, new Intent());
        // Replacing loginSignId on the server row makes this phone's sign-in stale. The next
        // request's reply then sends the user to log in instead of changing the password.
        account(AppRun.STUDENT).addProperty("loginSignId", "signed-in-on-another-phone");
        type(up, R.id.et_password, AppRun.PASSWORD);
        type(up, R.id.et_new_password, "xyz789");
        type(up, R.id.et_new_password2, "xyz789");
        up.findViewById(R.id.tv_submit).performClick();
        Intent login = AppRun.nextScreen(up);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login intent must clear the task. The stored password stays as it was, which shows
        // the change was refused.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(StringVlue.loginHint, ShadowToast.getTextOfLatestToast());
        assertTrue(up.isFinishing());
        assertEquals(AppRun.PASSWORD, BackendServer.str(account(AppRun.STUDENT), "passWord"));
    }

    @Test
    public void helpShowsTheUsageText() throws Exception {
        Activity help = AppRun.fromMyTab(R.id.layout_help);
        assertTrue(text(help, R.id.tv_help).startsWith("一、产品介绍"));
    }
}
