/*
 * Checks the refusals behind the account screens: bad captcha, phone, SMS code and password inputs
 * each end in a specific toast and leave the server rows unchanged, and OkhttpUtil's server-error
 * and network-failure deliveries show as toasts. Some tests change AppRun.backend partway through
 * to reach these paths, by installing a failing handler, stopping it, or editing an account row.
 * The paid-Alipay test turns PayTask's paid switch on and turns it off again in finally. The
 * helpers come from AccountJobsTest, plus click here.
 */
package com.soldaria.GTclass.account;

import static com.soldaria.GTclass.account.AccountJobsTest.account;
import static com.soldaria.GTclass.account.AccountJobsTest.sms;
import static com.soldaria.GTclass.account.AccountJobsTest.text;
import static com.soldaria.GTclass.account.AccountJobsTest.toast;
import static com.soldaria.GTclass.account.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.soldaria.GTclass.AppRun;
import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.Login.LoginActivity;
import com.soldaria.GTclass.student.Login.RegisterActivity;
import com.soldaria.GTclass.student.activity.PersonalInformationActivity;
import com.soldaria.GTclass.student.activity.RetrievePasswordTwoActivity;
import com.soldaria.GTclass.student.activity.UpdatePasswordActivity;
import com.soldaria.GTclass.student.util.CodeUtils;
import com.soldaria.GTclass.student.util.StringVlue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import backend.BackendServer;

