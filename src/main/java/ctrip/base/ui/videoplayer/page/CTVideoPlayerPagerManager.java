/*
 * Starts CTVideoPlayerActivity from the given activity with the pager params in the "params"
 * extra; a null activity or null params does nothing.
 */
package ctrip.base.ui.videoplayer.page;

import android.app.Activity;
import android.content.Intent;

import ctrip.business.plugin.model.CTVideoPlayerPagerParams;

/**
 * Opens the full-screen player page for the CRN, H5 and Flutter video plugins.
 */
public class CTVideoPlayerPagerManager {

    public static void openCTVideoPlayerActivity(Activity activity, CTVideoPlayerPagerParams params) {
        if (activity == null || params == null) {
            return;
        }
        Intent intent = new Intent(activity, CTVideoPlayerActivity.class);
        intent.putExtra("params", params);
        activity.startActivity(intent);
    }
}
