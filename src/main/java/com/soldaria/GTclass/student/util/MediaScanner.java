/*
 * Wraps one MediaScannerConnection with this object as its client. scanFile stores the path and
 * MIME type and connects, the connected callback starts the scan, and the completion callback
 * disconnects.
 */
package com.soldaria.GTclass.student.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Asks the media scanner to look at a path again, e.g. after files there were deleted.
 */
public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private final MediaScannerConnection connection;
    private String path;
    private String mimeType;

    public MediaScanner(Context context) {
        connection = new MediaScannerConnection(context.getApplicationContext(), this);
    }

    public void scanFile(String path, String mimeType) {
        // These are stored because the scan can only start once the asynchronous connect calls
        // back. A second call before then replaces them.
        this.path = path;
        this.mimeType = mimeType;
        connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        connection.scanFile(path, mimeType);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        connection.disconnect();
    }
}
