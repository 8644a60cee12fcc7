/*
 * Registers ScrollHeader for JS and converts its size props from dips to pixels. It also exports
 * the two header events as direct events.
 */
package ctrip.android.reactnative.views.scrollview;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import ctrip.foundation.util.DeviceUtil;

import java.util.Map;

/**
 * Manager for "CRNScrollHeader", the refresh header child of a "CRNCustomScrollView".
 */
public class ScrollHeaderManager extends ViewGroupManager<ScrollHeader> {
    @Override
    public String getName() {
        return "CRNScrollHeader";
    }

    @Override
    protected ScrollHeader createViewInstance(ThemedReactContext reactContext) {
        return new ScrollHeader(reactContext);
    }

    @ReactProp(name = "enableRefresh", defaultBoolean = true)
    public void setEnableRefresh(ScrollHeader header, boolean enable) {
        // When false, CustomScrollView reads it through enableRefresh.
        header.refreshEnabled = enable;
    }

    /**
     * In dips, like the other sizes JS gives.
     */
    @ReactProp(name = "releaseHeight", defaultFloat = -1)
    public void setReleaseHeight(ScrollHeader header, float height) {
        header.releaseHeight = height > 0 ? DeviceUtil.getPixelFromDip(height) : -1;
    }

    @ReactProp(name = "maxPullHeight", defaultFloat = -1)
    public void setMaxPullHeight(ScrollHeader header, float height) {
        // Zero or less stores -1, which falls back to twice the header's measured height; e.g. 100
        // dip at density 3 becomes 300 px.
        header.maxPullHeight = height > 0 ? DeviceUtil.getPixelFromDip(height) : -1;
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Maps each native event name to the JS prop of the same name that receives it.
        return MapBuilder.of("onHeaderOffsetChange", MapBuilder.of("registrationName", "onHeaderOffsetChange"),
                "onHeaderStateChange", MapBuilder.of("registrationName", "onHeaderStateChange"));
    }
}
