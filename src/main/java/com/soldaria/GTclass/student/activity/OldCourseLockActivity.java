/*
 * Plays one course video in an ijkplayer-based IjkVideoView. onCreate loads the native player
 * libraries and starts playback from the videoUrl intent extra. If that extra is absent, it shows
 * a toast and finishes. onBackPressed sets a flag that onStop reads to choose between releasing
 * the player and moving it to background play.
 */
package com.soldaria.GTclass.student.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSeekBar;

import com.soldaria.GTclass.R;
import com.soldaria.GTclass.student.ijkplayer.widget.media.AndroidMediaController;
import com.soldaria.GTclass.student.ijkplayer.widget.media.IjkVideoView;
import com.soldaria.GTclass.student.util.ToastUtil;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class OldCourseLockActivity extends AppCompatActivity {
    IjkVideoView video_view;
    AppCompatSeekBar seekBar;
    String mVideoPath;
    String mVideoDuration;
    private boolean mBackPressed;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oldcrouse_lock);
        video_view=(IjkVideoView)findViewById(R.id.video_view);
        seekBar=(AppCompatSeekBar)findViewById(R.id.seekBar);
        // The native libraries load before the player is used. The profiling started here is ended
        // in onStop.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        mVideoPath=getIntent().getStringExtra("videoUrl");
        mVideoDuration=getIntent().getStringExtra("lessonDuration");
        AndroidMediaController mMediaController=new AndroidMediaController(this,false);
        video_view.setMediaController(mMediaController);
        if (mVideoPath!=null){

            video_view.setVideoPath(mVideoPath);
            video_view.start();
        }else {
            ToastUtil.showShortToast(getApplicationContext(),"地址错误");
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed so that the onStop which follows sees it and releases the
        // player fully.
        mBackPressed = true;
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving through back, or with background play off, stops and releases the player.
        // Otherwise playback continues in the background.
        if (mBackPressed || !video_view.isBackgroundPlayEnabled()) {
            video_view.stopPlayback();
            video_view.release(true);
            video_view.stopBackgroundPlay();
        } else {
            video_view.enterBackground();
        }
        IjkMediaPlayer.native_profileEnd();
    }
}
