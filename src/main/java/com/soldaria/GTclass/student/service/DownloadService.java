/*
 * onStartCommand starts at most one download at a time. The OkHttp callback streams the file on a
 * background thread and sends numbered messages to handler on the main thread. Message 1 is
 * progress, 2 is completion, 3 is failure and 4 is a retry. The handler updates the notification
 * and the two listener managers, installs the APK, and stops the service. onDestroy sets destroyed
 * and clears the handler, so late messages do nothing.
 */
package com.soldaria.GTclass.student.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.util.CallBackManager;
import com.soldaria.GTclass.student.util.SpecificBackManager;
import com.soldaria.GTclass.student.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * App update download, started by HomeActivity / SpecificActivity with the extra "versionUrl".
 * Downloads the APK, shows the progress in a notification and reports it to both homes'
 * listeners (CallBackManager, SpecificBackManager): at most 99 while downloading, 100 once the
 * file is complete, then opens the installer.
 * Same job as teacher.service.TDownloadService, which reports only to TCallBackManager from a
 * private method and so cannot be reused for the student listeners.
 */
public class DownloadService extends Service {
    private static final String TAG = "DownloadService";
    private static final int NOTIFICATION_ID = 1235;
    private static final int MAX_RETRY = 3;
    private String mDownloadUrl;
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder builder;
    private OkHttpClient okHttpClient = new OkHttpClient();
    private Call call;
    /**
     * Last reported percent; a step is sent only when the new percent is higher, and a failure
     * resets it to 0 so a retried download reports from the start.
     */
    private int download_precent = 0;//当前下载的进度数
    /**
     * Retries used so far; with MAX_RETRY 3 there are at most four attempts, one second apart.
     */
    private int retry = 0;
    /**
     * Written on the main thread in onDestroy and read in handleMessage, so cancelled callbacks
     * that still post a message are ignored.
     */
    private volatile boolean destroyed;

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing or empty URL ends the service at once with a toast.
        mDownloadUrl = intent == null ? null : intent.getStringExtra("versionUrl");
        if (mDownloadUrl == null || mDownloadUrl.length() == 0) {
            ToastUtil.showLongToast(this, "升级失败,下载地址错误");
            stopSelf();
        } else if (call == null) {
            // A second tap while downloading does not start another download.
            downloadApkFile();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void downloadApkFile() {
        Request request = new Request.Builder().url(mDownloadUrl).build();
        // Each retry replaces call, so onDestroy always cancels the latest attempt.
        call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                Log.d(TAG, "onFailure " + e);
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onResponse(Call c, Response response) {
                // The same file name is used every time, so each download overwrites the previous
                // APK.
                File file = new File(getApkDir(), "lsyx.apk");
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    InputStream is = response.body().byteStream();
                    long total = response.body().contentLength();
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int len;
                        long sum = 0;
                        while ((len = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                            sum += len;
                            // contentLength is -1 when the server sends no length; then no
                            // progress steps are sent and only completion is reported.
                            if (total > 0) {
                                // Whole-number percent: 1,010,000 of 2,000,000 bytes gives 50.
                                int precent = (int) (sum * 100 / total);
                                // Only whole-percent steps are reported, so the UI is not flooded.
                                if (precent > download_precent) {
                                    download_precent = precent;
                                    // Capped at 99 so 100 is reported only by the completion
                                    // message, after the file is flushed and closed.
                                    handler.obtainMessage(1, Math.min(precent, 99), 0).sendToTarget();
                                }
                            }
                        }
                        fos.flush();
                    } finally {
                        fos.close();
                        is.close();
                    }
                    handler.obtainMessage(2, file).sendToTarget();//下载完成，发送APK路径
                } catch (Exception e) {
                    Log.d(TAG, "文件下载失败 " + e);
                    // The partial file is removed so a failed attempt leaves nothing behind.
                    file.delete();
                    handler.sendEmptyMessage(3);
                } finally {
                    response.close();
                }
            }
        });
    }

    private File getApkDir() {
        // getExternalFilesDir returns null when external storage is unavailable; the internal
        // files dir is used instead.
        File dir = getExternalFilesDir(null);
        return dir != null ? dir : getFilesDir();
    }

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (destroyed) {
                return;
            }
            switch (msg.what) {
                case 1://下载进度变化
                    notifyProgress("文件正在下载..", msg.arg1);
                    break;
                case 2://下载完成
                    notifyProgress("文件下载已完成", 100);
                    // The progress notification is removed before the installer opens, because it
                    // is ongoing and the service stops right after.
                    mNotificationManager.cancel(NOTIFICATION_ID);
                    installApk((File) msg.obj);
                    stopSelf();
                    break;
                case 3://失败: retried a few times, then given up
                    download_precent = 0;
                    if (retry < MAX_RETRY) {
                        retry++;
                        // The retry goes through message 4 after a delay instead of calling
                        // downloadApkFile directly.
                        sendEmptyMessageDelayed(4, 1000);
                    } else {
                        mNotificationManager.cancel(NOTIFICATION_ID);
                        ToastUtil.showLongToast(DownloadService.this, "升级失败,请检查网络");
                        stopSelf();
                    }
                    break;
                case 4://重新请求
                    downloadApkFile();
                    break;
            }
        }
    };

    private void notifyProgress(String content, int progress) {
        CallBackManager.getInstance().downloadProgressChanged(progress);
        SpecificBackManager.getInstance().downloadProgressChanged(progress);
        if (builder == null) {
            // Notification channels exist from API 26; the channel is created once, on the first
            // progress report, with low importance so updates make no sound.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannel channel = new NotificationChannel("channel_1", "channel_name_1", NotificationManager.IMPORTANCE_LOW);
                channel.enableLights(false);
                channel.enableVibration(false);
                mNotificationManager.createNotificationChannel(channel);
            }
            builder = new NotificationCompat.Builder(this, "channel_1")
                    .setSmallIcon(R.mipmap.logo)
                    .setContentTitle("温馨提醒")
                    .setOngoing(true);
        }
        builder.setContentText(content).setProgress(100, progress, false);
        mNotificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    private void installApk(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the activity is started from a Service context, which has no task of its
        // own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(getApplicationContext(), "com.soldaria.GTclass.fileProvider", apkFile);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // Cancelling makes OkHttp call onFailure, whose message 3 is then dropped because
        // destroyed is already true.
        if (call != null) {
            call.cancel();
        }
        // Drops queued progress and retry messages so no retry starts after the service is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
