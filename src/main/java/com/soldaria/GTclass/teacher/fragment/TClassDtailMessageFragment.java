/*
 * Loads a class's course list into a pull-to-refresh list on the teacher side. onCreateView reads
 * the stored userId and loginSignId and the classId argument, then posts a form request for page
 * mPage. OkHttp's background callback hands the body text, or an error text, to a Handler as a
 * Message. processData runs on the thread that created the fragment: it parses the reply with
 * Gson, puts the rows in front of requestBodyAll and refreshes the adapter. Each pull-down asks
 * for the next page, and a network or server error moves mPage back so the same page is asked for
 * again.
 */
package com.soldaria.GTclass.teacher.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.base.AppContext;
import com.soldaria.GTclass.teacher.adapter.ClassCourseAdapter;
import com.soldaria.GTclass.teacher.entity.ClassCourseBean;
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

/**
 * 班级信息
 */
public class TClassDtailMessageFragment extends Fragment {
    private View mainView;
    private PullToRefreshLayout pull_view;
    private PullListView list_view;

    private static final int CLASS_SUCCESS = 1;
    private static final int ERROR = 2;

    private TSharedPrenfenceUtil sp;
    private String userId; // 用户id
    private String loginSignId; // 用户token

    ClassCourseAdapter adapter;

    /**
     * Holds every loaded page in display order. Only a successful page 1 clears it, so later pages
     * are added to it rather than replacing it.
     */
    private List<ClassCourseBean.RequestBodyBean> requestBodyAll;
    private String classId;
    private String classType; // 2管理与创建  0仅仅加入

    private OkHttpClient okHttpClient;
    private Call call;
    /**
     * Page index sent as pageIndex. It starts at 1, goes up by one on each pull-down and down by
     * one on a failed request, and the guard in processData keeps it from going below 1.
     */
    private int mPage = 1;
    private String className;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view.
        // initView must run before initData and setListener, since both use the views it finds.
        mainView = inflater.inflate(R.layout.t_fragment_class_detail_msg, container, false);
        initView();
        initData();
        setListener();
        return mainView;
    }

    private void initView() {
        pull_view = (PullToRefreshLayout) mainView.findViewById(R.id.pull_view);
        list_view = (PullListView) mainView.findViewById(R.id.list_view);
    }

    private void initData() {
        sp = new TSharedPrenfenceUtil(getActivity());
        okHttpClient = new OkHttpClient();
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        if (getArguments()!=null){
            classId = getArguments().getString("classId");
            classType = getArguments().getString("classType");
            className = getArguments().getString("className");

        }
        requestBodyAll = new ArrayList<>();
        // The request is sent before the adapter exists. Its reply only arrives as a handler
        // message on this thread after onCreateView returns, so adapter is set by the time
        // processMsgJson uses it.
        requestClassMsgList();
        adapter = new ClassCourseAdapter(getActivity());
        list_view.setAdapter(adapter);


    }

    private void setListener() {
        // Paging here uses pull-down, so pull-up is turned off and onLoadMore is left without a
        // body.
        list_view.setCanPullUp(false);

        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        pull_view.setRefreshText("下拉加载", "正在加载", "松开加载", "加载成功", "加载失败");
        pull_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A pull-down asks for the next page rather than reloading. From page 1 it
                // requests page 2, and the rows that come back are placed above the ones already
                // shown.
                mPage = mPage + 1;
                requestClassMsgList();

            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });
    }

    /**
     * Built with no Looper argument, so it binds to the thread that constructs the fragment.
     * OkHttp callbacks run on a background thread and post Messages here, so views are only
     * touched on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            processData(msg);
        }

    };

    /**
     * 请求班课列表
     */
    private void requestClassMsgList() {
        // userId and loginSignId come from shared preferences and default to empty strings.
        // classId comes from the fragment arguments.
        RequestBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .add("classId", classId)
                .add("pageIndex", String.valueOf(mPage))
                .build();
        Request request = new Request.Builder()
                .url(Constants.REQUEST_CLASS_COURSE)
                .post(formBody)
                .build();
        call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(ERROR, "网络请求失败！").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        // string() reads the whole body on the background thread. Only the
                        // resulting text is passed to the handler.
                        handler.obtainMessage(CLASS_SUCCESS, response.body().string()).sendToTarget();
                    } else {
                        // A non-2xx reply is closed here because its body is never read.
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
        // A reply can arrive after the fragment is detached. getActivity() is then null, and the
        // result is dropped.
        if (getActivity() == null) {
            return;
        }
        switch (msg.what) {
            case CLASS_SUCCESS: // 班课列表
                processMsgJson(msg.obj.toString());
                break;
            case ERROR:
                // Undoes the increment made by onRefresh, so the next pull asks for the same page
                // again. Page 1 stays at 1.
                if (mPage > 1) {
                    mPage--;
                }
                pull_view.refreshFinish(PullToRefreshLayout.FAIL);
                TToastUtil.showShortToast(getActivity(), msg.obj.toString());
                break;
        }

    }

    /**
     * 处理班课列表数据
     */
    private void processMsgJson(String jsonString) {
        Log.e("jfy", jsonString);
        try {
            Gson gson = new Gson();
            ClassCourseBean schoolMetingBean = gson.fromJson(jsonString, ClassCourseBean.class);
            String requestStatus = schoolMetingBean.getRequestStatus();
            // The refresh header is finished on any reply that parsed and carried a status,
            // whether that status is success or not.
            pull_view.refreshFinish("success".equals(requestStatus) ? PullToRefreshLayout.SUCCEED : PullToRefreshLayout.FAIL);

            if (requestStatus.equals("success")) {
                TToastUtil.showShortToast(getActivity(), "加载成功");
                if (mPage == 1) {
                    requestBodyAll.clear();
                }
                for (ClassCourseBean.RequestBodyBean bodyBean : schoolMetingBean.getRequestBody()) {
                    // Each row is inserted at index 0, so a page of [a, b, c] ends up as [c, b, a]
                    // ahead of the rows already in the list.
                    requestBodyAll.add(0, bodyBean);

                }
                adapter.upList(requestBodyAll);
                // Selecting the index equal to the page size puts the first previously shown row
                // at the top. For example, a page of 10 rows selects row 10, so the view stays
                // where the user was.
                list_view.setSelection(schoolMetingBean.getRequestBody().size());
                adapter.notifyDataSetChanged();
            } else {
                // A failed status with loginStatu "1" sends the user to login. Any other failure
                // only closes the refresh header.
                if (schoolMetingBean.getLoginStatu().equals("1")) {
                    AppContext applicationContext = (AppContext) getActivity().getApplication();
                    applicationContext.startLogin(getActivity());

                }


            }
        } catch (Exception e) {
            // Any exception while parsing, such as malformed JSON or a missing status field, is
            // treated like an expired login and opens the login screen.
            AppContext applicationContext = (AppContext) getActivity().getApplication();
            applicationContext.startLogin(getActivity());
            e.printStackTrace();
        }

    }

}
