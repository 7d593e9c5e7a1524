/*
 * Shows, for one class notice, which members have sent a receipt and which have not, and lets the
 * user open the image attached to a sent receipt. The notice id comes from the launching intent;
 * initData sends it with the stored userId and loginSignId in the list request, and the OkHttp
 * callbacks pass the raw JSON or an error text to handler under the codes below, which processData
 * dispatches. The list reply is split into two sorted lists, each behind its own adapter; tapping
 * a receipted row fetches that receipt's detail, whose image path returns as a GILDEIMAGE message
 * and is loaded by Glide into huizhi_image. The visibility of progressbar and huizhi_image also
 * serves as state, which onBackPressed reads to choose between closing the image and leaving the
 * screen.
 */
package com.soldaria.GTclass.teacher.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.google.gson.Gson;
import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.base.AppContext;
import com.soldaria.GTclass.teacher.adapter.ClassRecepitAdapter;
import com.soldaria.GTclass.teacher.base.BaseActivity;
import com.soldaria.GTclass.teacher.entity.ClassRecepitBean;
import com.soldaria.GTclass.teacher.entity.ClassRecepitMsgBean;
import com.soldaria.GTclass.teacher.record.PinyinComparator2;
import com.soldaria.GTclass.teacher.utils.Constants;
import com.soldaria.GTclass.teacher.utils.TSharedPrenfenceUtil;
import com.soldaria.GTclass.teacher.utils.TToastUtil;
import com.soldaria.GTclass.teacher.view.ListViewForScrollView;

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

public class TMessageClassReceiptListActivity extends BaseActivity{

    /**
     * Message codes: the list request posts _SUCCESS or _ERROR, the receipt-detail request posts
     * DETAILS_SUCCESS or DETAILS_ERROR, and GILDEIMAGE carries an image URL to load; processData
     * switches on these values, so each must stay distinct.
     */
    private static final int _SUCCESS = 0X01;
    private static final int _ERROR = 0X02;
    private static final int DETAILS_SUCCESS = 0X03;
    private static final int DETAILS_ERROR = 0X04;

    private static final int GILDEIMAGE = 0X05;


    ImageView title_left;
    TextView is_huizhi;
    TextView no_huizhi;
    ListViewForScrollView huizhi_list;
    ListViewForScrollView no_huizhi_list;
    private ClassRecepitAdapter adapter1;
    private ClassRecepitAdapter adapter2;
    ImageView huizhi_image;
    ProgressBar progressbar;

    private OkHttpClient okHttpClient;
    /**
     * list1 holds entries that have a receipt time and backs adapter1, while list2 holds the rest
     * and backs adapter2; item clicks on huizhi_list index into list1, so its order must match
     * what adapter1 shows.
     */
    private List<ClassRecepitBean.RequestBodyBean> list1;
    private List<ClassRecepitBean.RequestBodyBean> list2;
    private TSharedPrenfenceUtil sp;
    private String userId;
    private String loginSignId;

    /**
     * Only the most recently started request is kept: the detail request overwrites the list
     * request, so cancel() in onBackPressed and onDestroy reaches the latest one.
     */
    private Call call;

    @Override
    protected void findId() {
        super.findId();
        title_left = (ImageView) findViewById(R.id.title_left);

        is_huizhi = (TextView) findViewById(R.id.is_huizhi);
        no_huizhi = (TextView) findViewById(R.id.no_huizhi);
        huizhi_list = (ListViewForScrollView) findViewById(R.id.huizhi_list);

        no_huizhi_list = (ListViewForScrollView) findViewById(R.id.no_huizhi_list);

        huizhi_image = (ImageView)findViewById(R.id.huizhi_image);

        progressbar = (ProgressBar)findViewById(R.id.progressbar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t_activity_message_class_recepit);
        // initData and initListener use the list views and the title button, so they run only
        // after the layout is set.
        initData();
        initListener();
    }

