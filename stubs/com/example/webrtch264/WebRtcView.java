// Stand-in for the WebRTC camera view library (not served by any registry): only the members this app calls.
package com.example.webrtch264;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * No camera or WebRTC here: it keeps the signalling address and the stream, and start() reports
 * a ready camera to the callback.
 */
public class WebRtcView extends View {

    public interface WebRtcCameraCallBack {
        void onSuccess();

        void onDetail(int code);
    }

    private WebRtcCameraCallBack mCallBack;
    private String mUserId;
    private String mSignalAddress;
    private String mStreamId;

    public WebRtcView(Context context) {
        this(context, null);
    }

    public WebRtcView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Remembers who signs in to the signalling server at "ip:port". */
    public void initWebSocket(String userId, String address) {
        mUserId = userId;
        mSignalAddress = address;
    }

    public void setWebRtcCameraCallBack(WebRtcCameraCallBack callBack) {
        mCallBack = callBack;
    }

    /** Publishes the camera as streamId under userName. */
    public void start(String streamId, String userName) {
        mStreamId = streamId;
        post(new Runnable() {
            @Override
            public void run() {
                if (mCallBack != null && mStreamId != null) {
                    mCallBack.onSuccess();
                }
            }
        });
    }

    public void hangUp() {
        mStreamId = null;
    }

    public void onDestory() {
        hangUp();
        mCallBack = null;
    }
}
