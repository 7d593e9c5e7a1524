/*
 * Shows the teacher's class list and routes row and toolbar actions to other screens. onCreateView
 * binds the views, reads saved login fields, attaches a ClassListAdapter and posts a form request.
 * The OkHttp callback runs on a worker thread, so it only passes the body text (SUCCESS) or an
 * error text (ERROR) to the Handler, and processData parses or toasts on the Handler's thread. A
 * "success" status replaces the adapter rows. A login status of "1", or any exception while
 * handling the JSON, opens the login flow. The add screen's result and reFreshData both re-run the
 * request, and onDestroy sets a flag that makes later list results be dropped.
 */
package com.soldaria.GTclass.teacher.fragment;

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
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.base.AppContext;
import com.soldaria.GTclass.teacher.activity.TAddGroupActivity;
import com.soldaria.GTclass.teacher.activity.TClassDetailsActivity;
import com.soldaria.GTclass.teacher.activity.TContactsActivity;
import com.soldaria.GTclass.teacher.activity.TKaikeActivity;
import com.soldaria.GTclass.teacher.activity.TReserveCrouseActivity;
import com.soldaria.GTclass.teacher.activity.TReserveMessageActivity;
import com.soldaria.GTclass.teacher.adapter.ClassListAdapter;
import com.soldaria.GTclass.teacher.entity.ClassListBean;
import com.soldaria.GTclass.teacher.utils.Constants;
import com.soldaria.GTclass.teacher.utils.TSharedPrenfenceUtil;
import com.soldaria.GTclass.teacher.utils.TToastUtil;
import com.mob.tools.utils.DeviceHelper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class TSecondFragment extends Fragment {
    View mainView;
    ImageView ketang_people, ketang_add;
    ListView ketang_list;
    private OkHttpClient okHttpClient;
    private int mPage = 1;//获取第几页
    private static final int SUCCESS = 1;
    private static final int ERROR = 2;
    private String userId;
    private String loginSignId, roleType, userCode, passWord;
    private TSharedPrenfenceUtil sp;
    /**
     * Built without a Looper argument, so it is bound to the thread that constructs the fragment,
     * normally the main thread. Every message it receives goes to processData.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            processData(msg);
        }
    };
    private ClassListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.t_fragment_second, container, false);
        initView();
        initData();
        initListener();
        requestClassList();
        return mainView;
    }

    /**
     * Depends on onCreateView having run, since okHttpClient and the login fields are only set in
     * initData.
     */
    public void reFreshData() {
        mPage = 1;
        requestClassList();
    }

    private void initData() {
        okHttpClient = new OkHttpClient();
        sp = new TSharedPrenfenceUtil(getContext());
        mPage = 1;
        // Each login field falls back to "" when the key is missing, and that value is then posted
        // as is.
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        roleType = sp.getStringValue("roleType", "");
        userCode = sp.getStringValue("userCode", "");
        passWord = sp.getStringValue("passWord", "");
        adapter = new ClassListAdapter(getActivity());
        ketang_list.setAdapter(adapter);
        // Each row action builds the "className" extra the same way. Example: grade "Grade 3" with
        // class "2" gives "Grade 32"; a null class name or the text "null" gives just "Grade 3".
        adapter.setOnDeleteListener(new ClassListAdapter.OnDeleteListener() {
            @Override
            public void onDetails(int position) {
                // The cast assumes every adapter row is a ClassListBean.AdapterBean.
                ClassListBean.AdapterBean bean = (ClassListBean.AdapterBean) adapter.getItem(position);
                Intent intent = new Intent(getActivity(), TClassDetailsActivity.class);
                if (bean.getClassName() == null || TextUtils.equals(bean.getClassName(), "null")) {
                    intent.putExtra("className", bean.getGradeName());
                } else {
                    intent.putExtra("className", bean.getGradeName() + bean.getClassName());
                }
                intent.putExtra("classId", bean.getId());
                intent.putExtra("classType", bean.getClassType());
                startActivity(intent);
            }

            @Override
            public void onYuYue(int position) {
                ClassListBean.AdapterBean bean = (ClassListBean.AdapterBean) adapter.getItem(position);
                Intent intent = new Intent(getActivity(), TReserveCrouseActivity.class);
                if (bean.getClassName() == null || TextUtils.equals(bean.getClassName(), "null")) {
                    intent.putExtra("className", bean.getGradeName());
                } else {
                    intent.putExtra("className", bean.getGradeName() + bean.getClassName());
                }
                intent.putExtra("classId", bean.getId());
                intent.putExtra("classType", bean.getClassType());
                startActivity(intent);
            }

            @Override
            public void onLiJi(int position) {
                // The tapped row is not used; it always opens the same screen with no extras.
                startActivity(new Intent(getActivity(), TKaikeActivity.class));
            }

            @Override
            public void onSendMessage(int position) {
                ClassListBean.AdapterBean bean = (ClassListBean.AdapterBean) adapter.getItem(position);
                Intent intent = new Intent(getActivity(), TReserveMessageActivity.class);
                if (bean.getClassName() == null || TextUtils.equals(bean.getClassName(), "null")) {
                    intent.putExtra("className", bean.getGradeName());
                } else {
                    intent.putExtra("className", bean.getGradeName() + bean.getClassName());
                }
                intent.putExtra("classId", bean.getId());
                intent.putExtra("classType", bean.getClassType());
                startActivity(intent);

            }
        });
    }

    private void initView() {
        ketang_people = (ImageView) mainView.findViewById(R.id.ketang_people);
        ketang_add = (ImageView) mainView.findViewById(R.id.ketang_add);
        ketang_list = (ListView) mainView.findViewById(R.id.ketang_list);
    }

    private void initListener() {
        ketang_people.setOnClickListener(onClickListener);
        ketang_add.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ketang_add:
                    Intent intent = new Intent(getActivity(), TAddGroupActivity.class);
                    // The code 103 is the one onActivityResult checks before reloading the list.
                    startActivityForResult(intent, 103);
                    break;
                case R.id.ketang_people:
                    Intent intentC = new Intent(getActivity(), TContactsActivity.class);
                    startActivity(intentC);
                    break;
            }
        }
    };

    //请求课堂列表
    private void requestClassList() {
        RequestBody requestBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .build();
        Request request = new Request.Builder().url(Constants.REQUEST_CLASS_LIST).post(requestBody).build();
        // enqueue returns at once, and both callbacks run on an OkHttp thread, so they hand their
        // results to the handler instead of touching views.
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(ERROR, "网络请求失败！").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    if (response.isSuccessful()) {
                        // The body is read here, off the Handler's thread. If reading throws, the
                        // catch below posts the network error.
                        handler.obtainMessage(SUCCESS, response.body().string()).sendToTarget();
                    } else {
                        // The body of a non-2xx response is closed without being read, which
                        // releases the connection.
                        response.body().close();
                        handler.obtainMessage(ERROR, "服务器错误！").sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(ERROR, "网络请求失败！").sendToTarget();
                }
            }
        });
    }

    /*处理获取到的数据*/
    private void processData(Message msg) {
        // msg.obj holds the response text for SUCCESS and the toast text for ERROR. Any other what
        // value is ignored.
        switch (msg.what) {
            case SUCCESS:
                processClassJson(msg.obj.toString());
                break;

            case ERROR:
                TToastUtil.showShortToast(getActivity(), msg.obj.toString());
                break;
        }
    }

    /**
     * Set only in onDestroy and checked only in processClassJson, so ERROR toasts are still shown
     * after destruction.
     */
    boolean onDestory;

    private void processClassJson(String response) {
        // The full response is logged before the destroyed check, so it is logged even when it is
        // then discarded.
        e("jfys", response);
        if (onDestory) {
            return;
        }
        try {

            Gson gson = new Gson();
            ClassListBean bean;
            bean = gson.fromJson(response, ClassListBean.class);
            // A missing requestStatus throws a NullPointerException here, which the catch below
            // turns into a login prompt.
            if (bean.getRequestStatus().equals("success")) {
                // upList replaces the rows, and notifyDataSetChanged then redraws the ListView.
                adapter.upList(bean.getAdapterList());
                adapter.notifyDataSetChanged();
            } else {
                // A failed status whose login flag is not "1" leaves the current list and the
                // screen unchanged, with no message.
                if (bean.getLoginStatu().equals("1")) {
                    AppContext appContext = (AppContext) DeviceHelper.getApplication();
                    appContext.startLogin(getActivity());
                    return;
                }
            }
        } catch (Exception e) {
            // Malformed JSON, a null parse result or a null login flag all end here and send the
            // user to login.
            AppContext appContext = (AppContext) DeviceHelper.getApplication();
            appContext.startLogin(getActivity());
            e.printStackTrace();

        }
    }

    // Logs long text in chunks of 3000 characters
    public static void e(String tag, String content) {
        // Each chunk is one log entry. Example: 7000 characters give i = 0, 3000 and 6000, logged
        // as [0,3000), [3000,6000) and [6000,7000). At exactly 6000 the else branch takes the last
        // chunk [3000,6000).
        if (content.length() > 3000) {
            for (int i = 0; i < content.length(); i += 3000) {
                if (i + 3000 < content.length())
                    Log.e(tag, content.substring(i, i + 3000));
                else
                    Log.e(tag, content.substring(i, content.length()));
            }

        } else {
            Log.e(tag, content);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so the list reloads even when the add screen is cancelled.
        if (requestCode == 103) {
            requestClassList();
        }
    }

    @Override
    public void onDestroy() {
        // Set before super.onDestroy so that any later SUCCESS message is dropped by
        // processClassJson.
        onDestory = true;
        super.onDestroy();
    }
}
