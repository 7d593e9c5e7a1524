/*
 * Defines the contract for a view that displays video from an NELivePlayer. It covers aspect-ratio
 * and video-size settings, access to the underlying Android View, and registration of callbacks
 * for surface creation, change and destruction. Each callback receives an ISurfaceHolder, which
 * binds the surface to a player and exposes whichever of SurfaceHolder, Surface or SurfaceTexture
 * the implementation provides.
 */
package com.soldaria.GTclass.student.neliveplayer;

import android.graphics.SurfaceTexture;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.netease.neliveplayer.sdk.NELivePlayer;

public interface NERenderView {

    void setAspectRatio(int ar);

    /**
     * Sets video sample aspect ratio.
     */
    void setVideoSampleAspectRatio(int sampleAspectRatioNumerator, int sampleAspectRatioDenominator);

    boolean shouldWaitForResize();

    /**
     * Surface lifecycle notifications; width and height are the surface size at creation or
     * change.
     */
    interface IRenderCallback {
        void onSurfaceCreated(@NonNull ISurfaceHolder holder, int width, int height);

        void onSurfaceChanged(@NonNull ISurfaceHolder holder, int format, int width, int height);

        void onSurfaceDestroyed(@NonNull ISurfaceHolder holder);
    }


    /**
     * Nullable getters reflect that an implementation may back the view with either a
     * SurfaceHolder or a SurfaceTexture.
     */
    interface ISurfaceHolder {
        void bindToMediaPlayer(NELivePlayer mp);

        @NonNull
        NERenderView getRenderView();

        @Nullable
        SurfaceHolder getSurfaceHolder();

        @Nullable
        Surface openSurface();

        @Nullable
        SurfaceTexture getSurfaceTexture();
    }

    void setVideoSize(int mVideoWidth, int mVideoHeight);


    View getView();

    void addRenderCallback(@NonNull IRenderCallback callback);

    void removeRenderCallback(@NonNull IRenderCallback callback);


}