/** The rules and error paths the account jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Before
    public void servers() throws Exception {
        AppRun.servers();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** OkhttpUtil's three deliveries, as the forgotten-password screen shows them. */
    @Test
    public void okhttpUtilDeliversReplyServerErrorAndNetworkFailure() throws Exception {
        LoginActivity l = AppRun.launch(LoginActivity.class, new Intent());
        click(l, R.id.tv_forget);
        Activity one = AppRun.follow(l);
        type(one, R.id.et_phone, AppRun.STUDENT);
        click(one, R.id.btn_next);
        // The first pass reaches step two, and nextScreen consumes that intent. The later
        // peekScreen null therefore shows that neither failing click started a screen.
        assertEquals(RetrievePasswordTwoActivity.class.getName(), AppRun.nextScreen(one).getComponent().getClassName());
        // From here on the phone-check path throws on the server, which reaches the app as a 500
        // reply.
        AppRun.backend.on("/mobile/httpVerificationMobilePhone", req -> {
            throw new IllegalStateException("down");
        });
        click(one, R.id.btn_next);
        toast("服务器错误(500)");
        // With the server stopped, the request fails before any reply arrives, which is
        // OkhttpUtil's third delivery.
        AppRun.backend.stop();
        click(one, R.id.btn_next);
        toast("网络错误，请检查网络连接");
        assertNull(AppRun.peekScreen(one));
    }

    @Test
    public void registerChecksCaptchaPhoneSmsCodeAndPassword() throws Exception {
        String phone = "13800000009";
        LoginActivity start = AppRun.launch(LoginActivity.class, new Intent());
        click(start, R.id.tv_register);
        RegisterActivity r = (RegisterActivity) AppRun.follow(start);
        type(r, R.id.shoujihao, phone);
        // A captcha of "x" fails the first check before the phone is looked at.
        type(r, R.id.yanzhengma, "x");
        click(r, R.id.bt);
        toast("请输入正确的手机号和验证码");
        // An already registered phone is refused, and the SMS step (ll_2) stays GONE.
        type(r, R.id.shoujihao, AppRun.STUDENT);
        type(r, R.id.yanzhengma, CodeUtils.getInstance().getCode());
        click(r, R.id.bt);
        toast("账号已注册!");
        assertEquals(View.GONE, r.findViewById(R.id.ll_2).getVisibility());
        type(r, R.id.shoujihao, phone);
        type(r, R.id.yanzhengma, CodeUtils.getInstance().getCode());
        click(r, R.id.bt);
        toast("发送验证码成功!");
        // Appending "1" yields a code that can never equal the stored one.
        type(r, R.id.et_yanzhengma2, sms(phone) + "1");
        click(r, R.id.bt_2);
        toast("验证码错误!");
        type(r, R.id.et_yanzhengma2, sms(phone));
        click(r, R.id.bt_2);
        AppRun.waitFor(() -> r.findViewById(R.id.ll_3).getVisibility() == View.VISIBLE, 5000);
        // Each row holds a password, its repeat and the expected toast: 5 characters is below the
        // 6–13 range, an underscore is neither a letter nor a digit, and the last pair differs.
        // All rows run on one screen, each typing over the last.
        String[][] refused = {{"abc12", "abc12", "密码只能为6-13位!"}, {"abc_123", "abc_123", "密码只能为英文字母或者数字!"},
                {"abc123", "abc124", "密码不一致,请确认"}};
        for (String[] p : refused) {
            type(r, R.id.mima1, p[0]);
            type(r, R.id.mima2, p[1]);
            click(r, R.id.bt_3);
            toast(p[2]);
        }
        // None of the refusals created the account.
        assertNull(account(phone));
    }

    @Test
    public void forgotPasswordRefusesAnUnknownPhoneAndAWrongCode() throws Exception {
        LoginActivity l = AppRun.launch(LoginActivity.class, new Intent());
        click(l, R.id.tv_forget);
        Activity one = AppRun.follow(l);
        // This phone has no account, so step one stays put with the not-registered toast.
        type(one, R.id.et_phone, "13700000000");
        click(one, R.id.btn_next);
        toast("该手机号未注册");
        type(one, R.id.et_phone, AppRun.STUDENT);
        click(one, R.id.btn_next);
        // Step two is launched from the intent step one started, instead of following it.
        Activity two = AppRun.launch(RetrievePasswordTwoActivity.class, AppRun.nextScreen(one));
        click(two, R.id.btn_send_code);
        toast("发送成功");
        type(two, R.id.et_code, sms(AppRun.STUDENT) + "1");
        type(two, R.id.et_password1, "new1234");
        type(two, R.id.et_password2, "new1234");
        click(two, R.id.btn_submit);
        toast("验证码错误");
        // The wrong code leaves the server password as it was.
        assertEquals(AppRun.PASSWORD, BackendServer.str(account(AppRun.STUDENT), "passWord"));
    }

    @Test
    public void passwordChangeRefusesAWrongOldPasswordAndBadNewOnes() throws Exception {
        AppRun.loginAs(AppRun.STUDENT);
        Activity up = AppRun.launch(UpdatePasswordActivity.class, new Intent());
        // Each row holds the old password, the new one, the repeat and the expected toast. The
        // first row is refused on the phone itself, and the others fail on length, characters and
        // mismatch.
        String[][] refused = {{"abc999", "xyz789", "xyz789", "输入原密码错误"}, {AppRun.PASSWORD, "xy78", "xy78", "新密码不能少于6位!"},
                {AppRun.PASSWORD, "xyz_789", "xyz_789", "新密码只能为英文字母或者数字!"}, {AppRun.PASSWORD, "xyz789", "xyz788", "两次密码输入不一致!"}};
        for (String[] p : refused) {
            type(up, R.id.et_password, p[0]);
            type(up, R.id.et_new_password, p[1]);
            type(up, R.id.et_new_password2, p[2]);
            click(up, R.id.tv_submit);
            toast(p[3]);
        }
        // changed meanwhile on another phone: the server refuses the old one this phone still holds
        account(AppRun.STUDENT).addProperty("passWord", "other1");
        type(up, R.id.et_password, AppRun.PASSWORD);
        type(up, R.id.et_new_password, "xyz789");
        type(up, R.id.et_new_password2, "xyz789");
        click(up, R.id.tv_submit);
        toast("原密码错误");
        // The server row keeps the password set there, not the one typed.
        assertEquals("other1", BackendServer.str(account(AppRun.STUDENT), "passWord"));
    }

    @Test
    public void aPaidAlipayOrderMakesTheStudentAMember() throws Exception {
        // Turns on PayTask's paid switch; finally restores false so later tests pay nothing.
        PayTask.setPaidForTest(true);
        try {
            Activity v = AccountJobsTest.vip();
            click(v, R.id.rl_zfb_pay);
            click(v, R.id.bt_pay);
            toast("支付成功");
            // The expected expiry is today plus one month in yyyy-MM-dd, followed by 会员到期.
            // Calendar.add clamps month ends, so the 31st becomes the last day of a shorter month.
            Calendar end = Calendar.getInstance();
            end.add(Calendar.MONTH, 1);
            String endTime = new SimpleDateFormat("yyyy-MM-dd").format(end.getTime());
            AppRun.waitFor(() -> text(v, R.id.tv_vip_state).equals(endTime + "会员到期"), 5000);
            assertEquals("1", BackendServer.str(AccountJobsTest.order(0), "status"));
            // The paid order gets status "1", and the VIP screen sets result code 1000011.
            assertEquals(1000011, shadowOf(v).getResultCode());
        } finally {
            PayTask.setPaidForTest(false);
        }
    }

    @Test
    public void photoUploadWithoutNetworkShowsItsToast() throws Exception {
        AppRun.loginAs(AppRun.STUDENT);
        Activity pi = AppRun.launch(PersonalInformationActivity.class, new Intent());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(pi, R.id.img_student_icon);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_camera).performClick();
        Intent camera = shadowOf(pi).getNextStartedActivityForResult().intent;
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream f = new FileOutputStream(new File(StringVlue.getSDPath() + "/myppt/", out.getLastPathSegment()))) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
        }
        // The server is stopped after the photo file exists but before the result arrives, so only
        // the upload fails.
        AppRun.backend.stop();
        shadowOf(pi).receiveResult(camera, Activity.RESULT_OK, null);
        toast("上传失败,请检查网络");
        // A failed upload leaves the userPhoto preference unset.
        assertEquals("", AccountJobsTest.pref("userPhoto"));
    }
}
