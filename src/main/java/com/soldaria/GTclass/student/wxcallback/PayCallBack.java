/*
 * Callback pair reporting whether a payment succeeded or failed.
 */
package com.soldaria.GTclass.student.wxcallback;

/**
 * 监听接口
 */

public interface PayCallBack {
    void paySucess();
    void payFail();
}
