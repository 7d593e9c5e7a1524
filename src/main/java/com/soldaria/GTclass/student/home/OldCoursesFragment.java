/*
 * Shows a paged, searchable list of past courses and opens a chosen course's video in an outside
 * player. Each list request posts the stored credentials, page index, optional search text and
 * optional lesson type, and the response reaches the handler, which parses the rows into mListData
 * and binds or refreshes Adapter1. The flag field records whether the current request is the first
 * load, a pull-to-refresh, a load-more or a search, and that decides whether rows are cleared or
 * appended and whether mPage is stepped back on failure. A row click fetches a play address for
 * that lesson and hands it to an ACTION_VIEW intent.
 */
package com.soldaria.GTclass.student.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.activity.ZuowenActivity;
import com.soldaria.GTclass.student.adapter.Adapter1;
import com.soldaria.GTclass.student.base.AppContext;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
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

public class OldCoursesFragment extends Fragment implements Adapter1.Test {
    private static final String TAG = "MyCoursesFragment";
    /**
     * One client serves every request this fragment makes, and call keeps only the most recent
     * one, which is the only request onDestroy can cancel.
     */
    private OkHttpClient okHttpClient = new OkHttpClient();
    private Call call;
    private Context cx;
    /**
     * Request mode: 0 is the first load from onCreateView, 1 a pull-to-refresh, 2 a load-more and
     * 3 a search; the handler and the list parser branch on it.
     */
    private int flag = 0;

    /**
     * Page index sent as pageIndex, starting at 1; load-more raises it before the request and
     * lowers it again when that page fails or comes back empty.
     */
    private int mPage = 1;
    private Adapter1 mAdapter;
    private ArrayList<Map<String, Object>> mListData;
    private Map<String, Object> mMap;
    private View mainView;
    private CustomListView mListview;
    private SharedPrenfenceUtil sp;
    private String userCode;
    private String userId;
    private String loginSignId;
    private String accountId;

    private String passWord;
    private String roleType;
    String type;
    String searchName;

    /**
     * what 1 is a list response, 2 a server error and 3 a network failure, both of which stop the
     * list indicators (arg1 1 marks a list request, whose failed load-more steps mPage back), 4 a
     * video address response.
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
                    ToastUtil.showShortToast(cx, msg.obj.toString());
                    if (msg.arg1 == 1 && flag == 2) {
                        mPage = mPage - 1;
                    }
                    //停止刷新
                    mListview.onRefreshComplete();
                    mListview.onLoadMoreComplete();
                    break;
                case 4:
                    Log.e("jfy", msg.obj.toString());
                    dealVideoUrl(msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application context is held rather than the activity, so toasts and the adapter
        // outlive any one activity instance.
        cx = getActivity().getApplicationContext();
        mainView = inflater.inflate(R.layout.courses_list, container, false);
        sp = new SharedPrenfenceUtil(cx);
        // The paging state is reset here because the fragment instance can survive while its view
        // is rebuilt, and each new view begins again with a fresh first-page load.
        mPage = 1;
        flag = 0;
        // Credentials are re-read from preferences every time the view is created, so a login made
        // in the meantime is used by the next request.
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        accountId = sp.getStringValue("accountId", "");
        roleType = sp.getStringValue("roleType", "");
        userCode = sp.getStringValue("userCode", "");
        passWord = sp.getStringValue("passWord", "");
        mListData = new ArrayList<>();
        initView();
        getMyLiveBroadcast();
        return mainView;
    }

    private void initView() {
        mListview = (CustomListView) mainView.findViewById(R.id.listView);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions run one ahead of mListData indexes, so position 1 reads entry 0;
                // the stored lessonId is what gets sent as the videoId.
                Map<String, Object> map = mListData.get(position - 1);
                String videoUrl = String.valueOf(map.get("lessonId"));
                getVideoUrl(videoUrl);
            }
        });
        mListview.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1; the parser clears the old rows only when the
                // response arrives, so the list stays visible while the request runs.
                flag = 1;
                mPage = 1;
                getMyLiveBroadcast();
            }
        });
        //加载下一页的数据
        mListview.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // mPage is advanced before the request so that pageIndex asks for the next page;
                // on a failure or an empty page it is decremented back.
                flag = 2;
                mPage = mPage + 1;
                getMyLiveBroadcast();
            }
        });
    }

    private void getVideoUrl(String vedioLessonId) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("userId", userId).add("loginSignId", loginSignId).add("accountId", accountId).add("videoId", vedioLessonId);
        Request request = new Request.Builder().url(StringVlue.requestOldCoursesUrl).post(builder.build()).build();
        call = okHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Sent without arg1, so a failed video lookup stops the list indicators but never
                // steps mPage back, even while flag is still 2.
                handler.obtainMessage(3, "网络连接错误，请检查网络！").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        String string = response.body().string();
                        handler.obtainMessage(4, string).sendToTarget();
                    } else {
                        // Only failed responses are closed here; on success, reading the body as a
                        // string consumes it and closes it.
                        response.close();
                        handler.obtainMessage(2, "服务器错误！").sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only stored; the new type takes effect on the next list request and does not start one.
     */
    public void setType(String type) {
        this.type = type;
    }


