// Stand-in for the Alipay SDK (not served by any registry): only the members this app calls.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * No payment can be made here: payV2 answers "6001" (cancelled by the user). Only a test may
 * call setPaidForTest(true), after which it answers "9000" (paid) and, as Alipay's server does, tells the
 * order's notify_url that out_trade_no is paid (trade_status TRADE_SUCCESS).
 */
public class PayTask {

    private static volatile boolean sPaidForTest;

    public PayTask(Activity activity) {
    }

    /** Test hook only: makes payV2 answer paid (true) or unpaid (false). */
    public static void setPaidForTest(boolean paid) {
        sPaidForTest = paid;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        if (sPaidForTest) {
            notifyPaid(orderInfo);
            result.put("resultStatus", "9000");
            result.put("result", "{\"code\":\"10000\",\"msg\":\"Success\"}");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
        }
        result.put("memo", "");
        return result;
    }

    private static void notifyPaid(String orderInfo) {
        Map<String, String> order = new HashMap<>();
        try {
            for (String pair : orderInfo.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    order.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
            HttpURLConnection c = (HttpURLConnection) new URL(order.get("notify_url")).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(("out_trade_no=" + URLEncoder.encode(order.get("out_trade_no"), "UTF-8")
                        + "&trade_status=TRADE_SUCCESS").getBytes("UTF-8"));
            }
            c.getResponseCode();
            c.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
