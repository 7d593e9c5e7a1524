// Stand-in for the MobTools library (not served by any registry): only the members this app calls.
package com.mob.tools.utils;

import android.app.Application;

public class DeviceHelper {

    /** The running process's Application. */
    public static Application getApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
