// Stand-in for libyuv's Java loader (com.libyuv.LibyuvUtil): the native libyuv is not in this
// build, so loading it reports it not loaded.
package com.libyuv;

public class LibyuvUtil {
    /** Whether the native library is loaded. */
    public static boolean isLoadSuccess;

    public static void loadLibrary() {
        isLoadSuccess = false;
    }
}
