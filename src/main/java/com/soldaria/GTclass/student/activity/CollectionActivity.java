/*
 * Shows a paged list of lessons fetched from the server, with two spinners of fixed subject and
 * lesson-type labels above it. On creation the activity reads the stored login fields, wires the
 * list's pull-to-refresh and load-more callbacks, and requests page 1. Each request runs on an
 * OkHttp worker thread, and its callback posts the body or an error text to the main-thread
 * handler, which parses the JSON into row maps for Adapter1_1. The shared fields mPage and flag
 * record which page is wanted and whether the reply replaces the rows or is appended to them.
 */
package com.soldaria.GTclass.student.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.adapter.Adapter1_1;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.student.util.StringVlue;
import com.soldaria.GTclass.student.util.ToastUtil;
import com.soldaria.GTclass.student.view.CustomListView;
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
import org.json.JSONObject;

public class CollectionActivity extends AppCompatActivity {
    private OkHttpClient okHttpClient = new OkHttpClient();
    Spinner spinner1,spinner2;
    private Adapter1_1 mAdapter1;
    /**
     * Set in onDestroy so that replies arriving after the activity is gone do not build or notify
     * an adapter.
     */
    boolean onDestory;
    private SharedPrenfenceUtil sp;
    private String userId,loginSignId,accountId,roleType,userCode,passWord;
    CustomListView custon_listview;
    private int flag = 0;//请求的标志位，0是刚进来，1是下拉刷新，2是底部刷新
    /**
     * Page index sent as pageIndex. It starts at 1, is reset by pull-down and raised by load-more,
     * and the handler lowers it again when a load-more request fails.
     */
    private int mPage =1;
    /**
     * Row maps shared with Adapter1_1. A refresh clears this list and a load-more appends to it,
     * so the adapter must be notified after each change.
     */
    private ArrayList<Map<String, Object>> mListData1 =new ArrayList<>();
    private HashMap<String, Object> mMap;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 23 and later the status bar gets the theme color with no translucent overlay
        // (alpha 0) and dark icons; older versions use a different color with alpha 112 and keep
        // the default icons.
        if (Build.VERSION.SDK_INT >= 23) {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti), 0);
            StatusBarUtil.setLightMode(this);
        } else {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti2), 112);
        }
        setContentView(R.layout.activity_collection);
        sp=new SharedPrenfenceUtil(this);
        // These login fields are read once here and sent with every list request; a missing value
        // becomes an empty form field.
        userId=sp.getStringValue("userId","");
        loginSignId=sp.getStringValue("loginSignId","");
        accountId=sp.getStringValue("accountId","");
        roleType=sp.getStringValue("roleType","");
        userCode=sp.getStringValue("userCode","");
        passWord =sp.getStringValue("passWord","");
        // initView must run before the other setup calls, because they use the spinner and list
        // fields it assigns.
        initView();
        addSpinnerData();
        setListData();
        getFamousTroopsList();
    }

    private void setListData() {
        custon_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        custon_listview.setOnRefreshListener(new CustomListView.OnRefreshListener(){
            @Override
            public void onRefresh() {
                // Pull-down always restarts from page 1, and flag 1 makes the reply clear the old
                // rows first.
                mPage=1;flag=1;
                getFamousTroopsList();
            }
        });
        custon_listview.setOnLoadListener(new CustomListView.OnLoadMoreListener(){
            @Override
            public void onLoadMore() {
                // Load-more raises the page before the reply arrives; flag 2 makes the reply
                // append, and a failure makes the handler undo this increment.
                mPage++;flag=2;
                getFamousTroopsList();
            }
        });
    }
    /**
     * Created with the activity on the main thread; OkHttp callbacks run on worker threads and
     * post here to touch views. Cases 2 and 3 end the refresh and load indicators.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    dealwithFamousTroopsList(msg.obj);
                    break;
                case 2:
                case 3:
                    ToastUtil.showShortToast(CollectionActivity.this, msg.obj.toString());
                    // Only a failed load-more rolls the page back. For example, mPage 3 becomes 2,
                    // so the next load-more asks for page 3 again; a failed refresh keeps page 1.
                    if (flag == 2) {
                        mPage--;
                    }
                    // Both indicators are stopped because the failed request may have come from
                    // either gesture.
                    custon_listview.onRefreshComplete(); custon_listview.onLoadMoreComplete();
                    break;
            }
        }
    };
    public void getFamousTroopsList() {
        // The form carries the stored login fields plus the current mPage; flag is not sent and is
        // read only when the reply is handled.
        RequestBody formBody = new FormBody.Builder()
                .add("userId",userId)
                .add("loginSignId",loginSignId)
                .add("accountId",accountId)
                .add("pageIndex",String.valueOf(mPage))
                .build();
        Request request = new Request.Builder()
                .url(StringVlue.getFamousTroopsList)
                .post(formBody)
                .build();
        // enqueue returns at once and the callbacks run off the main thread, so they only post
        // messages to handler and never touch views.
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Message 3 carries the text shown for a connection failure.
                handler.obtainMessage(3, "网络连接错误，请检查网络！").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        // string() reads the whole body once; if it throws, the exception is
                        // printed and an error message reaches the handler.
                        handler.obtainMessage(1, response.body().string()).sendToTarget();
                    } else {
                        // A non-2xx reply is closed without reading its body and reported as
                        // message 2 with a server-error text.
                        response.close();
                        handler.obtainMessage(2, "服务器错误！").sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Failures while reading or posting the reply land here and are reported like
                    // a connection failure, as message 3.
                    handler.obtainMessage(3, "服务器错误！").sendToTarget();
                }
            }
        });
    }

    private void dealwithFamousTroopsList(Object obj) {
        try {
            // Runs on the main thread from handler case 1; any parse failure falls to the catch
            // below, which stops both indicators.
            JSONObject json=new JSONObject(obj.toString());
            String  requestStatus=json.optString("requestStatus");
            String loginStatu=json.optString("loginStatu");
            // index is where new rows start: 0 for the first load and for a refresh, or the
            // current row count for a load-more.
            int index=0;
            if (flag == 1){
                // A refresh drops the old rows before parsing, so a failed or empty reply leaves
                // the list empty.
                mListData1.clear();
                if (mAdapter1 != null && !onDestory) {
                    mAdapter1.notifyDataSetChanged();
                }
                custon_listview.onRefreshComplete();
                if (requestStatus.equals("success")) {
                    ToastUtil.showShortToast(this,"刷新成功");
                }
            }
            else if(flag==2){
                // Example: with 10 rows already shown, index is 10 and 5 new rows go to positions
                // 10 to 14, after the existing ones.
                custon_listview.onLoadMoreComplete();index=mListData1.size();
            }
            if (requestStatus.equals("success")) { // 判断返回的数据是否成功
                JSONArray array = json.getJSONArray("requestBody");
                // An empty array adds nothing and leaves the adapter as it is.
                if(array.length() >= 1){
                    for (int i=0;i<array.length();i++){
                        JSONObject jsonBody = array.getJSONObject(i);//获取数组内数据，以下分别对其他数据解析
                        mMap=new HashMap<>();
                        // Every row gets the same bundled image resource rather than an image from
                        // the reply.
                        mMap.put("imageUrl",R.mipmap.a);
                        mMap.put("title",jsonBody.optString("title"));
                        mMap.put("subTitle",jsonBody.optString("lecturerName"));
                        mMap.put("time",jsonBody.optString("beginTimeStr"));
                        mMap.put("describe",jsonBody.optString("describe"));
                        mMap.put("teachIntroduction",jsonBody.optString("teachIntroduction"));
                        mMap.put("classState",jsonBody.optString("classState"));
                        mMap.put("id",jsonBody.optString("id"));
                        mMap.put("lessonCode",jsonBody.optString("lessonCode"));
                        mMap.put("lessonId",jsonBody.optString("lessonId"));
                        mMap.put("lessonType",jsonBody.optString("lessonType"));
                        mMap.put("lessonName",jsonBody.optString("lessonName"));
                        mMap.put("teacherName",jsonBody.optString("teacherName"));
                        mMap.put("classCode",jsonBody.optString("classCode"));
                        // Each row is tagged with the StringVlue.KETANG type value.
                        mMap.put("type", StringVlue.KETANG);
                        mListData1.add(index+i,mMap);
                    }
                    // A load-more reply only notifies the current adapter; the first load and each
                    // refresh build a new Adapter1_1 over the same list and attach it.
                    if (!onDestory) {
                        if(flag == 2) {
                            mAdapter1.notifyDataSetChanged();
                        }else{
                            if (!onDestory){
                                mAdapter1 = new Adapter1_1(this, custon_listview, mListData1);
                                custon_listview.setAdapter(mAdapter1);
                            }
                        }
                    }
                }
            }else if(loginStatu.equals("1")){
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The indicators are stopped here too, because a parse error skips the calls above.
            custon_listview.onRefreshComplete(); custon_listview.onLoadMoreComplete();
        }
    }

    /**
     * Fills both spinners from fixed label lists; the dropdown rows reuse the closed-spinner item
     * layout.
     */
    private void addSpinnerData() {
        ArrayList<String>   spinners1=new ArrayList<>();
        spinners1.add("语文");spinners1.add("数学");spinners1.add("英语");
        final ArrayList<String> spinners2=new ArrayList<>();
        spinners2.add("在线课程");spinners2.add("非零课堂");spinners2.add("校级家长会");spinners2.add("班级家长会");spinners2.add("在线大讲堂");
        //配置第一个spinner
        ArrayAdapter<String> spinnerAdapter1=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,spinners1);
        spinnerAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_item);
        spinner1.setAdapter(spinnerAdapter1);
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //配置第二个spinner
        ArrayAdapter<String> spinnerAdapter2=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,spinners2);
        spinnerAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_item);
        spinner2.setAdapter(spinnerAdapter2);
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initView() {
        spinner1=(Spinner)findViewById(R.id.spinner1);
        custon_listview=(CustomListView) findViewById(R.id.custon_listview);
        spinner2=(Spinner)findViewById(R.id.spinner2);
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so that handler messages processed afterwards see it.
        onDestory=true;
        super.onDestroy();
    }
}
