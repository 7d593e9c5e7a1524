// Stand-in for desugar's ThrowableExtension runtime class (not served by any registry): only the members this app calls.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    public static void printStackTrace(Throwable t) {
        t.printStackTrace();
    }
}
