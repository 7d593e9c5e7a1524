/*
 * Builds a student home screen from three server feeds: a banner carousel, up to three live
 * classes and a paged course list. onCreateView reads the login values from shared preferences,
 * binds the views in initView, then layoutSubviews starts three OkHttp POSTs. Their callbacks run
 * on OkHttp threads and pass the raw JSON to the handler by message code: 7 for the banner, 1 for
 * live classes, 4 for courses and 3 for failures. The handler parses each reply into its own map
 * list and rebuilds that section's adapter. Pull-to-refresh resets coursePage to 1 and repeats all
 * three requests, while load-more asks for the next course page. The onDestory flag, set in
 * onDestroy, stops late replies from building adapters.
 */
package com.soldaria.GTclass.student.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.bumptech.glide.Glide;
import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.activity.LiveStreamingActivity;
import com.soldaria.GTclass.student.activity.MyLessonActivity;
import com.soldaria.GTclass.student.activity.RecentLessonActivity;
import com.soldaria.GTclass.student.activity.ZuowenActivity;
import com.soldaria.GTclass.student.adapter.Adapter1;
import com.soldaria.GTclass.student.adapter.CourseAdapter;
import com.soldaria.GTclass.student.base.AppContext;
import com.soldaria.GTclass.student.util.GlideRoundTransform;
import com.soldaria.GTclass.student.util.NetWorkUtil;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.student.util.StringVlue;
import com.soldaria.GTclass.student.util.ToastUtil;
import com.soldaria.GTclass.student.view.CustomListView;
import com.soldaria.GTclass.student.view.SetmListeViewHeight;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener for the recent-lesson label, and Adapter1.Test so that live-list rows
 * can call back into doTest.
 */
