/*
 * Plays a video URI with android.media.MediaPlayer into a SurfaceView that fills this FrameLayout,
 * and implements MediaPlayerControl so a controller bar can drive it. setVideoURI calls openVideo,
 * which replaces any player and prepares the new one asynchronously; onPrepared then applies a
 * stored seek and a requested start. mCurrentState follows the player while mTargetState remembers
 * what start or pause asked for, so calls made before preparation take effect once the player is
 * ready. The surface callback attaches and detaches the display as the surface comes and goes,
 * independent of the player's lifetime.
 */
package com.soldaria.GTclass.student.ijkplayer.widget.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;

/**
 * STAND-IN for the ijkplayer video view: there is no ijkplayer here. This is a plain FrameLayout
 * holding a SurfaceView, playing through android.media.MediaPlayer, with only the members that
 * LiveStreamingActivity and OldCourseLockActivity call. A source the platform player cannot open
 * (for example rtmp) puts the view in the error state instead of playing. Background play is
 * not available.
 */
public class IjkVideoView extends FrameLayout implements MediaController.MediaPlayerControl {
    private static final String TAG = "IjkVideoView";

    /**
     * Only PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED count as a playback state, in which
     * the player may be driven.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private Uri mUri;
    private MediaPlayer mMediaPlayer;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private IMediaController mMediaController;
    // mCurrentState is the player's state; mTargetState the one asked for by start/pause.
    private int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;
    /**
     * A seek requested before preparation, in milliseconds; 0 means none, so an early request to
     * seek to 0 is not replayed.
     */
    private int mSeekWhenPrepared;
    private int mCurrentBufferPercentage;
    /**
     * Set by enterBackground and cleared by stopBackgroundPlay, which acts only while it is true.
     */
    private boolean mInBackground;

