/*
 * Screen listing a teacher's points history in pages. The points total comes from the launching
 * intent, and each page is fetched by posting userId, loginSignId and pageIndex to the
 * points-details endpoint. The OkHttp callbacks do not touch views; they post MESSAGE_SUCCESS with
 * the body, or MESSAGE_ERROR with a message text, to handler, and processData handles them. The
 * shared fields mPage and flag record which page was asked for and why (0 first load, 1
 * pull-to-refresh, 2 load more), and dealwithIntegralDetails uses flag to decide whether to clear,
 * append or rebuild mListData1.
 */
package com.soldaria.GTclass.teacher.activity;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.util.ToastUtil;
import com.soldaria.GTclass.teacher.adapter.IntegralAdapter;
import com.soldaria.GTclass.teacher.base.BaseActivity;
import com.soldaria.GTclass.teacher.utils.Constants;
import com.soldaria.GTclass.teacher.utils.TSharedPrenfenceUtil;
import com.soldaria.GTclass.teacher.utils.TToastUtil;
import com.soldaria.GTclass.teacher.view.TClassListView;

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

/**
 * 功能：积分明细
 */

public class IntegralInfoActivity extends BaseActivity {
    ImageView title_left;
    TextView integral_view;
    LinearLayout integral_rule;

    private String userIntegral;

    TClassListView listView;
    private IntegralAdapter mAdapter1;
    /**
     * Page index starting at 1, sent as pageIndex; reset to 1 on refresh, raised on load more, and
     * lowered back when a load more fails.
     */
    private int mPage = 1;
    private ArrayList<Map<String, Object>> mListData1 = new ArrayList<Map<String, Object>>();
    private HashMap<String, Object> mMap;

    private TSharedPrenfenceUtil sp;
    private OkHttpClient okHttpClient;
    private String userId;
    private String loginSignId;
    private Call call;
    private static final int MESSAGE_SUCCESS = 1;
    private static final int MESSAGE_ERROR = 2;
    private static final String TAG = "IntegralInfoActivity";
    /**
     * Why the current request was made: 0 first load, 1 refresh, 2 load more. It is not reset
     * after a response, so it keeps its last value until the next refresh or load more.
     */
    private int flag = 0;
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.title_left:
                    onBackPressed();
                    break;
                case R.id.integral_rule:

