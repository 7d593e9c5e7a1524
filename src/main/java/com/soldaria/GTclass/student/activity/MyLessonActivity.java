/*
 * Shows the lessons of one course for the logged-in student and opens a chosen lesson as a
 * recorded video or a live class. onCreate sets the title from the launching Intent and wires the
 * back, sort and pull-to-refresh controls. It then calls getMyLessonList, which posts the course
 * id, lesson type, sort flag and stored login values to the server. The OkHttp callback runs off
 * the main thread, so it hands the raw reply to the Handler; the Handler runs dealWithMyLessonList
 * on the main thread, which rebuilds listData and the adapter. Item clicks read the tapped row
 * from listData, plus the credentials that the last list request loaded from SharedPrenfenceUtil.
 */
package com.soldaria.GTclass.student.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.adapter.MyLessonAdapter;
import com.soldaria.GTclass.student.base.AppContext;
import com.soldaria.GTclass.student.base.RootBaseActivity;
import com.soldaria.GTclass.student.util.NetWorkUtil;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.student.util.StringUtil;
import com.soldaria.GTclass.student.util.StringVlue;
import com.soldaria.GTclass.student.util.ToastUtil;
import com.soldaria.GTclass.student.view.CustomListView;
import com.soldaria.GTclass.student.view.SetmListeViewHeight;
import com.jaeger.library.StatusBarUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的课节
 */

public class MyLessonActivity extends RootBaseActivity implements View.OnClickListener {
    private static final String TAG = "MyLessonActivity";
    private ImageView btnBack, lesson_sort;
    TextView my_lesson_showTitle, my_lesson_null;
    private CustomListView listView;
    /**
     * Scratch map for one parsed row; each loop pass in dealWithMyLessonList replaces it with a
     * new map before adding it to listData.
     */
    private Map<String, Object> mMap;
    /**
     * Rows behind the list, one map per lesson keyed by the names dealWithMyLessonList puts in;
     * item clicks index into it by list position.
     */
    private ArrayList<Map<String, Object>> listData;

