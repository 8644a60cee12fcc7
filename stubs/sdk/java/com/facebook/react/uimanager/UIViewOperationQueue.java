// Stand-in for the React-Native host (no JS engine, no layout engine): applies view operations at
// once, keeping the last 20 as text (getLimitQueue).
package com.facebook.react.uimanager;

import com.facebook.react.uimanager.util.LimitQueue;

public class UIViewOperationQueue {
    private final NativeViewHierarchyManager nativeViewHierarchyManager = new NativeViewHierarchyManager();
    private final LimitQueue<String> limitQueue = new LimitQueue<>(20);

    public NativeViewHierarchyManager getNativeViewHierarchyManager() {
        return nativeViewHierarchyManager;
    }

    public LimitQueue getLimitQueue() {
        return limitQueue;
    }

    void record(String operation) {
        limitQueue.offer(operation);
    }

    @SuppressWarnings("unchecked")
    public void enqueueUpdateExtraData(int reactTag, Object extraData) {
        record("updateExtraData " + reactTag);
        ViewManager manager = nativeViewHierarchyManager.resolveViewManager(reactTag);
        // A tag with no resolved manager is skipped without error; React Native's hierarchy
        // manager throws IllegalViewOperationException for an unknown tag.
        if (manager != null) manager.updateExtraData(nativeViewHierarchyManager.resolveView(reactTag), extraData);
    }
}
