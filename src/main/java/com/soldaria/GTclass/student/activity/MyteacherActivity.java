/*
 * Lists the teachers linked to the logged-in student and filters them by name as the user types in
 * the search box. onCreate loads the stored login values and wires the clicks and the text
 * watcher. It then calls requestMyTeacher with an empty name to fetch the full list. Each request
 * is numbered through requestSeq, and the OkHttp callback passes the reply with its number to the
 * Handler. The Handler drops stale replies and hands the rest to initTeacherList on the main
 * thread, which rebuilds teacherListData and either creates Adapter3 once or pushes new data into
 * it.
 */
package com.soldaria.GTclass.student.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.adapter.Adapter3;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.student.util.StringVlue;
import com.soldaria.GTclass.student.util.ToastUtil;
import com.jaeger.library.StatusBarUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyteacherActivity extends AppCompatActivity {
    ListView listView;
    RelativeLayout title_1;
    FrameLayout title_2;
    ImageView teacher_teft;
    ImageView  teacher_add;
    ImageView teacher_sousuo;
    EditText teacher_edit;
    TextView teacher_sousuo_cancle;
    /**
     * Rows shown in the list, rebuilt from scratch by initTeacherList for every accepted reply.
     */
    private ArrayList<Map<String,Object>> teacherListData;
    private HashMap<String , Object> mMapTeacher;
    Adapter3 adapter;
    private OkHttpClient okHttpClient;
    private ArrayList<Map<String,Object>> editTeacherListData;

    private SharedPrenfenceUtil sp;
    private String userId, loginSignId, accountId, roleType, userCode, passWord;
    /**
     * Set in onDestroy so a late reply doesn't touch the list.
     */
    boolean onDestory;
    /**
     * Number of the most recent request; it is incremented in requestMyTeacher and compared in the
     * Handler, both on the main thread.
     */
    private int requestSeq;

    private void findId(){
        listView=(ListView) findViewById(R.id.listView);
        title_1=(RelativeLayout) findViewById(R.id.title_1);
        title_2=(FrameLayout) findViewById(R.id.title_2);
        teacher_teft=(ImageView) findViewById(R.id.teacher_teft);
        teacher_add=(ImageView) findViewById(R.id.teacher_add);
        teacher_sousuo=(ImageView) findViewById(R.id.teacher_sousuo);
        teacher_edit = (EditText) findViewById(R.id.teacher_edit);
        teacher_sousuo_cancle= (TextView) findViewById(R.id.teacher_sousuo_cancle);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT>=23){
            StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti), 0);
            StatusBarUtil.setLightMode(this);
        }else {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti2), 112);
        }

        setContentView(R.layout.activity_my_teacher);
        findId();
        // setListener needs the views that findId has just looked up.
        setListener();
        teacherListData = new ArrayList<>();
        editTeacherListData = new ArrayList<>();
        okHttpClient = new OkHttpClient();
        sp = new SharedPrenfenceUtil(this);
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        accountId = sp.getStringValue("accountId", "");
        roleType = sp.getStringValue("roleType", "");
        userCode = sp.getStringValue("userCode", "");
        passWord = sp.getStringValue("passWord", "");
        // An empty name leaves teacherName out of the form, so the server gets the unfiltered
        // request.
        requestMyTeacher("");
    }
    private void requestMyTeacher(String teacherName) {
        RequestBody body ;
        // Each call takes the next number, e.g. the first load is 1 and typing two letters gives 2
        // and 3; the number travels in arg1 of the reply message.
        final int seq = ++requestSeq;
        FormBody.Builder bodyBuilder=new  FormBody.Builder()
                .add("userId", userId)
                .add("accountId", accountId)
                .add("loginSignId", loginSignId);
        if (!TextUtils.isEmpty(teacherName)){
            bodyBuilder.add("teacherName",teacherName);
        }
        body=bodyBuilder.build();
        Request request = new Request.Builder()
                .url(StringVlue.requestTeacherList)
                .post(body)
                .build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(3, "网络连接错误，请检查网络！").sendToTarget();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only successful replies carry seq; error and failure messages (what 2 and 3)
                // carry none, so they are toasted even for stale requests.
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    handler.obtainMessage(1, seq, 0, result).sendToTarget();
                } else {
                    response.body().close();
                    handler.obtainMessage(2, "服务器错误！").sendToTarget();
                }
            }
        });
    }
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Drops any reply that isn't from the latest request: if request 2 answers
                    // after request 3 was sent, arg1 2 differs from requestSeq 3 and the reply is
                    // ignored.
                    if (msg.arg1 != requestSeq) {
                        break;
                    }
                        Log.e("jfyt", msg.obj.toString());
                    initTeacherList(msg.obj);
                    break;
                case 2:
                    ToastUtil.showShortToast(MyteacherActivity.this, msg.obj.toString());
                    break;
                case 3:
                    ToastUtil.showShortToast(MyteacherActivity.this, msg.obj.toString());
                    break;
            }
        }
    };
    private void initTeacherList(Object object) {
        try {
            JSONObject jsonObject = new JSONObject(object.toString());
            String requestStatus = jsonObject.optString("requestStatus");
            String loginStatu = jsonObject.optString("loginStatu");

            // A reply whose requestStatus isn't success changes nothing.
            if (TextUtils.equals(requestStatus, "success")) {

                JSONArray requestBody = jsonObject.getJSONArray("requestBody");
                // A non-empty array replaces all rows; an empty one clears the list, e.g. a name
                // with no match leaves an empty list.
                if (requestBody.length() >= 1) {
                    teacherListData.clear();
                    for (int i = 0; i < requestBody.length(); i++) {
                        JSONObject body = requestBody.getJSONObject(i);
                        mMapTeacher = new HashMap<>();
                        mMapTeacher.put("userId",body.optString("userId"));
                        mMapTeacher.put("userName",body.optString("userName"));
                        mMapTeacher.put("phoneNumber",body.optString("phoneNumber"));
                        mMapTeacher.put("classCode",body.optString("classCode"));
                        mMapTeacher.put("schoolName",body.optString("schoolName"));
                        mMapTeacher.put("gradeName",body.optString("gradeName"));
                        mMapTeacher.put("className",body.optString("className"));
                        mMapTeacher.put("subjectName",body.optString("subjectName"));
                        mMapTeacher.put("classState",body.optString("classState"));
                        mMapTeacher.put("lessonType",body.optString("lessonType"));
                        mMapTeacher.put("userPhoto",body.optString("userPhoto"));
                        mMapTeacher.put("teacherId",body.optString("teacherId"));
                        teacherListData.add(i, mMapTeacher);
                    }
                    // After onDestroy the rows are still rebuilt, but no view is touched.
                    if (onDestory){
                        return;
                    }
                    // The adapter is created on the first filled reply and reused afterwards;
                    // before that, an empty reply only clears teacherListData.
                    if (adapter==null){
                        adapter=new Adapter3(MyteacherActivity.this,listView,teacherListData);
                        listView.setAdapter(adapter);
                    }else{
                        adapter.setData(teacherListData);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    teacherListData.clear();
                    if (adapter!=null){
                        adapter.setData(teacherListData);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.teacher_teft:
                    onBackPressed();
                    break;
                // Search swaps the normal title bar for the search bar.
                case R.id.teacher_sousuo:
                    title_1.setVisibility(View.GONE);
                    title_2.setVisibility(View.VISIBLE);
                    break;
                case R.id.teacher_sousuo_cancle:
                    title_1.setVisibility(View.VISIBLE);
                    title_2.setVisibility(View.GONE);
                    // Clearing the text fires afterTextChanged, which requests the full list
                    // again.
                    teacher_edit.setText("");
                    break;
            }
        }
    };

    private void setListener() {
        teacher_teft.setOnClickListener(onClickListener);
        teacher_sousuo.setOnClickListener(onClickListener);
        teacher_add.setOnClickListener(onClickListener);
        teacher_sousuo_cancle.setOnClickListener(onClickListener);
        teacher_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit sends its own request, and only the response to the latest request
                // fills the list.
                requestMyTeacher(s.toString());
            }
        });
    }

    @Override
    protected void onDestroy() {
        onDestory = true;
        super.onDestroy();
    }
}
