// Stand-in for the React-Native host (no JS engine, no layout engine): the shadow nodes made for
// JS, by tag.
package com.facebook.react.uimanager;

import android.util.SparseArray;

public class UIImplementation {
    private final UIViewOperationQueue operationsQueue = new UIViewOperationQueue();
    final SparseArray<ReactShadowNode> shadowNodes = new SparseArray<>();

    public UIViewOperationQueue getUIViewOperationQueue() {
        return operationsQueue;
    }

    public ReactShadowNode resolveShadowNode(int reactTag) {
        return shadowNodes.get(reactTag);
    }
}
