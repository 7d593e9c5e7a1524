/*
 * Lists all students for the logged-in teacher and lets the teacher add a student by account and
 * name through a form that can be shown or hidden. Both server calls are form POSTs carrying the
 * userId and loginSignId read from shared preferences in initData. Their OkHttp callbacks run off
 * the UI thread and post either a message code with the response body or an error text through
 * handler, and processData switches on those codes. A successful add reloads the whole list. The
 * submit button loses its listener while an add request is pending and gets it back when that
 * request ends.
 */
package com.soldaria.GTclass.teacher.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.base.AppContext;
import com.soldaria.GTclass.teacher.base.BaseActivity;
import com.soldaria.GTclass.teacher.entity.AllStudentListBean;
import com.soldaria.GTclass.teacher.record.PinyinComparator;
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

public class TContactsActivity extends BaseActivity {


    ImageView title_back;
    ImageView add_student;
    ListView student_list;
    ImageView add_student_back;
    LinearLayout add_student_ll;
    EditText et_num;
    EditText et_name;
    TextView et_button;

    private OkHttpClient okHttpClient;
    private TSharedPrenfenceUtil sp;
    private String userId;
    private String loginSignId;
    private String newGroupNmae;
    /**
     * Message codes shared by the request callbacks and processData: SUCCESS and ERROR belong to
     * the list request, ADD_SUCCESS and ADD_ERROR to the add request.
     */
    private static final int SUCCESS = 1;
    private static final int ERROR = 2;
    private static final int ADD_SUCCESS = 3;
    private static final int ADD_ERROR = 4;
    /**
     * Both request methods overwrite this field, so it holds only the most recently started
     * request.
     */
    private Call call;
    List<AllStudentListBean.RequestBodyBean> requestBody;
    SortClassAdapter adapter;

