// Stand-in for the React-Native host (no JS engine, no layout engine): the status bar module; the
// fork's flags tell whether the page set the bar itself.
package com.facebook.react.modules.statusbar;

import android.app.Activity;
import android.view.View;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class StatusBarModule extends ReactContextBaseJavaModule {
    private boolean areadlySet, delaySet;

    public StatusBarModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "StatusBarManager";
    }

    /** JS setting the bar's style: "dark-content" gives dark icons on a light bar. */
    @ReactMethod
    public void setStyle(String style) {
        areadlySet = true;
        Activity activity = getCurrentActivity();
        if (activity == null) return;
        // The flags are set on the calling thread; React Native posts this to the UI thread.
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility("dark-content".equals(style) ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public boolean isAreadlySet() {
        return areadlySet;
    }

    public void setAreadlySet(boolean areadlySet) {
        this.areadlySet = areadlySet;
    }

    public void setDelaySet(boolean delaySet) {
        this.delaySet = delaySet;
    }
}