    private void initData() {
        okHttpClient = new OkHttpClient();
        list1 = new ArrayList<>();
        list2 = new ArrayList<>();
        sp = new TSharedPrenfenceUtil(this);
        userId = sp.getStringValue("userId","");
        loginSignId = sp.getStringValue("loginSignId","");
        String classNoticeId = getIntent().getStringExtra("classNoticeId");
        // An empty extra or the literal text "null" counts as no notice, and the screen closes
        // without sending any request.
        if (!TextUtils.isEmpty(classNoticeId) && !TextUtils.equals(classNoticeId,"null")){
            adapter1 = new ClassRecepitAdapter(this);
            huizhi_list.setAdapter(adapter1);

            adapter2 = new ClassRecepitAdapter(this);
            no_huizhi_list.setAdapter(adapter2);
            // The adapters are attached before the request starts, so dealwithRecepitList always
            // finds them non-null when the reply arrives.
            getReceiptList(classNoticeId);
        }else {
            finish();
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.title_left:
                    onBackPressed();
                    break;
            }
        }
    };

    private void initListener() {
        title_left.setOnClickListener(onClickListener);
        huizhi_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // From this point until the image loads or fails, onBackPressed treats a back
                // press as cancelling this fetch rather than leaving.
                progressbar.setVisibility(View.VISIBLE);
                // The row's position is looked up in list1, the same sorted list last handed to
                // adapter1, to get the receipt id.
                getReceiptMess(String.valueOf(list1.get(position).getId()));
            }
        });
    }

    private void getReceiptList(String classNoticeId) {
        RequestBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .add("classNoticeId", classNoticeId)
                .build();
        Request request = new Request.Builder()
                .url(Constants.CLASS_MESSAGE_RECEIPT_LIST)
                .post(formBody)
                .build();
        call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
// 失败处理
                handler.obtainMessage(_ERROR,"网络连接错误，请检查网络！").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // If reading the body throws, an error message is posted and both lists stay as
                // they were.
                try {
                    if (response.isSuccessful()) {
                        // string() reads the whole body, which also closes it; the text is passed
                        // on unparsed and decoded later in dealwithRecepitList.
                        handler.obtainMessage(_SUCCESS,response.body().string()).sendToTarget();
                    } else {
                        // A non-success response is closed here because its body is never read.
                        response.close();
                        handler.obtainMessage(_ERROR,"服务器错误！").sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(_ERROR,"网络连接错误，请检查网络！").sendToTarget();
                }
            }
        });
    }

    /**
     * Posts the receipt-detail request for one receipt id, with wbType fixed to "3"; the reply
     * comes back as DETAILS_SUCCESS or DETAILS_ERROR.
     */
    private void getReceiptMess(String wbId) {
        RequestBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .add("wbId", wbId)
                .add("wbType","3")
                .build();
        Request request = new Request.Builder()
                .url(Constants.CLASS_MESSAGE_RECEIPT_LIST_MSG)
                .post(formBody)
                .build();
        call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
// 失败处理
                handler.obtainMessage(DETAILS_ERROR,"网络连接错误，请检查网络！").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // If reading the body throws, an error message is posted and the progress bar is
                // hidden.
                try {
                    if (response.isSuccessful()) {
                        handler.obtainMessage(DETAILS_SUCCESS,response.body().string()).sendToTarget();
                    } else {
                        response.close();
                        handler.obtainMessage(DETAILS_ERROR,"服务器错误！").sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(DETAILS_ERROR,"网络连接错误，请检查网络！").sendToTarget();
                }
            }
        });
    }

    @Override
    protected void processData(Message msg) {
        super.processData(msg);

        switch (msg.what) {
            case _SUCCESS:
                Log.e("jfy",msg.obj.toString());
                dealwithRecepitList(msg.obj.toString());
                break;
            case _ERROR:
                TToastUtil.showShortToast(TMessageClassReceiptListActivity.this, msg.obj.toString());
                break;
            case DETAILS_SUCCESS:
                Log.e("jfy",msg.obj.toString());
                detailsMsg(msg.obj.toString());
                break;
            // A failed detail fetch clears both views, so the next back press leaves the screen
            // instead of cancelling.
            case DETAILS_ERROR:
                TToastUtil.showShortToast(TMessageClassReceiptListActivity.this, msg.obj.toString());
                progressbar.setVisibility(View.GONE);
                huizhi_image.setVisibility(View.INVISIBLE);
                break;
            case GILDEIMAGE:
                // onBackPressed pauses Glide requests, and a request started while paused is held
                // pending, so requests are resumed before each new load.
                Glide.with(this).resumeRequests();
                Log.e("jfy","loadimage="+msg.obj.toString());
                Glide.with(this).load(msg.obj.toString()).listener(new RequestListener<String, GlideDrawable>() {

                    @Override
                    public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<GlideDrawable> target, boolean isFirstResource) {
                        progressbar.setVisibility(View.GONE);
                        huizhi_image.setVisibility(View.INVISIBLE);
                        Log.e("jfy","loadimagef");
                        // Returning false does not consume the failure, so Glide's own handling of
                        // the target still runs; only visibility changes here.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, com.bumptech.glide.request.target.Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressbar.setVisibility(View.GONE);
                        huizhi_image.setVisibility(View.VISIBLE);
                        Log.e("jfy", "loadimaget");
                        // Returning false lets Glide put the drawable into huizhi_image as usual
                        // once the image is shown.
                        return false;
                    }
                }).into(huizhi_image);
                break;
        }
    }

    /**
     * Parses the detail reply; on "success" it posts the image path as GILDEIMAGE, so the load
     * goes through processData like the other messages. Nothing happens once onDestory is set, so
     * a late reply is dropped.
     */
    private void detailsMsg(String s) {
        if (!onDestory){
            try {
                ClassRecepitMsgBean classBean = new Gson().fromJson(s,ClassRecepitMsgBean.class);
                if (classBean.getRequestStatus().equals("success")){
                    handler.obtainMessage(GILDEIMAGE,classBean.getRequestBody().getImgPath()).sendToTarget();
                }else {
                    progressbar.setVisibility(View.GONE);
                    huizhi_image.setVisibility(View.INVISIBLE);
                    // A non-success reply with loginStatu "1" sends the user to log in; any other
                    // failure only hides the progress bar and the image.
                    if (classBean.getLoginStatu().equals("1")) {
                        ((AppContext) getApplication()).startLogin(this);
                    }
                }
            }catch (Exception e){
                // Any exception, such as a malformed body or a null status field that makes equals
                // throw, also leads to login and hides both views.
                e.printStackTrace();
                ((AppContext) getApplication()).startLogin(this);
                progressbar.setVisibility(View.GONE);
                huizhi_image.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Splits the list reply: an entry whose receiptTime is non-empty and not the text "null" goes
     * to list1, every other entry to list2. For example, entries A (time set), B (null) and C
     * ("null") give list1 [A] and list2 [B, C].
     */
    private void dealwithRecepitList(String s) {
        if (!onDestory){
            try {
                ClassRecepitBean classBean = new Gson().fromJson(s,ClassRecepitBean.class);
                String requestStatus = classBean.getRequestStatus();
                if (requestStatus.equals("success")){
                    TToastUtil.showShortToast(this,"加载成功");
                    // Both lists are cleared first, so a repeated reply replaces the earlier
                    // contents instead of appending to them.
                    list1.clear();
                    list2.clear();
                    for (ClassRecepitBean.RequestBodyBean bodyBean : classBean.getRequestBody()){
                        if (!TextUtils.isEmpty(bodyBean.getReceiptTime()) && !TextUtils.equals(bodyBean.getReceiptTime(),"null")) {
                            list1.add(bodyBean);
                        }else {
                            list2.add(bodyBean);
                        }
                    }
                    // An empty group hides its heading text, so no empty section shows.
                    if (list1.size() == 0){
                        is_huizhi.setVisibility(View.GONE);
                    }else {
                        is_huizhi.setVisibility(View.VISIBLE);
                        Collections.sort(list1, new PinyinComparator2());
                        adapter1.upList(list1);
                        adapter1.notifyDataSetChanged();
                    }
                    if (list2.size() == 0){
                        no_huizhi.setVisibility(View.GONE);
                    }else {
                        no_huizhi.setVisibility(View.VISIBLE);
                        Collections.sort(list2, new PinyinComparator2());
                        adapter2.upList(list2);
                        adapter2.notifyDataSetChanged();
                    }
                }else if (classBean.getLoginStatu().equals("1")) {
                        ((AppContext) getApplication()).startLogin(this);
                }
            }catch (Exception e){
                ((AppContext) getApplication()).startLogin(this);
                e.printStackTrace();
            }
        }
    }

    /**
     * Back works in steps: while the image is loading or shown, it cancels the latest request,
     * pauses Glide and hides both views; only when neither view is visible does it leave the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (progressbar.getVisibility() == View.VISIBLE){
            call.cancel();
            Glide.with(this).pauseRequests();
            progressbar.setVisibility(View.GONE);
            huizhi_image.setVisibility(View.INVISIBLE);
        }else if (huizhi_image.getVisibility() == View.VISIBLE){
            call.cancel();
            Glide.with(this).pauseRequests();
            progressbar.setVisibility(View.GONE);
            huizhi_image.setVisibility(View.INVISIBLE);
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // no request is made when the activity finishes without a notice id
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }
}
