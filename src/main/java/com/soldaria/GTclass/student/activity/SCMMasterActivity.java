/*
 * Lets the user pick one person from a list the server provides and hands the choice back to the
 * calling screen. onCreate reads the stored login fields and calls getAddMasterList, which posts
 * them with OkHttp. The OkHttp callback runs off the main thread and passes the body, or an error
 * text, to the handler as a Message. The handler parses the list on the main thread. Tapping a row
 * puts that row's userId and name into the result with code 2 and closes the screen.
 */
package com.soldaria.GTclass.student.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.adapter.Adapter6;
import com.soldaria.GTclass.student.base.AppContext;
import com.soldaria.GTclass.student.base.RootBaseActivity;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.student.util.StringVlue;
import com.soldaria.GTclass.student.util.ToastUtil;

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
import org.json.JSONException;
import org.json.JSONObject;

public class SCMMasterActivity extends RootBaseActivity implements View.OnClickListener {
    public static final int BACK_FROM_DETAIL = 1;
    private static final String TAG = "SCMMasterActivity";

    private SharedPrenfenceUtil sp;


    private ImageButton btnBack;

    private String userId;
    private String loginSignId;
    private String accountId;

    private ListView mListview;
    private Adapter6 mAdapter;
    private Map<String, Object> mMap;
    /**
     * Client used for this screen's single list request.
     */
    private OkHttpClient okHttpClient = new OkHttpClient();
    /**
     * Filled once from the list reply; each map holds userId and the person's userName under the
     * key className.
     */
    private ArrayList<Map<String, Object>> mListData = new ArrayList<Map<String, Object>>();

    /**
     * Set in onDestroy so that a reply arriving later does not attach an adapter.
     */
    boolean onDestory = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 19 and above, both system bars are made translucent so the layout draws behind
        // them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        setContentView(R.layout.activity_scmmaster);
        sp = new SharedPrenfenceUtil(this);
        userId = sp.getStringValue("userId", "");
        accountId = sp.getStringValue("accountId", "");
        loginSignId =sp.getStringValue("loginSignId","");

        initView();
        getAddMasterList();
    }

    private void initView() {
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(SCMMasterActivity.this);

        mListview = (ListView) findViewById(R.id.list_view);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(SCMMasterActivity.this, SCMSendActivity.class);
                // A plain ListView has no offset, so the position indexes mListData directly.
                Map<String, Object> map = mListData.get(position);

                intent.putExtra("id", String.valueOf(map.get("userId")));
                intent.putExtra("name", String.valueOf(map.get("className")));

                // The intent only carries the result extras id and name back to the caller with
                // code 2; the activity named in it is not started here.
                setResult(2, intent);
                finish();
            }

        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;

        }
    }

    private void getAddMasterList() {
        RequestBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId",loginSignId)
                .add("accountId", accountId)
                .build();
        final Request request = new Request.Builder()
                .url(StringVlue.getAddNoticeCompereList)
                .post(formBody)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure becomes message 3, the same code used for a read error below.
                handler.obtainMessage(3, "访问服务失败！").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        // If reading the body throws, the exception is logged and a failure
                        // message is sent, so the screen shows a toast.
                        handler.obtainMessage(1, response.body().string()).sendToTarget();
                    } else {
                        // Closing the body of an unsuccessful reply releases its connection.
                        response.body().close();
                        handler.obtainMessage(2, "服务器错误！").sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(3, "访问服务失败！").sendToTarget();
                }
            }
        });
    }

    /**
     * The handler is created while the activity is built on the main thread, so handleMessage runs
     * there and can update views. Message 1 carries the reply body; 2 and 3 carry an error text.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Log.d(TAG, msg.obj.toString());
                    dealwithAddClassNoticeNeedClassList(msg.obj);
                    break;
                case 2:
                    ToastUtil.showShortToast(SCMMasterActivity.this, msg.obj.toString());
                    break;
                case 3:
                    ToastUtil.showShortToast(SCMMasterActivity.this, msg.obj.toString());
                    break;
            }
        }
    };


    private void dealwithAddClassNoticeNeedClassList(Object obj) {
        try {
            JSONObject json = new JSONObject(obj.toString());
            String requestStatus = json.optString("requestStatus");
            String loginStatu = json.optString("loginStatu");
            if (requestStatus.equals("success")) {
                JSONArray array = json.getJSONArray("requestBody");
                if (array.length() >= 1) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonBody = array.getJSONObject(i);
                        mMap = new HashMap<String, Object>();
                        mMap.put("userId", jsonBody.optString("userId"));
                        mMap.put("className", jsonBody.optString("userName"));
                        // The list is filled only once, so inserting at i keeps the rows in server
                        // order.
                        mListData.add(i, mMap);
                    }
                    // A reply that arrives after onDestroy is parsed but no adapter is attached.
                    if (!onDestory) {
                        mAdapter = new Adapter6(this, mListview, mListData);
                        mListview.setAdapter(mAdapter);
                    }
                } else {
                    // An empty array shows a toast instead of an empty list.
                    ToastUtil.showShortToast(this, "暂时没有更新");
                }
            } else {
                // loginStatu "1" starts the login flow; otherwise the server's requestBody text is
                // shown.
                if (loginStatu.equals("1")) {
                    ((AppContext) getApplication()).startLogin(this);
                } else {
                    ToastUtil.showShortToast(SCMMasterActivity.this, json.optString("requestBody"));
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is reported with the same server-error toast used for a failed HTTP
            // status.
            e.printStackTrace();
            ToastUtil.showShortToast(SCMMasterActivity.this, "服务器错误！");
        }
    }

    @Override
    public void onDestroy() {
        // Mark the screen destroyed before the base class tears it down.
        onDestory = true;
        super.onDestroy();
    }
}
