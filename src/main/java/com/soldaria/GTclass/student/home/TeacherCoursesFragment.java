/*
 * Shows a paged list of a teacher's classes and lets a tap on a row play a recording, report the
 * class state, or open the live classroom. The caller hands in account and filter values through
 * reQuestData; getMyLiveBroadcast posts them with the current page to the server, and OkHttp's
 * callbacks pass the reply to the handler on the main thread. dealwithMyLiveBroadcast turns each
 * entry into a map in mListData, which the adapter shows. The flag and mPage fields are shared
 * between the list's refresh and load-more listeners and the response handling, which use them to
 * choose between replacing and appending rows.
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

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.activity.LiveStreamingActivity;
import com.soldaria.GTclass.student.adapter.Adapter1;
import com.soldaria.GTclass.student.adapter.Adapter1_2;
import com.soldaria.GTclass.student.base.AppContext;
import com.soldaria.GTclass.student.util.NetWorkUtil;
import com.soldaria.GTclass.student.util.StringVlue;
import com.soldaria.GTclass.student.util.ToastUtil;
import com.soldaria.GTclass.student.view.CustomListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 老师专属--课程列表
 */
public class TeacherCoursesFragment extends Fragment implements Adapter1.Test {
    /**
     * 调试Debug
     */
    private static final String TAG = "MyCoursesFragment";
    /**
     * 上下文
     */
    private Context cx;

