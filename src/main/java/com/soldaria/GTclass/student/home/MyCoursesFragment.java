/*
 * Shows one category of the student's courses as a paged list, loaded page by page with OkHttp
 * POST requests and displayed in a CustomListView through Adapter1. onCreateView reads the account
 * values from SharedPrenfenceUtil and starts the first load, but no request is sent until setType
 * has supplied a non-empty category label. The OkHttp callback posts its outcome to a Handler,
 * which passes a response body to dealwithMyLiveBroadcast. The shared flag and mPage fields tell
 * the response code whether the list is being replaced (refresh) or extended (load-more), and let
 * mPage be undone when a page brings nothing. Tapping a lesson that has started, and that passes
 * the account checks, opens LiveStreamingActivity with the lesson's values in a Bundle.
 */
package com.soldaria.GTclass.student.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.activity.LiveStreamingActivity;
import com.soldaria.GTclass.student.adapter.Adapter1;
import com.soldaria.GTclass.student.base.AppContext;
import com.soldaria.GTclass.student.util.NetWorkUtil;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.student.util.StringVlue;
import com.soldaria.GTclass.student.util.ToastUtil;
import com.soldaria.GTclass.student.view.CustomListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCoursesFragment extends Fragment implements Adapter1.Test {
    private static final String TAG = "MyCoursesFragment";
    private Context cx;
    private View mainView;
    private CustomListView mListview;
    private Adapter1 mAdapter;
    private ArrayList<Map<String, Object>> mListData;
    private Map<String, Object> mMap;
    private OkHttpClient okHttpClient = new OkHttpClient();
    /**
     * Request mode read when a response is handled: 1 is a refresh that replaces the list, 2 is a
     * load-more that appends, and 0 (set by clearData) inserts from position 0 and builds a new
     * adapter. It is a single field, so a response is handled by whatever mode was set last.
     */
    private int flag = 0;
    /**
     * One-based pageIndex sent to the server. Load-more advances it before the request, and the
     * code steps it back when that request fails or returns an empty page.
     */
    private int mPage = 1;
    private SharedPrenfenceUtil sp;
    /**
     * The first seven come from preferences in onCreateView; the lesson fields are overwritten on
     * each item click.
     */
    private String userId, loginSignId, isSelfAccount, accountId, roleType,
            userCode, passWord, classState = "", lessonType = "", lessonId = "",
            lessonCode = "", teacherId = "", strId = "", classCode = "";
    String type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getActivity() must be non-null here, so the fragment has to be attached when its view is
        // created.
        cx = getActivity().getApplicationContext();
        mainView = inflater.inflate(R.layout.courses_list, container, false);
        sp = new SharedPrenfenceUtil(cx);
        // Each view creation restarts at page 1 in refresh mode, so the first response replaces
        // the list instead of appending to it.
        mPage = 1;
        flag = 1;
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        // Defaults to "1", so the online and member checks in the click handler are skipped unless
        // the stored value is "0".
        isSelfAccount = sp.getStringValue("isSelfAccount", "1");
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
                // The row position is shifted down by one before indexing mListData, so row 1
                // reads item 0.
                Map<String, Object> map = mListData.get(position - 1);
                classState = String.valueOf(map.get("classState"));//状态，1是未开始
                classCode = String.valueOf(map.get("classCode"));//课节编码
                lessonType = String.valueOf(map.get("lessonType"));
                lessonId = String.valueOf(map.get("lessonId"));
                lessonCode = String.valueOf(map.get("lessonCode"));
                teacherId = String.valueOf(map.get("teacherId"));

                if (TextUtils.equals(classState, "1")) {
                    ToastUtil.showShortToast(getActivity(), "未开始");
                } else {
                    // Values go through String.valueOf, so a missing key becomes the string
                    // "null". That is not "0", so it passes the online and member checks below.
                    if (TextUtils.equals(isSelfAccount, "0")) {
                        if (TextUtils.equals(String.valueOf(map.get("stuIsOnLine")), "0")) {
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
                    } else {
                        Intent intent = new Intent(cx, LiveStreamingActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("userId", userId);
                        bundle.putString("loginSignId", loginSignId);
                        bundle.putString("userCode", userCode);
                        bundle.putString("passWord", passWord);
                        bundle.putString("directSeedingType", lessonType);
                        // The class code is sent under both paramId and classCode.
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
            public void onRefresh() {
                // Pull-to-refresh starts again from page 1 in replace mode.
                mPage = 1;
                flag = 1;
                getMyLiveBroadcast();
            }
        });
        mListview.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for the next page. For example, page 2 becomes 3, and the handler or the
                // empty-page branch sets it back to 2 if page 3 brings no rows.
                mPage = mPage + 1;
                flag = 2;
                getMyLiveBroadcast();
            }
        });
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Empties the backing list without notifying the adapter. The next response, in mode 0, fills
     * it from index 0 and creates a new adapter.
     */
    public void clearData() {
        flag = 0;
        mListData.clear();
    }

    public void getMyLiveBroadcast() {
        Log.e("jfy", mPage + "===dijiye=" + type);
        // With a null or empty type, nothing is sent and the list indicators are not ended here.
        if (!TextUtils.isEmpty(type)) {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("userId", userId)
                    .add("loginSignId", loginSignId)
                    .add("accountId", accountId)
                    .add("pageIndex", String.valueOf(mPage));
            // Each known category label sends its own lessonType code. A label matching none of
            // them sends the request without a lessonType field.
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
            Request request = new Request.Builder()
                    .url(StringVlue.requestMyCoursesList)
                    .post(builder.build())
                    .build();
            // OkHttp runs these callbacks on a background thread, so results are passed to the
            // main-thread handler rather than touching views here.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    handler.obtainMessage(3, "网络连接错误，请检查网络！").sendToTarget();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        if (response.isSuccessful()) {
                            // The body is read here on the background thread; if reading throws,
                            // the catch below posts a network error.
                            handler.obtainMessage(1, response.body().string()).sendToTarget();
                        } else {
                            // Closing the unread body releases the response's connection before
                            // reporting the status error.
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
     * Message 1 carries the response body, 2 a non-success HTTP status, 3 a network failure; 2 and
     * 3 end both indicators here, while 1 ends them in dealwithMyLiveBroadcast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is processed only when its body can be parsed. Messages 2 and 3 differ
            // only in the toast text.
            switch (msg.what) {
                case 1:
                    Log.e("jfy", msg.obj.toString());
                    dealwithMyLiveBroadcast(msg.obj);
                    break;
                case 2:
                case 3:
                    ToastUtil.showShortToast(cx, msg.obj.toString());
                    // Undoes the load-more increment. For example, a failed request for page 3
                    // leaves mPage at 2, so the next load-more asks for page 3 again.
                    if (flag == 2) {
                        mPage = mPage - 1;
                    }
                    mListview.onRefreshComplete();
                    mListview.onLoadMoreComplete();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Parses the response and updates mListData and the adapter according to flag. A success with
     * a non-empty requestBody array adds one map per element, holding fixed image and text fields.
     */
    private void dealwithMyLiveBroadcast(Object obj) {
        try {
            JSONObject json = new JSONObject(obj.toString());
            String requestStatus = json.optString("requestStatus");
            String loginStatu = json.optString("loginStatu");
            int index = 0;
            // In refresh mode, the list is cleared before requestStatus is checked. A refresh
            // whose response is not "success" therefore leaves an empty list.
            if (flag == 1) {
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
                // New rows are inserted after the existing ones. With 10 rows loaded and 5 new
                // items, they go to positions 10 through 14.
                index = mListData.size();
            }
            // Any requestStatus other than "success", including a missing one (optString gives
            // ""), goes to the login branch.
            if (requestStatus.equals("success")) {
                JSONArray array = json.getJSONArray("requestBody");
                // An empty page leaves the list as it was, and a load-more steps mPage back to
                // the page it advanced from.
                if (array.length() < 1) {
                    Log.e(TAG, "title:meiyou");
                    if (flag == 2) {
                        mPage = mPage - 1;
                    }
                } else {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonBody = array.getJSONObject(i);
                        mMap = new HashMap<>();
                        // Every row gets the same local image resource, not one from the response.
                        mMap.put("imageUrl", R.mipmap.mskt);
                        mMap.put("beginTime", jsonBody.optString("beginTime"));
                        mMap.put("classState", jsonBody.optString("classState"));
                        mMap.put("lessonId", jsonBody.optString("lessonId"));
                        mMap.put("lessonType", jsonBody.optString("lessonType"));
                        mMap.put("lessonName", jsonBody.optString("lessonName"));
                        mMap.put("lessonDescribe", jsonBody.optString("lessonDescribe"));
                        mMap.put("lessonSubject", jsonBody.optString("lessonSubject"));
                        mMap.put("teacherName", jsonBody.optString("teacherName"));
                        mMap.put("classCode", jsonBody.optString("classCode"));
                        mMap.put("lessonDuration", jsonBody.optString("lessonDuration"));
                        mMap.put("teacherId", jsonBody.optString("teacherId"));
                        mMap.put("stuIsOnLine",jsonBody.optString("stuIsOnLine"));
                        mMap.put("isMember",jsonBody.optString("isMember"));
                        // In modes 1 and 0, index stays 0, so items land at positions 0 to n-1 of
                        // the (cleared) list.
                        mListData.add(index + i, mMap);
                        Log.e(TAG, "title:" + jsonBody.optString("title"));
                    }
                    // Load-more keeps the adapter and only notifies it. The other modes build a
                    // new adapter over the same mListData and attach it.
                    if (flag == 2) {
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mAdapter = new Adapter1(cx, mListview, mListData);
                        mListview.setAdapter(mAdapter);
                    }
                }
            } else {
                // A failed request with loginStatu "1" sends the user to login through the
                // application's startLogin.
                if (loginStatu.equals("1")) {
                    ((AppContext) getActivity().getApplication()).startLogin(getActivity());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showShortToast(cx, "服务器错误！");
            mListview.onRefreshComplete();
            mListview.onLoadMoreComplete();
        }
    }

    /**
     * Adapter1.Test callback: shows the passed position as a long toast.
     */
    @Override
    public void doTest(int position, View view) {
        ToastUtil.showLongToast(cx, position + "");
    }
}
