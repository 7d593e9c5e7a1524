/*
 * Fetches the teacher's lessons with a POST of userId and loginSignId from shared preferences,
 * then shows them in a RecyclerView grouped by day. The OkHttp callback hands the reply body or an
 * error text to handler, whose processData runs on the main thread and drops the message once the
 * fragment is destroyed or detached. A successful reply goes through groupByDay, which builds one
 * flat list of header beans and lessons for CurriculumAdapter. A reply that cannot be parsed, or
 * one with loginStatu "1", sends the user to login.
 */
package com.soldaria.GTclass.teacher.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.base.AppContext;
import com.soldaria.GTclass.teacher.activity.CurriculumMoreActivity;
import com.soldaria.GTclass.teacher.adapter.CurriculumAdapter;
import com.soldaria.GTclass.teacher.entity.CurriculumBean;
import com.soldaria.GTclass.teacher.utils.Constants;
import com.soldaria.GTclass.teacher.utils.TSharedPrenfenceUtil;
import com.soldaria.GTclass.teacher.utils.TToastUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Teacher home tab. It loads the teacher's lessons and shows them under the headers 今天, 即将
 * (tomorrow) and 一周内 (later in the week); "更多" opens CurriculumMoreActivity with all lessons.
 */
public class THomePageFragment extends Fragment {
    View mainView;
    RecyclerView curriculum_recycler;
    TextView curriculum_more;
    TextView no_curriculum;
    /**
     * Set in onDestroy; processData checks it so a reply arriving after that touches no views.
     */
    boolean onDestory;
    private OkHttpClient okHttpClient;
    private TSharedPrenfenceUtil sp;
    private String userId;
    private String loginSignId;
    private CurriculumAdapter adapter;
    /**
     * What codes of the messages posted to handler: obj holds the reply body for
     * CURRICULUM_SUCCESS and the toast text for ERROR.
     */
    private static final int CURRICULUM_SUCCESS = 1;
    private static final int ERROR = 2;

    /**
     * OkHttp callbacks run on a worker thread and post here, so views are touched on the main
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            processData(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.t_fragment_home_page, container, false);
        // Order matters: initView finds the views, initData needs curriculum_recycler to attach
        // the adapter, and getCurriculum needs the client and the ids that initData sets.
        initView();
        initData();
        initListener();
        getCurriculum();
        return mainView;
    }

    /**
     * Called by THomeActivity when the tab is tapped. Before the view exists there is nothing to
     * refresh; onCreateView makes the first request itself.
     */
    public void reFreshData() {
        if (okHttpClient == null || mainView == null) {
            return;
        }
        getCurriculum();
    }

    private void initView() {
        curriculum_recycler = (RecyclerView) mainView.findViewById(R.id.curriculum_recycler);
        curriculum_more = (TextView) mainView.findViewById(R.id.curriculum_more);
        no_curriculum = (TextView) mainView.findViewById(R.id.no_curriculum);
    }

    private void initData() {
        okHttpClient = new OkHttpClient();
        sp = new TSharedPrenfenceUtil(getContext());
        // Read once here, so a later change of login is not seen until the view is created again.
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        adapter = new CurriculumAdapter(getActivity(), new ArrayList<CurriculumBean.RequestBodyBean>());
        curriculum_recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        curriculum_recycler.setAdapter(adapter);
    }

