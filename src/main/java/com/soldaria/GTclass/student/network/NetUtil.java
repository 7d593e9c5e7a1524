/*
 * Builds parameter lists for server endpoints and sends each one as a form POST through
 * OkHttpRequest.requestPostByForm, with the caller's ReqCallBack<String> receiving the result.
 * Each public method fills a fresh list, posts to a URL constant from StringVlue, and stores the
 * returned Call in one shared field. callCancle can abort that Call. Results reach the caller only
 * through the callback, since every method returns void. Because each request overwrites the
 * field, only the latest request started on this instance can be cancelled.
 */
package com.soldaria.GTclass.student.network;

import android.util.Log;

import com.soldaria.GTclass.student.util.StringVlue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class NetUtil {

    private static final String TAG = "NetUtil";
    /**
     * Latest Call started by any request method. It is left unchanged when requestPostByForm
     * throws, so it may then still refer to an earlier request.
     */
    private Call call;


    /**
     * Posts with an empty parameter list, so none of the identity fields used by the other methods
     * are sent.
     */
    public void android_getOpenAdvert(ReqCallBack<String> callBack) {
        try {
            List<RequestParameter> parameters=new ArrayList<RequestParameter>();
            call = OkHttpRequest.requestPostByForm(StringVlue.getOpenAdvert,parameters, callBack);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts to the StringVlue.getBanner URL with the three identity fields userId, loginSignId and
     * accountId, which every method below also sends.
     */
    public void getActivetyList(String userId,String loginSignId,String accountId,ReqCallBack<String> callBack) {
        List<RequestParameter> parameters=new ArrayList<RequestParameter>();
        parameters.add(new RequestParameter("userId", userId));
        parameters.add(new RequestParameter("loginSignId", loginSignId));
        parameters.add(new RequestParameter("accountId", accountId));
        try {
            call = OkHttpRequest.requestPostByForm(StringVlue.getBanner, parameters, callBack);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The page is sent as a decimal string, for example mPage 3 becomes pageIndex "3". No range
     * check is made, so 0 or negative values are passed through as they are.
     */
    public void getMyLiveBroadcast(String userId,String loginSignId,String accountId, int mPage,ReqCallBack<String> callBack) {
        List<RequestParameter> parameters=new ArrayList<RequestParameter>();
        parameters.add(new RequestParameter("userId", userId));
        parameters.add(new RequestParameter("loginSignId", loginSignId));
        parameters.add(new RequestParameter("accountId", accountId));
        parameters.add(new RequestParameter("pageIndex", String.valueOf(mPage)));
        try {
            call = OkHttpRequest.requestPostByForm(StringVlue.getMyLiveBroadcast,parameters, callBack);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends only the three identity fields to the requestTeacherList URL.
     */
    public void requestTeacherList(String userId,String loginSignId,String accountId,ReqCallBack<String> callBack) {
        List<RequestParameter> parameters=new ArrayList<RequestParameter>();
        parameters.add(new RequestParameter("userId", userId));
        parameters.add(new RequestParameter("loginSignId", loginSignId));
        parameters.add(new RequestParameter("accountId", accountId));
        try {
            call = OkHttpRequest.requestPostByForm(StringVlue.requestTeacherList,parameters, callBack);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends only the three identity fields to the getStuInfo URL.
     */
    public void getStuInfo(String userId,String loginSignId,String accountId,ReqCallBack<String> callBack) {
        List<RequestParameter> parameters=new ArrayList<RequestParameter>();
        parameters.add(new RequestParameter("userId", userId));
        parameters.add(new RequestParameter("loginSignId", loginSignId));
        parameters.add(new RequestParameter("accountId", accountId));
        try {
            call = OkHttpRequest.requestPostByForm(StringVlue.getStuInfo,parameters, callBack);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only the three identity fields to the getAndroidUpadate URL.
     */
    public void getAndroidUpadate(String userId,String loginSignId,String accountId,ReqCallBack<String> callBack) {
        List<RequestParameter> parameters=new ArrayList<RequestParameter>();
        parameters.add(new RequestParameter("userId", userId));
        parameters.add(new RequestParameter("loginSignId", loginSignId));
        parameters.add(new RequestParameter("accountId", accountId));
        try {
            call = OkHttpRequest.requestPostByForm(StringVlue.getAndroidUpadate,parameters, callBack);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends only the three identity fields to the getUserInfo URL.
     */
    public void getUserInfo(String userId,String loginSignId,String accountId,ReqCallBack<String> callBack) {
        List<RequestParameter> parameters=new ArrayList<RequestParameter>();
        parameters.add(new RequestParameter("userId", userId));
        parameters.add(new RequestParameter("loginSignId", loginSignId));
        parameters.add(new RequestParameter("accountId", accountId));
        try {
            call = OkHttpRequest.requestPostByForm(StringVlue.getUserInfo,parameters, callBack);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shares the updateStuInfo URL with updateStuInfo_sex. This method adds userName and the other
     * adds userSex, so each request carries only one of the two fields.
     */
    public void updateStuInfo(String userId,String loginSignId,String accountId,String userName,ReqCallBack<String> callBack) {
        List<RequestParameter> parameters=new ArrayList<RequestParameter>();
        parameters.add(new RequestParameter("userId", userId));
        parameters.add(new RequestParameter("loginSignId", loginSignId));
        parameters.add(new RequestParameter("accountId", accountId));
        parameters.add(new RequestParameter("userName", userName));
        try {
            call = OkHttpRequest.requestPostByForm(StringVlue.updateStuInfo,parameters, callBack);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same URL as updateStuInfo, but the fourth field is userSex instead of userName.
     */
    public void updateStuInfo_sex(String userId,String loginSignId,String accountId,String userSex,ReqCallBack<String> callBack) {
        List<RequestParameter> parameters=new ArrayList<RequestParameter>();
        parameters.add(new RequestParameter("userId", userId));
        parameters.add(new RequestParameter("loginSignId", loginSignId));
        parameters.add(new RequestParameter("accountId", accountId));
        parameters.add(new RequestParameter("userSex", userSex));
        try {
            call = OkHttpRequest.requestPostByForm(StringVlue.updateStuInfo,parameters, callBack);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends only the three identity fields to the getFoundTab URL.
     */
    public void getFoundTab(String userId,String loginSignId,String accountId,ReqCallBack<String> callBack) {
        List<RequestParameter> parameters=new ArrayList<RequestParameter>();
        parameters.add(new RequestParameter("userId", userId));
        parameters.add(new RequestParameter("loginSignId", loginSignId));
        parameters.add(new RequestParameter("accountId", accountId));
        try {
            call = OkHttpRequest.requestPostByForm(StringVlue.getFoundTab,parameters, callBack);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only the three identity fields to the getGroupNewsCount URL.
     */
    public void getGroupNewsCount(String userId,String loginSignId,String accountId,ReqCallBack<String> callBack) {
        List<RequestParameter> parameters=new ArrayList<RequestParameter>();
        parameters.add(new RequestParameter("userId", userId));
        parameters.add(new RequestParameter("loginSignId", loginSignId));
        parameters.add(new RequestParameter("accountId", accountId));
        try {
            call = OkHttpRequest.requestPostByForm(StringVlue.getGroupNewsCount,parameters, callBack);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }




     /**
      * Cancels only the Call stored by the most recent request method, so earlier requests from
      * this instance keep running. The null check covers an instance whose requests all threw or
      * that has sent none yet.
      */
     public void callCancle(){
        if (call!=null){
            Log.i(TAG, "callCancle: 取消call请求");
            call.cancel();//取消请求
        }
     }



}
