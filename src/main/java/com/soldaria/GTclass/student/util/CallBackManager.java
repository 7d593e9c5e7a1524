/*
 * One process-wide instance holds HomeActivity listeners. DownloadService calls
 * downloadProgressChanged on the main thread for every progress step and for completion at 100.
 */
package com.soldaria.GTclass.student.util;

import com.soldaria.GTclass.student.activity.HomeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Download progress listeners of HomeActivity; the download service reports through
 * downloadProgressChanged. (Same role as teacher.download.TCallBackManager, for another listener type.)
 */
public class CallBackManager {

    private static CallBackManager instance;
    private final List<HomeActivity.DownloadProgress> callBacks = new ArrayList<HomeActivity.DownloadProgress>();

    public static synchronized CallBackManager getInstance() {
        if (instance == null) {
            instance = new CallBackManager();
        }
        return instance;
    }

    public void downloadProgressChanged(int progress) {
        // Iterates over a copy, so a listener may add or clear listeners during its callback
        // without a ConcurrentModificationException.
        for (HomeActivity.DownloadProgress callBack : new ArrayList<HomeActivity.DownloadProgress>(callBacks)) {
            callBack.progressChange(progress);
        }
    }

    public void addDownloadProgress(HomeActivity.DownloadProgress callBack) {
        // Null and already-registered listeners are ignored, so each one is notified once per
        // step.
        if (callBack != null && !callBacks.contains(callBack)) {
            callBacks.add(callBack);
        }
    }

    public void clearDownloadProgress() {
        callBacks.clear();
    }
}