    private void initListener() {
        curriculum_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CurriculumMoreActivity.class));
            }
        });
    }

    //课程列表请求
    private void getCurriculum() {
        RequestBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .build();
        Request request = new Request.Builder()
                .url(Constants.REQUEST_CURRICULUM)
                .post(formBody)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // onFailure runs on an OkHttp thread, so it only sends a message; the toast is
                // shown from processData.
                handler.obtainMessage(ERROR, "网络请求失败！").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        // string() reads and closes the body on this worker thread, so the main
                        // thread receives plain text.
                        handler.obtainMessage(CURRICULUM_SUCCESS, response.body().string()).sendToTarget();
                    } else {
                        // Closed here because the body is not read on this path.
                        response.close();
                        handler.obtainMessage(ERROR, "服务器错误！").sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(ERROR, "网络请求失败！").sendToTarget();
                }
            }
        });
    }

    private void processData(Message msg) {
        // getActivity() is null once the fragment is detached, and both the toast and the login
        // call need it.
        if (onDestory || getActivity() == null) {
            return;
        }
        switch (msg.what) {
            case CURRICULUM_SUCCESS:
                processCurriculumJson(msg.obj.toString());
                break;
            case ERROR:
                TToastUtil.showShortToast(getActivity(), msg.obj.toString());
                break;
        }
    }

    private void processCurriculumJson(String s) {
        Log.e("jfycu", s);
        try {
            CurriculumBean curriculumBean = new Gson().fromJson(s, CurriculumBean.class);
            // equals throws when requestStatus is missing from the reply; the catch below then
            // starts login, as it does for a reply that is not JSON.
            if (curriculumBean.getRequestStatus().equals("success")) {
                List<CurriculumBean.RequestBodyBean> list = groupByDay(curriculumBean.getRequestBody());
                adapter.upData(list);
                // The empty text shows only when no section had a lesson, since an empty section
                // adds no header either.
                no_curriculum.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
            } else if (curriculumBean.getLoginStatu().equals("1")) {
                ((AppContext) getActivity().getApplication()).startLogin(getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ((AppContext) getActivity().getApplication()).startLogin(getActivity());
        }
    }

    /**
     * Puts each lesson under a header row by its day counted from the server's systemTime (the
     * phone's date when missing): 0 days 今天, 1 day 即将, 2 or more 一周内. Lessons of past days
     * are left to CurriculumMoreActivity. A header row is a bean whose beginTime is the header
     * text, which CurriculumAdapter shows as a title row.
     */
    private List<CurriculumBean.RequestBodyBean> groupByDay(List<CurriculumBean.RequestBodyBean> lessons) {
        List<CurriculumBean.RequestBodyBean> today = new ArrayList<>();
        List<CurriculumBean.RequestBodyBean> tomorrow = new ArrayList<>();
        List<CurriculumBean.RequestBodyBean> week = new ArrayList<>();
        if (lessons != null) {
            for (CurriculumBean.RequestBodyBean bean : lessons) {
                // Example: a lesson on the day after systemTime's date gives 1 and goes under 即将;
                // one two days before gives -2 and lands in no list.
                long day = dayDiff(bean.getBeginTime(), bean.getSystemTime());
                if (day == 0) {
                    today.add(bean);
                } else if (day == 1) {
                    tomorrow.add(bean);
                } else if (day > 1) {
                    week.add(bean);
                }
            }
        }
        List<CurriculumBean.RequestBodyBean> list = new ArrayList<>();
        addSection(list, Constants.TODAY, today);
        addSection(list, Constants.TOMORROW, tomorrow);
        addSection(list, Constants.WEEK, week);
        return list;
    }

    private void addSection(List<CurriculumBean.RequestBodyBean> list, String title,
                            List<CurriculumBean.RequestBodyBean> section) {
        // No header for an empty section, so the list never shows a title with nothing under it.
        if (section.size() == 0) {
            return;
        }
        CurriculumBean.RequestBodyBean header = new CurriculumBean.RequestBodyBean();
        header.setBeginTime(title);
        list.add(header);
        list.addAll(section);
    }

    /**
     * Whole days from the date of systemTime to the date of beginTime ("yyyy-MM-dd ..."). An
     * unreadable beginTime counts as later in the week.
     */
    private long dayDiff(String beginTime, String systemTime) {
        // SimpleDateFormat uses the phone's time zone for both dates, so the difference is taken
        // between two local midnights.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Only the first ten characters are parsed, so the time of day drops out and both
            // sides are the start of their day.
            Date begin = format.parse(beginTime.substring(0, 10));
            Date now;
            if (!TextUtils.isEmpty(systemTime) && !TextUtils.equals(systemTime, "null")
                    && systemTime.length() >= 10) {
                now = format.parse(systemTime.substring(0, 10));
            } else {
                // Formatting and then parsing today's date strips the time of day, matching how
                // systemTime is cut to its date.
                now = format.parse(format.format(new Date()));
            }
            // Rounding rather than truncating absorbs days of 23 or 25 hours at daylight-saving
            // changes: 23 hours is 0.958 of a day and still counts as 1.
            return Math.round((begin.getTime() - now.getTime()) / 86400000.0);
        } catch (Exception e) {
            e.printStackTrace();
            // substring throws on a null or short beginTime, and that case ends here too.
            return 2;
        }
    }

    @Override
    public void onDestroy() {
        // Set before super.onDestroy so messages still queued are ignored from here on.
        onDestory = true;
        super.onDestroy();
    }
}
