/*
 * Copies a builder's seven fields one-to-one into a PayReq and sends it through an IWXAPI created
 * and registered for the builder's app id. The builder is kept by reference, not copied, so setter
 * calls made on it after build() change what the next toWXPayNotSign sends.
 */
package com.soldaria.GTclass.student.util;

import android.content.Context;

import com.soldaria.GTclass.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat payment with an order the server has already signed: build it with WXPayBuilder, then
 * toWXPayNotSign hands it to WeChat. The result comes back to wxapi.WXPayEntryActivity; when WeChat
 * can't take the request (not installed), the payment ends there as failed.
 */
public class WXPayUtils {

    private final WXPayBuilder builder;

    /**
     * The constructor is private, so instances come only from WXPayBuilder.build().
     */
    private WXPayUtils(WXPayBuilder builder) {
        this.builder = builder;
    }

    public void toWXPayNotSign(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), builder.appId);
        // The app id is registered with the SDK before any request is sent.
        api.registerApp(builder.appId);
        PayReq req = new PayReq();
        req.appId = builder.appId;
        req.partnerId = builder.partnerId;
        req.prepayId = builder.prepayId;
        req.packageValue = builder.packageValue;
        req.nonceStr = builder.nonceStr;
        req.timeStamp = builder.timeStamp;
        // Fields never set stay null in the request. No check happens here, so an incomplete order
        // goes to WeChat as it is.
        req.sign = builder.sign;
        if (!api.sendReq(req)) {
            // A refused request is reported with ERR_COMM straight away, since no response from
            // WeChat will follow.
            WXPayEntryActivity.report(BaseResp.ErrCode.ERR_COMM);
        }
    }

    /**
     * Fluent builder: each setter stores one field and returns this, so calls chain. The outer
     * class reads the private fields directly.
     */
    public static class WXPayBuilder {
        private String appId;
        private String partnerId;
        private String prepayId;
        private String packageValue;
        private String nonceStr;
        private String timeStamp;
        private String sign;

        public WXPayBuilder() {
        }

        public WXPayBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public WXPayBuilder setPartnerId(String partnerId) {
            this.partnerId = partnerId;
            return this;
        }

        public WXPayBuilder setPrepayId(String prepayId) {
            this.prepayId = prepayId;
            return this;
        }

        public WXPayBuilder setPackageValue(String packageValue) {
            this.packageValue = packageValue;
            return this;
        }

        public WXPayBuilder setNonceStr(String nonceStr) {
            this.nonceStr = nonceStr;
            return this;
        }

        public WXPayBuilder setTimeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
            return this;
        }

        public WXPayBuilder setSign(String sign) {
            this.sign = sign;
            return this;
        }

        public WXPayUtils build() {
            return new WXPayUtils(this);
        }
    }
}
