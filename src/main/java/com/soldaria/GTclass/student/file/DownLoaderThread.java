/*
 * Downloads a file over HTTP into a myppt folder on external storage and shows progress in a
 * dialog. If a partial file of the same name is already there, the download resumes from its
 * current size. The constructor builds the dialog and takes the file name from the URL. download
 * runs the whole transfer on the calling thread, and every view change is posted through the given
 * Handler. Once the file is complete, whether before or after the transfer, the unzip step is
 * handed to the context if it is a LiveStreamingActivity or DetailActivity and the network is
 * reported available. cancle sets a flag that the copy loop checks between chunks.
 */
package com.soldaria.GTclass.student.file;

import android.content.Context;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.activity.DetailActivity;
import com.soldaria.GTclass.student.activity.LiveStreamingActivity;
import com.soldaria.GTclass.student.util.IsInternet;
import com.soldaria.GTclass.student.util.StringVlue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * <p>描述:下载ppt文件</p>
 */

public class DownLoaderThread {

    /**
     * Written by cancle and read by the copy loop on the downloading thread; volatile makes the
     * write visible to that thread.
     */
    private volatile boolean onDestory;
    private String url;
    private URL mUrl;
    private long length;
    private String strFileName;
    private String strFileId;
    Handler handler;
    private File mFile;
    private String strFileType;
    private Context mContext;

    private AlertDialog dialog;
    TextView tv_title;
    TextView tv_progress;
    TextView tv_jindu;
    TextView tv_max;
    ProgressBar progressbar;
    /**
     * Formats whole-megabyte counts with no decimal places.
     */
    DecimalFormat fnum;
    /**
     * Behaves like the five-argument constructor, except that the dialog title then shows the
     * given display name instead of the name cut from the URL.
     */
    public DownLoaderThread(String strFileId, String fileUrl, String fileName, String strFileType, Context mContext, Handler handler) {
        this(strFileId,fileUrl,strFileType,mContext,handler);
        tv_title.setText("Downloading...\n"+fileName);
    }

