/*
 * Two-step screen for creating a student group. The first step checks the typed group name and
 * then shows the second step. There the teacher opens a picker, whose list is fetched from the
 * all-students endpoint and sorted for SortAdapter, ticks students, and confirms to see them in a
 * five-column grid. Finally the screen sends the name and the ticked user IDs to the
 * class-creation endpoint. Requests run through OkHttp and report back by posting SUCCESS,
 * CREAT_SUCCESS or ERROR to handler, which processData dispatches. requestBody holds the fetched
 * students and their check state and is shared by every click case.
 */
package com.soldaria.GTclass.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.base.AppContext;
import com.soldaria.GTclass.teacher.adapter.StudentCheckAdapter;
import com.soldaria.GTclass.teacher.base.BaseActivity;
import com.soldaria.GTclass.teacher.entity.AllStudentListBean;
import com.soldaria.GTclass.teacher.record.PinyinComparator;
import com.soldaria.GTclass.teacher.record.SortAdapter;
import com.soldaria.GTclass.teacher.utils.Constants;
import com.soldaria.GTclass.teacher.utils.TSharedPrenfenceUtil;
import com.soldaria.GTclass.teacher.utils.TToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TAddGroupActivity extends BaseActivity {
    ImageView ketang_people;
    TextView title_queding;
    EditText name_edit;
    TextView name_next;
    LinearLayout first_ll;
    ScrollView second_sl;
    RelativeLayout add_student;
    TextView success;
    /**
     * Group name taken when the first step passes; sent as newName when the group is created.
     */
    private String newGroupNmae;

    LinearLayout student_ll;
    StudentCheckAdapter studentCheckAdapter;
    RecyclerView student_recyc;

    /**
     * Message codes for handler: SUCCESS carries the student list JSON, CREAT_SUCCESS the creation
     * reply, and ERROR a message to toast.
     */
    private static final int ERROR = 2;
    private static final int SUCCESS = 1;
    private static final int CREAT_SUCCESS = 3;
    private OkHttpClient okHttpClient;
    private TSharedPrenfenceUtil sp;
    private String userId;
    private String loginSignId;
    /**
     * Holds only the most recent request; each new request overwrites it, and onDestroy cancels
     * just this one.
     */
    private Call call;
    ListView student_list;

    List<AllStudentListBean.RequestBodyBean> requestBody;
    SortAdapter adapter;
    LinearLayout select_all;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ketang_people:
                    onBackPressed();
                    break;
                case R.id.name_next:
                    newGroupNmae = name_edit.getText().toString();
                    // A name must have 1 to 20 characters: 20 passes, 21 is rejected.
                    if (newGroupNmae == null || newGroupNmae.length() <= 0) {
                        TToastUtil.showShortToast(TAddGroupActivity.this, "请输入名称");
                    } else {
                        if (newGroupNmae.length() > 20) {
                            TToastUtil.showShortToast(TAddGroupActivity.this, "小组名称过长");
                        } else {
                            first_ll.setVisibility(View.INVISIBLE);
                            second_sl.setVisibility(View.VISIBLE);
                        }
                    }

                    break;
                case R.id.add_student:

                    // The student list is fetched only while requestBody is null, so reopening the
                    // picker keeps earlier ticks, and a failed fetch is retried on the next tap.
                    if (requestBody == null) {
                        requestStudentList();
                    }
                    student_ll.setVisibility(View.VISIBLE);
                    title_queding.setVisibility(View.VISIBLE);
                    break;
                case R.id.select_all:
                    if (requestBody != null) {
                        // Toggles all: if every student is already ticked they are all unticked,
                        // otherwise all are ticked. With 3 of 5 ticked, temp is 3 and all become
                        // ticked; with 5 of 5, all become unticked.
                        int temp = 0;
                        for (AllStudentListBean.RequestBodyBean bodyBean : requestBody) {
                            if (bodyBean.isCheck()) {
                                temp++;
                            }
                        }
                        for (AllStudentListBean.RequestBodyBean bodyBean : requestBody) {
                            if (temp < 0 || temp >= requestBody.size()) {
                                bodyBean.setCheck(false);
                            } else {
                                bodyBean.setCheck(true);
                            }
                        }
                        // adapter is set in the same step that sets requestBody, so it exists
                        // whenever this branch runs.
                        adapter.notifyDataSetChanged();
                    }

                    break;
                case R.id.title_queding:
                    // Confirm hides the picker and its button; the ticks stay in requestBody.
                    student_ll.setVisibility(View.INVISIBLE);
                    title_queding.setVisibility(View.INVISIBLE);
                    if (requestBody != null) {
                        // A new adapter is built over just the ticked students each time, so the
                        // grid shows the current selection, five per row.
                        List<AllStudentListBean.RequestBodyBean> requestBodyBeans = new ArrayList<AllStudentListBean.RequestBodyBean>();
                        for (AllStudentListBean.RequestBodyBean bodyBean : requestBody) {
                            if (bodyBean.isCheck()) {
                                requestBodyBeans.add(bodyBean);
                            }
                        }
                        studentCheckAdapter = new StudentCheckAdapter(TAddGroupActivity.this, requestBodyBeans);
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(TAddGroupActivity.this, 5);
                        student_recyc.setLayoutManager(gridLayoutManager);
                        student_recyc.setAdapter(studentCheckAdapter);
                    }

                    break;
                case R.id.success:
                    if (requestBody == null) {
                        TToastUtil.showShortToast(TAddGroupActivity.this, "请添加学生");
                    } else {
                        StringBuffer stringBuffer = new StringBuffer();
                        // The IDs are joined with commas and the trailing comma is dropped: ticked
                        // IDs 7 and 9 give "7,9," and then "7,9".
                        for (AllStudentListBean.RequestBodyBean bodyBean : requestBody) {
                            if (bodyBean.isCheck()) {
                                stringBuffer.append(bodyBean.getUserId());
                                stringBuffer.append(",");
                            }
                        }
                        // With no student ticked the buffer stays empty, so the same prompt is
                        // shown as when no list was loaded.
                        if (stringBuffer.length() == 0) {
                            TToastUtil.showShortToast(TAddGroupActivity.this, "请添加学生");
                        } else {
                            // newGroupNmae is set here because this button sits in the second
                            // step, which is shown only after a valid name.
                            creatClass(stringBuffer.substring(0, stringBuffer.length() - 1));
                        }
                    }

                    break;
            }
        }
    };

    @Override
    protected void findId() {
        super.findId();
        ketang_people = (ImageView) findViewById(R.id.ketang_people);
        title_queding = (TextView) findViewById(R.id.title_queding);
        name_edit = (EditText) findViewById(R.id.name_edit);
        name_next = (TextView) findViewById(R.id.name_next);
        first_ll = (LinearLayout) findViewById(R.id.first_ll);
        second_sl = (ScrollView) findViewById(R.id.second_sl);
        add_student = (RelativeLayout) findViewById(R.id.add_student);
        success = (TextView) findViewById(R.id.success);
        student_ll = (LinearLayout) findViewById(R.id.student_ll);
        student_list = (ListView) findViewById(R.id.student_list);
        student_recyc = (RecyclerView) findViewById(R.id.student_recyc);
        select_all = (LinearLayout) findViewById(R.id.select_all);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t_activity_add_group);
        init();
        initListener();

    }


    /**
     * Credentials come from shared preferences and default to empty strings.
     */
    private void init() {
        sp = new TSharedPrenfenceUtil(this);
        okHttpClient = new OkHttpClient();
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
    }

    private void initListener() {
        ketang_people.setOnClickListener(clickListener);
        title_queding.setOnClickListener(clickListener);
        name_next.setOnClickListener(clickListener);
        add_student.setOnClickListener(clickListener);
        success.setOnClickListener(clickListener);
        select_all.setOnClickListener(clickListener);
    }

    private void creatClass(String ids) {
        Log.e("jfy", ids + "==" + newGroupNmae);
        // tClass is sent empty, userIds is the comma list, and newName is the name from the first
        // step.
        RequestBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .add("tClass", "")
                .add("newName", newGroupNmae)
                .add("userIds", ids)
                .build();
        Request request = new Request.Builder().url(Constants.CREAT_CLASS)
                .post(formBody)
                .build();
        //创建一个Call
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
                        handler.obtainMessage(
                                CREAT_SUCCESS, response.body().string()).sendToTarget();
                    } else {
                        // The unsuccessful response is closed before the server error is posted.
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

    @Override
    protected void processData(Message msg) {
        // Handles every message posted to handler by the three callbacks; ERROR just toasts its
        // text.
        switch (msg.what) {
            case SUCCESS:
                processVerSionJson(msg.obj.toString());
                break;
            case ERROR:
                TToastUtil.showShortToast(TAddGroupActivity.this, msg.obj.toString());
                break;
            case CREAT_SUCCESS:
                Log.e("jfy", msg.obj.toString());
                try {
                    JSONObject json = new JSONObject(msg.obj.toString());
                    // On success the caller gets result code 103 and this screen closes.
                    // loginStatu "1" sends the user to login, and any other reply toasts
                    // requestBody as the server's message. A reply that is not JSON also starts
                    // login.
                    if (json.optString("requestStatus").equals("success")) {
                        setResult(103);
                        onBackPressed();
                    } else if (json.optString("loginStatu").equals("1")) {
                        ((AppContext) getApplication()).startLogin(this);
                    } else {
                        TToastUtil.showShortToast(TAddGroupActivity.this, json.optString("requestBody"));
                    }
                } catch (JSONException e) {
                    ((AppContext) getApplication()).startLogin(this);
                }
                break;
        }
    }

    /**
     * 请求所有学生
     */
    private void requestStudentList() {
        //构建body
        RequestBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .build();
        //创建Request
        final Request request = new Request.Builder()
                .url(Constants.REQUEST_ALL_STUDENT)
                .post(formBody)
                .build();
        //创建一个Call
        call = okHttpClient.newCall(request);
        // The reply arrives as SUCCESS and is handled by processVerSionJson.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(ERROR, "网络请求失败！").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        handler.obtainMessage(
                                SUCCESS, response.body().string()).sendToTarget();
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
     * 学生信息
     */
    private void processVerSionJson(String jsonString) {
        try {
            // Gson fills the bean; any exception here, including a null status or list, starts
            // login instead of showing the picker.
            AllStudentListBean allStudentListBean = new Gson().fromJson(jsonString, AllStudentListBean.class);
            if (allStudentListBean.getRequestStatus().equals("success")) {
                requestBody = allStudentListBean.getRequestBody();
                // The list is sorted in place with PinyinComparator before SortAdapter gets it, so
                // the picker and requestBody share one order.
                Collections.sort(requestBody, new PinyinComparator());
                adapter = new SortAdapter(this, requestBody);
                student_list.setAdapter(adapter);

            } else {
                // A failed status whose loginStatu is not "1" does nothing, leaving requestBody
                // null so the next tap on add_student fetches again.
                if (allStudentListBean.getLoginStatu().equals("1")) {
                    ((AppContext) getApplication()).startLogin(this);
                }
            }
        } catch (Exception e) {
            ((AppContext) getApplication()).startLogin(this);
            e.printStackTrace();
        }
    }

    /**
     * 将长日志按每段3000字符拆分输出
     *
     * @param tag
     * @param msg
     */
    public static void e(String tag, String msg) {
        // Logs msg in pieces of at most 3000 characters: a 7000-character message is logged as
        // 0-3000, 3000-6000 and 6000-7000, while a message of 3000 or fewer characters goes out in
        // one call.
        if (msg.length() > 3000) {
            for (int i = 0; i < msg.length(); i += 3000) {
                if (i + 3000 < msg.length()) {
                    Log.e(tag, msg.substring(i, i + 3000));
                } else {
                    Log.e(tag, msg.substring(i, msg.length()));

                }
            }
        } else {
            Log.e(tag, msg);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the last call and dropping queued handler messages keeps a late reply from
        // reaching processData after the screen is gone; both happen only once some request has
        // been made.
        if (call != null) {
            call.cancel();
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
