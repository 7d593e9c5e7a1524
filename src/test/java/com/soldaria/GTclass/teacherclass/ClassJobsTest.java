/*
 * Exercises the teacher's classes tab against AppRun.backend: creating a group of chosen students,
 * the class details screen where a group gains and loses members, the contacts screen, and booking
 * a course. Each test logs in as the teacher, reaches a screen by clicking and following the
 * started intent with AppRun.follow, and compares what the lists render (through rows and texts)
 * with what the backend stored (through members and backend.find). Server refusals are staged by
 * changing or removing the loginSignId of account 2001 in the backend table, and the app answers
 * with a failure toast or a jump to LoginActivity. FilesJobsTest imports the static helpers list,
 * row, rows and toast.
 */
package com.soldaria.GTclass.teacherclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.soldaria.GTclass.AppRun;
import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.Login.LoginActivity;
import com.soldaria.GTclass.student.activity.LiveStreamingActivity;
import com.soldaria.GTclass.teacher.activity.THomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

/** Group, class details, contacts and booking a course: from the teacher's classes tab. */
@RunWith(RobolectricTestRunner.class)
public class ClassJobsTest {

    @Before
    public void servers() throws Exception {
        // Runs before each test, because every test below reads or edits the backend's tables.
        AppRun.servers();
    }

    /** Logs the teacher in and opens the classes tab once its list has loaded. */
    static Activity classesTab() throws Exception {
        // Later tests stage refusals by editing account 2001, which is the account this login
        // uses.
        Activity home = AppRun.loginAs(AppRun.TEACHER);
        // liner_two switches home to the classes tab.
        home.findViewById(R.id.liner_two).performClick();
        // The list can still be missing while the tab is being built, so it is null-checked before
        // its count is read.
        AppRun.waitFor(() -> list(home, R.id.ketang_list) != null && list(home, R.id.ketang_list).getCount() > 0, 5000);
        return home;
    }

    static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    /** A row of a list, bound as the list binds it. */
    static View row(ListView list, int position) {
        // Passing null as the convertView makes the adapter inflate and bind a new view on each
        // call, and clicks on that view reach whatever listeners the binding sets, without the
        // ListView ever laying it out.
        return list.getAdapter().getView(position, null, list);
    }

