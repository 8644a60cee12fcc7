/*
 * Registers a plain ReactScrollView under the JS name "QScrollableView" and exposes only its
 * overflow prop.
 */
package ctrip.android.reactnative.views.scroll;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.scroll.ReactScrollView;

/**
 * Manager for "QScrollableView": a vertical scroll view whose overflow JS sets ("hidden" clips
 * its content, "visible" lets it show outside).
 */
public class QReactScrollableViewManager extends ViewGroupManager<ReactScrollView> {
    @Override
    public String getName() {
        return "QScrollableView";
    }

    @Override
    protected ReactScrollView createViewInstance(ThemedReactContext reactContext) {
        return new ReactScrollView(reactContext);
    }

    @ReactProp(name = "overflow")
    public void setOverflow(ReactScrollView view, String overflow) {
        // A null value, as when JS removes the prop, becomes "hidden", so clipping is the default.
        view.setOverflow(overflow == null ? "hidden" : overflow);
    }
}
