// Stand-in for the NetEase live player SDK (not served by any registry): only the members this app calls.
package com.netease.neliveplayer.sdk;

/** The app only names this type (NERenderView.ISurfaceHolder.bindToMediaPlayer). */
public abstract class NELivePlayer {
}
