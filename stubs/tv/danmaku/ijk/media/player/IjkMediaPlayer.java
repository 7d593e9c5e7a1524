// Stand-in for the ijkplayer library (not served by any registry): only the members this app calls.
package tv.danmaku.ijk.media.player;

/** No native player libraries exist here: loading and profiling do nothing. */
public final class IjkMediaPlayer {

    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }
}
