/*
 * Keeps one shared instance holding a list of THomeActivity.TDownloadProgress callbacks and
 * forwards each progress value to them in the order they were added. The list is created on the
 * first add, clear or remove, so progress reported before that reaches no callback.
 */
package com.soldaria.GTclass.teacher.download;

import com.soldaria.GTclass.teacher.activity.THomeActivity;

import java.util.ArrayList;

public class TCallBackManager {
    private static TCallBackManager mInstance;
    private ArrayList<THomeActivity.TDownloadProgress> notificationCallBackList;

    public static TCallBackManager getInstance() {
        // Created lazily on the first call; later calls return the same object.
        if (mInstance == null) {
            mInstance = new TCallBackManager();
        }
        return mInstance;
    }

    public void downloadProgressChanged(int progress) {
        if (notificationCallBackList != null) {
            for (THomeActivity.TDownloadProgress callBack : notificationCallBackList) {
                callBack.progressChange(progress);
            }
        }
    }

    public void addDownloadProgress(THomeActivity.TDownloadProgress call) {
        if (call != null) {
            if (notificationCallBackList == null) {
                notificationCallBackList = new ArrayList<THomeActivity.TDownloadProgress>();
            }
            // contains uses equals, so registering the same callback twice keeps a single entry.
            if (!notificationCallBackList.contains(call)) {
                notificationCallBackList.add(call);
            }
        }
    }

    public void clearDownloadProgress() {
        if (notificationCallBackList == null) {
            notificationCallBackList = new ArrayList<THomeActivity.TDownloadProgress>();
        }
        notificationCallBackList.clear();
    }

    public void removeDownloadProgress(THomeActivity.TDownloadProgress call) {
        // Null callbacks are ignored on both add and remove.
        if (call != null) {
            if (notificationCallBackList == null) {
                notificationCallBackList = new ArrayList<THomeActivity.TDownloadProgress>();
            }
            if (notificationCallBackList.contains(call)) {
                notificationCallBackList.remove(call);
            }
        }
    }
}
