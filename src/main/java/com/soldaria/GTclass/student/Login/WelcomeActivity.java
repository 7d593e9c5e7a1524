/*
 * Shows a full-screen splash that loads an opening advert and, at the same time, tries an
 * automatic login with credentials saved in shared preferences, then moves on to the next screen.
 * Both OkHttp calls run off the main thread and report back to the main-thread handler with
 * SUCCESS, ERROE or LOGIN_SUCCESS. An advert reply starts a countdown, and the end of the
 * countdown or an error calls timeLogin. While a login reply is still pending, timeLogin only sets
 * waitLogin, and LOGIN_SUCCESS resumes it after the reply is stored. startLogin then picks the
 * advert page, a home screen or LoginActivity from loginSuccess and isClickAd.
 */
package com.soldaria.GTclass.student.Login;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.activity.SpecificActivity;
import com.soldaria.GTclass.student.activity.ZuowenActivity;
import com.soldaria.GTclass.student.bitmaputil.MyBitmapUtils;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.student.util.StringVlue;
import com.soldaria.GTclass.teacher.activity.THomeActivity;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity {

    /**
     * Values of msg.what that the network callbacks send to the handler; ERROE is used for
     * failures of either request.
     */
    private static final int ERROE = 1;
    private static final int SUCCESS = 0;
    private static final int LOGIN_SUCCESS= 3;
    private static final String TAG = "WelcomeActivity";
    private static int sequence=1;
    ImageView banner;
    /**
     * Countdown seconds, decremented before each display, so the skip button first reads "跳过 4s"
     * and navigation happens on the tick that reaches 0, about four seconds after the advert
     * arrives.
     */
    int time=5;
    /**
     * Set only by a tap on the banner; it makes startLogin open the advert link instead of a home
     * screen.
     */
    boolean isClickAd;
    /**
     * Link of the first advert returned; while it stays empty, no countdown runs and navigation
     * starts at once.
     */
    String link;
    TextView tiaoguo;
    OkHttpClient okHttpClient;
    Call callBanner;
    Call callLogin;
    private SharedPrenfenceUtil sp;
    String userCode;
    String passWord;
    String roleType;

    /**
     * Created on the main thread, so all UI work and navigation for both network callbacks happen
     * here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS://开屏广告成功
                    Log.e("WelcomeActivity",msg.obj.toString());
                    dealKaipingMsg(msg.obj.toString());
                    break;
                // An error from either request leads to navigation, which timeLogin defers if the
                // login call has not answered yet.
                case ERROE:
                    Log.e("WelcomeActivity",msg.obj.toString());
                   timeLogin();
                    break;
                // Stores the login result first, then clears loginPending, so that a deferred
                // timeLogin sees loginSuccess already set when it runs.
                case LOGIN_SUCCESS://登录处理
                    Log.i(TAG, "handleMessage: login response received");
                    dealwithLoginMsg(msg.obj);
                    loginPending = false;
                    if (waitLogin) {
                        timeLogin();
                    }
                    break;
            }
        }
    };

    private boolean loginSuccess;
    /**
     * Written on OkHttp callback threads and read on the main thread in timeLogin, hence volatile.
     */
    private volatile boolean loginPending;
    /**
     * Records that timeLogin was called while the login was pending, so the LOGIN_SUCCESS branch
     * must call it again.
     */
    private boolean waitLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this activity is not the root of its task, it closes immediately without starting
        // any request.
        if(!isTaskRoot()){
            finish();
            return;

        }
        if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(option);

        }
        setContentView(R.layout.activity_welcome);
        banner= (ImageView) findViewById(R.id.banner);
        tiaoguo= (TextView) findViewById(R.id.tiaoguo);
        // Skipping goes straight to startLogin without waiting for a pending login; cancelling
        // both calls and clearing the handler stops later callbacks and countdown ticks from
        // navigating a second time.
        tiaoguo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(callBanner!=null){
                    callBanner.cancel();
                }
                if(callLogin!=null){
                    callLogin.cancel();
                }
                handler.removeCallbacksAndMessages(null);
                startLogin();
            }
        });
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isClickAd = true;
                if(callBanner!=null){
                    callBanner.cancel();
                }
                if(callLogin!=null){
                    callLogin.cancel();
                }
                handler.removeCallbacksAndMessages(null);
                startLogin();
            }
        });
        // Both requests are started together; whichever answers first decides nothing alone,
        // because navigation waits on loginPending.
        okHttpClient=new OkHttpClient();

        getBanner();
        autoLogin();

    }

    /**
     * 自动登录
     */
    private void autoLogin() {
        // Login is attempted only when userCode, passWord and roleType are all non-empty;
        // otherwise loginPending stays false and startLogin later opens LoginActivity.
        sp = new SharedPrenfenceUtil(this);
        userCode = sp.getStringValue("userCode", "");
        passWord = sp.getStringValue("passWord", "");
        roleType = sp.getStringValue("roleType", "");

        if (!TextUtils.isEmpty(userCode) && !TextUtils.isEmpty(passWord) && !TextUtils.isEmpty(roleType)) {
            //执行登录操作
            requestLogin();
            Log.i(TAG, "autoLogin: 账户信息 " + userCode + roleType);

        }
    }

    private void requestLogin() {
        RequestBody body = new FormBody.Builder()
                .add("userCode", userCode)
                .add("passWord", passWord)
                .add("roleType", roleType)
                .build();
        Request request = new Request.Builder()
                .url(StringVlue.userLogin)
                .post(body)
                .build();
        // Set before the call is enqueued so that an advert reply or error arriving first already
        // sees the login as pending.
        loginPending = true;
        callLogin = okHttpClient.newCall(request);
        callLogin.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //操作ui  注意线程安全
                if (call.isCanceled()) {
                    return;
                }
                loginPending = false;
                handler.obtainMessage(ERROE, "网络请求失败！").sendToTarget();

            }

            @Override
            public void onResponse(Call call, Response response)  {
                try {
                    if (response.isSuccessful()) {
                        // The body is read here on the callback thread; loginPending is left true
                        // until the handler has parsed the result.
                        handler.obtainMessage(LOGIN_SUCCESS, response.body().string()).sendToTarget();
                    } else {
                        loginPending = false;
                        handler.obtainMessage(ERROE, "服务器错误！").sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loginPending = false;
                    if (!call.isCanceled()) {
                        handler.obtainMessage(ERROE, "服务器错误！").sendToTarget();
                    }
                }
            }
        });
    }


    /**
     * Requests the opening advert with an empty form body; the reply is parsed in dealKaipingMsg.
     */
    public void getBanner(){
        RequestBody body=new FormBody.Builder()
                .build();
        Request request =new Request.Builder()
                .url(StringVlue.getOpenAdvert)
                .post(body)
                .build();
         callBanner = okHttpClient.newCall(request);
        callBanner.enqueue( new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //操作ui  注意线程安全
                if (call.isCanceled()) {
                    return;
                }
                handler.obtainMessage(ERROE, "网络请求失败！").sendToTarget();

            }

            @Override
            public void onResponse(Call call, Response response)  {
                try {
                    if (response.isSuccessful()) {
                        handler.obtainMessage(SUCCESS, response.body().string()).sendToTarget();
                    } else {
                        handler.obtainMessage(ERROE, "服务器错误！").sendToTarget();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    if (!call.isCanceled()) {
                        handler.obtainMessage(ERROE, "服务器错误！").sendToTarget();
                    }
                }
            }
        });
    }

    /**
     * 正常开启登录页面，
     */
    private void startLogin() {
        // Routing: a stored login plus a banner tap opens ZuowenActivity with the link; a stored
        // login alone opens SpecificActivity when roleType is "26946" and THomeActivity for any
        // other value; no login opens LoginActivity.
        if (loginSuccess) {
            if (isClickAd) {//点击广告
                Intent intent = new Intent(this, ZuowenActivity.class);
                intent.putExtra("url",link);
                intent.putExtra("from","ad");
                startActivity(intent);
                finish();//登录页面和开屏页面
            } else {
                if (TextUtils.equals(roleType, "26946")) {
                    //学生
                    Intent intent = new Intent(this, SpecificActivity.class);
                    startActivity(intent);
                    finish();//登录页面和开屏页面
                } else {
                    //老师
                    Intent intent = new Intent(this, THomeActivity.class);
                    startActivity(intent);
                    finish();//登录页面和开屏页面
                }
            }
        } else {//未登录
            Intent intent = new Intent(this, LoginActivity.class);
            // LoginActivity receives the banner-tap flag and, only when the banner was tapped, the
            // advert link.
            intent.putExtra("autoLogin", isClickAd);
            intent.putExtra("adUrl", isClickAd ? link : "");
            startActivity(intent);
            finish();
        }
    }

    /**
     * 处理登录的信息
     */
    private void dealwithLoginMsg(Object obj) {

        // Sets loginSuccess only when requestStatus is "success" and every required key of each
        // requestBody entry is present; a missing key throws JSONException, which is caught, and
        // loginSuccess stays false.
        try {
            Log.e("xuesheng", "login response received");
            JSONObject jsonObject = new JSONObject(obj.toString());
            String requestStatus1 = jsonObject.optString("requestStatus");
            if (requestStatus1.equals("success")) {
                JSONArray jsonArray = jsonObject.getJSONArray("requestBody");

                // Stored data is cleared before the new values are written; with several entries
                // in requestBody, the last entry's values win.
                sp.clearData();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonBody = jsonArray.getJSONObject(i);
                    sp.putStringValue("userCode", jsonBody.getString(("userCode")));
                    sp.putStringValue("passWord", jsonBody.getString("passWord"));
                    sp.putStringValue("roleType", jsonBody.getString("roleType"));
                    sp.putStringValue("userId", jsonBody.getString("userId"));
                    sp.putStringValue("userName", jsonBody.getString("userName"));
                    sp.putStringValue("sex", jsonBody.getString("sex"));
                    sp.putStringValue("school", jsonBody.getString("school"));
                    //loginSignId是用户唯一标识
                    sp.putStringValue("loginSignId", jsonBody.getString("loginSignId"));
                    sp.putStringValue("loginStatus", jsonBody.getString("loginStatus"));
                    sp.putStringValue("schoolManager", jsonBody.getString("schoolManager"));
                    sp.putStringValue("gradeName", jsonBody.getString("gradeName"));
                    sp.putStringValue("className", jsonBody.getString("className"));
                    sp.putStringValue("userPhoto", jsonBody.getString("userPhoto"));
                    // accountId and isSelfAccount are optional keys and are written only when the
                    // entry contains them.
                    if (jsonBody.has("accountId")) {
                        sp.putStringValue("accountId", jsonBody.optString("accountId", "1"));
                    }
                    if (jsonBody.has("isSelfAccount")) {
                        sp.putStringValue("isSelfAccount", jsonBody.optString("isSelfAccount", "1"));
                    }
                }
                // Parsed in its own try so that a missing or malformed subjectList does not stop
                // the login from being stored.
                try{
                    JSONArray  subject = jsonObject.getJSONArray("subjectList");
                    StringBuffer banji  = new StringBuffer();
                    StringBuffer kemu = new StringBuffer();
                    // Each subject entry adds its grade and class name followed by a space; a
                    // subject name is added only if it is not already a substring of kemu, so
                    // names "A", "B", "A" give "A B ".
                    for (int i = 0; i < subject.length(); i++) {
                        JSONObject suJjsonBody = subject.getJSONObject(i);
                        banji.append(suJjsonBody.get("gradeName"));
                        banji.append(suJjsonBody.get("className"));
                        banji.append(" ");
                        String t = (String) suJjsonBody.get("subjectName");
                        if(!kemu.toString().contains(t)){
                            kemu.append(t);
                            kemu.append(" ");
                        }

                    }
                    sp.putStringValue("teacherbanji", banji.toString());
                    sp.putStringValue("teacherkemu", kemu.toString());
                }catch (Exception e){

                }
                sp.commit();
                loginSuccess=true;
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Only the first advert in requestBody is shown; any parse failure navigates right away
     * through the catch block.
     */
    private void dealKaipingMsg(String msg) {
        try {
            Log.i(TAG, "dealKaipingMsg: " + msg);
            Kaipingentity kaipingentity =   new Gson().fromJson(msg, Kaipingentity.class);
            List<Kaipingentity.RequestBodyBean> requestBody = kaipingentity.getRequestBody();
            if(requestBody!=null&&requestBody.size()>0){
                MyBitmapUtils   utils = new MyBitmapUtils();
                utils.disPlay(banner,requestBody.get(0).getImg());
                link = requestBody.get(0).getLink();
                banner.setVisibility(View.VISIBLE);
            }
            // Posted with no delay, so the first tick runs at once; each later tick re-posts
            // itself one second later until time reaches 0.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(!TextUtils.isEmpty(link)) {
                        time--;
                        tiaoguo.setVisibility(View.VISIBLE);
                        tiaoguo.setText("跳过 "+ time + "s");
                        if (time == 0) {
                            timeLogin();
                        }else {
                            handler.postDelayed(this, 1000);
                        }
                    }else {
                        tiaoguo.setVisibility(View.INVISIBLE);
                        timeLogin();
                    }
                }
            });

        } catch (Exception e) {

            timeLogin();
        }
    }

    /**
     * Defers while the login request is pending; otherwise cancels both calls and clears pending
     * messages and ticks, so navigation happens only once.
     */
    private void timeLogin() {
        if (loginPending) {
            waitLogin = true;
            return;
        }
        if(callBanner!=null){
            callBanner.cancel();
        }
        if(callLogin!=null){
            callLogin.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        startLogin();
    }

    /**
     * Cancels outstanding calls and clears queued messages and countdown ticks, so no callback
     * navigates after this activity is gone.
     */
    @Override
    protected void onDestroy() {
        if(callBanner!=null){
            callBanner.cancel();
        }
        if(callLogin!=null){
            callLogin.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
