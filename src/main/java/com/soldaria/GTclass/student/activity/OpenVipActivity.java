/*
 * Shows the user's membership status and three VIP products loaded from the server, lets the user
 * pick a product and a payment channel, then creates an order and pays through WeChat or Alipay.
 * onCreate reads credentials from shared preferences and starts two asynchronous OkHttp requests,
 * for user info and the product list. OkHttp callbacks run off the main thread, so they hand
 * response data to the handler, which updates views on the main thread. A pay tap runs this chain:
 * create the order and keep orderNo, fetch the parameters for the chosen channel, then open the
 * WeChat SDK or run Alipay's PayTask. A successful payment sets result code 1000011 and reloads
 * user info; a failed or cancelled one posts status 4 for the order.
 */
package com.soldaria.GTclass.student.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.base.RootBaseActivity;
import com.soldaria.GTclass.student.bean.VipProduct;
import com.soldaria.GTclass.student.util.PayResult;
import com.soldaria.GTclass.student.util.SharedPrenfenceUtil;
import com.soldaria.GTclass.student.util.StringVlue;
import com.soldaria.GTclass.student.util.WXPayUtils;
import com.soldaria.GTclass.student.view.RoundImageView;
import com.soldaria.GTclass.student.wxcallback.PayCallBack;
import com.soldaria.GTclass.wxapi.WXPayEntryActivity;
import com.jaeger.library.StatusBarUtil;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.IOException;
import java.util.List;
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

/**
 * Handles clicks for every clickable view in the layout, and implements PayCallBack so that
 * WXPayEntryActivity can report WeChat payment results back here.
 */
public class OpenVipActivity extends RootBaseActivity implements View.OnClickListener, PayCallBack {
    private static final String TAG = "OpenVipActivity";

    private ImageView imgBack;
    private RoundImageView img_user_icon;
    private TextView tv_user_name;
    private TextView tv_vip_state;
    private TextView vip_xieyi;
    //月度会员
    private LinearLayout month_vip;
    //季度会员
    private LinearLayout jidu_vip;
    //年度会员
    private LinearLayout year_vip;
    //微信支付
    private RelativeLayout rl_wx_pay;
    //支付宝支付
    private RelativeLayout rl_zfb_pay;
    private ImageView iv_wx_select;
    private ImageView iv_zfb_select;

    private String userId;
    private String loginSignId;
    private String accountId;
    private String userImg;
    private String userName;

    /**
     * Indexes both requestBodyBeans and the three display slots. The default 0 matches month_vip,
     * which initView pre-selects.
     */
    private int clickId;//0 1 2 选择产品
    /**
     * The default 0 (WeChat) matches rl_wx_pay, which initView pre-selects. ititPayData reads it
     * only after the order is created.
     */
    private int clientPayId;//0 微信支付  1 支付宝支付

    //vip产品时间
    private TextView tv_prodouct_time_01;
    private TextView tv_prodouct_time_02;
    private TextView tv_prodouct_time_03;
    //vip产品价格
    private TextView tv_real_price_01;
    private TextView tv_real_price_02;
    private TextView tv_real_price_03;
    private TextView tv_price_01;
    private TextView tv_price_02;
    private TextView tv_price_03;
    //应付金额
    private TextView tv_pay_money;
    //立即支付
    private Button bt_pay;

    /**
     * Reused for the user info, order creation and Alipay parameter calls, so it holds only the
     * call assigned most recently.
     */
    private Call callUserInfo;
    private Call callOnLineProduct;
    private Call callWXcanshu;
    private OkHttpClient okHttpClient;
    /**
     * Stays null until the first product list response is parsed, and ititPayData refuses to order
     * until then.
     */
    private List<VipProduct.RequestBodyBean> requestBodyBeans;
    /**
     * Set from the order creation response. updateOrderStatus sends it when a payment fails or is
     * cancelled.
     */
    private String orderNo;
    private JSONObject jsonObject;
    private IWXAPI iwxapi;

