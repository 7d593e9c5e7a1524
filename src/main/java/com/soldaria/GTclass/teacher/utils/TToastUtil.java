/*
 * Shows toasts through one shared Toast built from the application context, so a new message
 * replaces the text on screen instead of queuing another.
 */
package com.soldaria.GTclass.teacher.utils;

import android.content.Context;
import android.widget.Toast;

public class TToastUtil {
    static Toast toast = null;
    public static void showLongToast(Context context, String str) {
        if(toast==null){
            toast = Toast.makeText(context.getApplicationContext(), "",
                    Toast.LENGTH_LONG);
        }
        // Duration is reset on each call because the shared toast may have been used for the other
        // length last time.
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setText(str);
        toast.show();

    }

    public static void showShortToast(Context context, String str) {
        if(toast==null){
            toast = Toast.makeText(context.getApplicationContext(), "",
                    Toast.LENGTH_SHORT);
        }
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setText(str);
        toast.show();
    }
}
