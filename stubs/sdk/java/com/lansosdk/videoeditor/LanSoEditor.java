// Stand-in for the LanSo video editor SDK's start-up (com.lansosdk.videoeditor.LanSoEditor): its
// native video libraries are not in this build, so starting it reports them not loaded and the
// chat falls back to the system camera.
package com.lansosdk.videoeditor;

import android.content.Context;

public class LanSoEditor {
    /** Whether the SDK's native libraries are loaded. */
    public static boolean isLoadSuccess;

    public static void initSDK(Context context, String key) {
        isLoadSuccess = false;
    }
}