    public void setSeachName(String searchName) {
        // A search restarts at page 1, and when the fragment is not yet attached the text is kept
        // and used by the first request from onCreateView.
        this.searchName = searchName;
        flag = 3;
        mPage = 1;
        if (isAdded()) {
            getMyLiveBroadcast();
        }
    }

    /**
     * Reads lessonId from the JSON and opens ZuowenActivity with a lesson page address built from
     * it and the marker "oldcourse"; a parse failure is ignored.
     */
    private void dealWithWebVideoUrl(String string) {
        try {
            JSONObject jsonObject = new JSONObject(string);
            String videoId = jsonObject.optString("lessonId");
            String url = "http://www.school.example/html/h5/lesson/index.html?videoId=" + videoId;
            startActivity(new Intent(getActivity(), ZuowenActivity.class).putExtra("url", url).putExtra("from", "oldcourse"));
        } catch (Exception e) {
        }
    }

    private void dealVideoUrl(String string) {
        try {
            JSONObject jsonObject = new JSONObject(string);
            String requestStatus = jsonObject.optString("requestStatus");
            String loginStatu = jsonObject.optString("loginStatu");
            // A play address is used only when requestStatus is success and the body code is
            // "000"; other codes show the server's errorMsg.
            if (requestStatus.equals("success")) {
                JSONObject requestBody = jsonObject.getJSONObject("requestBody");
                if (TextUtils.equals(requestBody.optString("code"), "000")) {
                    String playUrl = requestBody.optString("url");

                    try {

                        // The MIME type comes from the address's file extension, so an address
                        // with no known extension gives a null type and leaves the choice of app
                        // to the system.
                        String suffix = MimeTypeMap.getFileExtensionFromUrl(playUrl);
                        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
                        Log.i(TAG, "onItemClick: " + "视频播放类型" + type);
                        Intent intentVideo = new Intent(Intent.ACTION_VIEW);
                        intentVideo.setDataAndType(Uri.parse(playUrl), type);
                        startActivity(intentVideo);
                    } catch (Exception e) {
                        // Also reached when no installed app can handle the intent, since
                        // startActivity throws in that case.
                        ToastUtil.showShortToast(getActivity(), "此手机不支持");
                    }
                } else {
                    ToastUtil.showShortToast(getActivity(), requestBody.optString("errorMsg"));
                }
            } else {
                // A failed request with loginStatu "1" sends the user to the login screen; any
                // other failure is silent.
                if (loginStatu.equals("1")) {
                    ((AppContext) getActivity().getApplication()).startLogin(getActivity());
                }
            }
        } catch (Exception e) {
            // Any JSON that fails to parse, or a missing requestBody object, ends here.
            ToastUtil.showShortToast(getActivity(), "服务器错误");
        }
    }

