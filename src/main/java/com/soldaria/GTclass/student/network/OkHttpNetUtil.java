/*
 * Keeps one lazily created OkHttpClient with 10-second read and connect timeouts, reached through
 * getOkHttpClient. It also maps an integer request type to OkHttpRequest's GET, JSON POST or form
 * POST helper. The client is built once in the private constructor, and later calls return the
 * same instance.
 */
package com.soldaria.GTclass.student.network;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkHttpNetUtil {

    /**
     * Request type codes accepted by both createRequest overloads. Any other value matches no
     * case, so no request is sent.
     */
    public static final int TYPE_GET = 0; //get请求
    public static final int TYPE_POST_JSON = 1; //post请求参数为json
    public static final int TYPE_POST_FORM = 2;//post请求参数为表单


    private static OkHttpNetUtil okHttpNetUtil;

    public final OkHttpClient client;


    private OkHttpNetUtil() {
        client = initOkHttpClient();
    }

    /**
     * 10000 ms equals 10 seconds, applied separately to connecting and to each read. The write
     * timeout is left at OkHttp's default.
     */
    private OkHttpClient initOkHttpClient() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .build();
        return okHttpClient;
    }

    /**
     * The outer null check avoids locking once the instance exists. The inner check, under the
     * class lock, keeps two threads that both saw null from building two instances.
     */
    public static OkHttpNetUtil getOkHttpClient() {
        if (okHttpNetUtil == null) {
            synchronized (OkHttpNetUtil.class) {
                if (okHttpNetUtil == null) {
                    okHttpNetUtil = new OkHttpNetUtil();
                }
            }
        }
        return okHttpNetUtil;
    }


    /**
     * 此方法不能指定返回实体，只能接收通用String返回值
     *
     * @param url
     * @param requestType
     * @param parameters
     * @throws IOException
     */
    private void createRequest(String url, int requestType, List<RequestParameter> parameters) throws IOException {
        // Whatever the helpers return is discarded here, so requests started through this overload
        // cannot be cancelled or tracked by the caller.
        switch (requestType) {
            case TYPE_GET:
                OkHttpRequest.requestGet(url, parameters);
                break;
            case TYPE_POST_JSON:
                OkHttpRequest.requestPostByJson(url, parameters);
                break;
            case TYPE_POST_FORM:
                OkHttpRequest.requestPostByForm(url, parameters);
                break;
        }
    }


    /**
     * 调用此方法需要指定请求回调 <T> 参数来达到回调时指定返回实体的目的
     * @param url
     * @param requestType
     * @param parameters
     * @param callBack      new ReqCallBack<T>() 必须指定T参数的类型
     * @param <T> 关键匹配泛型
     * @return
     * @throws IOException
     */
    private <T>Call createRequest(String url, int requestType, List<RequestParameter> parameters, ReqCallBack<T>callBack) throws IOException {
        // Stays null when requestType is not one of the three codes, so the caller gets null and
        // no request is made.
        Call call = null;
        switch (requestType) {
            case TYPE_GET:
                call = OkHttpRequest.requestGet(url, parameters,callBack);
                break;
            case TYPE_POST_JSON:
                call = OkHttpRequest.requestPostByJson(url, parameters,callBack);
                break;
            case TYPE_POST_FORM:
                call = OkHttpRequest.requestPostByForm(url, parameters,callBack);
                break;
        }
        return call;
    }


}