                    break;
            }
        }
    };

    @Override
    protected void findId() {
        super.findId();
        title_left = (ImageView) findViewById(R.id.title_left);
        integral_view = (TextView) findViewById(R.id.integral_view);
        integral_rule = (LinearLayout) findViewById(R.id.integral_rule);
        listView = (TClassListView) findViewById(R.id.listView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t_activity_integral_info);
        // The text is shown as passed in; a missing extra leaves the view empty.
        userIntegral = getIntent().getStringExtra("userIntegral");
        integral_view.setText(userIntegral);
        initData();
        setListener();
        initView();
        getIntegralDetails();
    }

    private void initData() {
        okHttpClient = new OkHttpClient();
        sp = new TSharedPrenfenceUtil(this);
        // Missing credentials fall back to empty strings and are still sent as form fields.
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
    }

    private void setListener() {
        title_left.setOnClickListener(onClickListener);
        integral_rule.setOnClickListener(onClickListener);
    }

    private void initView() {
        listView = (TClassListView) findViewById(R.id.listView);
        listView.setOnRefreshListener(new TClassListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPage = 1;
                flag = 1;
                getIntegralDetails();
            }
        });
        listView.setOnLoadListener(new TClassListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is raised before the request; if the request fails, processData lowers
                // it again, so 2 goes back to 1.
                mPage++;
                flag = 2;
                getIntegralDetails();;
            }
        });
    }

    @Override
    protected void processData(Message msg) {
        super.processData(msg);
        switch (msg.what) {
            case MESSAGE_SUCCESS:
                Log.e("jfy", msg.obj.toString() + "");
                dealwithIntegralDetails(msg.obj.toString());
                break;
            case MESSAGE_ERROR:
                // Only the header or footer that started the request is closed; on a first load
                // (flag 0) neither is.
                if (flag == 1) {
                    listView.onRefreshComplete();
                } else if (flag == 2) {
                    listView.onLoadMoreComplete();
                    mPage--;
                }
                TToastUtil.showShortToast(this, msg.obj.toString());
                break;
        }
    }

    private void getIntegralDetails() {
        RequestBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .add("pageIndex", String.valueOf(mPage))
                .build();
        final Request request = new Request.Builder()
                .url(Constants.REQUEST_INTEGRAL_DETAILS)
                .post(formBody)
                .build();
        //创建一个Call
        call = okHttpClient.newCall(request);
        // enqueue runs the request on OkHttp's own threads, so results come back through handler
        // instead of updating views here.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(MESSAGE_ERROR, "网络连接错误，请检查网络！").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // If reading the body throws, an error message is posted.
                try {
                    if (response.isSuccessful()) {

                        handler.obtainMessage(
                                MESSAGE_SUCCESS, response.body().string()).sendToTarget();
                    } else {
                        // The unread body is closed before the server error is reported.
                        response.body().close();
                        handler.obtainMessage(
                                MESSAGE_ERROR, "服务器错误！").sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(MESSAGE_ERROR, "服务器错误！").sendToTarget();
                }

            }
        });
    }

    private void dealwithIntegralDetails(final String jsonString) {
        int index=0;
        String requestStatus = "";
        try {
            JSONObject json = new JSONObject(jsonString);
            requestStatus = json.optString("requestStatus");
            String loginStatu = json.optString("loginStatu");
            // Refresh empties the list and notifies the adapter before the new rows are added, so
            // an empty reply leaves an empty list.
            if (flag == 1) {
                mListData1.clear();
                if (mAdapter1 != null) {
                    mAdapter1.notifyDataSetChanged();
                }
                listView.onRefreshComplete();
                if (requestStatus.equals("success")) {
                    ToastUtil.showShortToast(this, "刷新成功");
                }
            }else if(flag == 2){
                listView.onLoadMoreComplete();
                // Load more appends: with 10 rows shown and 5 new items, the items go to positions
                // 10 to 14.
                index =mListData1.size();
            }

            if (requestStatus.equals("success")) {
                // getJSONArray throws if requestBody is missing or is not an array, which lands in
                // the catch below.
                JSONArray array = json.getJSONArray("requestBody");
                Log.e(TAG,array+"jsjsjsjjsjsjsj");

                // An empty array changes nothing, so a refresh that returns no rows ends with the
                // cleared list.
                if (array.length() >= 1) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonBody = array.getJSONObject(i);
                        mMap = new HashMap<>();
                        mMap.put("integralNum", jsonBody.optString("integralNum"));
                        mMap.put("useType", jsonBody.optString("useType"));
                        mMap.put("useIntrduction", jsonBody.optString("useIntrduction"));
                        mMap.put("ddate", jsonBody.optString("ddate"));

                        mListData1.add(index+i, mMap);
                    }
                    if(!onDestory) {
                        // Load more reuses the existing adapter; a first load, a refresh, or a
                        // load more with no adapter yet builds a new IntegralAdapter over the same
                        // mListData1. Nothing here runs while onDestory is set.
                        if (flag == 2 && mAdapter1 != null) {
                            mAdapter1.notifyDataSetChanged();
                        } else {
                            if(!onDestory) {
                                mAdapter1 = new IntegralAdapter(this, listView, mListData1);
                                listView.setAdapter(mAdapter1);
                                Log.e(TAG, mListData1.size() + "我多长");
                            }
                        }

                    }
                }
            } else {
                if (loginStatu.equals("1")) {

                } else {

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On a parse error both indicators are closed, because flag is not checked here.
            listView.onRefreshComplete();
            listView.onLoadMoreComplete();
        }

    }

}
