/*
 * Every public entry point builds an OkHttp Request and funnels it through enqueue. enqueue runs
 * the call on OkHttp's worker thread. It then hands the outcome to success or failed, which
 * re-post it to the main thread through mainHandler. The three request styles differ only in where
 * the parameter list goes: the query string, a JSON object body, or a form body. Each
 * three-argument method returns its Call, so the caller can cancel it.
 */
package com.soldaria.GTclass.student.network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Builds and enqueues GET, JSON POST and form POST requests on the shared OkHttpNetUtil client.
 * The callback runs on the main thread: onReqSuccess gets the body (converted with Gson when the
 * callback's type argument is not String), onReqFailed an error text.
 */
public class OkHttpRequest {

    /**
     * Content type of requestPostByJson bodies; the JSONObject text is sent as UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Bound to the main looper, so every onReqSuccess and onReqFailed runs on the UI thread, even
     * though OkHttp delivers results on its own threads.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Fire-and-forget variants: the request still runs, but with a null callback its result and
     * any error are dropped.
     */
    public static void requestGet(String url, List<RequestParameter> parameters) throws IOException {
        requestGet(url, parameters, null);
    }

    public static void requestPostByJson(String url, List<RequestParameter> parameters) throws IOException {
        requestPostByJson(url, parameters, null);
    }

    public static void requestPostByForm(String url, List<RequestParameter> parameters) throws IOException {
        requestPostByForm(url, parameters, null);
    }

    public static <T> Call requestGet(String url, List<RequestParameter> parameters, ReqCallBack<T> callBack) throws IOException {
        // HttpUrl.parse returns null instead of throwing for text that is not an http or https
        // URL, so this check is the only bad-URL guard on the GET path.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new IOException("bad url: " + url);
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (parameters != null) {
            for (RequestParameter p : parameters) {
                // addQueryParameter percent-encodes name and value and keeps duplicates: two
                // parameters named id with values 1 and 2 give ?id=1&id=2.
                builder.addQueryParameter(p.getName(), p.getValue());
            }
        }
        return enqueue(new Request.Builder().url(builder.build()).get().build(), callBack);
    }

    public static <T> Call requestPostByJson(String url, List<RequestParameter> parameters, ReqCallBack<T> callBack) throws IOException {
        JSONObject json = new JSONObject();
        try {
            if (parameters != null) {
                for (RequestParameter p : parameters) {
                    // A repeated name overwrites the earlier value, so id=1 then id=2 sends
                    // {"id":"2"}; a null name makes put throw JSONException, which is rethrown as
                    // IOException.
                    json.put(p.getName(), p.getValue());
                }
            }
        } catch (JSONException e) {
            throw new IOException(e.getMessage());
        }
        return enqueue(post(url, RequestBody.create(JSON, json.toString())), callBack);
    }

    public static <T> Call requestPostByForm(String url, List<RequestParameter> parameters, ReqCallBack<T> callBack) throws IOException {
        FormBody.Builder builder = new FormBody.Builder();
        if (parameters != null) {
            for (RequestParameter p : parameters) {
                // A pair with a null name or value is skipped instead of failing the request;
                // repeated names are sent as repeated fields.
                if (p.getName() != null && p.getValue() != null) {
                    builder.add(p.getName(), p.getValue());
                }
            }
        }
        return enqueue(post(url, builder.build()), callBack);
    }

    private static Request post(String url, RequestBody body) throws IOException {
        try {
            // Request.Builder.url throws IllegalArgumentException for an unparsable URL;
            // converting it gives both POST methods the same IOException contract as requestGet.
            return new Request.Builder().url(url).post(body).build();
        } catch (IllegalArgumentException e) {
            throw new IOException("bad url: " + url);
        }
    }

    private static <T> Call enqueue(Request request, final ReqCallBack<T> callBack) {
        // Every request shares the one client from OkHttpNetUtil; a call cancelled through the
        // returned Call lands in onFailure and is reported like a network error.
        Call call = OkHttpNetUtil.getOkHttpClient().client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed(callBack, "网络错误，请检查网络连接");
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status fails with its code, e.g. 404 gives the server-error text
                    // ending in (404), and the body is not parsed.
                    if (!response.isSuccessful()) {
                        failed(callBack, "服务器错误(" + response.code() + ")");
                        return;
                    }
                    // Reading the body or converting it with Gson can throw; the catch below
                    // reports either case as the data-error text.
                    String body = response.body().string();
                    if (callBack != null) {
                        success(callBack, OkHttpRequest.<T>convert(body, callBack));
                    }
                } catch (Exception e) {
                    failed(callBack, "数据错误");
                } finally {
                    // Closing in finally releases the connection on every path, including the
                    // early return for a bad status.
                    response.close();
                }
            }
        });
        return call;
    }

    @SuppressWarnings("unchecked")
    private static <T> T convert(String body, ReqCallBack<T> callBack) {
        for (Type type : callBack.getClass().getGenericInterfaces()) {
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == ReqCallBack.class) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (arg != String.class && (arg instanceof Class || arg instanceof ParameterizedType)) {
                    return (T) new Gson().fromJson(body, arg);
                }
            }
        }
        return (T) body;
    }

    private static <T> void success(final ReqCallBack<T> callBack, final T result) {
        // enqueue calls this only with a non-null callBack, so unlike failed it needs no null
        // guard.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onReqSuccess(result);
            }
        });
    }

    private static void failed(final ReqCallBack<?> callBack, final String error) {
        // No callback was given, so there is nobody to tell.
        if (callBack == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onReqFailed(error);
            }
        });
    }
}
