/*
 * Gives the same answer as NetWorkUtil.isNetworkConnected, including false for a null context.
 */
package com.soldaria.GTclass.student.util;

import android.content.Context;

public class IsInternet {

    public static boolean isNetworkAvalible(Context context) {
        return NetWorkUtil.isNetworkConnected(context);
    }
}