    private MyLessonAdapter mAdapter;
    private OkHttpClient okHttpClient;
    private SharedPrenfenceUtil sp;
    /**
     * Copied from SharedPrenfenceUtil on every getMyLessonList call and forwarded to
     * LiveStreamingActivity on click, so they hold what was stored at the last list request.
     */
    private String userId, loginSignId, accountId, passWord, userCode;
    /**
     * classState, classCode and lessonType are overwritten by each item click; getMyLessonList
     * rereads lessonType from the Intent, so a click never changes what the next request sends.
     */
    private String courseId, lessonType, classState, classCode;
    /**
     * sortByTimes is "0" or "1" and goes into the request as-is; clickLessonSort flips it.
     */
    private String sortByTimes, teacherId, lessonStatus;
    private RefreshLayout refreshLayout;
    /**
     * The list request in flight, kept so a newer request can cancel it.
     */
    private Call call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // API 23 and up get light status bar mode with alpha 0; older versions use a second color
        // with alpha 112.
        if(Build.VERSION.SDK_INT>=23){
            StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti), 0);
            StatusBarUtil.setLightMode(this);
        }else {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti2), 112);
        }
        sp = new SharedPrenfenceUtil(this);
        okHttpClient = new OkHttpClient();
        listData = new ArrayList<>();
        sortByTimes = "0";
        setContentView(R.layout.activity_my_lesson);
        createTitleView();
        initView();
        // The first load needs sp, okHttpClient and listData from above and the views from
        // initView, so it comes last; it is sent with sortByTimes "0".
        getMyLessonList();
    }

    private void createTitleView() {
        my_lesson_showTitle = (TextView) findViewById(R.id.my_lesson_showTitle);
        // getExtras() is used without a null check, so this Activity must be started with an
        // extras Bundle; the same Bundle later supplies lessonType and courseId.
        Bundle bundle = getIntent().getExtras();
        String title = bundle.getString("planTitle");
        // A non-empty planTitle becomes the header; otherwise the fixed default title is shown.
        if (StringUtil.isNotNullOrEmpty(title) && title.length() > 0) {
            my_lesson_showTitle.setText(title);
        } else {
            my_lesson_showTitle.setText("我的课节");
        }
    }

    private void initView() {
        btnBack = (ImageView) findViewById(R.id.my_lesson_back);
        btnBack.setOnClickListener(this);
        lesson_sort = (ImageView) findViewById(R.id.my_lesson_sort);
        lesson_sort.setOnClickListener(this);
        refreshLayout = (RefreshLayout) findViewById(R.id.lesson_refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // finishRefresh(1000) ends the refresh animation after a fixed delay instead of
                // waiting for the reply.
                refreshlayout.finishRefresh(1000);
                getMyLessonList();
            }
        });
        listView = (CustomListView) findViewById(R.id.list_my_lesson);
        my_lesson_null = (TextView) findViewById(R.id.my_lesson_null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one greater than the listData index, so position 3 reads
                // listData.get(2).
                if (listData.size() > (position - 1)) {
                    Map<String, Object> myLesson = listData.get(position - 1);
                    classState = String.valueOf(myLesson.get("lessonStatus"));
                    classCode = String.valueOf(myLesson.get("classCode"));
                    lessonType = String.valueOf(myLesson.get("lessonType"));
                    teacherId = String.valueOf(myLesson.get("teacherId"));
                    String videoUrl = String.valueOf(myLesson.get("videoUrl"));
                    // Checks run in order: no network, then state "1" (not started), then state
                    // "0" (recorded video), then states "2" and "3" (live class); any other state
                    // does nothing.
                    if (!NetWorkUtil.isNetworkConnected(MyLessonActivity.this)) {
                        ToastUtil.showShortToast(MyLessonActivity.this, "进入课堂失败,请检查网络");
                    } else if (TextUtils.equals(classState, "1")) {
                        ToastUtil.showShortToast(MyLessonActivity.this, "未开始");
                    } else {
                        if (TextUtils.equals(classState, "0")) {
                            if (StringUtil.isNotNullOrEmpty(videoUrl) && videoUrl.length() > 0) {
                                try {
                                    // The MIME type comes from the URL's file extension, e.g. a
                                    // URL ending in .mp4 gives video/mp4, and an unknown extension
                                    // gives null. If no app can handle the VIEW Intent,
                                    // startActivity throws and the catch shows the
                                    // unsupported-phone toast.
                                    String extension = MimeTypeMap.getFileExtensionFromUrl(videoUrl);
                                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                                    Log.i(TAG, "onItemClick: 视频播放类型" + mimeType);
                                    Intent intent = new Intent("android.intent.action.VIEW");
                                    intent.setDataAndType(Uri.parse(videoUrl), mimeType);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    ToastUtil.showShortToast(MyLessonActivity.this, "此手机不支持");
                                }
                            } else {
                                // State "0" without a video URL is reported as already ended.
                                ToastUtil.showShortToast(MyLessonActivity.this, "已经结束");
                            }
                        }
                        if (TextUtils.equals(classState, "2") || TextUtils.equals(classState, "3")) {
                            // States "2" and "3" open the live class with the stored credentials;
                            // classCode is sent both as paramId and as classCode, and classState
                            // goes out as stateType.
                            Intent intent = new Intent(MyLessonActivity.this, LiveStreamingActivity.class);
                            Bundle bd = new Bundle();
                            bd.putString("userId", userId);
                            bd.putString("loginSignId", loginSignId);
                            bd.putString("userCode", userCode);
                            bd.putString("passWord", passWord);
                            bd.putString("directSeedingType", lessonType);
                            bd.putString("paramId", classCode);
                            bd.putString("classCode", classCode);
                            bd.putString("stateType", classState);
                            bd.putString("teacherId", teacherId);
                            intent.putExtras(bd);
                            startActivity(intent);
                        }
                    }
                }
            }
        });

    }

    /**
     * 获取我的课节列表
     */
    private void getMyLessonList() {
        // sp is set in onCreate before the first call, so this guard only matters if the method
        // runs earlier.
        if (sp != null) {
            Bundle bundle = getIntent().getExtras();
            // lessonType and courseId are read from the Intent on every call, and the login values
            // are reread from storage, so a refresh or re-sort sends the current stored values.
            lessonType = bundle.getString("lessonType");
            courseId = bundle.getString("courseId");
            userId = sp.getStringValue("userId", "");
            loginSignId = sp.getStringValue("loginSignId", "");
            accountId = sp.getStringValue("accountId", "");
            userCode = sp.getStringValue("userCode", "");
            passWord = sp.getStringValue("passWord", "");
            RequestBody body = new FormBody.Builder()
                    .add("userId", userId)
                    .add("loginSignId", loginSignId)
                    .add("accountId", accountId)
                    .add("courseId", courseId)
                    .add("lessonType", lessonType)
                    .add("sortByTimes", sortByTimes)
                    .build();
            Request request = new Request.Builder()
                    .url(StringVlue.getMyLessonList)
                    .post(body)
                    .build();
            // Each call replaces the stored Call; an earlier request is cancelled first so only the
            // latest response is handled.
            if (call != null) {
                call.cancel();
            }
            call = okHttpClient.newCall(request);
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A cancelled call also ends in onFailure; skipping it keeps a superseded
                    // request from showing the network-error toast.
                    if (call.isCanceled()) {
                        return;
                    }
                    handler.obtainMessage(2, "网络连接错误，请检查网络！").sendToTarget();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // Only successful, still-current replies reach the Handler; any other
                        // reply is just closed, so an HTTP error shows nothing.
                        if (response.isSuccessful() && !call.isCanceled()) {
                            String string = response.body().string();
                            Log.e("homeCourse", string);
                            handler.obtainMessage(1, string).sendToTarget();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Closing in finally releases the response whether reading the body
                        // succeeded or threw.
                        response.close();
                    }
                }
            });
        }
    }

    /**
     * Created with the Activity on the main thread, so handleMessage runs there and may touch
     * views; what 1 carries the JSON text, what 2 an error message to toast.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                        Log.e(TAG, msg.obj.toString());
                    dealWithMyLessonList(msg.obj);
                    break;
                case 2:
                    ToastUtil.showShortToast(MyLessonActivity.this, msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * 处理课节列表
     */
    private void dealWithMyLessonList(Object object) {
        try {
            // Expects requestStatus, optional loginStatu and, on success, a requestBody array of
            // lesson objects; a parse error is logged and leaves the list as it was.
            JSONObject jsonObject = new JSONObject(object.toString());
            String requestStatus = jsonObject.optString("requestStatus");
            String loginStatu = jsonObject.optString("loginStatu");
            // For any requestStatus other than success, loginStatu "1" sends the user to login
            // through AppContext; other failures are ignored.
            if (requestStatus.equals("success")) {
                JSONArray requestBody = jsonObject.getJSONArray("requestBody");
                // An empty array leaves listData untouched, so rows from an earlier reply stay on
                // screen.
                if (requestBody.length() >= 1) {
                    listData.clear();
                    for (int i = 0; i < requestBody.length(); i++) {
                        JSONObject body = requestBody.getJSONObject(i);
                        mMap = new HashMap<>();
                        mMap.put("sort", body.optString("sort"));
                        mMap.put("beginTime", body.optString("beginTime"));
                        mMap.put("endTime", body.optString("endTime"));
                        mMap.put("gradeName", body.optString("gradeName"));
                        // The lesson's id is stored under the key courseId.
                        mMap.put("courseId", body.optString("id"));
                        mMap.put("lessonStatus", body.optString("lessonStatus"));
                        mMap.put("planBeginTime", body.optString("planBeginTime"));
                        mMap.put("planEndTime", body.optString("planEndTime"));
                        mMap.put("planTitle", body.optString("planTitle"));
                        mMap.put("subjectName", body.optString("subjectName"));
                        mMap.put("teacherId",body.optString("teacherId"));
                        mMap.put("teacherName", body.optString("teacherName"));
                        mMap.put("title", body.optString("title"));
                        mMap.put("videoId", body.optString("videoId"));
                        mMap.put("videoUrl",body.optString("videoUrl"));
                        mMap.put("lessonType",body.optString("lessonType"));
                        mMap.put("classCode", body.optString("classCode"));
                        // add(i, ...) on a freshly cleared list appends, so rows keep the server's
                        // order.
                        listData.add(i, mMap);
                    }
                    // Replies arriving after onDestroy stop here, before any view is touched,
                    // including the empty label below.
                    if (onDestory) {
                        return;
                    }
                    // A new adapter is built for each reply, then the list height is recalculated
                    // for the new rows.
                    mAdapter = new MyLessonAdapter(MyLessonActivity.this, listView, listData);
                    listView.setAdapter(mAdapter);
                    SetmListeViewHeight setmListeViewHeight = new SetmListeViewHeight();
                    setmListeViewHeight.setHegiht(listView);
                } else {
                    Log.e(TAG, "title:" + "meiyou");
                }
                // The empty label follows listData, e.g. it is shown when the first reply has zero
                // rows.
                if (listData.size() == 0) {
                    my_lesson_null.setVisibility(View.VISIBLE);
                } else {
                    my_lesson_null.setVisibility(View.GONE);
                }
            } else if (loginStatu.equals("1")) {
                ((AppContext) getApplication()).startLogin(MyLessonActivity.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("homeexception", e.toString());
        }
    }

    /**
     * 课节排序
     */
    private void clickLessonSort() {
        // Flips "0" to "1" with the ascending icon and back to "0" with the descending icon, then
        // reloads at once; starting from "0", one tap sends sortByTimes=1.
        if (TextUtils.equals(sortByTimes, "0")) {
            sortByTimes = "1";
            lesson_sort.setImageResource(R.mipmap.lesson_sort_asc);
        } else {
            sortByTimes = "0";
            lesson_sort.setImageResource(R.mipmap.lesson_sort_desc);
        }
        getMyLessonList();
    }

    /**
     * Set in onDestroy so late Handler messages skip view updates.
     */
    boolean onDestory;// 页面是否销毁了

    @Override
    protected void onDestroy() {
        onDestory = true;
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.my_lesson_back:
                finish();
                break;
            case R.id.my_lesson_sort:
                clickLessonSort();
                break;
        }
    }
}
