/*
 * Shows a paged list of curriculum records that pull-to-refresh resets and pull-to-load-more
 * extends. onCreateView wires the views, reads credentials from shared preferences and fires the
 * first request. getCurriculum posts the current page through OkHttp, whose callback forwards the
 * raw body or an error text to the handler. processData then parses the body into CurriculumBean,
 * merges it into requestBodyAll and closes the pull indicator. The listener, request and result
 * path share mPage and isRefresh.
 */
package com.soldaria.GTclass.teacher.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.base.AppContext;
import com.soldaria.GTclass.teacher.adapter.CurricuMoreAdapter;
import com.soldaria.GTclass.teacher.entity.CurriculumBean;
import com.soldaria.GTclass.teacher.utils.Constants;
import com.soldaria.GTclass.teacher.utils.TSharedPrenfenceUtil;
import com.soldaria.GTclass.teacher.utils.TToastUtil;
import com.soldaria.GTclass.teacher.view.PullListView;
import com.soldaria.GTclass.teacher.view.PullToRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CurriculumMoreFragment extends Fragment {
    /**
     * Set in onDestroy; processData checks it so that a response arriving after destruction
     * touches no views.
     */
    boolean onDestory ;
    /**
     * Built with the no-argument constructor, so it delivers on the looper of the thread that
     * constructs the fragment, which moves result handling off OkHttp's callback thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            processData(msg);
        }

    };

    private String userId;
    private String userCode;
    private String loginSignId;
    private String passWord;
    private String roleType;
    boolean isRefresh;
    List<CurriculumBean.RequestBodyBean> requestBodyAll;
    private OkHttpClient okHttpClient;
    private TSharedPrenfenceUtil sp;
    private CurricuMoreAdapter adapter;
    View mainView;
    PullListView pull_listview;
    PullToRefreshLayout pushPrograssBar;
    /**
     * Sent as pageIndex; a value of 1 makes processCurriculumJson replace the list rather than
     * extend it.
     */
    private int mPage = 1;
    private static final int ERROR = 2;
    private static final int CURRICULUM_SUCCESS = 1;
    /**
     * Read only when a request is built, so setTimeBandType must run before onCreateView to affect
     * the first request.
     */
    private String timeBandType = "1";
    public void setTimeBandType(String timeBandType) {
        this.timeBandType = timeBandType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.t_fragment_curriculum_more, container, false);
        // Order matters: initData sets the adapter on the list view that initView found, and
        // getCurriculum needs the client and credentials that initData sets up.
        initView();
        initData();
        setListener();
        getCurriculum();
        return mainView;
    }

    private void setListener() {
        pushPrograssBar.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                isRefresh = true;
                mPage = 1;
                getCurriculum();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                isRefresh = false;
                // The page is raised before the request; if that load fails, pullFreshFinish
                // lowers it again so the next attempt asks for the same page.
                mPage++;
                getCurriculum();

            }
        });
    }

    private void initData() {
        okHttpClient = new OkHttpClient();
        requestBodyAll = new ArrayList<>();
        sp = new TSharedPrenfenceUtil(getContext());
        mPage = 1;
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        roleType = sp.getStringValue("roleType", "");
        userCode = sp.getStringValue("userCode", "");
        passWord = sp.getStringValue("passWord", "");
        adapter = new CurricuMoreAdapter(getContext());
        pull_listview.setAdapter(adapter);
    }

    private void initView() {
        pull_listview= (PullListView) mainView.findViewById(R.id.pull_listview);
        pushPrograssBar = (PullToRefreshLayout) mainView.findViewById(R.id.pushPrograssBar);
    }

    private void processData(Message msg) {
        // getActivity() returns null once the fragment is detached, and both branches below need
        // the activity.
        if (onDestory || getActivity() == null) {
            return;
        }
        switch (msg.what) {
            case CURRICULUM_SUCCESS:
                processCurriculumJson(msg.obj.toString());
                break;
            case ERROR:
                pullFreshFinish(PullToRefreshLayout.FAIL);
                TToastUtil.showShortToast(getActivity(), msg.obj.toString());
                break;

        }

    }

    private void processCurriculumJson(String s) {
        Log.e("jfycu",s);
        try {
            CurriculumBean curriculumBean = new Gson().fromJson(s, CurriculumBean.class);
            if (curriculumBean.getRequestStatus().equals("success")) {
                // Example: pages 1 and 2 held 20 rows; a refresh that returns 10 leaves 10, while
                // loading page 3 with 10 rows leaves 30. The adapter always receives the whole
                // accumulated list.
                if(mPage==1){
                    requestBodyAll.clear();
                }
                requestBodyAll.addAll(curriculumBean.getRequestBody());
                adapter.upList(requestBodyAll);
                adapter.notifyDataSetChanged();
                pullFreshFinish(PullToRefreshLayout.SUCCEED);

            } else {
                // A loginStatu of "1" calls startLogin on the application; in either case the
                // indicator closes as failed.
                if (curriculumBean.getLoginStatu().equals("1")) {
                    ((AppContext) getActivity().getApplication()).startLogin(getActivity());
                }
                pullFreshFinish(PullToRefreshLayout.FAIL);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ((AppContext) getActivity().getApplication()).startLogin(getActivity());
            pullFreshFinish(PullToRefreshLayout.FAIL);

        }
    }

    /**
     * isRefresh picks which indicator to close. Example: load-more raised mPage from 2 to 3 and
     * failed, so mPage returns to 2. The first load after creation runs with isRefresh false and
     * mPage 1, and the mPage > 1 check keeps it from falling to 0.
     */
    private void pullFreshFinish(int result) {
        if (isRefresh) {
            pushPrograssBar.refreshFinish(result);

        } else {
            if (result == PullToRefreshLayout.FAIL && mPage > 1) {
                mPage--;
            }
            pushPrograssBar.loadmoreFinish(result);
        }
    }

    @Override
    public void onDestroy() {
        onDestory = true;
        super.onDestroy();
    }
    //一天课表更多的请求
    public void getCurriculum() {
        RequestBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .add("pageIndex", String.valueOf(mPage))
                .add("timeBandType", timeBandType)
                .build();
        Request request = new Request.Builder()
                .url(Constants.REQUEST_CURRICULUM_MORE)
                .post(formBody)
                .build();
        // enqueue returns at once, and the callback runs on an OkHttp thread, so it only posts
        // messages and touches no views.
        okHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.obtainMessage(ERROR, "网络请求失败！").sendToTarget();

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            if (response.isSuccessful()) {
                                // string() reads the whole body and closes it; an exception while
                                // reading falls to the catch below and is reported as an error.
                                handler.obtainMessage(CURRICULUM_SUCCESS, response.body().string()).sendToTarget();

                            } else {
                                // A non-2xx response is closed here because its body is never
                                // read.
                                response.close();
                                handler.obtainMessage(ERROR, "服务器错误！").sendToTarget();

                            }

                        } catch (Exception e) {
                            Log.e("jfycu",e.toString());
                            e.printStackTrace();
                            handler.obtainMessage(ERROR, "网络请求失败！").sendToTarget();
                        }

                    }
                });

    }

}
