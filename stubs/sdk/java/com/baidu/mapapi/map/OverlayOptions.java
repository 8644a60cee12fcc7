// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): the description an overlay is made from.
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class OverlayOptions {
    int zIndex;
    boolean visible = true;
    Bundle extraInfo;

    abstract Overlay createOverlay();

    Overlay getOverlay() {
        Overlay overlay = createOverlay();
        overlay.zIndex = zIndex;
        overlay.visible = visible;
        overlay.extraInfo = extraInfo;
        return overlay;
    }
}