    public IjkVideoView(Context context) {
        super(context);
        initVideoView(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVideoView(context);
    }

    private void initVideoView(Context context) {
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(mSHCallback);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        mUri = uri;
        // A new source forgets any seek stored for the old one.
        mSeekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    /** true: this view's surface is drawn above other video surfaces (the small floating window). */
    public void setZorder(boolean onTop) {
        // The platform applies this only if it is called before the surface view's window is
        // attached.
        mSurfaceView.setZOrderMediaOverlay(onTop);
    }

    public void setMediaController(IMediaController controller) {
        if (mMediaController != null) {
            // The old controller is hidden so it does not stay on screen driving this view.
            mMediaController.hide();
        }
        mMediaController = controller;
        attachMediaController();
    }

    /**
     * Does nothing until a player exists; openVideo calls it again, so a controller set before any
     * source is wired up then. The controller stays disabled during preparation until onPrepared
     * enables it.
     */
    private void attachMediaController() {
        if (mMediaPlayer != null && mMediaController != null) {
            mMediaController.setMediaPlayer(this);
            View anchorView = getParent() instanceof View ? (View) getParent() : this;
            mMediaController.setAnchorView(anchorView);
            mMediaController.setEnabled(isInPlaybackState());
        }
    }

    private void openVideo() {
        if (mUri == null) {
            return;
        }
        // A new source replaces the old player but keeps what start/pause asked for.
        release(false);
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mCurrentBufferPercentage = 0;
            // Throws for a URI the platform cannot handle; the catch below then sets both states
            // to STATE_ERROR, so no start is pending.
            mMediaPlayer.setDataSource(getContext(), mUri);
            // If there is no surface yet, surfaceCreated attaches the display later.
            if (mSurfaceHolder != null) {
                mMediaPlayer.setDisplay(mSurfaceHolder);
            }
            mMediaPlayer.setScreenOnWhilePlaying(true);
            // Returns at once; mPreparedListener is told when the player is ready.
            mMediaPlayer.prepareAsync();
            mCurrentState = STATE_PREPARING;
            attachMediaController();
        } catch (Exception ex) {
            Log.w(TAG, "Unable to open content: " + mUri, ex);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
        }
    }

    private final MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mCurrentState = STATE_PREPARED;
            if (mMediaController != null) {
                mMediaController.setEnabled(true);
            }
            // seekTo now sees a playback state, so it seeks and clears the stored position.
            if (mSeekWhenPrepared != 0) {
                seekTo(mSeekWhenPrepared);
            }
            // A start asked for during preparation runs here; after a pause or no request the
            // player stays prepared but still.
            if (mTargetState == STATE_PLAYING) {
                start();
            }
        }
    };

    private final MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            // The target is reset too, so reopening a source after completion does not start by
            // itself; start() still works here, since PLAYBACK_COMPLETED is a playback state.
            mTargetState = STATE_PLAYBACK_COMPLETED;
            if (mMediaController != null) {
                mMediaController.hide();
            }
        }
    };

    private final MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.d(TAG, "Error: " + what + "," + extra);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            if (mMediaController != null) {
                mMediaController.hide();
            }
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            return true;
        }
    };

    private final MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Ranges from 0 to 100; getBufferPercentage reports it to the controller.
            mCurrentBufferPercentage = percent;
        }
    };

    private final SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mSurfaceHolder = holder;
            if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            mSurfaceHolder = holder;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            mSurfaceHolder = null;
            // The player lives on without a picture until a new surface comes.
            if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(null);
            }
        }
    };

    /** Releases the player; cleartargetstate also forgets a pending start/pause. */
    public void release(boolean cleartargetstate) {
        // Acts only when a player exists; reset then release frees it, and STATE_IDLE makes
        // isInPlaybackState false until the next prepare.
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            if (cleartargetstate) {
                mTargetState = STATE_IDLE;
            }
        }
    }

    public void stopPlayback() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                // not prepared yet: nothing was playing
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            // Unlike release(false), this always clears the target as well, so the next source
            // does not start by itself.
            mTargetState = STATE_IDLE;
        }
    }

    /** Background play needs a player service, which the stand-in does not have. */
    public boolean isBackgroundPlayEnabled() {
        return false;
    }

    /** Keeps the player going without its picture while the screen is away. */
    public void enterBackground() {
        mInBackground = true;
        if (mMediaPlayer != null) {
            // The player keeps running but draws nothing; surfaceCreated gives it a display again
            // when a surface returns.
            mMediaPlayer.setDisplay(null);
        }
    }

    /** Ends a playback kept in the background by enterBackground. */
    public void stopBackgroundPlay() {
        if (mInBackground) {
            mInBackground = false;
            // release(true) also drops a pending start, so nothing resumes when the view comes
            // back.
            release(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN toggles the controller, and only while in a playback state; returning
        // true consumes every touch, so it is not passed on to the parent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isInPlaybackState() && mMediaController != null) {
            if (mMediaController.isShowing()) {
                mMediaController.hide();
            } else {
                mMediaController.show();
            }
        }
        return true;
    }

    @Override
    public void start() {
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
        // Recorded even when the player is not ready: start() during STATE_PREPARING only sets the
        // target, and onPrepared calls start again to play.
        mTargetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        // Needs a playing player, so pausing while prepared or completed changes only the target.
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        mTargetState = STATE_PAUSED;
    }

    @Override
    public int getDuration() {
        // Returns -1 before the player is ready, which keeps an unknown duration apart from 0.
        return isInPlaybackState() ? mMediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    /** Before the player is prepared the position is kept and applied once it is. */
    @Override
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Keeps the last reported value while a player exists; openVideo resets it to 0.
        return mMediaPlayer != null ? mCurrentBufferPercentage : 0;
    }

    private boolean isInPlaybackState() {
        return mMediaPlayer != null && mCurrentState != STATE_ERROR
                && mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING;
    }

    @Override
    public boolean canPause() {
        // All three capabilities are reported as true whatever the source.
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return mMediaPlayer != null ? mMediaPlayer.getAudioSessionId() : 0;
    }
}
