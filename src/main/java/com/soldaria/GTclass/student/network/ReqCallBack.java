package com.soldaria.GTclass.student.network;

/**
 * 网络请求回调接口
 * @param <T>
 */
public interface ReqCallBack<T> {

    /**
     * 响应成功
     */
    void onReqSuccess(T result);

    /**
     * 响应失败
     */
    void onReqFailed(String errorMsg);

}
