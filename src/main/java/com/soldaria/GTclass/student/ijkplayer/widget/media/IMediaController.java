package com.soldaria.GTclass.student.ijkplayer.widget.media;

import android.view.View;
import android.widget.MediaController;

/**
 * Controller bar contract that takes its player as the platform
 * MediaController.MediaPlayerControl.
 */
public interface IMediaController {

    /**
     * The player that the controller drives.
     */
    void setMediaPlayer(MediaController.MediaPlayerControl player);

    /**
     * Set the view that acts as the anchor for the control view.
     * This can for example be a VideoView, or your Activity's main view.
     *
     * @param view The view to which to anchor the controller when it is visible.
     */
    void setAnchorView(View view);

    /**
     * 显示控制条
     */
    void show();

    /**
     * Unlike show(), this takes a view argument.
     */
    void showOnce(View view);

    /**
     * Show the controller on screen. It will go away
     * automatically after 'timeout' milliseconds of inactivity.
     *
     * @param timeout The timeout in milliseconds. Use 0 to show
     *                the controller until hide() is called.
     */
    void show(int timeout);

    /**
     * 隐藏
     */
    void hide();

    /**
     * @return <code>true</code> if the controller is currently visible.
     */
    boolean isShowing();

    /**
     * Set the view's enabled state
     *
     * @param enabled the view's enabled state
     */
    void setEnabled(boolean enabled);
}
