package com.soldaria.GTclass.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.wxcallback.PayCallBack;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat opens this activity (the name WeChat requires) with the result of a payment that
 * WXPayUtils sent. errCode 0 is reported as paySucess, anything else as payFail, then it closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXPayEntryActivity";
    private static PayCallBack payCallBack;
    private IWXAPI api;

    /** The screen that started the payment (OpenVipActivity) registers itself here. */
    public static void setPayCallBack(PayCallBack callBack) {
        payCallBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpay_entry);
        // The app id comes with each order from the server, so none is fixed here.
        api = WXAPIFactory.createWXAPI(this, null);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    /** An intent that does not come from WeChat carries no result: the screen just closes. */
    private void handle(Intent intent) {
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i(TAG, "onResp: errCode=" + resp.errCode);
        report(resp.errCode);
        finish();
    }

    /** Tells the registered screen how the payment ended (errCode 0 = paid). */
    public static void report(int errCode) {
        if (payCallBack != null) {
            if (errCode == 0) {
                payCallBack.paySucess();
            } else {
                payCallBack.payFail();
            }
        }
    }
}
