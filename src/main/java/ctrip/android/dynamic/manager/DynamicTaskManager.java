/*
 * Answers whether an SDK name counts as loaded, checking a fixed set that holds only "LiveStream".
 * One eagerly created instance serves all callers.
 */
package ctrip.android.dynamic.manager;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Tells which dynamically delivered SDKs (native libraries downloaded after install, such as
 * "LiveStream", Tencent's LiteAV) are loaded in this process. This build downloads none: the ones it
 * carries with the app are loaded.
 */
public class DynamicTaskManager {
    private static final DynamicTaskManager instance = new DynamicTaskManager();
    private final Set<String> loadedSdks = new HashSet<>(Collections.singletonList("LiveStream"));

    public static DynamicTaskManager getInstance() {
        return instance;
    }

    public synchronized boolean checkSdkLoad(Context context, String sdkName) {
        // Matches exactly and case-sensitively: "LiveStream" gives true and "livestream" false; a
        // null context always gives false.
        return context != null && loadedSdks.contains(sdkName);
    }
}
