/*
 * Shows the students of one class on the teacher side and lets the teacher add students to it or
 * delete them. On creation it requests the class list. Each reply, sorted by PinyinComparator,
 * replaces a SortClassAdapter whose delete callback posts a delete request for the tapped row.
 * When classType is "2" the add entry is shown. Tapping it loads every student, marks those
 * already in the class as not checkable and opens the add_ll panel. add_button sends the checked
 * ids and then reloads the class list. All requests report back through one Handler, keyed by the
 * message codes below, so results are handled on the thread that created the fragment.
 */
package com.soldaria.GTclass.teacher.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.base.AppContext;
import com.soldaria.GTclass.teacher.entity.AllStudentListBean;
import com.soldaria.GTclass.teacher.record.PinyinComparator;
import com.soldaria.GTclass.teacher.record.SortAdapter;
import com.soldaria.GTclass.teacher.record.SortClassAdapter;
import com.soldaria.GTclass.teacher.utils.Constants;
import com.soldaria.GTclass.teacher.utils.TSharedPrenfenceUtil;
import com.soldaria.GTclass.teacher.utils.TToastUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 班课详情学生
 */
public class TClassDtailStudentFragment extends Fragment {

    private View mainView;
    ListView student_list;

    /**
     * Message codes for the handler. Each request posts its own success code or ERROR, and
     * processData picks the branch from msg.what.
     */
    private static final int CLASS_SUCCESS = 1;
    private static final int ERROR = 2;
    private static final int ALL_SUCCESS = 3;
    private static final int ADD_SUCCESS = 4;
    private static final int DELETE_SUCCESS = 5;

    private TSharedPrenfenceUtil sp;
    private String userId; // 用户id
    private String loginSignId; // 用户token

    private OkHttpClient okHttpClient;
    private Call call;
    private String classId;
    /**
     * Acts as the role flag. "2" shows the add entry and "0" turns deletion off. Any other value
     * hides adding but keeps deletion.
     */
    private String classType;
    private String className;

    private SortClassAdapter adapter; // 班课学生adapter
    private SortAdapter allAdapter; //全部学生adapter

    RelativeLayout add_student;
    ListView student_add_list;
    /**
     * Panel holding the pick list and add_button. It becomes visible when the full student list
     * loads and is hidden after a successful add or a back press.
     */
    LinearLayout add_ll;

    TextView add_button;

