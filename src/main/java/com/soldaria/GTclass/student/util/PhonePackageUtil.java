/*
 * Reads this app's own PackageInfo and returns its version name or code, falling back to "" or 0
 * when the lookup fails.
 */
package com.soldaria.GTclass.student.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PhonePackageUtil {

    private static PackageInfo info(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The failure is only logged. Returning null tells both getters to use their
            // fallbacks.
            e.printStackTrace();
            return null;
        }
    }

    /** versionName of this app, "" if unknown. */
    public static String getVersionName(Context context) {
        PackageInfo info = info(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** versionCode of this app, 0 if unknown. */
    public static int getVersionCode(Context context) {
        PackageInfo info = info(context);
        return info == null ? 0 : info.versionCode;
    }
}
