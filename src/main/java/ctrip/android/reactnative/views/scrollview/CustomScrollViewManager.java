/*
 * Registers CustomScrollView as "CRNCustomScrollView". JS children are routed by their Java type:
 * a header, a footer or the scroll content each go to their own setter along with the child index.
 * Child lookup and removal go through CustomScrollView's own methods, and the finishRefresh prop
 * and view teardown are forwarded to the view.
 */
package ctrip.android.reactnative.views.scrollview;

import android.view.View;
import android.widget.ScrollView;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

/**
 * Manager for "CRNCustomScrollView": its JS children are a CRNScrollHeader, a scroll view and a
 * CRNScrollFooter, each put in its place by type. finishRefresh ends a header or footer load.
 */
public class CustomScrollViewManager extends ViewGroupManager<CustomScrollView> {
    @Override
    public String getName() {
        return "CRNCustomScrollView";
    }

    @Override
    protected CustomScrollView createViewInstance(ThemedReactContext reactContext) {
        return new CustomScrollView(reactContext);
    }

    @Override
    public void addView(CustomScrollView parent, View child, int index) {
        // A child of any other type is not added at all.
        if (child instanceof ScrollHeader) {
            parent.setHeader((ScrollHeader) child, index);
        } else if (child instanceof ScrollFooter) {
            parent.setFooter((ScrollFooter) child, index);
        } else if (child instanceof ScrollView) {
            parent.setScrollContent((ScrollView) child, index);
        }
    }

    /**
     * Resolved by CustomScrollView's own bookkeeping rather than the plain ViewGroup children.
     */
    public View getChildAt(CustomScrollView parent, int index) {
        return parent.getChildViewAt(index);
    }

    public void removeViewAt(CustomScrollView parent, int index) {
        parent.removeChildView(index);
    }

    @ReactProp(name = "finishRefresh")
    public void setFinishRefresh(CustomScrollView view, boolean finish) {
        // A false value does nothing; only true ends the header or footer load.
        if (finish) {
            view.settleScrollDone();
        }
    }

    @Override
    public void onDropViewInstance(CustomScrollView view) {
        // Called when React Native drops the view, so the view can run its teardown.
        view.destory();
    }
}
