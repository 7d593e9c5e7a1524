/*
 * Process-wide list of DownloadProgress listeners behind the lazily created getInstance(). Each
 * listener is added once, every progress value goes to all of them in the order they were added,
 * and clearDownloadProgress drops them all.
 */
package com.soldaria.GTclass.student.util;

import com.soldaria.GTclass.student.activity.SpecificActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Download progress listeners of SpecificActivity; the download service reports through
 * downloadProgressChanged. (Same role as CallBackManager, for SpecificActivity's listener type.)
 */
public class SpecificBackManager {

    private static SpecificBackManager instance;
    private final List<SpecificActivity.DownloadProgress> callBacks = new ArrayList<SpecificActivity.DownloadProgress>();

    public static synchronized SpecificBackManager getInstance() {
        if (instance == null) {
            instance = new SpecificBackManager();
        }
        return instance;
    }

    public void downloadProgressChanged(int progress) {
        // Iterates over a copy so a listener may add or clear listeners during its callback
        // without a ConcurrentModificationException. Such changes apply from the next report.
        for (SpecificActivity.DownloadProgress callBack : new ArrayList<SpecificActivity.DownloadProgress>(callBacks)) {
            callBack.progressChange(progress);
        }
    }

    public void addDownloadProgress(SpecificActivity.DownloadProgress callBack) {
        if (callBack != null && !callBacks.contains(callBack)) {
            callBacks.add(callBack);
        }
    }

    public void clearDownloadProgress() {
        callBacks.clear();
    }
}
