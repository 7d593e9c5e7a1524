/*
 * Shows a month calendar and the lessons for the selected day, and opens a lesson when its row is
 * tapped. onCreateView reads the login values from shared preferences, and initView sets the
 * calendar listeners and the first month range. Each date selection stores the year, month and
 * day, recomputes beginTime and endTime for that month, and posts the range with OkHttp. The
 * response arrives on a background thread and goes through the Handler to the main thread. There
 * dealwithLessonPublishList marks the lesson days on the calendar and fills the list for the
 * selected day.
 */
package com.soldaria.GTclass.student.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.activity.LiveStreamingActivity;
import com.soldaria.GTclass.student.activity.ZuowenActivity;
import com.soldaria.GTclass.student.adapter.Adapter4;
import com.soldaria.GTclass.student.base.AppContext;
import com.soldaria.GTclass.student.util.NetWorkUtil;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.student.util.StringVlue;
import com.soldaria.GTclass.student.util.TimeUtils;
import com.soldaria.GTclass.student.util.ToastUtil;
import com.haibin.calendarview.CalendarView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchedulePageFragment extends Fragment implements
        CalendarView.OnDateSelectedListener, CalendarView.OnYearChangeListener, CalendarView.OnMonthChangeListener {

    private static final String TAG = "SchedulePageFragment";

    private Context cx;
    private View mainView;
    public static final int BACK_FROM_DETAIL = 1;
    private int mCount = 0, totalCount = 0;

    private int mPage = 1;

    private ListView mListView;

    /**
     * One map per lesson on the selected day. The list is cleared and refilled on each successful
     * response, and the click handler reads it by index, so row position i must match entry i.
     */
    private ArrayList<Map<String, Object>> mListData = new ArrayList<Map<String, Object>>();
    private Adapter4 mAdapter;
    private Map<String, Object> mMap;

    /**
     * Session values loaded from shared preferences in onCreateView, empty when absent.
     * isSelfAccount defaults to "1", so the extra checks in the click handler run only when "0" is
     * stored.
     */
    private String userId, loginSignId, accountId, isSelfAccount;

    private SharedPrenfenceUtil sp;

    private OkHttpClient okHttpClient = new OkHttpClient();

    private TextView tvToday;
    /**
     * The selected year, month and day. They start as today from the calendar view and are
     * replaced in onDateSelected. mDay decides which lessons go into the list, and mYear and
     * mMonth are used for every calendar mark.
     */
    private int mYear;
    private int mMonth;

    private int mDay;

    CalendarView calendarView;

    private Calendar calendar;

    /**
     * Month range sent to the server, built by TimeUtils from mYear and mMonth, so a request
     * always covers the whole month of the selected date, not only the day.
     */
    private String beginTime, endTime;

    /**
     * Days of the month already marked in the current response, so a day gets at most one mark
     * even when several lessons share it.
     */
    private List<Integer> markDays;

    List<com.haibin.calendarview.Calendar> schemes;

    /**
     * Values of the last tapped row, copied in onItemClick before they are put into the intent
     * bundle.
     */
    private String classState = "", lessonType = "", classCode = "", teacherId = "", lessonId = "";

    private String roleType, userCode, passWord;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        cx = getActivity().getApplicationContext();
        mainView = inflater.inflate(R.layout.schedule_page, container, false);
        sp = new SharedPrenfenceUtil(cx);
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        accountId = sp.getStringValue("accountId", "");
        isSelfAccount = sp.getStringValue("isSelfAccount", "1");
        roleType = sp.getStringValue("roleType", "");
        userCode = sp.getStringValue("userCode", "");
        passWord = sp.getStringValue("passWord", "");
        schemes = new ArrayList<>();
        markDays = new ArrayList<>();
        // initView must run before the listener is set, because it assigns mListView.
        initView();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The map values were stored with optString, so they are strings; String.valueOf
                // turns a missing key into the text "null".
                Map<String, Object> map = mListData.get(i);
                classState = String.valueOf(map.get("classState"));
                classCode = String.valueOf(map.get("classCode"));
                lessonType = String.valueOf(map.get("lessonType"));
                teacherId = String.valueOf(map.get("teacherId"));
                lessonId = String.valueOf(map.get("lessonId"));
                // State "0" plays a recording, "1" only shows a toast, and every other state tries
                // to enter the live class.
                if (classState.equals("0")) {
                    String url = String.valueOf(map.get("videoUrl"));
                    // optString gives "null" for a JSON null, so both an empty value and "null"
                    // mean there is no recording.
                    if (!TextUtils.isEmpty(url) && !TextUtils.equals(url, "null")) {
                        // The MIME type is guessed from the URL's file extension so that a media
                        // app can take the ACTION_VIEW intent; for a URL ending in a.mp4 the
                        // extension is mp4.
                        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                        Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
                        mediaIntent.setDataAndType(Uri.parse(url), mimeType);
                        startActivity(mediaIntent);
                    } else ToastUtil.showShortToast(cx, "已结束");
                } else if (TextUtils.equals(classState, "1")) {
                    ToastUtil.showShortToast(getActivity(), "未开始");
                } else {
                    // When isSelfAccount is "0", three more checks can stop with a toast: state
                    // "3", the student not online, or not a member. Other accounts go straight to
                    // the network check.
                    if (TextUtils.equals(isSelfAccount, "0")) {
                        if (TextUtils.equals(classState, "3")) {
                            ToastUtil.showShortToast(getActivity(), "未开始");
                            return;
                        }
                        if (TextUtils.equals(String.valueOf(map.get("stuIsOnLine")),"0")){
                            ToastUtil.showShortToast(getActivity(), "学生不在课堂");
                            return;
                        }
                        if (TextUtils.equals(String.valueOf(map.get("isMember")), "0")) {
                            ToastUtil.showShortToast(getActivity(), "非会员不支持此功能");
                            return;
                        }
                    }
                    if (!NetWorkUtil.isNetworkConnected(getActivity())) {
                        ToastUtil.showShortToast(getActivity(), "进入课堂失败,请检查网络");
                        return;
                    } else {

                        // classCode is sent both as paramId and as classCode, and lessonType
                        // travels under the key directSeedingType.
                        Intent intent = new Intent(cx, LiveStreamingActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("userId", userId);
                        bundle.putString("loginSignId", loginSignId);
                        bundle.putString("userCode", userCode);
                        bundle.putString("passWord", passWord);
                        bundle.putString("directSeedingType", lessonType);
                        bundle.putString("paramId", classCode);
                        bundle.putString("classCode", classCode);
                        bundle.putString("stateType", classState);
                        bundle.putString("teacherId", teacherId);

                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });
        return mainView;
    }

    private void initView() {
        mListView = (ListView) mainView.findViewById(R.id.list_view);
        tvToday = (TextView) mainView.findViewById(R.id.tv_today);
        calendarView = (CalendarView) mainView.findViewById(R.id.calendarView);
        calendarView.setOnDateSelectedListener(this);
        calendarView.setOnMonthChangeListener(this);
        calendarView.setOnYearChangeListener(this);
        // Starts with today and its month range, so the first request covers the current month.
        mYear = calendarView.getCurYear();
        mMonth = calendarView.getCurMonth();
        mDay = calendarView.getCurDay();
        beginTime = TimeUtils.getMonthFirstDay(mYear, mMonth);
        endTime = TimeUtils.getMonthLastDay(mYear, mMonth);

    }

    /**
     * Created on the thread that builds the fragment, so messages from the OkHttp callback threads
     * are handled there. what 1 carries the response body; 2 and 3 carry a toast text for a server
     * or network error.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    dealwithLessonPublishList(msg.obj);
                    break;
                case 2:
                    ToastUtil.showShortToast(cx, msg.obj.toString());
                    break;
                case 3:
                    ToastUtil.showShortToast(cx, msg.obj.toString() );
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posts the session values and beginTime and endTime as a form. enqueue runs the call off the
     * main thread, and the callbacks only send messages, so no view is touched from them.
     */
    public void getLessonPublishList() {
        RequestBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .add("accountId", accountId)
                .add("beginTime", beginTime)
                .add("endTime", endTime)
                .build();
        final Request request = new Request.Builder().url(StringVlue.requestMyCourseCalendar).post(formBody).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(3, "网络连接错误，请检查网络！").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        // body().string() reads the whole body and closes it; a read error falls
                        // into the catch and is reported as a network error.
                        String s = response.body().string();
                        Log.e("rili", s);
                        handler.obtainMessage(1, s).sendToTarget();
                    } else {
                        response.close();
                        handler.obtainMessage(2, "服务器错误！").sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(3, "网络连接错误，请检查网络！").sendToTarget();
                }
            }
        });
    }

    private void dealwithLessonPublishList(Object str) {
        try {
            // Expects an object with requestStatus and requestBody. Any parse error is printed,
            // and the screen stays as it was.
            JSONObject jo = new JSONObject(str.toString());
            String requestStatus = jo.optString("requestStatus");
            String loginStatu = jo.optString("loginStatu");

            if (requestStatus.equals("success")) {
                JSONArray ja = jo.getJSONArray("requestBody");
                // The three lists are cleared only after the success check, so a failed response
                // leaves the previous marks and rows visible.
                schemes.clear();
                markDays.clear();
                mListData.clear();
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject temp = ja.getJSONObject(i);
                    // Each lesson's beginTime gives its day of the month. For example, two lessons
                    // starting on the 15th add one mark for day 15 and, if 15 is the selected day,
                    // two list rows.
                    calendar = TimeUtils.getCalendar(temp.optString("beginTime"));
                    if (!markDays.contains(calendar.get(Calendar.DATE))) {
                        markDays.add(calendar.get(Calendar.DATE));
                        // The mark takes its year and month from the selection, not from the
                        // lesson; this matches because the request asked only for that month.
                        schemes.add(getSchemeCalendar(mYear, mMonth, calendar.get(Calendar.DATE), 0xFFEE6056, ""));
                    }
                    if (calendar.get(Calendar.DATE) == mDay) {
                        mMap = new HashMap<String, Object>();
                        mMap.put("beginTime", temp.optString("beginTime"));
                        mMap.put("classState", temp.optString("classState"));
                        mMap.put("lessonId", temp.optString("lessonId"));
                        mMap.put("lessonType", temp.optString("lessonType"));
                        mMap.put("lessonName", temp.optString("lessonName"));
                        mMap.put("lessonDescribe", temp.optString("lessonDescribe"));
                        mMap.put("lessonSubject", temp.optString("lessonSubject"));
                        mMap.put("teacherName", temp.optString("teacherName"));
                        mMap.put("classCode", temp.optString("classCode"));
                        mMap.put("videoUrl", temp.optString("videoUrl"));
                        mMap.put("lessonDuration", temp.optString("lessonDuration"));
                        mMap.put("teacherId", temp.optString("teacherId"));
                        mMap.put("stuIsOnLine", temp.optString("stuIsOnLine"));
                        mMap.put("isMember", temp.optString("isMember"));
                        mListData.add(mMap);
                    }
                }

                calendarView.setSchemeDate(schemes);// 设置日历上的标记日期
                if (cx != null) {
                    // The adapter is made once and then reused; later responses pass it the same
                    // list and ask it to redraw.
                    if (mAdapter == null) {
                        mAdapter = new Adapter4(cx, mListView, mListData);
                        mListView.setAdapter(mAdapter);
                    } else {
                        mAdapter.updateData(mListData);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                // loginStatu "1" starts the login flow; any other failure shows the server's
                // requestBody text as a toast.
                if (loginStatu.equals("1")) {
                    ((AppContext) getActivity().getApplication()).startLogin(getActivity());
                } else {
                    ToastUtil.showShortToast(cx, jo.optString("requestBody"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void dealWithWebVideoUrl(String id) {
        try {
            String url = "http://lessons.example/html/h5/lesson/index.html?videoId=" + id;
            startActivity(new Intent(getActivity(), ZuowenActivity.class).putExtra("url", url).putExtra("from", "oldcourse"));
        } catch (Exception e) {

        }
    }

    /**
     * 年份改变事件
     */
    @Override
    public void onYearChange(int year) {
    }


    /**
     * 日期选择事件
     */
    @Override
    public void onDateSelected(com.haibin.calendarview.Calendar calendar, boolean isClick) {
        // Any selection, by click or not, reloads the whole month and rebuilds both the marks and
        // the day's list.
        mYear = calendar.getYear();
        mMonth = calendar.getMonth();
        mDay = calendar.getDay();
        tvToday.setText(mYear + "年" + mMonth + "月");
        beginTime = TimeUtils.getMonthFirstDay(mYear, mMonth);
        endTime = TimeUtils.getMonthLastDay(mYear, mMonth);
        Log.e("jfy", beginTime + "==" + endTime);
        getLessonPublishList();
    }


    /**
     * 月份切换事件
     */
    @Override
    public void onMonthChange(int year, int month) {

    }

    /**
     * 构造日历Scheme
     *
     * @param year  年
     * @param month 月
     * @param day   日
     * @return Calendar
     */
    private com.haibin.calendarview.Calendar getSchemeCalendar(int year, int month, int day, int color, String scheme) {
        // Builds one marker entry for CalendarView.setSchemeDate. color is an ARGB int used for
        // that day's mark, and scheme is the text shown with it.
        com.haibin.calendarview.Calendar calendar = new com.haibin.calendarview.Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);//如果单独标记颜色、则会使用这个颜色
        calendar.setScheme(scheme);
        return calendar;
    }

}
