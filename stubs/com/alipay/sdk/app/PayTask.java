// Stand-in for the Alipay SDK (not served by any registry): only the members this app calls.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * No payment can be made here: payV2 answers "6001" (cancelled by the user). Only a test may
 * call setPaidForTest(true), after which it answers "9000" (paid).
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
            result.put("resultStatus", "9000");
            result.put("result", "{\"code\":\"10000\",\"msg\":\"Success\"}");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
        }
        result.put("memo", "");
        return result;
    }
}
