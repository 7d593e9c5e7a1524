/*
 * Shows a paged list of the user's courses fetched from the server and opens MyLessonActivity for
 * a tapped row. onCreate loads page 1, pull-to-refresh restarts at page 1 and load-more advances
 * coursePage, each calling getPersonalLessonList. That method posts on an OkHttp background thread
 * and hands the outcome to handler on the main thread. handler drops replies for a page that is no
 * longer current and passes the rest to dealWithPersonalLessonList, which fills listData and
 * rebuilds the adapter. onDestroy sets onDestory, cancels the latest call and clears queued
 * messages so no view is touched afterwards.
 */
package com.soldaria.GTclass.student.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.adapter.CourseAdapter;
import com.soldaria.GTclass.student.base.AppContext;
import com.soldaria.GTclass.student.base.RootBaseActivity;
import com.soldaria.GTclass.student.util.NetWorkUtil;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.student.util.StringVlue;
import com.soldaria.GTclass.student.util.ToastUtil;
import com.soldaria.GTclass.student.view.CustomListView;
import com.soldaria.GTclass.student.view.SetmListeViewHeight;
import com.jaeger.library.StatusBarUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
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

public class PersonalLessonActivity extends RootBaseActivity implements View.OnClickListener {
    private ImageView btnBack;
    /**
     * Set in onDestroy; handler and dealWithPersonalLessonList check it so views are left alone
     * once the activity is being torn down.
     */
    boolean onDestory;
    private static final String TAG = "MyLessonActivity";
    private OkHttpClient okHttpClient ;
    /**
     * Holds only the latest request, overwritten by each load, so that onDestroy can cancel it.
     */
    private Call call;
    private RefreshLayout refreshLayout;
    private CustomListView listView;
    /**
     * courseId, planTitle and lessonType are filled from the tapped row just before they go into
     * the intent extras.
     */
    private String userId,loginSignId,accountId,courseId,planTitle,lessonType;
    private CourseAdapter courseAdapter;
    private SharedPrenfenceUtil sp;
    /**
     * coursePage is the 1-based page last requested and courseSize the rows per page; they are
     * sent as pageIndex and pageSize.
     */
    private int coursePage,courseSize;
    /**
     * Rows in display order, each a map built in dealWithPersonalLessonList; it is also the
     * adapter's data and the basis of the load-more check.
     */
    private ArrayList<Map<String,Object>>  listData;
    TextView personal_lesson_null;
    private Map<String, Object> mMap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // API 23 and up gets a light status bar with the first colour and alpha 0; light status
        // bars need API 23, so older versions get a second colour with alpha 112 instead.
        if (Build.VERSION.SDK_INT >= 23) {
            StatusBarUtil.setColor(this,getResources().getColor(R.color.chenjinzhuti),0);
            StatusBarUtil.setLightMode(this);
        }else {
            StatusBarUtil.setColor(this,getResources().getColor(R.color.chenjinzhuti2),112);
        }
        sp = new SharedPrenfenceUtil(this);
        okHttpClient = new OkHttpClient();
        listData = new ArrayList<>();
        coursePage = 1;
        courseSize = 20;
        setContentView(R.layout.activity_personal_lesson);
        initView();
        // initView must run before the first request, because handling the reply uses listView and
        // personal_lesson_null.
        getPersonalLessonList();
    }
    private void initView()
    {
        btnBack=(ImageView) findViewById(R.id.personal_lesson_back);
        btnBack.setOnClickListener(this);

        refreshLayout = (RefreshLayout)findViewById(R.id.personal_lesson_refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh always restarts at page 1, so the reply replaces listData instead of
                // appending to it.
                coursePage = 1;
                // The refresh indicator closes after 1000 ms whether or not the request has
                // finished.
                refreshlayout.finishRefresh(1000);
                getPersonalLessonList();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                refreshlayout.finishLoadmore(1000);
                // size counts whole pages held, so a new page is requested only if every page so
                // far came back full. With 40 rows, 40/20 = 2 >= coursePage 2 and page 3 is
                // requested. With 35 rows, 1 < 2 and nothing is sent.
                int size = listData.size()/courseSize;
                if(size >= coursePage)
                {
                    coursePage++;
                    getPersonalLessonList();
                }
            }
        });

        listView =(CustomListView) findViewById(R.id.list_personal_lesson);
        personal_lesson_null =(TextView) findViewById(R.id.personal_lesson_null) ;




        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is one ahead of the listData index, so position p shows
                // listData[p - 1].
                if(listData.size() > position -1)
                {
                    Map<String, Object> map  =  listData.get(position-1);
                    courseId = String.valueOf(map.get("courseId"));
                    planTitle = String.valueOf(map.get("planTitle"));
                    lessonType = String.valueOf(map.get("lessonType"));
                    if(!NetWorkUtil.isNetworkConnected(PersonalLessonActivity.this)){
                        ToastUtil.showShortToast(PersonalLessonActivity.this,"进入我的课程失败,请检查网络");
                    }else{
                        // The tapped course's id, plan title and type go to MyLessonActivity as
                        // string extras.
                        Intent intent = new Intent(PersonalLessonActivity.this,MyLessonActivity.class);
                        Bundle bundle=new Bundle();
                        bundle.putString("courseId", courseId);
                        bundle.putString("planTitle", planTitle);
                        bundle.putString("lessonType", lessonType);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });
    }
    /**
     * Posts the stored login fields plus paging. The reply body goes to handler as message 4. A
     * transport failure, a non-2xx reply or an unreadable body goes as message 2 with the
     * requested page in arg1.
     */
    private void getPersonalLessonList(){
        if(sp!=null){
            userId = sp.getStringValue("userId","");
            loginSignId = sp.getStringValue("loginSignId","");
            accountId = sp.getStringValue("accountId","");
            RequestBody formBody = new FormBody.Builder()
                    .add("userId",userId )
                    .add("loginSignId",loginSignId)
                    .add("accountId",accountId)
                    .add("pageSize",String.valueOf(courseSize))
                    .add("pageIndex", String.valueOf(coursePage))
                    .build();
            Request request = new Request.Builder()
                    .url(StringVlue.getHomeCourseList)
                    .post(formBody)
                    .build();
            // page keeps the number that was requested so handler can compare it with coursePage
            // when the reply arrives. If a refresh resets coursePage to 1 while page 3 is loading,
            // the page-3 reply is then ignored.
            final int page = coursePage;
            call = okHttpClient.newCall(request);
            // The callbacks run on an OkHttp background thread, so they only post messages to
            // handler, which was created on the main thread and may touch views.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    handler.obtainMessage(2,page,0,"网络连接错误，请检查网络！").sendToTarget();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try{
                        if(response.isSuccessful()){
                            String data = response.body().string();
                            Log.e("homeCourse",data);
                            handler.obtainMessage(4, page, 0, data).sendToTarget();
                        }else {
                            handler.obtainMessage(2,page,0,"服务器错误！").sendToTarget();
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        handler.obtainMessage(2,page,0,"网络连接错误，请检查网络！").sendToTarget();
                    }finally {
                        // The body is closed in every outcome, including after string() has read
                        // it or after an exception.
                        response.body().close();
                    }
                }
            });
        }
    }

    /*
     * 处理我的课程列表请求
     */
    private void dealWithPersonalLessonList(Object response){
        try{
            JSONObject object = new JSONObject(response.toString());
            String requestStatus = object.optString("requestStatus");
            //使用的帐号在别处已登录,跳转到登录界面
            String status = object.optString("loginStatu");
            if(requestStatus.equals("success")){
                JSONArray jsonArray = object.getJSONArray("requestBody");
                // An empty array leaves listData and the adapter as they were, so a refresh that
                // returns no rows keeps the old list on screen.
                if (jsonArray.length() >= 1) {
                    int m = 0;
                    // m is the insert offset. It is 0 after clearing for page 1. For a later page
                    // it is the current size, so with 20 rows loaded, row i of page 2 goes to
                    // index 20 + i.
                    if (coursePage > 1) {
                        m = listData.size();
                    } else {
                        listData.clear();
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        mMap = new HashMap<String, Object>();
                        mMap.put("beginTime",json.optString("beginTime"));//开始时间
                        mMap.put("endTime",json.optString("endTime"));//结束时间
                        mMap.put("gradeName",json.optString("gradeName"));//班级名称
                        mMap.put("courseId",json.optString("id"));//课程id
                        mMap.put("lessonStatus",json.optString("lessonStatus"));//课时状态
                        mMap.put("planBeginTime",json.optString("planBeginTime"));//计划开始时间
                        mMap.put("planEndTime",json.optString("planEndTime"));//计划结束时间
                        mMap.put("planTitle",json.optString("planTitle"));//课程安排名称
                        mMap.put("subjectName",json.optString("subjectName"));//学科名称
                        mMap.put("teacherId",json.optString("teacherId"));//老师id
                        mMap.put("teacherName",json.optString("teacherName"));//老师姓名
                        mMap.put("title",json.optString("title"));//课时名
                        mMap.put("videoId",json.optString("videoId"));//视频id
                        mMap.put("videoUrl",json.optString("videoUrl"));//视频链接
                        mMap.put("lessonType",json.optString("lessonType"));//课程标识
                        listData.add(m+i,mMap);
                    }
                    // The rows are already stored, but the adapter is not rebuilt once the
                    // activity is destroyed.
                    if (onDestory) {
                        return;
                    }
                    // Each page gets a fresh adapter over the whole list, and the list height is
                    // then recomputed to fit all rows.
                    courseAdapter = new CourseAdapter(PersonalLessonActivity.this,listView,listData);
                    listView.setAdapter(courseAdapter);
                    SetmListeViewHeight setmListeViewHeight = new SetmListeViewHeight();
                    setmListeViewHeight.setHegiht(listView);
                }else {
                    Log.e(TAG,"title:"+"meiyou");
                }
                // The empty-state text shows only when no rows are held, for example after a first
                // load that returned an empty array.
                if (listData.size() == 0) {
                    personal_lesson_null.setVisibility(View.VISIBLE);
                } else {
                    personal_lesson_null.setVisibility(View.GONE);
                }
            }else {
                // A failed request whose loginStatu is 1 hands over to the application's login
                // flow; other failures show nothing.
                if(status.equals("1")){
                    AppContext appContext =(AppContext)getApplication();
                    appContext.startLogin(this);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.e("homeexception",e.toString());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.personal_lesson_back:
                finish();
                break;
            default:break;
        }
    }

    @Override
    protected void onDestroy() {
        // The flag is set first so that any message already queued, or posted later by the
        // cancelled call, is ignored by handler.
        onDestory = true;
        if (call != null) {
            call.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

        /**
         * Message 2 shows the error toast and, if the failed page is still current and after the
         * first, steps coursePage back. Message 4 passes the body on only if its page is still
         * current.
         */
        private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (onDestory) {
                return;
            }
            switch (msg.what){
                case 2:
                    // If page 3 fails, coursePage goes from 3 to 2, and the next load-more with 40
                    // rows raises it to 3 again. A page-1 failure leaves coursePage at 1.
                    if (msg.arg1 > 1 && msg.arg1 == coursePage) {
                        coursePage--;
                    }
                    ToastUtil.showShortToast(PersonalLessonActivity.this,msg.obj.toString());
                    break;
                case 4:
                    // A reply for a page other than the current one is outdated.
                    if (msg.arg1 != coursePage) {
                        break;
                    }
                    Log.e(TAG,msg.obj.toString());
                    dealWithPersonalLessonList(msg.obj);
                    break;
                default:break;
            }
        }
    };

}