    /**
     * 请求课程列表
     */
    public void getMyLiveBroadcast() {
        // Builds and posts one list page request; the result always returns through the handler so
        // the list is only touched on the handler's thread.
        Log.e("jfy", mPage + "===dijiye=");
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("userId", userId)
                .add("loginSignId", loginSignId)
                .add("accountId", accountId)
                .add("pageIndex", String.valueOf(mPage));
        // An empty or null search text leaves the searchName field out of the form entirely.
        if (!TextUtils.isEmpty(searchName)) {
            builder.add("searchName", searchName);
        }

        // Each of six type labels maps to a fixed lessonType code; any other type, including null,
        // sends no lessonType field.
        if (TextUtils.equals("公开课", type)) {
            builder.add("lessonType", String.valueOf(7));

        } else if (TextUtils.equals("校园讲堂", type)) {
            builder.add("lessonType", String.valueOf(4));
        } else if (TextUtils.equals("校外辅导", type)) {
            builder.add("lessonType", String.valueOf(8));
        } else if (TextUtils.equals("班级课", type)) {
            builder.add("lessonType", String.valueOf(0));
        } else if (TextUtils.equals("家长会", type)) {
            builder.add("lessonType", String.valueOf(6));
        } else if (TextUtils.equals("飞羚课堂", type)) {
            builder.add("lessonType", String.valueOf(2));
        }
        Log.e("kecheng1", type + "=" + searchName + "=" + type + "=" + TextUtils.isEmpty(searchName));
        Log.e("jfy", mPage + "===dijiye=" + userId + "  " +
                "   " + String.valueOf(mPage) + "  type=" + type + "   searchName=" + searchName + "   accountId" + accountId);
        Request request = new Request.Builder().url(StringVlue.requestOldCoursesList).post(builder.build()).build();
        call = okHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // arg1 1 marks this as a list request, letting the handler step mPage back when a
                // load-more fails.
                handler.obtainMessage(3, 1, 0, "网络连接错误，请检查网络！").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        String responseData = response.body().string();
                        Log.e("kecheng", responseData);
                        handler.obtainMessage(1, responseData).sendToTarget();
                    } else {
                        response.close();
                        handler.obtainMessage(2, 1, 0, "服务器错误！").sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure while reading the body is reported the same way as a network
                    // failure.
                    handler.obtainMessage(3, 1, 0, "网络连接错误，请检查网络！").sendToTarget();
                }
            }
        });
    }

    /**
     * 处理从服务器返回的课程列表数据
     */
    private void dealwithMyLiveBroadcast(Object date) {
        try {
            JSONObject object = new JSONObject(date.toString());
            String requestStatus = object.optString("requestStatus");
            String loginStatu = object.optString("loginStatu");
            int beforeListSize = 0;
            // Flag 1 and flag 3 empty the list and notify the adapter before parsing, so a new
            // page replaces the old rows instead of appending to them.
            if (flag == 1) {
                mListData.clear();
                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                mListview.onRefreshComplete();
                if (requestStatus.equals("success")) {
                    ToastUtil.showShortToast(cx, "刷新成功");
                }
            } else if (flag == 2) {
                mListview.onLoadMoreComplete();
                // Load-more remembers the current row count so that the new rows go after the
                // existing ones.
                beforeListSize = mListData.size();
            } else if (flag == 3) {
                mListview.onRefreshComplete();
                mListview.onLoadMoreComplete();
                mListData.clear();
                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                // A synthetic ACTION_CANCEL ends any touch gesture still in progress on the list
                // before its contents are replaced by the search results.
                long now = SystemClock.uptimeMillis();
                MotionEvent cancel = MotionEvent.obtain(now, now,
                        MotionEvent.ACTION_CANCEL, 0, 0, 0);
                mListview.dispatchTouchEvent(cancel);

            }
            if (requestStatus.equals("success")) {
                JSONArray requestBody = object.getJSONArray("requestBody");
                // An empty page adds nothing and leaves the adapter untouched; a load-more steps
                // mPage back to the page it advanced from.
                if (requestBody.length() < 1 && flag == 2) {
                    mPage = mPage - 1;
                }
                if (requestBody.length() >= 1) {
                    for (int i = 0; i < requestBody.length(); i++) {
                        JSONObject jsonObject = requestBody.getJSONObject(i);
                        mMap = new HashMap<>();
                        mMap.put("imageUrl", R.mipmap.mskt);
                        mMap.put("beginTime", jsonObject.optString("beginTime"));
                        mMap.put("classState", jsonObject.optString("classState"));
                        mMap.put("lessonId", jsonObject.optString("lessonId"));
                        mMap.put("lessonType", jsonObject.optString("lessonType"));
                        mMap.put("lessonName", jsonObject.optString("lessonName"));
                        mMap.put("lessonDescribe", jsonObject.optString("lessonDescribe"));
                        mMap.put("lessonSubject", jsonObject.optString("lessonSubject"));
                        mMap.put("teacherName", jsonObject.optString("teacherName"));
                        mMap.put("classCode", jsonObject.optString("classCode"));
                        mMap.put("videoUrl", jsonObject.optString("videoUrl"));
                        mMap.put("lessonDuration", jsonObject.optString("lessonDuration"));
                        // Rows are inserted at i + beforeListSize; with 10 rows already shown, a
                        // page of 10 fills indexes 10 to 19, while other modes start from 0 in an
                        // emptied list.
                        mListData.add(i + beforeListSize, mMap);
                    }
                    // Load more reuses the adapter already bound to mListData when there is one;
                    // every other case binds a new adapter.
                    if (flag == 2 && mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    } else {

                        Log.e("kecheng2", mListData.size() + "==");
                        mAdapter = new Adapter1(cx, mListview, mListData);
                        mListview.setAdapter(mAdapter);
                    }
                }
            } else {
                if (loginStatu.equals("1")) {
                    ((AppContext) getActivity().getApplication()).startLogin(getActivity());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("kechenge", e.toString());
            // Sent without arg1, so a parse failure stops the indicators but keeps mPage as it is.
            handler.obtainMessage(3, "服务器错误").sendToTarget();
        }
    }

    @Override
    public void onDestroy() {
        // Only the latest request is cancelled; a response that already reached the handler is
        // still processed.
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void doTest(int position, View v) {
        // Shows the clicked position as a long toast; Adapter1 calls this through its Test
        // callback.
        ToastUtil.showLongToast(cx, position + "");
    }
}
