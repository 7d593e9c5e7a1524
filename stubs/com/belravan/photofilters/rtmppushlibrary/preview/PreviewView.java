// Stand-in for the RTMP pusher library's PreviewView (not served by any registry): only the members this app calls.
package com.belravan.photofilters.rtmppushlibrary.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** No camera or encoder here: it keeps the stream url and whether pushing was started. */
public class PreviewView extends View {

    private String mRtmpUrl;
    private boolean mPushing;

    public PreviewView(Context context) {
        this(context, null);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Prepares the preview and encoder for this rtmp url. */
    public void startFfmpeg(String rtmpUrl) {
        mRtmpUrl = rtmpUrl;
    }

    /** Starts pushing to the url given to startFfmpeg. */
    public void push() {
        mPushing = mRtmpUrl != null;
    }

    public String getRtmpUrl() {
        return mRtmpUrl;
    }

    public boolean isPushing() {
        return mPushing;
    }
}
