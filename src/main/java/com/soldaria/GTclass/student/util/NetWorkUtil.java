/*
 * Reports connectivity from ConnectivityManager's active network. A null context, a missing
 * service or no active network all give false.
 */
package com.soldaria.GTclass.student.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {

    /** True when some network is connected. */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network can be active yet still connecting, so isConnected makes the final decision.
        return info != null && info.isConnected();
    }
}
