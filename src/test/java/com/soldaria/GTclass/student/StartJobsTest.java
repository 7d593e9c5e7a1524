/*
 * Drives the app's start under Robolectric, against the backend that AppRun prepares before each
 * test: the splash ad with its skip countdown, auto-login from stored credentials, and typed
 * log-ins. Each test launches WelcomeActivity or types into the login screen, then checks where
 * control went by reading the next started screen through AppRun.nextScreen. The auto-login tests
 * first write credentials with SharedPrenfenceUtil and wait for a loginSignId to appear there
 * before letting the clock run. The routing checks expect role 26946 to reach SpecificActivity and
 * role 21579 to reach THomeActivity.
 */
package com.soldaria.GTclass.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.soldaria.GTclass.AppRun;
import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.Login.LoginActivity;
import com.soldaria.GTclass.student.Login.WelcomeActivity;
import com.soldaria.GTclass.student.activity.SpecificActivity;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.teacher.activity.THomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import backend.BackendServer;

/** Splash, auto-login and log in: from the launcher, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Before
    public void servers() throws Exception {
        // Runs before every test, because the tests below edit AppRun.backend's tables and
        // handlers and need it set up first.
        AppRun.servers();
    }

    private static Intent next(Activity a) throws InterruptedException {
        // This shorthand serves every navigation check in this class.
        return AppRun.nextScreen(a);
    }

    @Test
    public void splashShowsTheAdCountsDownAndSkips() throws Exception {
        // Launched with ACTION_MAIN, the way the launcher would start it.
        WelcomeActivity w = AppRun.launch(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
        TextView skip = w.findViewById(R.id.tiaoguo);
        // Waits up to 5000 ms for the skip label to show before its countdown text is read.
        AppRun.waitFor(() -> skip.getVisibility() == View.VISIBLE, 5000);
        assertEquals("跳过 4s", skip.getText().toString());
        assertEquals(View.VISIBLE, w.findViewById(R.id.banner).getVisibility());
        // The label reads 4s when it first shows and 3s after this single idle step, so one step
        // of AppRun.idleFor equals one second of countdown.
        AppRun.idleFor(1);
        assertEquals("跳过 3s", skip.getText().toString());
        // Skipping before the countdown ends must still open LoginActivity and finish the splash.
        skip.performClick();
        Intent login = next(w);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(w.isFinishing());
    }

    /** Stores a login as the login screen leaves it, for the next start to log in with. */
    private static SharedPrenfenceUtil storeLogin(String userCode, String roleType) {
        // Clearing first means a login stored by an earlier test cannot leak into this one.
        SharedPrenfenceUtil sp = new SharedPrenfenceUtil(RuntimeEnvironment.getApplication());
        sp.clearData();
        sp.putStringValue("userCode", userCode);
        // This is the same password the typed log-ins below use.
        sp.putStringValue("passWord", "abc123");
        sp.putStringValue("roleType", roleType);
        // The values are committed before WelcomeActivity is launched, so the start reads them.
        sp.commit();
        return sp;
    }

    /**
     * Stores the login, starts from the splash and returns the intent of the screen that
     * auto-login leads to.
     */
    private static Intent autoLogin(String userCode, String roleType) throws Exception {
        SharedPrenfenceUtil sp = storeLogin(userCode, roleType);
        WelcomeActivity w = AppRun.launch(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
        // A non-empty loginSignId in the preferences shows that the backend has answered the
        // stored login.
        AppRun.waitFor(() -> !sp.getStringValue("loginSignId", "").isEmpty(), 5000);
        // the ad's countdown starts when its reply comes, which may be after the login's: the clock runs until it ends
        AppRun.waitFor(() -> {
            // Each pass advances the clock one step and then checks whether the splash has started
            // a screen, for up to 10000 ms in total.
            AppRun.idleFor(1);
            return AppRun.peekScreen(w) != null;
        }, 10000);
        return next(w);
    }

    @Test
    public void autoLoginGoesHomeByTheStoredRole() throws Exception {
        // Both starts run in one test, so the second stored role overwrites the first, and 21579
        // is what remains stored afterwards.
        assertEquals(SpecificActivity.class.getName(), autoLogin("13800000001", "26946").getComponent().getClassName());
        assertEquals(THomeActivity.class.getName(), autoLogin("13900000001", "21579").getComponent().getClassName());
        assertEquals("21579", new SharedPrenfenceUtil(RuntimeEnvironment.getApplication()).getStringValue("roleType", ""));
    }

    @Test
    public void autoLoginAnsweredAfterAnAdWithoutLinkStillGoesHome() throws Exception {
        storeLogin("13800000001", "26946");
        // Removes link from the first advert, so the splash shows an ad that has none.
        AppRun.backend.table("adverts").get(0).getAsJsonObject().remove("link");
        JsonObject student = AppRun.backend.find("accounts", "userCode", "13800000001");
        student.addProperty("loginSignId", "s1");
        CountDownLatch adShown = new CountDownLatch(1);
        // The login handler blocks on the latch, so the reply carrying loginSignId s1 is held
        // until the banner is visible, which forces the login to answer after the ad.
        AppRun.backend.on("/mobile/httpUserLogin", req -> {
            adShown.await();
            return BackendServer.ok(Collections.singletonList(student));
        });
        WelcomeActivity w = AppRun.launch(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
        AppRun.waitFor(() -> w.findViewById(R.id.banner).getVisibility() == View.VISIBLE, 5000);
        // Releases the held login reply.
        adShown.countDown();
        assertEquals(SpecificActivity.class.getName(), next(w).getComponent().getClassName());
    }

    @Test
    public void logInGoesHomeByTheRoleInTheReply() throws Exception {
        // No login is stored here, so the screen each log-in leads to comes from the role in the
        // backend's reply.
        assertEquals(SpecificActivity.class.getName(), next(AppRun.typeLogin("13800000001", "abc123")).getComponent().getClassName());
        assertEquals(THomeActivity.class.getName(), next(AppRun.typeLogin("13900000001", "abc123")).getComponent().getClassName());
    }

    @Test
    public void wrongAccountOrPasswordShowsItsToast() throws Exception {
        LoginActivity l = AppRun.typeLogin("13800000001", "wrong1");
        // A known account with the wrong password gets 密码错误, and an unknown account gets 账号错误.
        AppRun.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000);
        AppRun.typeLogin("13700000000", "abc123");
        AppRun.waitFor(() -> "账号错误".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // peekScreen is null, so neither failed log-in moved on from the login screen.
        assertEquals(null, AppRun.peekScreen(l));
    }
}
