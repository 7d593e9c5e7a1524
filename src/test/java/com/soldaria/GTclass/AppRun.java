package com.soldaria.GTclass;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaria.GTclass.student.Login.LoginActivity;
import com.soldaria.GTclass.student.util.StringVlue;
import com.soldaria.GTclass.teacher.utils.Constants;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import classroom.ClassroomServer;

/**
 * The app's host here: starts the backend and classroom stand-ins on loopback, points the app at them by JVM
 * settings (http.proxyHost/http.proxyPort; the hosts file given by surefire maps the classroom host names
 * to 127.0.0.1) and the app's classroom port settings, and drives screens the way the system would: launch an activity, follow the intents it fires.
 */
public final class AppRun {

    public static BackendServer backend;
    public static ClassroomServer classroom;

    private AppRun() {
    }

    /** The backend, started afresh from its seed each time this is called. */
    public static BackendServer servers() throws Exception {
        if (backend != null) {
            backend.stop();
        }
        backend = BackendServer.start(0);
        // the framework's clock starts at 1970 under Robolectric; a device's reads the date, as the app's own code does
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        return backend;
    }

    /**
     * The classroom server as well, once per class loader, on a free port that the app's port settings (34126 in the
     * code) are pointed at: a fixed port can be held by one of the many connections the tests leave behind.
     */
    public static ClassroomServer classroom() throws Exception {
        servers();
        if (classroom == null) {
            classroom = ClassroomServer.start(0);
            StringVlue.Port = classroom.port();
            Constants.SOCKET_PORT = classroom.port();
        }
        return classroom;
    }

    public static final String STUDENT = "13800000001";
    public static final String TEACHER = "13900000001";
    public static final String PASSWORD = "abc123";

    /** Types the account and password into the real login screen and taps 登录. */
    public static LoginActivity typeLogin(String userCode, String passWord) {
        LoginActivity l = launch(LoginActivity.class, new Intent());
        ((EditText) l.findViewById(R.id.et_user_code)).setText(userCode);
        ((EditText) l.findViewById(R.id.et_password)).setText(passWord);
        l.findViewById(R.id.btn_login).performClick();
        return l;
    }

    /** Logs in through the real login screen and returns the home screen it leads to, started from its intent. */
    public static Activity loginAs(String userCode) throws Exception {
        LoginActivity l = typeLogin(userCode, PASSWORD);
        waitFor(() -> peekScreen(l) != null, 5000);
        return follow(l);
    }

    /** Logs in as the student and taps a row of the 我的 tab; returns the home screen, which has fired the row's intent. */
    public static Activity tapMyTab(int row) throws Exception {
        return tapMyTab(STUDENT, row);
    }

    public static Activity tapMyTab(String userCode, int row) throws Exception {
        Activity home = loginAs(userCode);
        home.findViewById(R.id.img_user_icon).performClick();
        waitFor(() -> home.findViewById(row) != null, 5000);
        home.findViewById(row).performClick();
        waitFor(() -> peekScreen(home) != null, 5000);
        return home;
    }

    public static Activity fromMyTab(int row) throws Exception {
        return follow(tapMyTab(row));
    }

    public static Activity fromMyTab(String userCode, int row) throws Exception {
        return follow(tapMyTab(userCode, row));
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next intent {@code from} fired for a screen of this app (system intents such as permission requests are passed over), or null. */
    public static Intent peekScreen(Activity from) {
        Intent next;
        while ((next = shadowOf(from).peekNextStartedActivity()) != null && (next.getComponent() == null
                || !next.getComponent().getPackageName().equals(from.getPackageName()))) {
            shadowOf(from).getNextStartedActivity();
        }
        return next;
    }

    /** Waits for the next screen {@code from} starts, and takes its intent. */
    public static Intent nextScreen(Activity from) throws InterruptedException {
        waitFor(() -> peekScreen(from) != null, 5000);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Starts the activity that {@code from} asked for last, with its intent, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity from) throws ClassNotFoundException {
        peekScreen(from);
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return launch(type, next);
    }

    /** Runs the main looper (and its clock, a second at a time) until the condition holds. */
    public static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting; the last toast: " + ShadowToast.getTextOfLatestToast());
            }
            Thread.sleep(20);
        }
    }

    public static void idleFor(long seconds) {
        for (long i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** The texts of the shown TextViews (buttons and edit fields included), in layout order. */
    public static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The position of the list row that shows the text, once the list shows it. */
    public static int rowShowing(ListView list, String text) throws InterruptedException {
        waitFor(() -> showing(list, text) >= 0, 5000);
        return showing(list, text);
    }

    /** The position of the list row that shows the text, or -1. */
    public static int showing(ListView list, String text) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (texts(a.getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** Draws the activity's window into target/screenshots/NAME.png (needs native graphics). */
    public static File screenshot(Activity a, String name) throws Exception {
        View decor = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(b));
        File f = new File("target/screenshots/" + name + ".png");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
