package ctrip.android.dynamic.manager;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps which dynamically delivered SDKs (native libraries downloaded after install, such as
 * "LiveStream") are loaded in this process. This build downloads none, so none is loaded.
 */
public class DynamicTaskManager {
    private static final DynamicTaskManager instance = new DynamicTaskManager();
    private final Set<String> loadedSdks = new HashSet<>();

    public static DynamicTaskManager getInstance() {
        return instance;
    }

    public synchronized boolean checkSdkLoad(Context context, String sdkName) {
        return context != null && loadedSdks.contains(sdkName);
    }
}