    /**
     * Created on the main thread, so it is bound to the main looper. Its message codes are: 0 user
     * info JSON, 1 product list JSON, 2 Alipay order string, 3 Alipay result map, 4 WeChat
     * parameter object.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Log.e(TAG, msg.obj.toString());
                    dealUserIndoMsg(msg.obj.toString());
                    break;
                case 1:
                    Log.e("jfywe", msg.obj.toString());
                    dealOnLineProduct(msg.obj.toString());
                    break;
                case 2:
                    zfbPay(msg.obj.toString());
                    break;
                case 3:
                    payResult(msg.obj);
                    break;
                case 4:
                    wxPay(msg.obj);

                    break;
            }
        }
    };

    /**
     * 微信支付
     */
    private void wxPay(Object obj) {
        // The object comes from message 4 sent by initWXPay. It is also kept in the field.
        jsonObject = (JSONObject) obj;
        try {
            WXPayUtils.WXPayBuilder builder = new WXPayUtils.WXPayBuilder();
            // Every key is read with getString, so a missing key throws JSONException. The catch
            // below handles it by re-enabling the button. The key names are used exactly as the
            // server response gives them.
            builder.setAppId(jsonObject.getString("appid"))
                    .setPartnerId(jsonObject.getString("partnerid"))
                    .setPrepayId(jsonObject.getString("prepayid"))
                    .setPackageValue(jsonObject.getString("packag"))
                    .setNonceStr(jsonObject.getString("nonceStr"))
                    .setTimeStamp(jsonObject.getString("timeStamp"))
                    .setSign(jsonObject.getString("sign"))
                    .build().toWXPayNotSign(this);
        } catch (Exception e) {
            e.printStackTrace();
            // This already runs on the main thread through the handler, so the button is enabled
            // directly rather than through enablePayButton.
            bt_pay.setEnabled(true);
        }
    }

    /**
     * 支付宝配需要  收到回调，然后查询后台接口
     *
     * @param obj
     */
    private void payResult(Object obj) {
        // Runs on the main thread from message 3 once payV2 returns. The button is re-enabled
        // whatever the outcome.
        bt_pay.setEnabled(true);
        PayResult payResult = new PayResult((Map<String, String>) obj);
        String resultInfo = payResult.getResult(); // 同步返回需要验证的信息
        Log.i(TAG, "payResult: " + resultInfo);
        String resultStatus = payResult.getResultStatus();
        // Only result status "9000" counts as success. Every other status takes the cancel path
        // and marks the order with status 4.
        if (TextUtils.equals(resultStatus, "9000")) {
            // The same result code is used for WeChat success in paySucess. initData then
            // refreshes the membership label.
            setResult(1000011);
            Toast.makeText(OpenVipActivity.this, "支付成功", Toast.LENGTH_LONG).show();
            initData();
        } else {
            Toast.makeText(OpenVipActivity.this, "取消支付", Toast.LENGTH_LONG).show();
            updateOrderStatus();
        }
    }