    private View mainView;
    private CustomListView mListview;
    /**
     * Rows shown by the adapter, in server order; a refresh clears it and a load-more appends the
     * new page at the end.
     */
    private ArrayList<Map<String, Object>> mListData;
    /**
     * Null until the first successful non-empty reply; after that, only load-more replies reuse
     * it, and other replies replace it.
     */
    private Adapter1_2 mAdapter;
    private OkHttpClient okHttpClient = new OkHttpClient();
    private Map<String, Object> mMap;
    private int flag = 0;//0默认1刷新2加载
    /**
     * Page number sent as pageIndex: a refresh sets it to 1, a load-more adds one, and a failed or
     * empty load-more takes it back.
     */
    private int mPage = 1;
    /**
     * These values are set only by reQuestData and stay null until then; they go into the request
     * form and into the classroom launch.
     */
    private String userId;
    private String loginSignId;
    private String accountId;
    private String isSelfAccount;
    private String roleType;
    private String userCode;
    private String passWord;
    /**
     * state==0 已结束，1 未开始
     */
    private String classState = "";
    /**
     * 课程相关参数
     */
    private String lessonType = "", lessonId = "", lessonCode = "", strId = "", classCode = "", request_classCode = "", teacherId = "";
    /**
     * 请求参数中的课堂状态
     */
    private String equest_classState = "1";
    /**
     * 科目名称
     */
    private String subjectName="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application context is kept for toasts and the adapter because it stays valid after
        // the activity is gone.
        cx = getActivity().getApplicationContext();
        mainView = inflater.inflate(R.layout.courses_list, container, false);
        mListData = new ArrayList<>();
        mPage = 1;
        initView();
        // This sends nothing unless reQuestData has already set userId.
        getMyLiveBroadcast();
        return mainView;
    }

    private void initView() {
        mListview = (CustomListView) mainView.findViewById(R.id.listView);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row positions run one ahead of mListData, so row i reads entry i - 1; the list's
                // header and footer are added as not selectable, so they never reach here.
                Map<String, Object> map = mListData.get(i - 1);
                // String.valueOf turns a missing key into the text "null", so the checks below
                // compare against strings.
                classState = String.valueOf(map.get("classState"));
                classCode = String.valueOf(map.get("classCode"));
                lessonType = String.valueOf(map.get("lessonType"));
                lessonId = String.valueOf(map.get("lessonId"));
                lessonCode = String.valueOf(map.get("lessonCode"));
                // "0" plays the recording, "1" shows "not started", and any other state takes the
                // classroom path.
                if (classState.equals("0")) {//观看录播
                    String url = String.valueOf(map.get("videoUrl"));
                    // The literal "null" is excluded as well as empty, since a missing or
                    // JSON-null URL arrives as that text.
                    if (!TextUtils.isEmpty(url) && !TextUtils.equals(url, "null")) {
                        // The MIME type comes from the URL's extension, e.g. "mp4" from
                        // ".../a.mp4", so a viewer app for that type can be matched.
                        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(url);
                        intent.setDataAndType(uri, mimetype);
                        startActivity(intent);
                    } else {
                        ToastUtil.showShortToast(cx, "已结束");
                    }
                } else if (TextUtils.equals(classState, "1")) {//未开始
                    ToastUtil.showShortToast(getActivity(), "未开始");
                } else {

                    /** 如果该账号不是自己的，检查课堂状态、学生是否在课堂以及是否为会员*/
                    if (TextUtils.equals(isSelfAccount, "0")) {
                        if(TextUtils.equals(classState,"3")){
                            ToastUtil.showShortToast(getActivity(), "未开始");
                            return;
                        }
                        // 学生不在课堂
                        if (TextUtils.equals(String.valueOf(map.get("stuIsOnLine")), "0")) {
                            ToastUtil.showShortToast(getActivity(), "学生不在课堂");
                            return;
                        }
                        // 非会员 不支持课堂功能
                        else if (TextUtils.equals(String.valueOf(map.get("isMember")), "0")) {
                            ToastUtil.showShortToast(getActivity(), "非会员不支持此功能");
                            return;
                        }
                    }

                    if (!NetWorkUtil.isNetworkConnected(getActivity())) {
                        ToastUtil.showShortToast(getActivity(), "进入课堂失败,请检查网络");
                    } else {
                        // The bundle's classCode is sent under both paramId and classCode, and
                        // lessonType is sent as directSeedingType.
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
        mListview.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Flag 1 makes the reply clear mListData before the first page is added.
                flag = 1;
                mPage = 1;
                getMyLiveBroadcast();
            }
        });
        mListview.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                flag = 2;
                // The page moves forward before the request; the handler and the parser take it
                // back if that page fails or is empty.
                mPage = mPage + 1;
                getMyLiveBroadcast();
            }
        });
    }


    /**
     * Only stores the values; a fetch happens on the next getMyLiveBroadcast, which the caller or
     * a list gesture must trigger.
     */
    public void reQuestData(String userId, String loginSignId, String accountId, String isSelfAccount, String roleType, String userCode, String passWord, String pageIndex,
                            String teacherId, String request_classCode, String subjectName, String equest_classState) {
        this.userId = userId;
        this.loginSignId = loginSignId;
        this.accountId = accountId;
        this.isSelfAccount = isSelfAccount;
        this.roleType = roleType;
        this.userCode = userCode;
        this.passWord = passWord;
        this.teacherId = teacherId;
        this.request_classCode = request_classCode;
        this.subjectName=subjectName;
        this.equest_classState = equest_classState;

    }



    /**
     * This handler is created with the fragment on the main thread, so OkHttp's background
     * callbacks post here before touching views. Message 1 carries the response body, 2 an HTTP
     * error text, and 3 a network failure text. 2 and 3 also end the refresh and load-more
     * indicators.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Log.e("jfy", msg.obj.toString());
                    dealwithMyLiveBroadcast(msg.obj);
                    break;
                case 2:
                case 3:
                    // Taking back a failed load-more makes the next one ask for the same page,
                    // e.g. 3 fails and mPage goes back to 2, so the next load-more requests 3
                    // again.
                    if (flag == 2) {
                        mPage = mPage - 1;
                    }
                    ToastUtil.showShortToast(cx, msg.obj.toString());
                    // Both indicators are ended because the message does not say which gesture
                    // started the request.
                    mListview.onRefreshComplete();
                    mListview.onLoadMoreComplete();
                    break;
            }
        }
    };

    /**
     * Only enqueues the call; the callbacks run on an OkHttp worker thread and so only post
     * messages to the handler.
     */
    public void getMyLiveBroadcast() {//请求数据
        if (userId != null) {
            FormBody formBody = new FormBody.Builder().add("userId", userId)
                    .add("loginSignId", loginSignId).add("accountId", accountId).add("pageIndex", String.valueOf(mPage)).add("teacherId", teacherId)
                    .add("classCode", request_classCode).add("subjectName", subjectName).add("classState", equest_classState).build();
            Request request = new Request.Builder().url(StringVlue.requestTeacherDetail).post(formBody).build();
            Log.e("jfyip", request.url().toString() + request.body().toString());
            okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    handler.obtainMessage(3, "网络连接错误，请检查网络！").sendToTarget();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        if (response.isSuccessful()) {
                            // The body is read fully here, off the main thread, and is passed on
                            // as a string because it can be read only once.
                            handler.obtainMessage(1, response.body().string()).sendToTarget();
                        } else {
                            // A non-2xx body is closed without being read so its connection is
                            // released.
                            response.body().close();
                            handler.obtainMessage(2, "服务器错误！").sendToTarget();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.obtainMessage(3, "网络连接错误，请检查网络！").sendToTarget();
                    }
                }
            });
        }
    }

    /**
     * 处理我的直播列表
     */
    private void dealwithMyLiveBroadcast(Object obj) {
        try {
            JSONObject jsonObject = new JSONObject(obj.toString());
            String requestStatus = jsonObject.optString("requestStatus");
            String loginStatu = jsonObject.optString("loginStatu");
            // Offset at which new rows are inserted: 0 for the first load and for a refresh, and
            // the current size for a load-more, e.g. 10 rows plus a page of 5 go into places 10 to
            // 14.
            int newmListData_size = 0;
            if (flag == 1) {
                // The list is emptied before the reply is checked, so a refresh that gets an error
                // reply leaves the list empty.
                mListData.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                mListview.onRefreshComplete();
                if (requestStatus.equals("success")) {
                    ToastUtil.showShortToast(cx, "刷新成功");
                }
            } else if (flag == 2) {
                mListview.onLoadMoreComplete();
                newmListData_size = mListData.size();
            }
            if (requestStatus.equals("success")) {
                JSONArray requestBody = jsonObject.getJSONArray("requestBody");
                // An empty page leaves the adapter and list unchanged; a load-more steps mPage back
                // to the page it advanced from.
                if (requestBody.length() < 1 && flag == 2) {
                    mPage = mPage - 1;
                }
                if (requestBody.length() >= 1) {
                    for (int i = 0; i < requestBody.length(); i++) {
                        JSONObject jsonObject2 = requestBody.getJSONObject(i);
                        mMap = new HashMap<>();
                        mMap.put("beginTime", jsonObject2.optString("beginTime"));//开始时间
                        mMap.put("classState", jsonObject2.optString("classState"));//是否直播
                        mMap.put("lessonCode", jsonObject2.optString("lessonCode"));
                        mMap.put("lessonId", jsonObject2.optString("lessonId"));
                        mMap.put("lessonType", jsonObject2.optString("lessonType"));
                        mMap.put("lessonName", jsonObject2.optString("lessonName"));
                        mMap.put("teacherName", jsonObject2.optString("teacherName"));
                        mMap.put("classCode", jsonObject2.optString("classCode"));
                        mMap.put("videoUrl", jsonObject2.optString("videoUrl"));
                        mMap.put("lessonDuration", jsonObject2.optString("lessonDuration"));

                        mMap.put("stuIsOnLine", jsonObject2.optString("stuIsOnLine"));
                        mMap.put("isMember", jsonObject2.optString("isMember"));

                        mListData.add(newmListData_size + i, mMap);
                    }
                    // A load-more with an adapter only notifies it; the first load and each
                    // refresh set a new adapter on the list.
                    if (cx != null) {
                        if (flag == 2 && mAdapter != null) {//加载调用
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mAdapter = new Adapter1_2(cx, mListview, mListData);
                            mListview.setAdapter(mAdapter);
                        }
                    }

                }
            } else if (loginStatu.equals("1")) {
                ((AppContext) getActivity().getApplication()).startLogin(getActivity());
            }
        } catch (Exception e) {
            // Parse errors, such as a missing requestBody, are reported as a server error, and
            // both indicators are ended so the list does not stay in a loading state.
            e.printStackTrace();
            ToastUtil.showShortToast(cx, "服务器错误！");
            mListview.onRefreshComplete();
            mListview.onLoadMoreComplete();
        }
    }

    @Override
    public void doTest(int position, View view) {
        ToastUtil.showLongToast(cx, position + "");

    }
}
