/*
 * Covers the screens a logged-in student reaches: the home with its update check, the four-tab
 * home after the ad page, lesson lists, schedule, teachers, course lists and web pages. It also
 * checks the rule that a sign-in taken elsewhere forces a new login. Most tests log in through
 * AppRun, wait for list rows read from the adapters' Map items, tap rows by a field's value and
 * inspect the next intent the app started. Taps that open a live class are all checked against one
 * set of extras in assertClassroom. Replays are checked as ACTION_VIEW intents carrying a video
 * URL.
 */
package com.soldaria.GTclass.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.haibin.calendarview.CalendarView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.soldaria.GTclass.AppRun;
import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.Login.LoginActivity;
import com.soldaria.GTclass.student.Login.WelcomeActivity;
import com.soldaria.GTclass.student.activity.CollectionActivity;
import com.soldaria.GTclass.student.activity.HomeActivity;
import com.soldaria.GTclass.student.activity.LiveStreamingActivity;
import com.soldaria.GTclass.student.activity.MyCoursesActivity;
import com.soldaria.GTclass.student.activity.MyLessonActivity;
import com.soldaria.GTclass.student.activity.MyteacherActivity;
import com.soldaria.GTclass.student.activity.OldCouresActivity;
import com.soldaria.GTclass.student.activity.OldCourseLockActivity;
import com.soldaria.GTclass.student.activity.ScheduleActivity;
import com.soldaria.GTclass.student.activity.ZuowenActivity;
import com.soldaria.GTclass.student.service.DownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The logged-in student's home, lessons, schedule, teachers, course lists and web pages, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CourseJobsTest {

    @Before
    public void servers() throws Exception {
        AppRun.servers();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE);
    }

    private static JsonObject student() {
        // userId 1001 is the row AppRun.STUDENT logs in as, the same id the ad and homework URLs
        // carry.
        return AppRun.backend.find("accounts", "userId", "1001");
    }

    /** The sign-in the login gave the student. */
    private static String sign() {
        // Gson returns null for an absent field, so calling this before any login throws
        // NullPointerException.
        return student().get("loginSignId").getAsString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void waitText(Activity a, String text) throws InterruptedException {
        // The text must equal one whole entry of AppRun.texts; a substring of a longer text does
        // not count.
        AppRun.waitFor(() -> AppRun.texts(a).contains(text), 5000);
    }

    /** One field of every row the list holds, in order. */
    private static List<String> column(ListView list, String key) {
        // Returns an empty list while the adapter is null. Rows that are not Maps are skipped, and
        // a missing key gives the string "null".
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if (row instanceof Map) {
                out.add(String.valueOf(((Map<?, ?>) row).get(key)));
            }
        }
        return out;
    }

    private static void waitRows(ListView list, String key, String... rows) throws InterruptedException {
        // Called with no rows, it waits for an empty column, which also holds while the adapter is
        // still null.
        AppRun.waitFor(() -> column(list, key).equals(Arrays.asList(rows)), 5000);
    }

    private static void tap(ListView list, String key, String value) {
        // Adds the header count to get the list position. For example, with one header and the
        // value third in the column, position 3 and id 2 are clicked. A value that is absent gives
        // index -1.
        int i = column(list, key).indexOf(value);
        list.performItemClick(null, i + list.getHeaderViewsCount(), i);
    }

    /** The next screen the app started (from any context). */
    private static Intent started() throws InterruptedException {
        // getNextStartedActivity removes the intent it returns, so two calls in a row see two
        // starts in the order they happened.
        AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertClassroom(Intent i) {
        // These are the classroom extras every live lesson tap must carry: class 11, type 0,
        // teacher 2001 and the credentials the login used.
        assertEquals(LiveStreamingActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("11", i.getStringExtra("classCode"));
        assertEquals("0", i.getStringExtra("directSeedingType"));
        assertEquals("2001", i.getStringExtra("teacherId"));
        assertEquals(AppRun.STUDENT, i.getStringExtra("userCode"));
        assertEquals(AppRun.PASSWORD, i.getStringExtra("passWord"));
    }

    /** The list of the pager's n-th fragment (in the order they were added). */
    private static ListView pageList(Activity a, int n) throws InterruptedException {
        // Waits for more than n fragments; for example, n = 1 needs two. A fragment without a view
        // throws here.
        AppRun.waitFor(() -> ((FragmentActivity) a).getSupportFragmentManager().getFragments().size() > n, 5000);
        Fragment f = ((FragmentActivity) a).getSupportFragmentManager().getFragments().get(n);
        return f.getView().findViewById(R.id.listView);
    }

    private static Activity home() throws Exception {
        return AppRun.loginAs(AppRun.STUDENT);
    }

    // ---- the home and its update check ----

    @Test
    public void homeTurnsToMyPageAndOffersANewerVersion() throws Exception {
        // Raises versionCode on the first versions row before logging in, so the home's version
        // check finds a newer version and shows the update dialog.
        JsonObject v = AppRun.backend.db.getAsJsonArray("versions").get(0).getAsJsonObject();
        v.addProperty("versionCode", "2");
        v.addProperty("versionUpdateMsg", "修复了课表的显示");
        v.addProperty("versionUrl", "http://app.eclass.example/files/GTclass.apk");
        Activity home = home();
        // The dialog appears after the version reply. Until the update dialog is the latest one,
        // tv_update is not found.
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_update) != null, 5000);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("修复了课表的显示", ((TextView) update.findViewById(R.id.tv_update)).getText().toString());
        update.findViewById(R.id.btn_sure_update).performClick();
        // Confirming starts DownloadService with the versionUrl from the server row and shows the
        // dialog's progress bar.
        Intent download = shadowOf(home).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals("http://app.eclass.example/files/GTclass.apk", download.getStringExtra("versionUrl"));
        assertEquals(View.VISIBLE, update.findViewById(R.id.progressbar).getVisibility());

        // The user icon turns the home pager to item 1. The title changes only after one idle and
        // a computeScroll finish the scroll.
        home.findViewById(R.id.img_user_icon).performClick();
        ViewPager pager = home.findViewById(R.id.homeViewPager);
        assertEquals(1, pager.getCurrentItem());
        AppRun.idleFor(1);
        pager.computeScroll(); // what the next frame would draw: the pager's scroll to the page
        assertEquals("我的", text(home, R.id.homeTitle));
    }

    /** The splash ad, clicked before logging in, opens as a page that goes back to the four-tab home. */
    private static HomeActivity adPageThenHome() throws Exception {
        WelcomeActivity w = AppRun.launch(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
        View ad = w.findViewById(R.id.banner);
        // The banner becomes visible only after its content loads, so the click waits for it.
        AppRun.waitFor(() -> ad.getVisibility() == View.VISIBLE, 5000);
        ad.performClick();
        // The ad tapped before login is remembered. After logging in, the ad page opens instead of
        // the home, with userId and the fresh sign appended to its URL.
        LoginActivity l = (LoginActivity) AppRun.follow(w);
        ((EditText) l.findViewById(R.id.et_user_code)).setText(AppRun.STUDENT);
        ((EditText) l.findViewById(R.id.et_password)).setText(AppRun.PASSWORD);
        l.findViewById(R.id.btn_login).performClick();
        AppRun.waitFor(() -> AppRun.peekScreen(l) != null, 5000);
        ZuowenActivity page = (ZuowenActivity) AppRun.follow(l);
        assertEquals("http://app.eclass.example/files/ad.html?userId=1001&loginSignId=" + sign(),
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        page.findViewById(R.id.title_left).performClick();
        return (HomeActivity) AppRun.follow(page);
    }

    @Test
    public void adPageReturnsToTheTabbedHomeWhichBindsAMissingGrade() throws Exception {
        // Blanking gradeName makes the home offer grade binding. Choosing a grade and completing
        // it stores the grade on the server row and hides the panel.
        student().addProperty("gradeName", "");
        HomeActivity h = adPageThenHome();
        AppRun.waitFor(() -> "七年级".equals(text(h, R.id.tv_01)), 5000);
        assertEquals(View.VISIBLE, h.findViewById(R.id.layout_bind_nianji).getVisibility());
        h.findViewById(R.id.ll_chuyi).performClick();
        h.findViewById(R.id.tv_wancheng).performClick();
        AppRun.waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(View.GONE, h.findViewById(R.id.layout_bind_nianji).getVisibility());
        assertEquals("七年级", student().get("gradeName").getAsString());

        // The tab buttons map to pager items 2, 3 and 0. Back on the first tab, a live lesson name
        // shows.
        ViewPager pager = h.findViewById(R.id.viewpager);
        h.findViewById(R.id.liner_three).performClick();
        assertEquals(2, pager.getCurrentItem());
        h.findViewById(R.id.liner_four).performClick();
        assertEquals(3, pager.getCurrentItem());
        h.findViewById(R.id.liner_one).performClick();
        assertEquals(0, pager.getCurrentItem());
        waitText(h, "数轴");
    }

    // ---- home page ----

    @Test
    public void homePageShowsBannersLiveClassesAndMyCourses() throws Exception {
        Activity home = home();
        ListView live = home.findViewById(R.id.list_view_mskt);
        ListView courses = home.findViewById(R.id.home_lesson_list);
        waitRows(live, "lessonName", "数轴", "整式的加减", "绝对值");
        waitRows(courses, "planTitle", "七年级数学(上)", "名师公开课");
        waitText(home, "七年级数学(上)");
        // The versions row is untouched here, so the latest dialog has no update text.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_update));

        // The banner widget's first child is its ViewPager, and one child means one banner page to
        // click.
        ViewPager banner = (ViewPager) ((ViewGroup) home.findViewById(R.id.bgabanner)).getChildAt(0);
        AppRun.waitFor(() -> banner.getChildCount() == 1, 5000);
        banner.getChildAt(0).performClick();
        Intent page = started();
        assertEquals(ZuowenActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://app.eclass.example/files/ad.html", page.getStringExtra("url"));

        // A lesson that is live opens the classroom. One that has not started only shows the 未开始
        // toast.
        tap(live, "lessonName", "数轴");
        assertClassroom(started());
        tap(live, "lessonName", "绝对值");
        assertEquals("未开始", ShadowToast.getTextOfLatestToast());

        tap(courses, "planTitle", "七年级数学(上)");
        // The course row opens MyLessonActivity with its courseId 301 and lessonType 0.
        Intent lessons = started();
        assertEquals(MyLessonActivity.class.getName(), lessons.getComponent().getClassName());
        assertEquals("301", lessons.getStringExtra("courseId"));
        assertEquals("0", lessons.getStringExtra("lessonType"));
    }

    @Test
    public void homeCoursesRefreshAndLoadMoreOnlyAfterAFullPage() throws Exception {
        Activity home = home();
        ListView courses = home.findViewById(R.id.home_lesson_list);
        waitRows(courses, "planTitle", "七年级数学(上)", "名师公开课");
        // Twenty rows are added after the two existing courses, 22 in all. A refresh shows the
        // first 20, the two originals plus 选修0 to 选修17.
        for (int i = 0; i < 20; i++) {
            JsonObject c = new JsonObject();
            c.addProperty("id", "9" + i);
            c.addProperty("planTitle", "选修" + i);
            c.addProperty("classId", "11");
            AppRun.backend.table("courses").add(c);
        }
        RefreshLayout refresh = home.findViewById(R.id.refreshLayout);
        refresh.autoRefresh();
        AppRun.waitFor(() -> column(courses, "planTitle").size() == 20, 5000);
        AppRun.idleFor(1);
        // Because the refresh returned a full page of 20, load more fetches the remaining two, so
        // 选修19 ends at index 21.
        refresh.autoLoadmore();
        AppRun.waitFor(() -> column(courses, "planTitle").size() == 22, 5000);
        assertEquals("选修19", column(courses, "planTitle").get(21));
    }

    // ---- lessons ----

    @Test
    public void courseLessonsSortAndOpenClassOrReplay() throws Exception {
        Activity home = home();
        ListView courses = home.findViewById(R.id.home_lesson_list);
        waitRows(courses, "planTitle", "七年级数学(上)", "名师公开课");
        tap(courses, "planTitle", "七年级数学(上)");
        Activity m = AppRun.follow(home);
        ListView lessons = m.findViewById(R.id.list_my_lesson);
        // The lessons first come in one order; my_lesson_sort reverses it, and each row is
        // labelled with its section number.
        waitRows(lessons, "title", "绝对值", "数轴", "正数和负数");
        assertEquals("七年级数学(上)", text(m, R.id.my_lesson_showTitle));
        m.findViewById(R.id.my_lesson_sort).performClick();
        waitRows(lessons, "title", "正数和负数", "数轴", "绝对值");
        waitText(m, "第2节 数轴");

        // A live lesson opens the classroom, while a finished one opens its recording as an
        // ACTION_VIEW intent.
        tap(lessons, "title", "数轴");
        assertClassroom(started());
        tap(lessons, "title", "正数和负数");
        Intent replay = started();
        assertEquals(Intent.ACTION_VIEW, replay.getAction());
        assertEquals("http://app.eclass.example/files/lesson811.mp4", replay.getDataString());
    }

    @Test
    public void recentLessonsReplayAndPointToTheCourseListForMore() throws Exception {
        Activity home = home();
        home.findViewById(R.id.recent_lesson).performClick();
        Activity r = AppRun.follow(home);
        ListView list = r.findViewById(R.id.list_recent_lesson);
        // The recent list holds four lessons. The ended one without a recording only toasts, and
        // another replays its video.
        waitRows(list, "title", "认识三角形", "数轴", "正数和负数", "有理数复习");
        tap(list, "title", "有理数复习");
        assertEquals("已经结束", ShadowToast.getTextOfLatestToast());
        tap(list, "title", "正数和负数");
        assertEquals("http://app.eclass.example/files/lesson811.mp4", started().getDataString());
        ((RefreshLayout) r.findViewById(R.id.recent_refreshLayout)).autoLoadmore();
        assertEquals("更多内容请在课程列表中观看", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void personalLessonsListMyCourses() throws Exception {
        Activity home = home();
        home.findViewById(R.id.my_lesson_gesture).performClick();
        Activity p = AppRun.follow(home);
        ListView list = p.findViewById(R.id.list_personal_lesson);
        waitRows(list, "planTitle", "七年级数学(上)", "名师公开课");
        // The second course opens MyLessonActivity with courseId 302.
        tap(list, "planTitle", "名师公开课");
        Intent lessons = started();
        assertEquals(MyLessonActivity.class.getName(), lessons.getComponent().getClassName());
        assertEquals("302", lessons.getStringExtra("courseId"));
    }

    // ---- schedule ----

    private static List<String> marked(ViewGroup calendar) {
        // Walks the view tree depth first and collects the text of every TextView drawn in the
        // exact opaque color 0xFFEE6056.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < calendar.getChildCount(); i++) {
            View v = calendar.getChildAt(i);
            if (v instanceof ViewGroup) {
                out.addAll(marked((ViewGroup) v));
            } else if (v instanceof TextView && ((TextView) v).getCurrentTextColor() == 0xFFEE6056) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    @Test
    public void scheduleMarksLessonDaysAndListsTheChosenDay() throws Exception {
        Activity home = home();
        home.findViewById(R.id.my_live_gesture).performClick();
        Activity s = AppRun.follow(home);
        ListView list = s.findViewById(R.id.list_view);
        CalendarView calendar = s.findViewById(R.id.calendarView);
        // The calendar is scrolled only after the list's first adapter exists.
        AppRun.waitFor(() -> list.getAdapter() != null, 5000);
        calendar.scrollToCalendar(2026, 12, 9);
        // The chosen day lists two lessons. The month has lesson days 1, 2 and 9 in that color,
        // and the header names the month.
        waitRows(list, "lessonName", "数轴", "认识三角形");
        assertEquals(Arrays.asList("1", "2", "9"), marked(calendar));
        assertEquals("2026年12月", text(s, R.id.tv_today));
        list.performItemClick(null, 0, 0);
        assertClassroom(started());
    }

    // ---- teachers ----

    @Test
    public void myTeachersSearchAndATeachersCardWithItsLessons() throws Exception {
        // Teacher 2001 gets a photo URL before the screen opens, to check it arrives in the card's
        // bundle.
        AppRun.backend.find("accounts", "userId", "2001").addProperty("userPhoto", "http://app.eclass.example/files/ad.png");
        MyteacherActivity t = (MyteacherActivity) AppRun.fromMyTab(R.id.layout_my_teacher);
        ListView teachers = t.findViewById(R.id.listView);
        waitText(t, "王芳");
        t.findViewById(R.id.teacher_sousuo).performClick();
        EditText search = t.findViewById(R.id.teacher_edit);
        // The search filters as the text changes: "李" matches no teacher and "王" leaves one
        // laid-out row.
        search.setText("李");
        AppRun.waitFor(() -> teachers.getAdapter().getCount() == 0, 5000);
        search.setText("王");
        AppRun.waitFor(() -> teachers.getChildCount() == 1, 5000);
        teachers.getChildAt(0).performClick();
        Activity card = AppRun.follow(t);
        assertEquals("王芳", text(card, R.id.teacher_name));
        assertEquals("实验中学", text(card, R.id.school_name));
        assertEquals("七年级1班", text(card, R.id.classs_name));
        assertEquals("http://app.eclass.example/files/ad.png", card.getIntent().getBundleExtra("teacher").getString("userPhoto"));
        // The card's first page lists the teacher's current lessons and the second page the past
        // ones.
        waitRows(pageList(card, 0), "lessonName", "数轴", "整式的加减", "绝对值");
        waitRows(pageList(card, 1), "lessonName", "认识三角形", "正数和负数", "有理数复习");
        tap(pageList(card, 0), "lessonName", "数轴");
        assertClassroom(started());
    }

    // ---- course lists ----

    @Test
    public void myCoursesByCategory() throws Exception {
        MyCoursesActivity c = (MyCoursesActivity) AppRun.fromMyTab(R.id.layout_my_courses);
        ListView all = pageList(c, 0);
        // The first page lists every lesson with durations such as 45分钟, and no field shows as
        // "null".
        waitRows(all, "lessonName", "有理数复习", "正数和负数", "数轴", "认识三角形", "整式的加减", "绝对值");
        waitText(c, "45分钟");
        assertFalse(AppRun.texts(c).contains("null"));
        // The category tabs are found by their text among the indicator's touchable views. Tapping
        // 公开课 turns the pager to item 1.
        for (View tab : c.findViewById(R.id.scrollIndicatorView).getTouchables()) {
            if (tab instanceof TextView && "公开课".equals(((TextView) tab).getText().toString())) {
                tab.performClick();
            }
        }
        assertEquals(1, ((ViewPager) c.findViewById(R.id.courses_viewPager)).getCurrentItem());
        waitRows(pageList(c, 1), "lessonName", "认识三角形");
        tap(all, "lessonName", "数轴");
        assertClassroom(started());
        // The title's right button opens ScheduleActivity.
        c.findViewById(R.id.course_right).performClick();
        assertEquals(ScheduleActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void myCoursesPullToRefreshEmptiesTheListWhenTheLessonsAreGone() throws Exception {
        MyCoursesActivity c = (MyCoursesActivity) AppRun.fromMyTab(R.id.layout_my_courses);
        ListView all = pageList(c, 0);
        waitRows(all, "lessonName", "有理数复习", "正数和负数", "数轴", "认识三角形", "整式的加减", "绝对值");
        // Removes the lessons table, so the refresh reply carries no lessons.
        AppRun.backend.db.remove("lessons");
        // A synthetic drag at x 100, from y 10 down to y 1000 over 100 ms of event time, pulls the
        // list down to refresh.
        all.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        all.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 1000, 0));
        all.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 1000, 0));
        // Each poll idles once. The wait ends when the header's idle label is the list's only
        // text, and then the rows must be empty too.
        AppRun.waitFor(() -> {
            AppRun.idleFor(1);
            return AppRun.texts(all).equals(Arrays.asList("下拉刷新"));
        }, 5000);
        waitRows(all, "lessonName");
    }

    @Test
    public void pastCoursesSearchAndReplay() throws Exception {
        OldCouresActivity o = (OldCouresActivity) AppRun.fromMyTab(R.id.layout_old_courses);
        ListView all = pageList(o, 0);
        waitRows(all, "lessonName", "认识三角形", "正数和负数", "有理数复习");
        tap(all, "lessonName", "有理数复习");
        // A past lesson with no recording shows the no-replay toast.
        AppRun.waitFor(() -> "该课节没有回放".equals(ShadowToast.getTextOfLatestToast()), 5000);
        o.findViewById(R.id.teacher_sousuo).performClick();
        ((EditText) o.findViewById(R.id.teacher_edit)).setText("三角");
        // Typing 三角 into the search filters the past list to one lesson, whose replay URL is
        // checked.
        waitRows(all, "lessonName", "认识三角形");
        tap(all, "lessonName", "认识三角形");
        Intent replay = started();
        assertEquals("http://app.eclass.example/files/lesson814.mp4", replay.getDataString());

        // The player stays open with a videoUrl and a duration. Launched without extras, it
        // finishes and shows the 地址错误 toast.
        OldCourseLockActivity player = AppRun.launch(OldCourseLockActivity.class, new Intent()
                .putExtra("videoUrl", replay.getDataString()).putExtra("lessonDuration", "40分钟"));
        assertFalse(player.isFinishing());
        assertTrue(AppRun.launch(OldCourseLockActivity.class, new Intent()).isFinishing());
        assertEquals("地址错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void famousTeacherClassesShowTitleTeacherAndTime() throws Exception {
        CollectionActivity f = (CollectionActivity) AppRun.fromMyTab(R.id.layout_collection);
        // The class card shows its title, teacher, time and expired state as separate texts.
        waitText(f, "课程名称 : 认识三角形");
        assertTrue(AppRun.texts(f).containsAll(Arrays.asList("名师课堂", "授课老师 : 王芳", "2026-12-09 14:00:00", "已过期")));
    }

    // ---- web pages, discover, homework ----

    @Test
    public void discoverTabShowsModulesAndOpensACard() throws Exception {
        HomeActivity h = adPageThenHome();
        // liner_two opens the discover tab. Its two modules come from the server, and a card opens
        // ZuowenActivity with the page URL.
        h.findViewById(R.id.liner_two).performClick();
        TabLayout tabs = h.findViewById(R.id.found_tabLayout);
        AppRun.waitFor(() -> tabs.getTabCount() == 2, 5000);
        assertEquals("校园风采", tabs.getTabAt(0).getText().toString());
        assertEquals("学习资讯", tabs.getTabAt(1).getText().toString());
        waitText(h, "校园科技节");
        h.findViewById(R.id.image_url).performClick();
        Intent page = started();
        assertEquals(ZuowenActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://app.eclass.example/files/ad.html", page.getStringExtra("url"));
    }

    @Test
    public void webPageWithoutAddressShowsTheTerms() throws Exception {
        // A login comes first. ZuowenActivity without a url shows the terms title and loads the
        // bundled rule page.
        home();
        ZuowenActivity z = AppRun.launch(ZuowenActivity.class, new Intent());
        assertEquals("使用条款", text(z, R.id.title));
        assertEquals("file:///android_asset/yinsi/rule.html", shadowOf((WebView) z.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void homeworkPageOpensForTheUserWithoutLoadingAnything() throws Exception {
        Activity home = home();
        home.findViewById(R.id.layout_homework).performClick();
        Activity hw = AppRun.follow(home);
        // The homework page's URL ends with the student's userId and current sign.
        assertTrue(shadowOf((WebView) hw.findViewById(R.id.webview)).getLastLoadedUrl()
                .endsWith("/index.html?userId=1001&loginSignId=" + sign()));
    }

    // ---- rules ----

    @Test
    public void aSignInTakenElsewhereSendsTheStudentToLogin() throws Exception {
        Activity home = home();
        // Overwriting loginSignId after the login makes this phone's sign-in stale. The
        // recent-lessons request is then answered with a redirect to LoginActivity, and the screen
        // finishes.
        student().addProperty("loginSignId", "signed-in-elsewhere");
        home.findViewById(R.id.recent_lesson).performClick();
        Activity r = AppRun.follow(home);
        assertEquals(LoginActivity.class.getName(), AppRun.nextScreen(r).getComponent().getClassName());
        assertTrue(r.isFinishing());
    }
}
