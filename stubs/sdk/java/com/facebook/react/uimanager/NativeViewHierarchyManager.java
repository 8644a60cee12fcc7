// Stand-in for the React-Native host (no JS engine, no layout engine): the views made for JS, by
// tag, with their view managers.
package com.facebook.react.uimanager;

import android.util.SparseArray;
import android.view.View;

public class NativeViewHierarchyManager {
    final SparseArray<View> views = new SparseArray<>();
    final SparseArray<ViewManager> viewManagers = new SparseArray<>();

    public View resolveView(int tag) {
        // Unknown tags give null; React Native throws IllegalViewOperationException.
        return views.get(tag);
    }

    public ViewManager resolveViewManager(int tag) {
        return viewManagers.get(tag);
    }
}
