/*
 * Callbacks that report a download's start, its percentage progress and how it ended.
 */
package com.soldaria.GTclass.student.file;

/**
 * <p>描述:监听下载进度 </p>
 */

public interface DownloadListener {
    void onStart();
    void onProgress(int progress);
    void onSuccess();
    void onFailed();
    void onPaused();
    void onCanceled();
}
