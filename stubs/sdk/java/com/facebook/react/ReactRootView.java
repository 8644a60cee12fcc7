// Stand-in for the React-Native host (no JS engine, no layout engine): the view a JS app component
// shows in; it asks AppRegistry to run it.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.appregistry.AppRegistry;

public class ReactRootView extends FrameLayout {
    private static int nextRootTag = 1;
    private ReactInstanceManager reactInstanceManager;

    public ReactRootView(Context context) {
        super(context);
    }

    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }

    public void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle initialProperties) {
        reactInstanceManager = manager;
        if (getId() <= 0) {
            setId(nextRootTag);
            nextRootTag += 10;
        }
        WritableMap params = Arguments.createMap();
        params.putDouble("rootTag", getId());
        params.putMap("initialProps", initialProperties == null ? Arguments.createMap() : Arguments.fromBundle(initialProperties));
        // The JS app is asked to run at once. React Native runs it only after the root view is
        // attached to a ready instance and measured.
        manager.getCatalystInstance().getJSModule(AppRegistry.class).runApplication(moduleName, params);
    }

    public void unmountReactApplication() {
        if (reactInstanceManager != null && reactInstanceManager.getCatalystInstance() != null) {
            reactInstanceManager.getCatalystInstance().getJSModule(AppRegistry.class).unmountApplicationComponentAtRootTag(getId());
        }
        reactInstanceManager = null;
    }
}
