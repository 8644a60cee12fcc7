// Stand-in for the React-Native host (no JS engine, no layout engine): work run on the UI thread
// with the views JS made.
package com.facebook.react.uimanager;

public interface UIBlock {
    void execute(NativeViewHierarchyManager nativeViewHierarchyManager);
}
