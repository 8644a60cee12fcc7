// Stand-in for the React-Native host (no JS engine, no layout engine): a node of the shadow tree, a
// plain holder of its tag, context, parent and layout size.
package com.facebook.react.uimanager;

import com.facebook.yoga.YogaMeasureFunction;

public class ReactShadowNode {
    private int reactTag;
    private ThemedReactContext themedContext;
    private ReactShadowNode parent;
    private YogaMeasureFunction measureFunction;
    private boolean updated;
    float layoutWidth, layoutHeight;

    public int getReactTag() {
        return reactTag;
    }

    public void setReactTag(int reactTag) {
        this.reactTag = reactTag;
    }

    public ThemedReactContext getThemedContext() {
        return themedContext;
    }

    public void setThemedContext(ThemedReactContext themedContext) {
        this.themedContext = themedContext;
    }

    public ReactShadowNode getParent() {
        return parent;
    }

    public void setParent(ReactShadowNode parent) {
        this.parent = parent;
    }

    public void setMeasureFunction(YogaMeasureFunction measureFunction) {
        this.measureFunction = measureFunction;
    }

    public void markUpdated() {
        updated = true;
    }

    public boolean hasUpdates() {
        return updated;
    }

    public float getLayoutHeight() {
        return layoutHeight;
    }

    /** Sends what the node holds for its view; called after its props change. */
    public void onCollectExtraUpdates(UIViewOperationQueue uiViewOperationQueue) {
        // Clears the update mark here; React Native's does nothing and clears the mark in
        // markUpdateSeen.
        updated = false;
    }
}
