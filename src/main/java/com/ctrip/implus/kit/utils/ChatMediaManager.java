package com.ctrip.implus.kit.utils;

import android.content.Context;

import com.lansosdk.videoeditor.LanSoEditor;
import com.libyuv.LibyuvUtil;

public class ChatMediaManager {

    public static boolean isLoadLibSuccess;

    public static void load(Context context) {
        // Both native loaders must run before their flags are read below.
        LanSoEditor.initSDK(context, null);
        LibyuvUtil.loadLibrary();
        // True only if both libraries report a successful load.
        isLoadLibSuccess = (LibyuvUtil.isLoadSuccess && LanSoEditor.isLoadSuccess);
    }
}