    /**
     * 更新订单状态取消支付
     */
    private void updateOrderStatus() {
        // Sends the orderNo from the last order created, with status "4".
        RequestBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .add("accountId", accountId)
                .add("orderNo", orderNo)
                .add("status", "4")
                .build();
        Request request = new Request.Builder()
                .url(StringVlue.updateOrderStatus)
                .post(formBody)
                .build();
        // Both callbacks run on an OkHttp thread and touch no views. A failure is ignored, and a
        // response is only logged.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.i(TAG, "onResponse: 取消支付 更新订单号" + response.body().string());
            }
        });
    }

    /**
     * 支付宝支付
     */
    private void zfbPay(String parmes) {
        // payV2 blocks until the user leaves the Alipay flow, so it runs on a new thread. Its
        // result map goes back to the main thread as message 3.
        Runnable payRunaele = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(OpenVipActivity.this);
                Map<String, String> result = alipay.payV2(parmes, true);
                handler.obtainMessage(3, result).sendToTarget();
            }
        };
        Thread payThread = new Thread(payRunaele);
        payThread.start();

    }

    /**
     * Parses the same body twice: Gson fills requestBodyBeans, which supplies product ids for
     * ordering, and org.json supplies the display text.
     */
    private void dealOnLineProduct(String str) {
        try {
            Gson gson = new Gson();
            VipProduct vipProduct = gson.fromJson(str, VipProduct.class);
            // This is assigned before requestStatus is checked, so a non-success response that
            // still parses replaces the list as well.
            requestBodyBeans = vipProduct.getRequestBody();
            JSONObject jsonObject = new JSONObject(str);
            String requestStatus = jsonObject.optString("requestStatus");
            if (requestStatus.equals("success")) {
                JSONArray array = jsonObject.getJSONArray("requestBody");
                // At least three entries are expected. If there are fewer, getJSONObject throws at
                // the first missing index and the catch skips the rest, so the earlier slots keep
                // the text already set.
                JSONObject jsonObject01 = array.getJSONObject(0);
                tv_prodouct_time_01.setText(jsonObject01.getString("productTime") + "个月");

                tv_real_price_01.setText(jsonObject01.getString("realPrice"));
                tv_price_01.setText(jsonObject01.getString("price"));

                // Shows the first product as the amount due, to match the default selection. For
                // example, realPrice "30" gives "30 需支付" and "确认支付 ¥30".
                tv_pay_money.setText(jsonObject01.getString("realPrice") + " 需支付");
                bt_pay.setText("确认支付 ¥" + jsonObject01.getString("realPrice"));

                JSONObject jsonObject02 = array.getJSONObject(1);
                tv_prodouct_time_02.setText(jsonObject02.getString("productTime") + "个月");

                tv_real_price_02.setText(jsonObject02.getString("realPrice"));
                tv_price_02.setText(jsonObject02.getString("price"));

                JSONObject jsonObject03 = array.getJSONObject(2);
                tv_prodouct_time_03.setText(jsonObject03.getString("productTime") + "个月");

                tv_real_price_03.setText(jsonObject03.getString("realPrice"));
                tv_price_03.setText(jsonObject03.getString("price"));


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads requestBody.memberInfo. If isMember is "1", the label shows endTime followed by the
     * expiry text; any other value shows the not-activated text. A missing key throws, and the
     * label keeps its previous text.
     */
    private void dealUserIndoMsg(String str) {
        Log.i(TAG, "dealUserIndoMsg: " + str);
        try {
            JSONObject jsonObject = new JSONObject(str);
            JSONObject jsonObject1 = jsonObject.getJSONObject("requestBody").getJSONObject("memberInfo");
            if (jsonObject1.getString("isMember").equals("1")) {
                String endTime = jsonObject1.getString("endTime");
                tv_vip_state.setText(endTime + "会员到期");
            } else {
                tv_vip_state.setText("(未开通)");
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 23 and above it sets the status bar color and light mode. Older versions use a
        // different color with a status bar alpha of 112.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setColor(this, this.getResources().getColor(R.color.chenjinzhuti), 0);
            StatusBarUtil.setLightMode(this);
        } else {
            StatusBarUtil.setColor(this, this.getResources().getColor(R.color.chenjinzhuti2), 112);
        }
        setContentView(R.layout.activity_open_vip);
        // Registers this instance through a static setter, so WeChat results reach paySucess or
        // payFail.
        WXPayEntryActivity.setPayCallBack(this);
        // Each value defaults to "" when absent. userId, accountId and loginSignId go into every
        // authenticated request below.
        SharedPrenfenceUtil sharedPrenfenceUtil = new SharedPrenfenceUtil(this);
        userId = sharedPrenfenceUtil.getStringValue("userId", "");
        accountId = sharedPrenfenceUtil.getStringValue("accountId", "");
        loginSignId = sharedPrenfenceUtil.getStringValue("loginSignId", "");
        userImg = sharedPrenfenceUtil.getStringValue("userPhoto", "");
        userName = sharedPrenfenceUtil.getStringValue("userName", "");
        // Must run before the Picasso load and setText below, because both use views that initView
        // finds.
        initView();
        // Skips the load when userImg is empty or holds the literal text "null", so the
        // placeholder from the layout stays.
        if (!TextUtils.isEmpty(userImg) && !TextUtils.equals(userImg, "null")) {
            Picasso.with(this).load(userImg).placeholder(R.mipmap.student_head).into(img_user_icon);
        }
        if (!TextUtils.isEmpty(userName)) {
            tv_user_name.setText(userName);
        }
        // One client is shared by every request. It has to exist before initData and
        // initOnLineProductData enqueue their calls.
        okHttpClient = new OkHttpClient();
        initData();
        initOnLineProductData();

    }

    //获取线上产品列表
    private void initOnLineProductData() {
        // The product list request carries no form fields.
        RequestBody formBody = new FormBody.Builder()
                .build();
        Request request = new Request.Builder()
                .url(StringVlue.getOnLineProductList)
                .post(formBody)
                .build();
        callOnLineProduct = okHttpClient.newCall(request);
        callOnLineProduct.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "onFailure: 网络请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it. A non-successful response is closed
                // without reading and never reaches the handler.
                if (response.isSuccessful()) {
                    handler.obtainMessage(1, response.body().string()).sendToTarget();
                } else {
                    response.close();
                }
            }
        });

    }


    /**
     * Runs on create and again after each successful payment, so the membership label shows the
     * new end time.
     */
    private void initData() {
        RequestBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .add("accountId", accountId)
                .build();
        Request request = new Request.Builder()
                .url(StringVlue.getStuInfo)
                .post(formBody)
                .build();
        callUserInfo = okHttpClient.newCall(request);
        callUserInfo.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "onFailure: 网络请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    handler.obtainMessage(0, response.body().string()).sendToTarget();

                } else {
                    response.close();
                    Log.i(TAG, "onResponse: 服务器错误");
                }
            }
        });

    }


    /**
     * The pre-selected month product and WeChat channel match the defaults of clickId and
     * clientPayId.
     */
    private void initView() {

        vip_xieyi = findViewById(R.id.vip_xieyi);
        vip_xieyi.setOnClickListener(this);

        tv_vip_state = findViewById(R.id.tv_vip_state);
        tv_pay_money = findViewById(R.id.tv_pay_money);

        imgBack = findViewById(R.id.btn_back);
        img_user_icon = findViewById(R.id.img_user_icon);
        tv_user_name = findViewById(R.id.tv_user_name);

        month_vip = findViewById(R.id.month_vip);
        jidu_vip = findViewById(R.id.jidu_vip);
        year_vip = findViewById(R.id.year_vip);
        month_vip.setSelected(true);
        jidu_vip.setSelected(false);
        year_vip.setSelected(false);


        rl_wx_pay = findViewById(R.id.rl_wx_pay);
        rl_zfb_pay = findViewById(R.id.rl_zfb_pay);
        rl_wx_pay.setSelected(true);
        rl_zfb_pay.setSelected(false);
        iv_wx_select = findViewById(R.id.iv_wx_select);
        iv_zfb_select = findViewById(R.id.iv_zfb_select);
//时间
        tv_prodouct_time_01 = findViewById(R.id.tv_prodouct_time_01);
        tv_prodouct_time_02 = findViewById(R.id.tv_prodouct_time_02);
        tv_prodouct_time_03 = findViewById(R.id.tv_prodouct_time_03);
        //产品价格
        tv_real_price_01 = findViewById(R.id.tv_real_price_01);
        tv_real_price_02 = findViewById(R.id.tv_real_price_02);
        tv_real_price_03 = findViewById(R.id.tv_real_price_03);
        //原始价格
        tv_price_01 = findViewById(R.id.tv_price_01);
        tv_price_02 = findViewById(R.id.tv_price_02);
        tv_price_03 = findViewById(R.id.tv_price_03);
        imgBack.setOnClickListener(this);
        rl_wx_pay.setOnClickListener(this);
        rl_zfb_pay.setOnClickListener(this);
        month_vip.setOnClickListener(this);
        jidu_vip.setOnClickListener(this);
        year_vip.setOnClickListener(this);
        bt_pay = findViewById(R.id.bt_pay);
        bt_pay.setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.month_vip:
                month_vip.setSelected(true);
                jidu_vip.setSelected(false);
                year_vip.setSelected(false);
                // The amount is copied from the text currently shown in the chosen slot. Before
                // the product list arrives, it shows whatever text the layout holds.
                tv_pay_money.setText(tv_real_price_01.getText().toString() + " 需支付");
                bt_pay.setText("确认支付 ¥" + tv_real_price_01.getText().toString());
                clickId = 0;
                break;
            case R.id.jidu_vip:
                month_vip.setSelected(false);
                jidu_vip.setSelected(true);
                year_vip.setSelected(false);
                tv_pay_money.setText(tv_real_price_02.getText().toString() + " 需支付");

                bt_pay.setText("确认支付 ¥" + tv_real_price_02.getText().toString());
                clickId = 1;
                break;
            case R.id.year_vip:
                month_vip.setSelected(false);
                jidu_vip.setSelected(false);
                year_vip.setSelected(true);
                tv_pay_money.setText(tv_real_price_03.getText().toString() + " 需支付");

                bt_pay.setText("确认支付 ¥" + tv_real_price_03.getText().toString());
                clickId = 2;
                break;
            case R.id.rl_wx_pay:
                // Only the select icons and clientPayId change here. The channel is applied when
                // the order response arrives.
                iv_wx_select.setSelected(true);
                iv_zfb_select.setSelected(false);
                clientPayId = 0;
                break;
            case R.id.rl_zfb_pay:
                iv_wx_select.setSelected(false);
                iv_zfb_select.setSelected(true);
                clientPayId = 1;
                break;
            case R.id.bt_pay:
                Log.i(TAG, "onClick: 点击支付");
                // Disabled so repeated taps cannot create several orders while the request chain
                // runs. It is enabled again by ititPayData, payResult, paySucess, payFail or a
                // failed request step.
                bt_pay.setEnabled(false);
                ititPayData();
                break;
            case R.id.vip_xieyi:
                //会员协议
                Intent intentVipXY = new Intent(this, ZuowenActivity.class);
                // The agreement page address is the H5ip base plus a fixed path, handed to
                // ZuowenActivity through the "url" extra.
                intentVipXY.putExtra("url", StringVlue.H5ip+"/memberAgree.html");
                startActivity(intentVipXY);
                break;
        }
    }

    /**
     * 创建订单
     */
    private void ititPayData() {
        //产品列表尚未加载时无法下单
        if (requestBodyBeans == null || clickId >= requestBodyBeans.size()) {
            // The tap already disabled the button and no request will follow, so it must be
            // enabled again here.
            bt_pay.setEnabled(true);
            return;
        }
        // Sends the id of the chosen product with a fixed channel value of "3". For example,
        // clickId 2 sends the id of the third product in the list.
        RequestBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .add("accountId", accountId)
                .add("productIds", requestBodyBeans.get(clickId).getId())
                .add("channel", "3")
                .build();

        Request request = new Request.Builder()
                .url(StringVlue.createAppOrder)
                .post(formBody)
                .build();

        // Reassigns the shared callUserInfo field to the order creation call.
        callUserInfo = okHttpClient.newCall(request);
        callUserInfo.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                enablePayButton();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        String orderString = response.body().string();
                        Log.i(TAG, "onResponse: " + orderString);
                        JSONObject jsonObject = new JSONObject(orderString);
                        String requestStatus = jsonObject.getString("requestStatus");
                        if (requestStatus.equals("success")) {
                            // The order response's requestBody is a plain string, the order
                            // number. The payment request and updateOrderStatus use it later.
                            orderNo = jsonObject.getString("requestBody");
                            Log.i(TAG, "onResponse: 获取订单号");
                            // clientPayId is read on the OkHttp thread when the response arrives.
                            // Any value other than 0 goes to Alipay.
                            if (clientPayId == 0) {
                                Log.i(TAG, "onResponse: 点击微信支付");
                                initWXPay(orderNo);
                            } else {
                                initZfbPay(orderNo);
                            }
                        } else {
                            enablePayButton();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        enablePayButton();
                    }
                } else {
                    response.close();
                    enablePayButton();
                }
            }
        });
    }

    /**
     * Asks the server for the signed WeChat parameters for this order. On success the requestBody
     * object travels as message 4 to wxPay.
     */
    private void initWXPay(String orderNo) {
        Log.i(TAG, "initWXPay: 微信请求数据");
        RequestBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("accountId", accountId)
                .add("loginSignId", loginSignId)
                .add("orderNo", orderNo)
                .build();
        Request request = new Request.Builder()
                .post(formBody)
                .url(StringVlue.buildAppWxPay)
                .build();
        // This call is not kept in any field.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "onFailure: 获取数据失败");
                enablePayButton();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    Log.i(TAG, "onResponse: 获取微信参数成功");
                    String str = response.body().string();
                    Log.i(TAG, "onResponse: " + str);
                    try {
                        Log.i(TAG, "onResponse: 获取微信参数成功1");
                        JSONObject jsonObject = new JSONObject(str);
                        if (jsonObject.getString("requestStatus").equals("success")) {
                            Log.i(TAG, "onResponse: 获取微信参数成功2");
                            JSONObject requestBody = jsonObject.getJSONObject("requestBody");
                            Log.i(TAG, "onResponse: 获取微信参数成功3");
                            // Only the requestBody object is passed on. wxPay reads each parameter
                            // from it on the main thread.
                            handler.obtainMessage(4, requestBody).sendToTarget();
                        } else {
                            enablePayButton();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        enablePayButton();
                    }

                } else {
                    response.close();
                    Log.i(TAG, "onResponse: 获取微信数据失败");
                    enablePayButton();
                }
            }
        });

    }

    /**
     * Asks the server for the Alipay order string for this order. On success it travels as message
     * 2 to zfbPay.
     */
    private void initZfbPay(String orderNo) {
        RequestBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("accountId", accountId)
                .add("loginSignId", loginSignId)
                .add("orderNo", orderNo)
                .build();
        Request request = new Request.Builder()
                .url(StringVlue.buildAppAliPay)
                .post(formBody)
                .build();
        callUserInfo = okHttpClient.newCall(request);
        callUserInfo.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                enablePayButton();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String str = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        if (jsonObject.getString("requestStatus").equals("success")) {
                            String requestBody = jsonObject.getString("requestBody");
                            // The string is handed to payV2 unchanged.
                            handler.obtainMessage(2, requestBody).sendToTarget();
                        } else {
                            enablePayButton();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        enablePayButton();
                    }

                } else {
                    response.close();
                    enablePayButton();
                }
            }
        });

    }

    @Override
    public void paySucess() {
        // Called through WXPayEntryActivity once WeChat reports success. It uses the same result
        // code and refresh as the Alipay success path.
        bt_pay.setEnabled(true);
        setResult(1000011);
        Log.i(TAG, "paySucess: 微信支付成功了  是回调调用");
        initData();
    }

    @Override
    public void payFail() {
        // Mirrors the Alipay non-success path: it re-enables the button and posts status 4 for the
        // current orderNo.
        bt_pay.setEnabled(true);
        Log.i(TAG, "payFail: 支付失败");
        //支付失败
        updateOrderStatus();
    }

    /**
     * Callable from OkHttp threads. Posting to the handler makes the view change run on the main
     * thread.
     */
    private void enablePayButton() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                bt_pay.setEnabled(true);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Only logs after the base teardown. Pending calls are left as they are.
        super.onDestroy();
        Log.i(TAG, "onDestroy: 销毁Activity");
    }
}
