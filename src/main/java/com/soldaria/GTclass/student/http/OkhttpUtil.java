/*
 * Sends form POSTs through one OkHttpClient shared by all instances and hands results to the
 * owning screen's handler. asynPost builds and enqueues the call and records it in calls; the
 * OkHttp callback removes it and calls deliver, which posts to the main thread and reads the
 * screen's current viewHandler there. destory sets the flag, cancels the recorded calls and drops
 * queued posts, so no result reaches a closed screen.
 */
package com.soldaria.GTclass.student.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.soldaria.GTclass.student.base.RootBaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asynchronous form POSTs for one screen. Replies go to the screen's viewHandler on the main
 * thread: what = body String on 2xx, what+1 = error text on any other status, what+2 = error text
 * when the request could not be made.
 */
public class OkhttpUtil {

    /**
     * Created once, under the class lock, by the first constructor; later instances reuse it with
     * its 10-second timeouts.
     */
    private static OkHttpClient client;

    private RootBaseActivity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Call> calls = new ArrayList<Call>();
    /**
     * Volatile because it is read on OkHttp's callback threads and set on the caller's thread.
     */
    private volatile boolean destoryed;

    public OkhttpUtil(RootBaseActivity activity) {
        this.activity = activity;
        synchronized (OkhttpUtil.class) {
            if (client == null) {
                client = new OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(10, TimeUnit.SECONDS)
                        .build();
            }
        }
    }

    /**
     * Entries with a null key or value are skipped. With what = 10 a reply arrives as 10 on 2xx,
     * 11 on another status, and 12 when the URL is rejected or the request fails.
     */
    public void asynPost(String url, Map<String, String> form, final int what) {
        if (destoryed) {
            return;
        }
        FormBody.Builder builder = new FormBody.Builder();
        if (form != null) {
            for (Map.Entry<String, String> entry : form.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.add(entry.getKey(), entry.getValue());
                }
            }
        }
        Request request;
        try {
            request = new Request.Builder().url(url).post(builder.build()).build();
        } catch (IllegalArgumentException e) {
            deliver(what + 2, "网络错误：地址无效");
            return;
        }
        final Call call = client.newCall(request);
        synchronized (calls) {
            // Recorded so destory can cancel it; the callback removes it again.
            calls.add(call);
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                forget(c);
                deliver(what + 2, "网络错误，请检查网络连接");
            }

            @Override
            public void onResponse(Call c, Response response) {
                forget(c);
                try {
                    if (response.isSuccessful()) {
                        // The body is read here on the OkHttp thread, so only a String is posted
                        // to the main thread.
                        deliver(what, response.body().string());
                    } else {
                        deliver(what + 1, "服务器错误(" + response.code() + ")");
                    }
                } catch (IOException e) {
                    deliver(what + 2, "网络错误，请检查网络连接");
                } finally {
                    response.close();
                }
            }
        });
    }

    private void forget(Call call) {
        synchronized (calls) {
            calls.remove(call);
        }
    }

    private void deliver(final int what, final Object obj) {
        // Checked again inside run, because destory may happen after the post but before it runs.
        if (destoryed) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The handler is read now, not when the request was made: screens set
                // viewHandler after building this object.
                RootBaseActivity host = activity;
                if (destoryed || host == null || host.viewHandler == null) {
                    return;
                }
                Message msg = host.viewHandler.obtainMessage(what, obj);
                // dispatchMessage runs the screen's handleMessage at once on this main-thread pass
                // instead of queuing a second message.
                host.viewHandler.dispatchMessage(msg);
            }
        });
    }

    /** Cancels every pending request; nothing is delivered afterwards. */
    public void destory() {
        // Set first so a callback finishing during cancellation delivers nothing.
        destoryed = true;
        synchronized (calls) {
            for (Call call : calls) {
                call.cancel();
            }
            calls.clear();
        }
        mainHandler.removeCallbacksAndMessages(null);
        activity = null;
    }
}