    /**
     * Students already in the class, set from each class-list reply. The same list is handed to
     * SortClassAdapter, so removing an item here changes what the list shows once it is notified.
     */
    private List<AllStudentListBean.RequestBodyBean> classstudent_requestBody;
    /**
     * Candidate students for the pick panel. Their isCheck flags decide which ids add_button
     * sends.
     */
    private List<AllStudentListBean.RequestBodyBean> allStudentListBeanRequestBody;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.t_fragment_class_detail_student, container, false);

        initView();
        initData();
        setListener();
        return mainView;
    }

    private void initView() {
        student_list = (ListView) mainView.findViewById(R.id.student_list);
        add_student = (RelativeLayout) mainView.findViewById(R.id.add_student);
        student_add_list = (ListView) mainView.findViewById(R.id.student_add_list);
        add_ll = (LinearLayout) mainView.findViewById(R.id.add_ll);
        add_button = (TextView) mainView.findViewById(R.id.add_button);
    }

    private void initData() {
        sp = new TSharedPrenfenceUtil(getActivity());
        okHttpClient = new OkHttpClient();
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        if (getArguments() != null) {
            classId = getArguments().getString("classId");
            classType = getArguments().getString("classType");
            className = getArguments().getString("className");

        }
        // TextUtils.equals accepts null, so a missing classType argument hides the add entry
        // instead of throwing.
        if (!TextUtils.equals(classType, "2")) {
            add_student.setVisibility(View.GONE);
        }
        requestClassStudentList();


    }

    private void setListener() {
        add_student.setOnClickListener(onClickListener);
        add_button.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both views share this one listener and are told apart by view id.
            switch (v.getId()) {

                case R.id.add_student:
                    // Only loads the full list. The pick panel opens later, when that reply is
                    // handled.
                    requestAllClassStudentList();

                    break;


                case R.id.add_button:
                    StringBuffer stringBuffer = new StringBuffer();
                    // Builds a comma-separated id list with a trailing comma; for example, checked
                    // ids 12 and 15 give "12,15,". Unchecked rows are skipped.
                    for (AllStudentListBean.RequestBodyBean bodyBean : allStudentListBeanRequestBody) {
                        if (bodyBean.isCheck()) {
                            stringBuffer.append(bodyBean.getUserId());
                            stringBuffer.append(",");
                        }
                    }
                    // An empty buffer means nothing was checked. No request is sent, and the
                    // listener stays attached.
                    if (stringBuffer.length() == 0) {
                        TToastUtil.showShortToast(getActivity(), "请添加学生");
                        return;
                    }
                    // The listener is detached so repeated taps cannot send the same add twice. It
                    // is reattached when the reply comes, in the ADD_SUCCESS or ERROR branch.
                    add_button.setOnClickListener(null);
                    addStudent(stringBuffer.toString());
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Built with no Looper argument, so it runs on the thread that constructs the fragment. Every
     * OkHttp callback posts here instead of touching views from its background thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            processData(msg);
        }

    };

    private void processData(Message msg) {
        // A reply that arrives after the fragment is detached finds getActivity() null and is
        // dropped without any UI work.
        if (getActivity() == null) {
            return;
        }
        switch (msg.what) {
            case CLASS_SUCCESS: // 班课学生
                processStudentJson(msg.obj.toString());
                break;
            case ERROR:
                TToastUtil.showShortToast(getActivity(), msg.obj.toString());
                // The add button listener is restored on every error, whichever request failed, so
                // a failed add can be tried again.
                add_button.setOnClickListener(onClickListener);
                break;
            case ALL_SUCCESS: //全部学生
                processAllStudentJson(msg.obj.toString());
                break;
            case ADD_SUCCESS: //添加成功
                Log.e("jfy", msg.obj.toString());
                // Closing the panel and reloading the class list makes the new students appear in
                // their sorted places.
                add_ll.setVisibility(View.INVISIBLE);
                add_button.setOnClickListener(onClickListener);
                requestClassStudentList();

                break;


            case DELETE_SUCCESS: // 删除成功
                Log.e("jfy", msg.obj.toString());
                // The row is removed here, on the main thread, before the view is refreshed.
                // adapter stays null until the class list has loaded once.
                classstudent_requestBody.remove(msg.obj);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                TToastUtil.showShortToast(getActivity(), "删除成功");


                break;


        }

    }

    /**
     * 处理学生数据
     */
    private void processStudentJson(String jsonString) {
        Log.e("jfy", jsonString);
        try {
            Gson gson = new Gson();
            AllStudentListBean allStudentListBean = gson.fromJson(jsonString, AllStudentListBean.class);

            if (allStudentListBean.getRequestStatus().equals("success")) {
                // The reply's list is sorted in place, and a new adapter is built around it on
                // every load, replacing the previous one and its delete listener.
                classstudent_requestBody = allStudentListBean.getRequestBody();
                Collections.sort(classstudent_requestBody, new PinyinComparator());
                boolean canDelete = true;
                // Only classType "0" turns deletion off.
                if (TextUtils.equals(classType, "0")) {
                    canDelete = false;
                }
                adapter = new SortClassAdapter(getActivity(), classstudent_requestBody, canDelete);
                student_list.setAdapter(adapter);
                adapter.setDeleteListener(new SortClassAdapter.DeleteListener() {
                    @Override
                    public void onDelete(int position) {
                        // position indexes the same list the adapter was built on. The row object
                        // itself is passed on, so the later removal matches by object rather than
                        // by a position that may have shifted.
                        AllStudentListBean.RequestBodyBean bodyBean = classstudent_requestBody.get(position);
                        deleteStudent(String.valueOf(bodyBean.getUserId()), bodyBean);
                    }
                });

            } else {
                // A failed status with loginStatu "1" opens the login screen. Any other failure is
                // silently ignored here.
                if (allStudentListBean.getLoginStatu().equals("1")) {
                    AppContext applicationContext = (AppContext) getActivity().getApplication();
                    applicationContext.startLogin(getActivity());

                }


            }
        } catch (Exception e) {
            // Malformed JSON or a missing status field lands here and is treated like an expired
            // login.
            AppContext applicationContext = (AppContext) getActivity().getApplication();
            applicationContext.startLogin(getActivity());
            e.printStackTrace();
        }

    }

    /**
     * 处理全部学生数据
     */
    private void processAllStudentJson(String jsonString) {
        Log.e("jfy", jsonString);
        try {
            Gson gson = new Gson();
            AllStudentListBean allStudentListBean = gson.fromJson(jsonString, AllStudentListBean.class);

            if (allStudentListBean.getRequestStatus().equals("success")) {

                allStudentListBeanRequestBody = allStudentListBean.getRequestBody();

                // A success reply with no list leaves the panel hidden and only shows a toast.
                if (allStudentListBeanRequestBody == null) {
                    TToastUtil.showShortToast(getActivity(), "无更多学生");
                    return;
                }
                // Compares every candidate with every class member, so the cost is candidates
                // times members. This is skipped when the class list has not loaded yet, which
                // leaves every candidate checkable.
                if (classstudent_requestBody != null) {
                    for (AllStudentListBean.RequestBodyBean bodyBean : allStudentListBeanRequestBody) {
                        for (AllStudentListBean.RequestBodyBean bean : classstudent_requestBody) {
                            if (bodyBean.getUserId() == bean.getUserId()) { // 设置不可添加
                                bodyBean.setCanCheck(false);
                            }
                        }
                    }
                }
                // Sorting comes after the marking pass and works on the same objects, so the order
                // does not change which candidates are disabled.
                Collections.sort(allStudentListBeanRequestBody, new PinyinComparator());
                allAdapter = new SortAdapter(getActivity(), allStudentListBeanRequestBody);
                student_add_list.setAdapter(allAdapter);

                add_ll.setVisibility(View.VISIBLE);
            } else {
                if (allStudentListBean.getLoginStatu().equals("1")) {
                    AppContext applicationContext = (AppContext) getActivity().getApplication();
                    applicationContext.startLogin(getActivity());

                }

            }
        } catch (Exception e) {
            AppContext applicationContext = (AppContext) getActivity().getApplication();
            applicationContext.startLogin(getActivity());
            e.printStackTrace();
        }

    }


    /**
     * 请求班课学生列表
     */
    private void requestClassStudentList() {
        // classType is sent along with classId, matching the role flag that controls the add and
        // delete UI here.
        RequestBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .add("classId", classId)
                .add("classType", classType)
                .build();
        Request request = new Request.Builder()
                .url(Constants.REQUEST_CLASS_STUDENT)
                .post(formBody)
                .build();
        // call holds only the latest request. Each new request overwrites it, and onDestroy
        // cancels just that one.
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
                        // The body is read to a string on OkHttp's background thread. Only the
                        // text goes to the handler.
                        handler.obtainMessage(CLASS_SUCCESS, response.body().string()).sendToTarget();
                    } else {
                        // A non-2xx reply is closed because its body is never read.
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


    /**
     * 请求所有学生
     */
    private void requestAllClassStudentList() {
        // Only the user's id and token are sent. This request carries no classId, so candidates
        // already in the class are filtered out locally afterwards.
        RequestBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .build();
        Request request = new Request.Builder()
                .url(Constants.REQUEST_ALL_STUDENT)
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
                        handler.obtainMessage(ALL_SUCCESS, response.body().string()).sendToTarget();
                    } else {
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


    /**
     * 添加学生
     */
    private void addStudent(String ids) {
        // ids is the comma list built by add_button. classId is sent as groupId and className as
        // groupName.
        RequestBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .add("userIDList", ids)
                .add("groupId", classId)
                .add("groupName", className)
                .build();
        Request request = new Request.Builder()
                .url(Constants.ADD_STUDENT_FEILING)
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
                        String s = response.body().string();
                        // The reply is parsed here, on the background thread. A body that is not
                        // JSON throws and is reported as a network failure by the catch below.
                        JSONObject jsonObject = new JSONObject(s);
                        // Only a "success" status posts ADD_SUCCESS. Any other status is an ERROR.
                        if (jsonObject.optString("requestStatus").equals("success")) {
                            handler.obtainMessage(ADD_SUCCESS, s).sendToTarget();
                        } else {
                            handler.obtainMessage(ERROR, "添加失败").sendToTarget();
                        }

                    } else {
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


    /**
     * 删除学生
     */
    private void deleteStudent(String studentId, final AllStudentListBean.RequestBodyBean bean) {
        // studentId is the tapped row's userId as text. classId and classType go with it as in the
        // class-list request.
        RequestBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .add("studentId", studentId)
                .add("classId", classId)
                .add("classType", classType)
                .build();
        Request request = new Request.Builder()
                .url(Constants.DELETE_STUDENT_FEILING)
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
                        String s = response.body().string();
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.optString("requestStatus").equals("success")) {
                            // The row taken when the delete was tapped is removed by the handler.
                            handler.obtainMessage(DELETE_SUCCESS, bean).sendToTarget();
                        } else {
                            handler.obtainMessage(ERROR, "删除失败").sendToTarget();
                        }

                    } else {
                        // A non-2xx reply is closed unread and reported as a server error.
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

    /**
     * 点击返回
     */
    public boolean onBackPressed() {
        // Returns true only when it closed an open pick panel, telling the caller the back press
        // was used here. Otherwise it returns false so normal back handling goes on.
        boolean flag = false;

        // add_ll is null until onCreateView has run, so the null check avoids touching it before
        // then.
        if (add_ll != null && add_ll.getVisibility() == View.VISIBLE) {
            add_ll.setVisibility(View.INVISIBLE);
            flag = true;

        }
        return flag;
    }


    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public void onDestroy() {
        // Cancels only the most recently started request. Any earlier request still in flight is
        // not cancelled here.
        if (call != null) {
            call.cancel();

        }

        super.onDestroy();
    }
}
