/*
 * Switches the activity window in and out of fullscreen video mode when the web chrome client
 * reports a toggle. Entering sets the fullscreen and keep-screen-on flags, dims the system bars
 * and lets the user rotate; leaving clears them and locks the activity to portrait.
 */
package ctrip.android.view.h5v2.view.impl;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import ctrip.android.view.h5.view.VideoEnabledWebChromeClient;

public class ImplToggledFullscreenCallback implements VideoEnabledWebChromeClient.ToggledFullscreenCallback {
    /**
     * Held strongly for the callback's lifetime, unlike the weak references used by the other
     * listeners.
     */
    private Activity activity;

    public ImplToggledFullscreenCallback (Activity activity){
        this.activity = activity;
    }

    @Override
    public void toggledFullscreen(boolean fullscreen) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (fullscreen) {

            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            activity.getWindow().setAttributes(attrs);
            // Low-profile mode dims the system bars rather than hiding them.
            if (currentapiVersion >= 14) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }

            // USER orientation lets the video follow device rotation.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } else {
            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            activity.getWindow().setAttributes(attrs);

            if (currentapiVersion >= 14) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }

            // Portrait is forced on exit, whatever orientation the activity used before entering
            // fullscreen.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
