/*
 * Registers ScrollFooter for JS and converts its size props from dips to pixels. It also exports
 * the two footer events as direct events.
 */
package ctrip.android.reactnative.views.scrollview;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import ctrip.foundation.util.DeviceUtil;

import java.util.Map;

/**
 * Manager for "CRNScrollFooter", the load-more footer child of a "CRNCustomScrollView".
 */
public class ScrollFooterManager extends ViewGroupManager<ScrollFooter> {
    @Override
    public String getName() {
        return "CRNScrollFooter";
    }

    @Override
    protected ScrollFooter createViewInstance(ThemedReactContext reactContext) {
        return new ScrollFooter(reactContext);
    }

    @ReactProp(name = "enableDrag", defaultBoolean = true)
    public void setEnableDrag(ScrollFooter footer, boolean enable) {
        footer.dragEnabled = enable;
    }

    @ReactProp(name = "releaseHeight", defaultFloat = -1)
    public void setReleaseHeight(ScrollFooter footer, float height) {
        // A positive value is converted from dips to pixels; zero or less stores -1, so the
        // footer's own height is used.
        footer.releaseHeight = height > 0 ? DeviceUtil.getPixelFromDip(height) : -1;
    }

    @ReactProp(name = "maxDragHeight", defaultFloat = -1)
    public void setMaxDragHeight(ScrollFooter footer, float height) {
        // Same conversion, e.g. 100 dip at density 2 becomes 200 px; zero or less falls back to
        // twice the height.
        footer.maxDragHeight = height > 0 ? DeviceUtil.getPixelFromDip(height) : -1;
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Maps each native event name to the JS prop of the same name that receives it.
        return MapBuilder.of("onFooterOffsetChange", MapBuilder.of("registrationName", "onFooterOffsetChange"),
                "onFooterStateChange", MapBuilder.of("registrationName", "onFooterStateChange"));
    }
}
