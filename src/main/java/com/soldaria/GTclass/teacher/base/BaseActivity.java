package com.soldaria.GTclass.teacher.base;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the teacher screens. setContentView(int) runs findId() right after the layout is set,
 * so a subclass can use its views on the next line. Messages sent to handler reach
 * processData(Message) on the main thread. onDestory turns true in onDestroy, so late network
 * replies can be dropped.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set in onDestroy. Replies that arrive after that are not shown.
     */
    protected boolean onDestory;

    /**
     * Bound to the main looper. A subclass may replace it; the replacement then handles its own
     * messages.
     */
    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!onDestory) {
                processData(msg);
            }
        }
    };

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        findId();
    }

    /**
     * Looks up the views of the layout just set. Subclasses override it and call super first.
     */
    protected void findId() {
    }

    /**
     * Handles a message sent through handler. Subclasses switch on msg.what.
     */
    protected void processData(Message msg) {
    }

    @Override
    protected void onDestroy() {
        onDestory = true;
        super.onDestroy();
    }
}
