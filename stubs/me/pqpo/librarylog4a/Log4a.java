// Stand-in for the Log4a library (not served by any registry): only the members this app calls.
package me.pqpo.librarylog4a;

import android.util.Log;

/** Logs straight to android.util.Log, so there is no buffer to flush or release. */
public class Log4a {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void flush() {
    }

    public static void release() {
    }
}
