/*
 * Callbacks through which a download reports its progress value and its success, failure, pause or
 * cancellation.
 */
package com.soldaria.GTclass.teacher.download;

public interface TDownloadListener {
    void onProgress(int progress);

    void onSuccess();

    void onFailed();

    void onPaused();

    void onCanceled();
}
