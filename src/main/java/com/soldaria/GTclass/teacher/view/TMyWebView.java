package com.soldaria.GTclass.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView showing one courseware page. The screen sizes it to the whole page and the surrounding
 * TMyScrollView scrolls, so it shows no scroll bars or over-scroll glow of its own.
 */
public class TMyWebView extends WebView {

    public TMyWebView(Context context) {
        super(context);
        init();
    }

    public TMyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TMyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }
}
