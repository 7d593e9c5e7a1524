/*
 * Runs one download per execute. doInBackground streams the response into a .tmp file next to the
 * target, then replaces any older copy by renaming, so the final name never holds a half-written
 * file. Its int result picks the listener call in onPostExecute; once cancel() has been called,
 * AsyncTask calls onCancelled instead. The OkHttp client is shared by every task.
 */
package com.soldaria.GTclass.teacher.download;

import android.os.AsyncTask;

import com.soldaria.GTclass.teacher.utils.Md5Util;
import com.soldaria.GTclass.teacher.utils.TFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads the file at a url on a background thread to TFileUtils.getTeacherFile() +
 * Md5Util.digest(url), the name the readers of downloaded courseware expect. Progress (0 to 100)
 * and the end (onSuccess, onFailed, onCanceled after cancel) are reported to the listener on the
 * main thread. A failed or canceled download leaves no file behind.
 */
public class TDownloadTask extends AsyncTask<String, Integer, Integer> {

    public static final int TYPE_SUCCESS = 0;
    public static final int TYPE_FAILED = 1;
    public static final int TYPE_CANCELED = 2;

    /**
     * One client for all tasks, created lazily under the class lock in getClient.
     */
    private static OkHttpClient client;

    private TDownloadListener listener;
    /**
     * Starts below 0 so the first value, even 0, is passed on; after that only values that grow
     * reach the listener.
     */
    private int lastProgress = -1;

    public TDownloadTask(TDownloadListener listener) {
        this.listener = listener;
    }

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    @Override
    protected Integer doInBackground(String... params) {
        // Only the first parameter is used, as in execute(url).
        String downloadUrl = params[0];
        File dir = new File(TFileUtils.getTeacherFile());
        File file = new File(dir, Md5Util.digest(downloadUrl));
        File temp = new File(dir, file.getName() + ".tmp");
        Response response = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            if (!dir.exists() && !dir.mkdirs()) {
                return TYPE_FAILED;
            }
            Request request = new Request.Builder().url(downloadUrl).build();
            response = getClient().newCall(request).execute();
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return TYPE_FAILED;
            }
            // contentLength is -1 when the server sends no length; then nothing is published until
            // the final 100. With a length, 4096 of 8192 bytes gives 4096 * 100 / 8192 = 50.
            long total = body.contentLength();
            is = body.byteStream();
            fos = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            long done = 0;
            int len;
            while ((len = is.read(buffer)) != -1) {
                // Checked between reads, so a cancel stops within one buffer; the finally block
                // then deletes the partial .tmp.
                if (isCancelled()) {
                    return TYPE_CANCELED;
                }
                fos.write(buffer, 0, len);
                done += len;
                if (total > 0) {
                    publishProgress((int) (done * 100 / total));
                }
            }
            // Closed before the rename so all bytes are flushed; setting fos to null keeps the
            // finally block from closing it again.
            fos.close();
            fos = null;
            // An older copy is removed first, because File.renameTo may fail when the target
            // exists.
            if (file.exists() && !file.delete()) {
                return TYPE_FAILED;
            }
            if (!temp.renameTo(file)) {
                return TYPE_FAILED;
            }
            publishProgress(100);
            return TYPE_SUCCESS;
        } catch (Exception e) {
            e.printStackTrace();
            return TYPE_FAILED;
        } finally {
            closeQuietly(is);
            closeQuietly(fos);
            if (response != null) {
                response.close();
            }
            // Runs on every exit path. After a successful rename temp no longer exists, so only
            // failed or canceled downloads lose a partial file here.
            if (temp.exists()) {
                temp.delete();
            }
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        int progress = values[0];
        if (progress > lastProgress) {
            lastProgress = progress;
            listener.onProgress(progress);
        }
    }

    @Override
    protected void onPostExecute(Integer status) {
        switch (status) {
            case TYPE_SUCCESS:
                listener.onSuccess();
                break;
            case TYPE_CANCELED:
                listener.onCanceled();
                break;
            default:
                listener.onFailed();
                break;
        }
    }

    /**
     * AsyncTask calls this instead of onPostExecute once cancel() has been called, whatever
     * doInBackground returned.
     */
    @Override
    protected void onCancelled(Integer status) {
        listener.onCanceled();
    }
}