    @Override
    protected void findId() {
        super.findId();
        title_back = (ImageView) findViewById(R.id.title_back);
        add_student = (ImageView) findViewById(R.id.add_student);
        student_list = (ListView) findViewById(R.id.student_list);
        add_student_back = (ImageView) findViewById(R.id.add_student_back);
        add_student_ll = (LinearLayout) findViewById(R.id.add_student_ll);
        et_num = (EditText) findViewById(R.id.et_num);
        et_name = (EditText) findViewById(R.id.et_name);
        et_button = (TextView) findViewById(R.id.et_button);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t_activity_contacts);
        // initData must come before requestStudentList, which uses okHttpClient, userId and
        // loginSignId.
        initData();
        initListener();
        requestStudentList();
    }


    private void initData(){
        sp=new TSharedPrenfenceUtil(this);
        okHttpClient = new OkHttpClient();
        // Defaults to an empty string when nothing is stored, and the requests are still sent with
        // that value.
        userId = sp.getStringValue("userId","");
        loginSignId = sp.getStringValue("loginSignId","");
    }


    private void initListener(){
        title_back.setOnClickListener(onClickListener);
        add_student.setOnClickListener(onClickListener);
        add_student_back.setOnClickListener(onClickListener);
        et_button.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.title_back:
                    TContactsActivity.this.onBackPressed();
                    break;
                case R.id.add_student:
                    add_student_ll.setVisibility(View.VISIBLE);
                    break;
                // Closing the form clears both fields, hides the keyboard using the form's window
                // token and hides the form, the same steps addSuccess takes after a successful
                // add.
                case R.id.add_student_back:
                    et_name.setText("");
                    et_num.setText("");
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            add_student_ll.getWindowToken(), 0);
                    add_student_ll.setVisibility(View.GONE);
                    break;
                case R.id.et_button:
                    // The account is checked before the name, so with both empty only the account
                    // prompt shows and no request is sent.
                    String student_num = et_num.getText().toString();
                    if(TextUtils.isEmpty(student_num)){
                        TToastUtil.showShortToast(TContactsActivity.this,"请输入账号");
                        break;
                    }
                    String student_name = et_name.getText().toString();
                    if(TextUtils.isEmpty(student_name)){
                        TToastUtil.showShortToast(TContactsActivity.this,"请输入姓名");
                        break;
                    }
                    // disabled until the add request returns
                    et_button.setOnClickListener(null);
                    addStudent(student_num,student_name);
                    break;


            }
        }
    };

    @Override
    protected void processData(Message msg) {
        // Only the ADD_ERROR path and processAddJson restore the submit listener. ERROR from the
        // list request leaves the button alone, since the list request never removed the listener.
        switch (msg.what) {
            case SUCCESS: // 服务器请求成功
                processVerSionJson(msg.obj.toString());
                break;
            case ERROR: // 服务器请求失败
                TToastUtil.showShortToast(this, msg.obj.toString());
                break;
            case ADD_SUCCESS: // 服务器请求成功
                processAddJson(msg.obj.toString());
                break;
            case ADD_ERROR: // 服务器请求失败
                et_button.setOnClickListener(onClickListener);
                TToastUtil.showShortToast(this, msg.obj.toString());
                break;
        }
    }

    private void processAddJson(String jsonString){
        // Restored before parsing, so the button works again whatever the status is and even if
        // the JSON fails to parse.
        et_button.setOnClickListener(onClickListener);
        Log.e("abc" , jsonString);
        try{
            JSONObject json = new JSONObject(jsonString);
            // optString returns "" for a missing key, so the loginStatu comparison below never
            // sees null. That comparison is reached only when requestStatus is none of "0" to "4".
            // For example, "1" shows a toast and calls addSuccess, while "4" only shows a toast
            // and leaves the form open with its text.
            String requestStatus = json.optString("requestStatus");
            String loginStatu = json.optString("loginStatu");
            if(TextUtils.equals(requestStatus,"0")){
                TToastUtil.showShortToast(this,"添加失败");
            }else if(TextUtils.equals(requestStatus,"1")){
                TToastUtil.showShortToast(this,"添加成功");
                addSuccess();
            }else if(TextUtils.equals(requestStatus,"2")){
                TToastUtil.showShortToast(this,"账号错误");
            }else if(TextUtils.equals(requestStatus,"3")){
                TToastUtil.showShortToast(this,"不存在该用户");
            }else if(TextUtils.equals(requestStatus,"4")){
                TToastUtil.showShortToast(this,"账号已存在");
            }else if(loginStatu.equals("1")){
                ((AppContext) getApplication()).startLogin(this);
            }

        }catch (Exception e){

        }
    }

    private void addSuccess(){
        // Reloads from the server instead of inserting locally, so the new student appears in
        // sorted position once SUCCESS arrives.
        requestStudentList();
        et_name.setText("");
        et_num.setText("");
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(
                add_student_ll.getWindowToken(), 0);
        add_student_ll.setVisibility(View.GONE);
    }

    private void requestStudentList() {
        RequestBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .build();
        Request request = new Request.Builder()
                .url(Constants.REQUEST_ALL_STUDENT)
                .post(formBody)
                .build();
        call = okHttpClient.newCall(request);
        // The callbacks run on OkHttp's background thread, so they only post messages and never
        // touch views.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(ERROR, "网络请求失败！")
                        .sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // 请求成功获取响应的json字符串
                    if (response.isSuccessful()) {
                        // The whole body is read here, before the finally block closes the
                        // response. If reading throws, the exception is only printed and no
                        // message is posted, so the screen shows no feedback.
                        handler.obtainMessage(SUCCESS, response.body().string())
                                .sendToTarget();
                    } else {
                        handler.obtainMessage(ERROR, "服务器错误！")
                                .sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    response.close();
                }
            }
        });
    }

    private void addStudent(String stuMobile,String stuName) {
        RequestBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .add("stuMobile",stuMobile)
                .add("stuName",stuName)
                .build();
        Request request = new Request.Builder()
                .url(Constants.ADD_STUDENT_QITA)
                .post(formBody)
                .build();
        call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(ADD_ERROR, "网络请求失败！")
                        .sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // 请求成功获取响应的json字符串
                    if (response.isSuccessful()) {
                        handler.obtainMessage(ADD_SUCCESS, response.body().string())
                                .sendToTarget();
                    } else {
                        handler.obtainMessage(ADD_ERROR, "服务器错误！")
                                .sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Unlike the list request, a failure while reading the body posts ADD_ERROR,
                    // which is the message that gives the submit button its listener back.
                    handler.obtainMessage(ADD_ERROR, "网络请求失败！")
                            .sendToTarget();
                } finally {
                    response.close();
                }
            }
        });
    }




    private void processVerSionJson(String jsonString) {
        try {
            // Gson maps the body onto AllStudentListBean. Only a requestStatus of "success"
            // updates the list; otherwise a loginStatu of "1" sends the user to login.
            AllStudentListBean allStudentListBean = new Gson().fromJson(jsonString, AllStudentListBean.class);
            // Checked after parsing and before any view is touched, so the response is dropped
            // once onDestory is set.
            if(onDestory) return;
            if (allStudentListBean.getRequestStatus().equals("success")) {
                requestBody = allStudentListBean.getRequestBody();
                // Sorted with PinyinComparator, and each reload builds a new SortClassAdapter that
                // replaces the previous one.
                Collections.sort(requestBody, new PinyinComparator());
                adapter = new SortClassAdapter(this, requestBody,false);
                student_list.setAdapter(adapter);
            } else if (allStudentListBean.getLoginStatu().equals("1")) {
                ((AppContext) getApplication()).startLogin(this);
            }
        } catch (Exception e) {
            // A parse error or a missing field is only printed, and the list already shown stays
            // as it is.
            e.printStackTrace();
        }

    }


    @Override
    protected void onDestroy() {
        // Cancels only the request currently held in call, if there is one, before the base
        // teardown.
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }


}
