// Stand-in for the React-Native host (no JS engine, no layout engine): a shadow node with style
// sizes; with no layout engine, the size set is its layout size.
package com.facebook.react.uimanager;

import com.facebook.react.bridge.Dynamic;

public class LayoutShadowNode extends ReactShadowNode {
    public void setWidth(Dynamic width) {
        // Null keeps the old size; React Native clears it.
        if (!width.isNull()) layoutWidth = PixelUtil.toPixelFromDIP(width.asDouble());
        markUpdated();
    }

    public void setHeight(Dynamic height) {
        if (!height.isNull()) layoutHeight = PixelUtil.toPixelFromDIP(height.asDouble());
        markUpdated();
    }
}
