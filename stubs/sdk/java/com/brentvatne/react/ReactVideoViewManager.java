// Stand-in for the React-Native host's community video view: a plain view manager whose views show
// nothing.
package com.brentvatne.react;

import android.view.View;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

public class ReactVideoViewManager extends SimpleViewManager<View> {
    @Override
    public String getName() {
        return "RCTVideo";
    }

    @Override
    protected View createViewInstance(ThemedReactContext reactContext) {
        return new View(reactContext);
    }
}