    public DownLoaderThread(String strFileId,String fileUrl, String strFileType, Context mContext, Handler handler) {
        if (mContext != null) {
            url = fileUrl;
            this.strFileType = strFileType;
            this.fnum = new DecimalFormat("##0");
            View view = View.inflate(mContext,R.layout.dialog_progress,null);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_progress = (TextView) view.findViewById(R.id.tv_progress);
            tv_jindu = (TextView) view.findViewById(R.id.tv_jindu);
            tv_max = (TextView) view.findViewById(R.id.tv_max);
            progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
            dialog = new AlertDialog.Builder(mContext,R.style.progress_dialog).setView(view).create();
            this.mContext = mContext;
            // Prepares a myppt folder under StringVlue.sdurlParent before any download starts.
            File filePath = new File(StringVlue.sdurlParent + "myppt/");
            if(!filePath.mkdirs())
                try {
                    filePath.createNewFile();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
        } else {
            dialog = null;
        }
        this.handler = handler;
        // The file name is everything after the last slash, so "x/y/c.zip" gives "c.zip", and a
        // URL that ends in a slash gives an empty name.
        int index = fileUrl.lastIndexOf("/");
        strFileName = fileUrl.substring(index + 1, fileUrl.length());
        tv_title.setText("Downloading...\n"+strFileName);
        this.strFileId = strFileId;
        try {
            mUrl = new URL(URLEncoder.encode(fileUrl.replace("%","%25"),"utf-8"));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void download() {
        // Runs synchronously and blocks on network and file I/O, so it must be called off the main
        // thread; views are touched only through handler posts.
        d();
    }

    public void d() {
        InputStream inputStream = null;
        RandomAccessFile mRaf = null;
        File file;
        String path;

        // The number of bytes already on disk; it stays zero when no partial file exists, so the
        // transfer starts from the beginning.
        long downloadlenth = 0;

        path = StringVlue.getSDPath() + "myppt/";

        file = new File(path + strFileName);
        if (file.exists()) {
            downloadlenth = file.length();
        }

        // A separate request fetches only the total size; a result of 0, which is returned when
        // that request fails, ends here before the dialog is ever shown.
        long fileLenth = getContentLength(url.replace("%","%25"));
        if (fileLenth == 0) {
            return;
        }
        //判断文件是否下载完成
        if (fileLenth == downloadlenth) {
            // Equal sizes mean an earlier run finished, so the transfer is skipped and the unzip
            // step is offered at once.
            if (IsInternet.isNetworkAvalible(mContext)) {
                if (mContext instanceof LiveStreamingActivity)
                    ((LiveStreamingActivity) mContext).showUnzipDialog(strFileId, strFileName, url, strFileType);
                else if (mContext instanceof DetailActivity)
                    ((DetailActivity) mContext).showUnzipDialog(strFileId, strFileName, url, strFileType);
            }
            return;
        } else {
            // The dialog appears only when bytes remain to be fetched, and any exception from show
            // is swallowed.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (dialog != null)
                            dialog.show();
                    } catch (Exception e) {
                    }
                }
            });
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Integer division truncates to whole megabytes: 2,621,440 bytes is 2.5 MB but
                // shows as "2M".
                tv_max.setText(fnum.format(fileLenth / 1024 / 1024) + "M");

            }
        });

        OkHttpClient okHttpClient = new OkHttpClient();
        Response response = null;
        try {
            // 设置请求头 RANGE，从已下载的位置继续下载
            Request request = new Request.Builder().addHeader("RANGE","bytes=" + downloadlenth + "-").url(url.replace("%","%25")).build();
            // The Range header asks the server only for the bytes from downloadlenth onward, and
            // the body is then written starting at that offset.
            response = okHttpClient.newCall(request).execute();

            if (null != response && response.isSuccessful()) {

                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                inputStream = response.body().byteStream();

                //设置文件写入位置
                mRaf = new RandomAccessFile(file, "rw");
                // Writing starts right after the existing bytes, so earlier data is kept and the
                // file grows in place.
                mRaf.seek(downloadlenth);

                int len = 0;
                byte[] buf = new byte[1024];
                int total = 0;
                // Copies 1 KB at a time and posts one view update per chunk.
                while ((len = inputStream.read(buf)) != -1) {
                    // When the flag is set, returning here still runs the finally block, which
                    // dismisses the dialog and closes both streams; the partial file stays on disk
                    // for a later resume.
                    if (onDestory) {
                        return;
                    }
                    total += len;
                    mRaf.write(buf, 0, len);
                    // Progress counts old plus new bytes against the full length: with 5,242,880
                    // bytes on disk, 1,048,576 just read and a length of 10,485,760, it is
                    // 6,291,456 × 100 / 10,485,760 = 60.
                    final int progress = (int) ((total + downloadlenth) * 100 / fileLenth);
                    final String jindu = fnum.format((total + downloadlenth) / 1024 / 1024) + "M";
                    Log.e("jfyjindu",jindu);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            tv_jindu.setText(jindu);
                            progressbar.setProgress(progress);
                            tv_progress.setText(progress+"%");

                        }
                    });
                }
                // Reached only when the stream ends normally, not after a cancel.
                response.body().close();

                //下载完成，解压缩
                if (IsInternet.isNetworkAvalible(mContext)) {
                    // The same hand-off as for a file that was already complete, made here after a
                    // full copy.
                    if (mContext instanceof LiveStreamingActivity)
                        ((LiveStreamingActivity) mContext).showUnzipDialog(strFileId, strFileName, url, strFileType);
                    else if (mContext instanceof DetailActivity)
                        ((DetailActivity) mContext).showUnzipDialog(strFileId, strFileName, url, strFileType);
                }
            } else if (null != response) {
                response.body().close();
            }

        } catch (IOException e) {
            Log.e("jfy",e.toString());
            ThrowableExtension.printStackTrace(e);
        } finally {
            try {
                // Runs on every exit from the try block, including a cancel and an I/O error, so
                // the dialog is dismissed; the early returns above happen before the dialog is
                // shown.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (dialog != null)
                                dialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                });
                if (null != inputStream) {
                    inputStream.close();
                }
                if (null != mRaf) {
                    mRaf.close();
                }

            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * 获取下载文件长度
     * @param downloadUrl 下载的URL
     * @return 文件长度，请求失败时返回 0
     */
    private long getContentLength(String downloadUrl){
        // Sends a full GET but reads only the declared length before closing the body.
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(downloadUrl).build();
        try {
            Response response = okHttpClient.newCall(request).execute();
            if(null != response && response.isSuccessful()){
                long contentLength = response.body().contentLength();
                response.body().close();
                return contentLength;
            }
            if (null != response) {
                response.body().close();
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }

        // Also returned for error status codes and I/O failures, and d treats it as nothing to
        // download.
        return 0;
    }

    public void cancle() {
        // Takes effect at the next chunk of the copy loop; a call made before that loop starts
        // does not stop the size request.
        onDestory = true;
    }


}
