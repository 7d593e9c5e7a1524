/*
 * Holds one process-wide list of Activity objects behind the lazily created getInstance().
 * addActivity ignores null and activities already in the list, so each appears at most once, and
 * removeActivity drops one by equality.
 */
package com.soldaria.GTclass.student.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the open activities.
 */
public class ExitUtils {

    private static ExitUtils instance;
    private final List<Activity> activities = new ArrayList<Activity>();

    public static synchronized ExitUtils getInstance() {
        if (instance == null) {
            instance = new ExitUtils();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