public class HomePageFragment extends Fragment implements View.OnClickListener,
        Adapter1.Test {
    private View mainView;
    /**
     * mListData backs the live list and is replaced on each reply. courseListData grows page by
     * page. bannerData keeps the same order as the images handed to the banner, so a click
     * position can look up its link.
     */
    private ArrayList<Map<String, Object>> mListData, courseListData, bannerData;
    /**
     * These hold the values of the last tapped row; each click listener overwrites them just
     * before copying them into the intent.
     */
    private String classState = "", lessonType = "", teacherId = "",
            classCode = "", courseId = "", planTitle = "";
    /**
     * getMyLiveBroadcast and getMyCourseList both assign this field, so it holds only the most
     * recently created call.
     */
    private Call call;
    private CustomListView mListview, lessonList;
    private OkHttpClient okHttpClient;
    /**
     * Set to true in onDestroy; the parse methods check it before touching adapters or the banner.
     */
    boolean onDestory;
    private Adapter1 mAdapter;
    private CourseAdapter courseAdapter;
    private Context cx;
    private Map<String, Object> mMap, mMapBanner;
    private SharedPrenfenceUtil sp;
    private String userId, accountId, loginSignId, userCode, passWord;
    TextView my_course_null, recent_lesson, my_lesson_null;
    public static final int BACK_FROM_DETAIL = 1;
    private RefreshLayout refreshLayout;
    /**
     * coursePage is the 1-based pageIndex sent to the course endpoint; courseSize is the page size
     * (20), and load-more uses it to tell whether the last page was full.
     */
    private int coursePage, courseSize;
    BGABanner bgabanner;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Uses the application context, which outlives the activity, for toasts and for building
        // intents.
        cx = getActivity().getApplicationContext();
        mainView = inflater.inflate(R.layout.home_page, container, false);
        okHttpClient = new OkHttpClient();
        sp = new SharedPrenfenceUtil(cx);
        coursePage = 1;
        courseSize = 20;
        userId = sp.getStringValue("userId", "");
        accountId = sp.getStringValue("accountId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        userCode = sp.getStringValue("userCode", "");
        passWord = sp.getStringValue("passWord", "");
        // The lists must exist before initView, because the load-more listener reads
        // courseListData. They must also exist before layoutSubviews, whose replies fill them.
        mListData = new ArrayList<Map<String, Object>>();
        courseListData = new ArrayList<Map<String, Object>>();
        bannerData = new ArrayList<Map<String, Object>>();
        // Views and listeners are bound before the requests start, because the handler writes into
        // these views when replies arrive.
        initView();
        layoutSubviews();
        return mainView;

    }


    /**
     * Posts the ids with type "6" to the banner endpoint and sends the success body to the handler
     * as message 7. A non-2xx reply or a network failure sends nothing, so the previous banner
     * stays on screen.
     */
    private void initZuowen() {
        if (null != userId) {
            RequestBody body = new FormBody.Builder()
                    .add("userId", userId)
                    .add("loginSignId", loginSignId)
                    .add("accountId", accountId)
                    .add("type", "6")
                    .build();
            Request request = new Request.Builder().url(StringVlue.getBanner) // 请求的url
                    .post(body)
                    .build();
            okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {

                @Override
                public void onResponse(Call call, Response response)
                        throws IOException {
                    // Reading string() consumes and closes the body; the else branch closes it
                    // explicitly so the connection is released.
                    if (response.isSuccessful()) {
                        String str = response.body().string();
                        // The handler was created with the no-arg constructor, so it is bound to
                        // the looper of the thread that constructed the fragment. Posting here
                        // moves the view work off the OkHttp thread.
                        handler.obtainMessage(7, str).sendToTarget();
                    } else {
                        response.body().close();
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                }
            });

        }

    }

    /**
     * The banner position indexes bannerData directly; this works because initBanner adds entries
     * in the same order as the imgs list. An empty mobileUrl opens nothing.
     */
    BGABanner.Delegate<View, String> delegate = new BGABanner.Delegate<View, String>() {
        @Override
        public void onBannerItemClick(BGABanner banner, View itemView, @Nullable String model, int position) {
            String url = (String) bannerData.get(position).get("mobileUrl");
            if (!TextUtils.isEmpty(url)) {
                startActivity(new Intent(getActivity(), ZuowenActivity.class).putExtra("url", url));
            }

        }
    };

    private void initView() {
        refreshLayout = (RefreshLayout) mainView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Ends the refresh animation after one second, whether or not the requests have
                // returned.
                refreshlayout.finishRefresh(1000);
                // Resetting to page 1 makes dealWithHomeCourseList clear the list instead of
                // appending. It also makes handler case 4 drop replies still pending for later
                // pages.
                coursePage = 1;
                initZuowen();
                getMyLiveBroadcast();
                getMyCourseList();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                refreshlayout.finishLoadmore(1000);
                // loadcount counts the full pages held. With 40 rows, 40/20 = 2 >= coursePage 2,
                // so page 3 is asked for. With 35 rows, 35/20 = 1 < 2, so the last page was short
                // and nothing is requested.
                int loadcount = courseListData.size() / courseSize;
                if (loadcount >= coursePage) {
                    coursePage++;
                    getMyCourseList();
                }

            }
        });
        mListview = (CustomListView) mainView.findViewById(R.id.list_view_mskt);
        lessonList = (CustomListView) mainView.findViewById(R.id.home_lesson_list);
        my_course_null = (TextView) mainView.findViewById(R.id.my_course_null);
        my_lesson_null = (TextView) mainView.findViewById(R.id.home_lesson_null);
        recent_lesson = (TextView) mainView.findViewById(R.id.recent_lesson);
        recent_lesson.setOnClickListener(this);
        bgabanner = (BGABanner) mainView.findViewById(R.id.bgabanner);
        // Starts with autoplay on; initBanner turns autoplay and swiping off when there is at most
        // one image.
        bgabanner.setAutoPlayAble(true);
        bgabanner.setDelegate(delegate);
        //直播列表
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // Rows are read at position - 1, so position 1 maps to the first entry. The size
                // check ignores taps on rows the data no longer has, for example after a refresh
                // has shrunk the list.
                if (mListData.size() > (position - 1)) {// 如果现在再点击，就会查不到数据，索引越界
                    Map<String, Object> map = mListData.get((position - 1));
                    classState = String.valueOf(map.get("classState"));
                    classCode = String.valueOf(map.get("classCode"));
                    lessonType = String.valueOf(map.get("lessonType"));
                    teacherId = String.valueOf(map.get("teacherId")); // 老师Id
                    // A classState of "1" only shows the not-started toast. Any other state opens
                    // the live room once the network check passes.
                    if (TextUtils.equals(classState, "1")) {
                        ToastUtil.showShortToast(getActivity(), "未开始");
                    } else {
                        if (!NetWorkUtil.isNetworkConnected(getActivity())) {
                            ToastUtil.showShortToast(getActivity(),
                                    "进入课堂失败,请检查网络");
                        } else {
                            // classCode is passed twice, as paramId and as classCode, together
                            // with the stored credentials and the row's teacherId and state.
                            Intent intent = new Intent(cx,
                                    LiveStreamingActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("userId", userId);
                            bundle.putString("loginSignId", loginSignId);
                            bundle.putString("userCode", userCode);
                            bundle.putString("passWord", passWord);
                            bundle.putString("directSeedingType", lessonType);
                            bundle.putString("paramId", classCode);// 直播id
                            bundle.putString("classCode", classCode);
                            bundle.putString("stateType", classState);// 判断状态
                            bundle.putString("teacherId", teacherId);// 老师Id
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                }

            }
        });
        //历史课程
        lessonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // Applies the same one-row shift as the live list; the server's id, stored as
                // courseId, is what MyLessonActivity receives.
                if (courseListData.size() > (position - 1)) {// 如果现在再点击，就会查不到数据，索引越界
                    Map<String, Object> map = courseListData.get((position - 1));
                    courseId = String.valueOf(map.get("courseId"));
                    planTitle = String.valueOf(map.get("planTitle"));
                    lessonType = String.valueOf(map.get("lessonType"));
                    if (!NetWorkUtil.isNetworkConnected(getActivity())) {
                        ToastUtil.showShortToast(getActivity(),
                                "进入我的课程失败,请检查网络");
                    } else {
                        Intent intent = new Intent(cx, MyLessonActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("courseId", courseId);
                        bundle.putString("planTitle", planTitle);
                        bundle.putString("lessonType", lessonType);
                        intent.putExtras(bundle);
                        startActivity(intent);

                    }
                }

            }
        });
        // Sets the banner height to 0.18 of the screen width; for example, 1080 px wide gives
        // 194.4, truncated to 194 px. The cast requires the banner's parent to be a LinearLayout.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        float screenW = size.x;
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) bgabanner.getLayoutParams(); //取控件当前的布局参数
        linearParams.height = (int) (screenW * 0.18);// 控件的高设为屏幕宽度的0.18
        bgabanner.setLayoutParams(linearParams);

    }

    /**
     * The three requests are independent and each fills its own list, so their replies may arrive
     * in any order.
     */
    private void layoutSubviews() {
        initZuowen();
        getMyLiveBroadcast();
        getMyCourseList();
    }

    /**
     * Replaces bannerData and the carousel only when requestStatus is "success" and the data array
     * is non-empty; otherwise the old banner stays. optString yields an empty string for a missing
     * key.
     */
    private void initBanner(Object obj) {
        try {
            JSONObject object = new JSONObject(obj.toString());
            String result = object.optString("requestStatus");
            if (TextUtils.equals(result, "success")) {
                JSONArray array = object.getJSONArray("data");
                List<String> imgs = new ArrayList<>();
                if (array.length() >= 1) {
                    bannerData.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject requestBody = array.getJSONObject(i);
                        mMapBanner = new HashMap<String, Object>();
                        mMapBanner.put("mobileImgUrl", requestBody.optString("mobileImgUrl"));
                        mMapBanner.put("mobileUrl", requestBody.optString("mobileUrl"));
                        bannerData.add(i, mMapBanner);
                        imgs.add(requestBody.optString("mobileImgUrl"));
                    }
                    // Returns after bannerData is filled but before the destroyed fragment's
                    // banner view is touched.
                    if (onDestory == true) return;
                    // Each banner item is loaded by Glide with the placeholder image and a
                    // rounded-corner transform of radius 10, stretched to fill the view.
                    bgabanner.setAdapter(new BGABanner.Adapter<ImageView, String>() {
                        @Override
                        public void fillBannerItem(BGABanner banner, ImageView itemView, String model, int position) {
                            itemView.setScaleType(ImageView.ScaleType.FIT_XY);
                            Glide.with(getActivity())
                                    .load(model)
                                    .transform(new GlideRoundTransform(getActivity(), 10))
                                    .placeholder(R.mipmap.banner
                                    )
                                    .dontAnimate()
                                    .into(itemView);
                        }
                    });
                    bgabanner.setData(imgs, null);
                    // For example, one image turns off both autoplay and swiping, while three
                    // images turn both on.
                    if (imgs.size() <= 1) {
                        bgabanner.setAutoPlayAble(false);
                        bgabanner.setAllowUserScrollable(false);

                    } else {
                        bgabanner.setAutoPlayAble(true);
                        bgabanner.setAllowUserScrollable(true);
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View arg0) {
        // recent_lesson is the only view that registers this listener.
        switch (arg0.getId()) {
            case R.id.recent_lesson:
                startActivity(new Intent(cx, RecentLessonActivity.class));
                break;


            default:
                break;
        }
    }

    /**
     * Re-reads the three ids from preferences on every call, then posts pageSize and pageIndex for
     * the current coursePage.
     */
    public void getMyCourseList() {

        if (null != sp) {
            userId = sp.getStringValue("userId", "");
            loginSignId = sp.getStringValue("loginSignId", "");
            accountId = sp.getStringValue("accountId", "");
            RequestBody body = new FormBody.Builder()
                    .add("userId", userId)
                    .add("loginSignId", loginSignId)
                    .add("accountId", accountId)
                    .add("pageSize", String.valueOf(courseSize))
                    .add("pageIndex", String.valueOf(coursePage))
                    .build();
            Request request = new Request.Builder().url(StringVlue.getHomeCourseList) // 请求的url
                    .post(body)
                    // 传递请求体
                    .build();
            // Captures the page at request time and sends it as arg1. If the user asks for page 2
            // and then refreshes back to page 1 before it returns, arg1 2 != coursePage 1 and case
            // 4 drops the reply.
            final int page = coursePage;
            call = okHttpClient.newCall(request);
            call.enqueue(new okhttp3.Callback() {

                @Override
                public void onResponse(Call call, Response response)
                        throws IOException {
                    try {
                        if (response.isSuccessful()) {
                            String str = response.body().string();
                            Log.e("homeCourse", str);
                            // A non-2xx reply, or an exception while reading, sends no message, so
                            // coursePage stays where load-more left it.
                            handler.obtainMessage(4, page, 0, str).sendToTarget();
                        } else {
                            response.body().close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    // The failed page goes in arg1 so that handler case 3 can roll coursePage
                    // back.
                    handler.obtainMessage(3, page, 0, "网络连接错误，请检查网络！").sendToTarget();
                }
            });
        }

    }

    // 直播列表固定只取第一页的三条
    public void getMyLiveBroadcast() {
        // Always asks for page 1 with size 3. Success goes to the handler as message 1; failure
        // goes as message 3 with arg1 0, so case 3 never changes coursePage for it.
        if (null != sp) {
            userId = sp.getStringValue("userId", "");
            loginSignId = sp.getStringValue("loginSignId", "");
            accountId = sp.getStringValue("accountId", "");
            RequestBody body = new FormBody.Builder()
                    .add("userId", userId)
                    .add("loginSignId", loginSignId)
                    .add("accountId", accountId)
                    .add("pageSize", String.valueOf(3))
                    .add("pageIndex", String.valueOf(1))
                    .build();
            Request request = new Request.Builder().url(StringVlue.getMyLiveBroadcast) // 请求的url
                    .post(body)
                    // 传递请求体
                    .build();
            // Replaces the course-list call stored in the field.
            call = okHttpClient.newCall(request);
            call.enqueue(new okhttp3.Callback() {

                @Override
                public void onResponse(Call call, Response response)
                        throws IOException {
                    try {
                        if (response.isSuccessful()) {
                            String str = response.body().string();
                            Log.e("liveBroadcast", str);
                            handler.obtainMessage(1, str).sendToTarget();
                        } else {
                            response.body().close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    handler.obtainMessage(3, "网络连接错误，请检查网络！").sendToTarget();
                }
            });
        }
    }

    @SuppressWarnings("deprecation")
    private void dealwithMyLiveBroadcast(Object obj) {
        try {
            JSONObject object = new JSONObject(obj.toString());
            String result = object.optString("requestStatus");
            String loginState = object.optString("loginStatu");
            if (result.equals("success")) {
                JSONArray array = object.getJSONArray("requestBody");
                if (array.length() >= 1) {
                    // Clearing first makes add(i, …) land at the end each time, so the list is
                    // fully replaced on every reply.
                    mListData.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject requestBody = array.getJSONObject(i);
                        mMap = new HashMap<String, Object>();
                        mMap.put("beginTime", requestBody.optString("beginTime"));
                        mMap.put("classState", requestBody.optString("classState"));
                        mMap.put("lessonId", requestBody.optString("lessonId"));
                        mMap.put("lessonType", requestBody.optString("lessonType"));
                        mMap.put("lessonName", requestBody.optString("lessonName"));
                        mMap.put("lessonSubject", requestBody.optString("lessonSubject"));
                        mMap.put("teacherName", requestBody.optString("teacherName"));
                        mMap.put("classCode", requestBody.optString("classCode"));
                        mMap.put("teacherId", requestBody.optString("teacherId"));
                        mListData.add(i, mMap);
                    }
                    // This return also skips the empty-label update below.
                    if (onDestory == true) return;
                    mAdapter = new Adapter1(getActivity(),
                            mListview, mListData);
                    mListview.setAdapter(mAdapter);
                    SetmListeViewHeight setmListeViewheight = new SetmListeViewHeight();
                    setmListeViewheight.setHegiht(mListview);
                } else {
                    Log.e("HomePageFragment", "title:meiyou");
                    mListData.clear();
                    if (onDestory == true) return;
                    mAdapter = new Adapter1(getActivity(),
                            mListview, mListData);
                    mListview.setAdapter(mAdapter);
                    new SetmListeViewHeight().setHegiht(mListview);
                }
                // my_course_null follows the live list here; my_lesson_null follows the course
                // list in dealWithHomeCourseList.
                if (mListData.size() == 0) {
                    my_course_null.setVisibility(View.VISIBLE);
                } else {
                    my_course_null.setVisibility(View.GONE);
                }
            } else {
                if (loginState.equals("1")) {
                    ((AppContext) getActivity().getApplication())
                            .startLogin(getActivity());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("homeexception", e.toString());
        }
    }

    @SuppressWarnings("deprecation")
    private void dealWithHomeCourseList(Object obj) {
        try {
            JSONObject object = new JSONObject(obj.toString());
            String result = object.optString("requestStatus");
            String loginState = object.optString("loginStatu");
            if (result.equals("success")) {
                JSONArray array = object.getJSONArray("requestBody");
                if (array.length() >= 1) {
                    // For later pages, rows are inserted from the current size. With 20 rows held,
                    // a page 2 of 15 items lands at indexes 20 to 34, leaving 35 rows.
                    int position = 0;
                    if (coursePage > 1) {
                        position = courseListData.size();
                    } else {
                        courseListData.clear();
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject requestBody = array.getJSONObject(i);
                        mMap = new HashMap<String, Object>();
                        mMap.put("beginTime", requestBody.optString("beginTime"));
                        mMap.put("endTime", requestBody.optString("endTime"));
                        mMap.put("gradeName", requestBody.optString("gradeName"));
                        mMap.put("courseId", requestBody.optString("id"));
                        mMap.put("lessonStatus", requestBody.optString("lessonStatus"));
                        mMap.put("planBeginTime", requestBody.optString("planBeginTime"));
                        mMap.put("planEndTime", requestBody.optString("planEndTime"));
                        mMap.put("planTitle", requestBody.optString("planTitle"));
                        mMap.put("subjectName", requestBody.optString("subjectName"));
                        mMap.put("teacherId", requestBody.optString("teacherId"));
                        mMap.put("teacherName", requestBody.optString("teacherName"));
                        mMap.put("title", requestBody.optString("title"));
                        mMap.put("videoId", requestBody.optString("videoId"));
                        mMap.put("videoUrl", requestBody.optString("videoUrl"));
                        mMap.put("lessonType", requestBody.optString("lessonType"));
                        courseListData.add(position + i, mMap);
                    }
                    if (onDestory == true) return;
                    // A new CourseAdapter is built over the whole accumulated list on every page,
                    // not only the new rows.
                    courseAdapter = new CourseAdapter(getActivity(),
                            lessonList, courseListData);
                    lessonList.setAdapter(courseAdapter);
                    SetmListeViewHeight setmListeViewheight = new SetmListeViewHeight();
                    setmListeViewheight.setHegiht(lessonList);
                } else {
                    Log.e("HomePageFragment", "title:meiyou");
                    // An empty later page leaves the list as it is while coursePage stays
                    // advanced. With 40 rows and an empty page 3, loadcount 2 < coursePage 3, so
                    // load-more stops asking.
                    if (coursePage <= 1 && onDestory == false) {
                        courseListData.clear();
                        courseAdapter = new CourseAdapter(getActivity(),
                                lessonList, courseListData);
                        lessonList.setAdapter(courseAdapter);
                        new SetmListeViewHeight().setHegiht(lessonList);
                    }
                }
                if (courseListData.size() == 0) {
                    my_lesson_null.setVisibility(View.VISIBLE);
                } else {
                    my_lesson_null.setVisibility(View.GONE);
                }
            } else {
                // As for live classes, only loginStatu "1" on a non-success reply leads to
                // startLogin.
                if (loginState.equals("1")) {
                    ((AppContext) getActivity().getApplication())
                            .startLogin(getActivity());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("homeexception", e.toString());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs the result code; no result is acted on here.
        Log.e("onActivityResult", "3==" + resultCode);
    }

    /**
     * Dispatches by msg.what: 1 live list, 4 course page, 7 banner, and 2 and 3 show msg.obj as a
     * toast. Course messages carry their page number in arg1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 处理我的直播
                case 1:
                    Log.e("HomePageFragment", msg.obj.toString());
                    dealwithMyLiveBroadcast(msg.obj);
                    break;
                case 2:
                    ToastUtil.showShortToast(cx, msg.obj.toString());
                    break;
                // For example, if page 3 fails while coursePage is 3, it drops to 2. With 40 rows
                // the next load-more sees 2 >= 2 and asks for page 3 again. Live-list failures
                // carry arg1 0 and so are not affected.
                case 3:
                    // A failed later page is requested again on the next load-more.
                    if (msg.arg1 > 1 && msg.arg1 == coursePage) {
                        coursePage--;
                    }
                    ToastUtil.showShortToast(cx, msg.obj.toString());
                    break;
                // 处理我的课程
                case 4:
                    // A reply for a page other than the current one is outdated.
                    if (msg.arg1 != coursePage) {
                        break;
                    }
                    Log.e("HomePageFragment", msg.obj.toString());
                    dealWithHomeCourseList(msg.obj);
                    break;
                // Banner replies carry no page and are always parsed.
                case 7:
                    initBanner(msg.obj);
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        // Cancels the call stored in the field, then every queued or running call on this client
        // through its dispatcher.
        if (call != null) {
            call.cancel();
        }
        if (okHttpClient != null) {
            okHttpClient.dispatcher().cancelAll();
        }
        // Messages already queued on the handler still run after this, which is why the parse
        // methods check this flag.
        onDestory = true;
        super.onDestroy();
    }

    @Override
    public void doTest(int pisition, View view) {
        // Callback for Adapter1.Test; shows the reported row position as a long toast.
        ToastUtil.showLongToast(cx, pisition + "");
    }
}