    /** The texts each row shows. */
    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        // The loop runs to the adapter's count rather than over the visible children, so rows off
        // screen are included.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(texts(row(list, i), new StringBuilder()).toString());
        }
        return out;
    }

    /**
     * Walks the view tree depth first and appends each visible TextView's text followed by a
     * space; for a row whose labels read A and B, the result is "A B ". Only each TextView's own
     * visibility is checked, so text inside a hidden parent is still collected.
     */
    static StringBuilder texts(View v, StringBuilder out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.append(((TextView) v).getText()).append(' ');
        }
        // The instanceof test sits in the loop condition, so for a leaf view the loop ends at
        // once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    static void toast(String text) throws InterruptedException {
        // Passes as soon as the latest toast equals text, and fails if that does not happen within
        // 5000 ms.
        AppRun.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static JsonArray members(String classId) {
        // Returns the students array of the classes row that has this classId; callers compare its
        // JSON text, so the order counts, as in ["1001","1002"].
        return AppRun.backend.find("classes", "classId", classId).getAsJsonArray("students");
    }

    /** Opens the new-group screen from the classes tab, names the group and loads the students to pick. */
    private static Activity newGroup(Activity home) throws Exception {
        // ketang_add opens the new-group screen, and follow returns that screen so its views can
        // be clicked.
        home.findViewById(R.id.ketang_add).performClick();
        Activity g = AppRun.follow(home);
        type(g, R.id.name_edit, "兴趣小组");
        g.findViewById(R.id.name_next).performClick();
        g.findViewById(R.id.add_student).performClick();
        // The student list gets an adapter only once there is something to pick, so a null adapter
        // means the students have not loaded yet.
        AppRun.waitFor(() -> list(g, R.id.student_list).getAdapter() != null, 5000);
        return g;
    }

    @Test
    public void createAGroupOfChosenStudents() throws Exception {
        Activity home = classesTab();
        Activity g = newGroup(home);
        // The request is taken now so that its intent can later be handed back to home together
        // with the group screen's result.
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        // Two students are offered, and select_all followed by title_queding moves both of them
        // into the student_recyc recycler view.
        assertEquals(2, list(g, R.id.student_list).getCount());
        g.findViewById(R.id.select_all).performClick();
        g.findViewById(R.id.title_queding).performClick();
        assertEquals(2, ((android.support.v7.widget.RecyclerView) g.findViewById(R.id.student_recyc)).getAdapter().getItemCount());
        g.findViewById(R.id.success).performClick();
        AppRun.waitFor(g::isFinishing, 5000);
        // After saving, the group screen finishes with result code 103, and the backend holds the
        // new group with both ids in the order they were picked.
        assertEquals(103, shadowOf(g).getResultCode());
        String id = AppRun.backend.find("classes", "gradeName", "兴趣小组").get("classId").getAsString();
        assertEquals("[\"1001\",\"1002\"]", members(id).toString());

        // The result is delivered to home by hand with receiveResult; home then lists two classes,
        // with the new group second.
        shadowOf(home).receiveResult(asked.intent, 103, null);
        AppRun.waitFor(() -> list(home, R.id.ketang_list).getCount() == 2, 5000);
        assertTrue(rows(list(home, R.id.ketang_list)).get(1).startsWith("兴趣小组"));
    }

    @Test
    public void aGroupTheServerRefusesIsNotReportedAsCreated() throws Exception {
        Activity g = newGroup(classesTab());
        g.findViewById(R.id.select_all).performClick();
        // The sign-in id is changed after picking but before saving, so the save request is the
        // one refused; the app must open LoginActivity and not finish with 103.
        AppRun.backend.find("accounts", "userId", "2001").addProperty("loginSignId", "signed-in-elsewhere");
        g.findViewById(R.id.success).performClick();
        assertEquals(LoginActivity.class.getName(), AppRun.nextScreen(g).getComponent().getClassName());
        assertNotEquals(103, shadowOf(g).getResultCode());
    }

    @Test
    public void classDetailsShowLessonsAndMembersAndAGroupTakesAndLosesStudents() throws Exception {
        // Seeds a second class, id 77 and classType 2, owned by teacher 2001 and holding only
        // student 1001, before the login, so the classes tab lists it second.
        JsonObject group = new JsonObject();
        group.addProperty("classId", "77");
        group.addProperty("gradeName", "兴趣小组");
        group.addProperty("classType", "2");
        group.addProperty("teacherId", "2001");
        JsonArray students = new JsonArray();
        students.add("1001");
        group.add("students", students);
        AppRun.backend.table("classes").add(group);
        Activity home = classesTab();
        AppRun.waitFor(() -> list(home, R.id.ketang_list).getCount() == 2, 5000);

        // Row 0 is 七年级1班, whose details screen keeps add_student GONE; row 1 is the seeded group,
        // where add_student is clickable.
        row(list(home, R.id.ketang_list), 0).findViewById(R.id.class_details).performClick();
        Activity cls = AppRun.follow(home);
        assertEquals("七年级1班", ((TextView) cls.findViewById(R.id.title_name)).getText().toString());
        // Both the lesson list and the member list must be loaded before either is read.
        AppRun.waitFor(() -> list(cls, R.id.list_view).getCount() > 0 && list(cls, R.id.student_list).getAdapter() != null, 5000);
        assertTrue(rows(list(cls, R.id.list_view)).toString().contains("整式的加减"));
        assertTrue(rows(list(cls, R.id.student_list)).get(0).contains("李明"));
        assertEquals(View.GONE, cls.findViewById(R.id.add_student).getVisibility());

        row(list(home, R.id.ketang_list), 1).findViewById(R.id.class_details).performClick();
        Activity g = AppRun.follow(home);
        AppRun.waitFor(() -> list(g, R.id.student_list).getAdapter() != null, 5000);
        assertEquals(1, list(g, R.id.student_list).getCount());
        g.findViewById(R.id.add_student).performClick();
        AppRun.waitFor(() -> g.findViewById(R.id.add_ll).getVisibility() == View.VISIBLE, 5000);
        // Ticks the second offered student, which members() later shows to be 1002.
        row(list(g, R.id.student_add_list), 1).findViewById(R.id.ll_ch).performClick();
        JsonObject teacher = AppRun.backend.find("accounts", "userId", "2001");
        // The teacher's sign-in id is swapped so the first add is refused with 添加失败, then restored
        // so the same pick is sent again and succeeds.
        String sign = teacher.get("loginSignId").getAsString();
        teacher.addProperty("loginSignId", "signed-in-elsewhere");
        g.findViewById(R.id.add_button).performClick();
        toast("添加失败");
        teacher.addProperty("loginSignId", sign);
        g.findViewById(R.id.add_button).performClick();
        AppRun.waitFor(() -> list(g, R.id.student_list).getCount() == 2, 5000);
        assertEquals("[\"1001\",\"1002\"]", members("77").toString());

        // Both delete buttons are clicked before any wait; the list then falls to zero, the latest
        // toast reads 删除成功, and the backend array is empty.
        row(list(g, R.id.student_list), 0).findViewById(R.id.image_delete).performClick();
        row(list(g, R.id.student_list), 1).findViewById(R.id.image_delete).performClick();
        AppRun.waitFor(() -> list(g, R.id.student_list).getCount() == 0, 5000);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("[]", members("77").toString());
    }

    private static Activity contacts() throws Exception {
        Activity home = classesTab();
        // ketang_people opens the contacts screen, and add_student then shows the add form
        // add_student_ll.
        home.findViewById(R.id.ketang_people).performClick();
        Activity c = AppRun.follow(home);
        AppRun.waitFor(() -> list(c, R.id.student_list).getAdapter() != null, 5000);
        c.findViewById(R.id.add_student).performClick();
        return c;
    }

    private static void add(Activity c, String account, String name) {
        type(c, R.id.et_num, account);
        type(c, R.id.et_name, name);
        // et_button submits whatever is in the account and name fields.
        c.findViewById(R.id.et_button).performClick();
    }

    @Test
    public void contactsAddAStudentByAccountAndName() throws Exception {
        Activity c = contacts();
        // Two contacts are listed before anything is added.
        assertEquals(2, list(c, R.id.student_list).getCount());
        assertEquals(View.VISIBLE, c.findViewById(R.id.add_student_ll).getVisibility());
        add(c, "13800000003", "赵丽");
        toast("添加成功");
        // After success the new contact becomes the third row, and the add form is hidden again.
        AppRun.waitFor(() -> list(c, R.id.student_list).getCount() == 3, 5000);
        assertTrue(rows(list(c, R.id.student_list)).get(2).contains("赵丽"));
        assertEquals(View.GONE, c.findViewById(R.id.add_student_ll).getVisibility());
    }

    @Test
    public void addingAContactAnswersEachStatusAndAnEndedSignInGoesToLogin() throws Exception {
        Activity c = contacts();
        // Each submit is answered by its own toast: an empty account, the malformed 12345, an
        // account with no user, 13900000001 which is refused, and the existing contact
        // 13800000002; through all of them the contacts table keeps its size of 1.
        add(c, "", "赵丽");
        toast("请输入账号");
        add(c, "12345", "赵丽");
        toast("账号错误");
        add(c, "13800000003", "李四");
        toast("不存在该用户");
        add(c, "13900000001", "王芳");
        toast("添加失败");
        add(c, "13800000002", "张伟");
        toast("账号已存在");
        assertEquals(1, AppRun.backend.table("contacts").size());

        // With the sign-in id removed, the next valid add leads to LoginActivity and stores
        // nothing.
        AppRun.backend.find("accounts", "userId", "2001").remove("loginSignId");
        add(c, "13800000003", "赵丽");
        assertEquals(LoginActivity.class.getName(), AppRun.nextScreen(c).getComponent().getClassName());
        assertEquals(1, AppRun.backend.table("contacts").size());
    }

    /** Opens the booking screen of the first class and gives it a title and a subject. */
    private static Activity booking() throws Exception {
        Activity home = classesTab();
        // yuyue_kecheng on the first row opens the booking screen for that class.
        row(list(home, R.id.ketang_list), 0).findViewById(R.id.yuyue_kecheng).performClick();
        Activity b = AppRun.follow(home);
        type(b, R.id.crouse_name, "函数初步");
        type(b, R.id.crouse_content, "一次函数");
        b.findViewById(R.id.crouse_type_ll).performClick();
        // The subject picker is an AlertDialog; accepting it with the positive button, without
        // choosing anything, shows 数学.
        AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> "数学".equals(((TextView) b.findViewById(R.id.crouse_type)).getText().toString()), 5000);
        return b;
    }

    /** Picks the 28th on the calendar and a time range on the wheels, then confirms. */
    private static void time(Activity b, int... hourMinutes) throws Exception {
        // hourMinutes holds begin hour, begin minute, end hour and end minute, and they go to the
        // first four NumberPickers found in time_view's first child, in layout order; 11, 30, 12,
        // 15 gives 11:30-12:15.
        b.findViewById(R.id.crouse_time_ll).performClick();
        b.findViewById(R.id.xuanze_date).performClick();
        // Clicks the first TextView, found depth first, whose text is exactly 28.
        find(b.findViewById(R.id.date_view), "28").performClick();
        b.findViewById(R.id.xuanze_time).performClick();
        List<NumberPicker> wheels = new ArrayList<>();
        ViewGroup box = (ViewGroup) ((ViewGroup) b.findViewById(R.id.time_view)).getChildAt(0);
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i) instanceof NumberPicker) {
                wheels.add((NumberPicker) box.getChildAt(i));
            }
        }
        // setValueInternal is private; calling it with notify set to true runs the value-change
        // listeners the way a user's scroll would, which the public setValue does not.
        Method turn = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        turn.setAccessible(true);
        for (int i = 0; i < 4; i++) {
            turn.invoke(wheels.get(i), hourMinutes[i], true);
        }
        b.findViewById(R.id.time_queren).performClick();
    }

    private static View find(View v, String text) {
        // Returns the first TextView whose text equals the given text exactly, or null when there
        // is none, so a missing day makes the click at the caller throw.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void bookACourseAroundNoonWithACloudCourseware() throws Exception {
        Activity b = booking();
        b.findViewById(R.id.add_fujian).performClick();
        // bt_yun in the attachment dialog opens the cloud file list, and item 0 is then picked and
        // confirmed.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_yun).performClick();
        AppRun.waitFor(() -> b.findViewById(R.id.yun_file).getVisibility() == View.VISIBLE, 5000);
        ListView files = list(b, R.id.file_list_view);
        files.performItemClick(row(files, 0), 0, 0);
        b.findViewById(R.id.kejian_queren).performClick();
        assertEquals("有理数.png", ((TextView) b.findViewById(R.id.file_fujian_name)).getText().toString());

        // 11:30 to 12:15 is 45 minutes, which the lesson stores as 45分钟, with beginTime on the
        // 28th at 11:30:00 and classId 11 of the first class.
        time(b, 11, 30, 12, 15);
        assertEquals("11:30-12:15", ((TextView) b.findViewById(R.id.time_text)).getText().toString());
        b.findViewById(R.id.time_chuangjian).performClick();
        toast("预约课程成功");
        assertEquals(View.VISIBLE, b.findViewById(R.id.creat_result).getVisibility());
        JsonObject lesson = AppRun.backend.find("lessons", "lessonName", "函数初步");
        assertTrue(lesson.get("beginTime").getAsString().endsWith("-28 11:30:00"));
        assertEquals("45分钟", lesson.get("lessonDuration").getAsString());
        assertEquals("11", lesson.get("classId").getAsString());
        assertEquals("数学", lesson.get("lessonSubject").getAsString());
        assertEquals("有理数.png", lesson.get("fileName").getAsString());

        // back_shouye finishes the booking screen and opens THomeActivity.
        b.findViewById(R.id.back_shouye).performClick();
        assertTrue(b.isFinishing());
        assertEquals(THomeActivity.class.getName(), AppRun.nextScreen(b).getComponent().getClassName());
    }

    @Test
    public void aCourseBookedForNowIsLiveForItsClassAndTheStudentEntersIt() throws Exception {
        // the screen pins a default end past midnight to 23:59, so a course booked in the day's last minutes is soon over
        while (LocalTime.now().isAfter(LocalTime.of(23, 57))) {
            Thread.sleep(1000);
        }
        // Truncated to the minute because the check below accepts a begin anywhere from this
        // minute to one minute later.
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES);
        Activity b = booking();
        assertEquals(now.format(DateTimeFormatter.ofPattern("yyyy年M月d日")), ((TextView) b.findViewById(R.id.date_text)).getText().toString());
        // Booked without touching the time, so the screen's default begin and end are used.
        b.findViewById(R.id.time_chuangjian).performClick();
        toast("预约课程成功");
        JsonObject lesson = AppRun.backend.find("lessons", "lessonName", "函数初步");
        DateTimeFormatter stored = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        LocalDateTime begin = LocalDateTime.parse(lesson.get("beginTime").getAsString(), stored);
        assertTrue(begin + " is now", !begin.isBefore(now) && !begin.isAfter(now.plusMinutes(1)));
        // Mirrors the screen's default end: begin plus 45 minutes, unless that crosses midnight,
        // in which case it is 23:59 of the begin day; a begin at 23:20 would give 00:05, so 23:59
        // is expected.
        LocalDateTime end = begin.plusMinutes(45);
        if (!end.toLocalDate().equals(begin.toLocalDate())) {
            end = begin.with(LocalTime.of(23, 59));
        }
        assertEquals(end, LocalDateTime.parse(lesson.get("endTime").getAsString(), stored));
        Activity home = AppRun.loginAs(AppRun.STUDENT);
        ListView live = list(home, R.id.list_view_mskt);
        // rowShowing gives the position of the row showing 函数初步, and clicking it must open
        // LiveStreamingActivity with stateType 2 and classCode 11, the class the course was booked
        // for.
        live.performItemClick(null, AppRun.rowShowing(live, "函数初步"), 0);
        Intent in = AppRun.nextScreen(home);
        assertEquals(LiveStreamingActivity.class.getName(), in.getComponent().getClassName());
        assertEquals("2", in.getStringExtra("stateType"));
        assertEquals("11", in.getStringExtra("classCode"));
    }

    @Test
    public void aBookingLongerThanAnHundredMinutesOrEndingBeforeItBeginsIsRefused() throws Exception {
        Activity b = booking();
        // 12:30-14:20 is 110 minutes and 13:00-12:50 ends before it begins, so both are refused;
        // 12:00-13:40 is exactly 100 minutes and is accepted, so the limit includes 100.
        time(b, 12, 30, 14, 20);
        toast("课程时间不得大于100分钟");
        time(b, 13, 0, 12, 50);
        toast("课程时间选择错误");
        time(b, 12, 0, 13, 40);
        assertEquals("12:00-13:40", ((TextView) b.findViewById(R.id.time_text)).getText().toString());
    }
}
