/*
 * Downloads an APK from the URL in the start intent, reports progress through one notification and
 * TCallBackManager, then opens the system package installer on the saved file. The OkHttp callback
 * runs off the main thread and only posts numbered messages to the handler. The handler does all
 * notification, toast, retry and install work on the main thread. download_precent is written by
 * the network thread and read by the handler, and flag tells notifyMsg whether the finished
 * notification gets a tap action. A failed request is retried after one second through message 3,
 * which calls downloadApkFile again with the stored URL.
 */
package com.soldaria.GTclass.teacher.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.util.ToastUtil;
import com.soldaria.GTclass.teacher.download.TCallBackManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TDownloadService extends Service {
    private String mDownloadUrl;
    private Notification mNotification;
    private NotificationManager mNotificationManager;
    private OkHttpClient okHttpClient = new OkHttpClient();
    /**
     * Last percentage posted to the handler; it throttles progress messages and is reset to 0 on
     * completion so the next download counts again from zero.
     */
    private int download_precent = 0;//当前下载的进度数
    private int notificationId = 1234;
    private String appName = "";
    private File apkFile = null;
    /**
     * True only between the completion message and the next progress message; notifyMsg attaches
     * the install PendingIntent only when this is set and progress is 100 or more.
     */
    private Boolean flag = false;


    @Override
    public void onCreate() {
        super.onCreate();

        // Fetched once here because notifyMsg, the handler and onDestroy all use it.
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no URL, so the service shows a failure notice at progress 0 (no
        // bar) and stops itself.
        if (intent == null) {
            notifyMsg("温馨提醒", "文件下载失败", 0);
            stopSelf();//停止服务
            return super.onStartCommand(intent, flags, startId);
        }
        mDownloadUrl = intent.getStringExtra("versionUrl");
        // Without a versionUrl extra nothing is downloaded, and nothing in this method stops the
        // service.
        if (mDownloadUrl != null) {
            downloadApkFile(mDownloadUrl);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    //这里的progress如果是负数，则不显示进程条
    NotificationCompat.Builder builder;

    /**
     * Every call first forwards progress to TCallBackManager, then rebuilds the single
     * notification posted under id 0, so each update replaces the previous one.
     */
    private void notifyMsg(String title, String content, int progress) {
        TCallBackManager.getInstance().downloadProgressChanged(progress);
        // The builder is made once and reused; on API 26+ a low-importance channel with no lights
        // or vibration must exist before posting, so it is registered here first.
        if (builder == null) {
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannel channel = new NotificationChannel("channel_1", "channel_name_1", NotificationManager.IMPORTANCE_LOW);
                channel.enableLights(false);
                channel.enableVibration(false);
                channel.setImportance(NotificationManager.IMPORTANCE_LOW);
                mNotificationManager.createNotificationChannel(channel);
                builder = new NotificationCompat.Builder(this, "channel_1");
            } else {
                builder = new NotificationCompat.Builder(this, "channel_1");
            }
        }

            // 根据 builder 构建出 Notification 对象
            builder.setOngoing(true)
                    .setSmallIcon(R.mipmap.logo)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.logo))
                    .setContentTitle(title)
                    .setContentText(content);
            // The bar shows only for values 1 to 99; 0, 100 or any negative value clears it.
            if (progress > 0 && progress < 100) {
                //大于0显示进度条
                builder.setProgress(100, progress, false);
            } else {
                //其余情况不显进度条
                builder.setProgress(0, 0, false);
            }
            if (progress >= 100) {
                if (flag) {
                    //修改意图，点击安装
                    builder.setContentIntent(getInstallIntent());
                }
            }

            mNotification = builder.build();


        // 显示通知
        mNotificationManager.notify(0, mNotification);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 移除消息，否则可能造成内存泄漏
        handler.removeCallbacksAndMessages(null);
        // Removes the notification that notifyMsg always posts under id 0.
        mNotificationManager.cancel(0);
    }

    /**
     * Tap action for the finished notification; request code 0 with FLAG_UPDATE_CURRENT makes
     * repeat calls update one shared PendingIntent instead of creating new ones.
     */
    private PendingIntent getInstallIntent() {
        Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    private void downloadApkFile(String mDownloadUrl1) {

        Log.d("h_bl", "precent=下载");
        final Request request = new Request.Builder()
                .url(mDownloadUrl1)
                .build();
        //异步请求
        okHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("h_bl", "onFailure");
                // Network failure: the same URL is requested again after one second via message 3,
                // with no attempt limit, so this repeats for as long as failures continue.
                handler.sendEmptyMessageDelayed(3, 1000);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                FileOutputStream fos = null;
                try {
                    // An HTTP error status only shows the failure toast; unlike the other error
                    // paths it schedules no retry.
                    if (!response.isSuccessful()) {
                        handler.sendEmptyMessage(4);
                        return;
                    }
                    //获取文件的字节流
                    InputStream is = response.body().byteStream();
                    // contentLength is -1 when the server sends no length; the percent then stays
                    // 0, no progress messages go out, and only the completion message is sent.
                    long total = response.body().contentLength();
                    // the app's own folder, which other apps can't write to
                    File file = new File(getExternalFilesDir(null), "lsyx.apk");
                    // The same file name is used each time, so opening the stream truncates and
                    // overwrites any earlier download.
                    fos = new FileOutputStream(file);
                    BufferedInputStream bis = new BufferedInputStream(is);

                    byte[] buffer = new byte[1024];
                    int len;
                    long sum = 0;
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                        //写入文件
                        sum += len;
                        //获取下载的百分比
                        int precent = total > 0 ? (int) ((sum * 1.0f / total) * 100) : 0;
                        //注意加入判断，否则更新频繁容易卡死  如果新的百分比与当前的下载百分比大于等于1 或者等于100%的时候 则更新UI
                        Log.d("h_bl", "precent=" + precent);
                        // Example: with total 2048 bytes, after 1024 bytes precent is 50; a
                        // message is sent only if that is at least one point above the last value
                        // sent, or equals 100.
                        if (precent - download_precent >= 1|| precent==100) {
                            download_precent = precent;
                            // The percent travels as msg.obj, but case 1 reads the shared
                            // download_precent field instead.
                            Message message = handler.obtainMessage(1, precent);
                            handler.sendMessage(message);
                        }
                    }
                    fos.flush();
                    fos.close();
                    bis.close();
                    is.close();

                    // Hands the finished File to the main thread, which stores it and starts the
                    // installer.
                    Message message = handler.obtainMessage(2, file);
                    handler.sendMessage(message);//下载完成，发送APK路径
                    Log.d("h_bl", "文件下载成功");
                } catch (Exception e) {
                    Log.d("h_bl", "文件下载失败");
                    handler.sendEmptyMessage(4);
                    // Any exception while writing both shows the toast and restarts the whole
                    // download from byte zero after one second.
                    handler.sendEmptyMessageDelayed(3, 1000);
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException ignored) {
                        }
                    }
                    // Closing the response releases the connection, including on the early return
                    // for an error status.
                    response.close();
                }



            }
        });
    }

    /**
     * 弹出通知更新进度条
     */
    private Handler handler = new Handler() {

        // The handler is built without a Looper argument while the service is constructed on the
        // main thread, so every case below runs there and may touch notifications, toasts and
        // activities.
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case 1://下载进度变化，通知显示
                        flag = false;
                        // Shows one less than the last posted percent; for example 50 appears as
                        // 49, and 1 becomes 0, which hides the bar.
                        notifyMsg("温馨提醒", "文件正在下载..", download_precent - 1);
                        break;
                    case 2://下载完成
                        download_precent = 0;
                        mNotificationManager.cancel(notificationId);
                        apkFile = (File) msg.obj;//拿到安装包路径
                        flag = true;
                        // Posts the finished notice with flag set so it carries the tap intent;
                        // the cancel(0) right after removes it before the installer opens.
                        notifyMsg("温馨提醒", "文件下载已完成", 100);//定义notification
                        mNotificationManager.cancel(0);
                        stopSelf();//停止服务
                        // From API 24 a plain file URI cannot be handed to another app, so a
                        // FileProvider content URI with a temporary read grant is used; the
                        // authority must match a provider declared in the manifest.
                        if (Build.VERSION.SDK_INT >= 24) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //Granting Temporary Permissions to a URI
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), "com.soldaria.GTclass.fileProvider", apkFile);
                            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            startActivity(intent);
                        }
                        break;
                    case 3://重新请求
                        // Retries with the URL saved in onStartCommand.
                        downloadApkFile(mDownloadUrl);
                        break;

                    case 4://失败提示
                        ToastUtil.showLongToast(TDownloadService.this,"升级失败,请检查网络");
                        break;
                }
            }
        }

    };
}
