/*
 * Builds an image-browser request through chained setters and launches the full-screen browser
 * screen. Each setter writes into a single ImageBrowserConfig and returns the builder. start
 * passes that config to ImageBrowserActivity through its static field, because the Intent it fires
 * carries no extras. The host activity is held through a WeakReference, so the builder alone does
 * not keep it reachable.
 */
package com.ctrip.implus.kit.view.gallery;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ctrip.implus.kit.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GalleryImageBrowser {

    private WeakReference<Activity> activityRef;
    private ImageBrowserConfig config;

    private GalleryImageBrowser(Activity activity) {
        activityRef = new WeakReference<>(activity);
        config = new ImageBrowserConfig();
    }

    public static GalleryImageBrowser create(Activity activity) {
        return new GalleryImageBrowser(activity);
    }

    public GalleryImageBrowser setPosition(int position) {
        config.setPosition(position);
        return this;
    }

    public GalleryImageBrowser setFullScreen(boolean fullscreen) {
        config.setFullScreen(fullscreen);
        return this;
    }

    public GalleryImageBrowser setImageList(List<ImageItem> imageList) {
        // Copies the caller's list into the ArrayList the config needs, so later changes to the
        // caller's list do not alter what the browser shows; a null list throws
        // NullPointerException here.
        ArrayList<ImageItem> items = new ArrayList<>(imageList);
        config.setImageList(items);
        return this;
    }

    public GalleryImageBrowser setHideIndicator(boolean hideIndicator) {
        config.setHideIndicator(hideIndicator);
        return this;
    }

    public GalleryImageBrowser setOnLongClickListener(ImageBrowserConfig.OnLongClickListener listener) {
        config.setOnLongClickListener(listener);
        return this;
    }

    public GalleryImageBrowser setZoomOut(boolean zoomOut) {
        config.setZoomOut(zoomOut);
        return this;
    }

    /**
     * Returns silently when the activity has been collected or no images were set; the View
     * argument is not used.
     */
    public void start(View v) {
        if (activityRef == null || activityRef.get() == null) {
            return;
        }

        List<ImageItem> imageList = config.getImageList();
        if (imageList == null || imageList.size() <= 0) {
            return;
        }

        Activity activity = activityRef.get();
        // The static field must be written before startActivity because ImageBrowserActivity reads
        // it in onCreate, and it nulls the field again in onDestroy.
        ImageBrowserActivity.imageBrowserConfig = config;
        activity.startActivity(new Intent(activity, ImageBrowserActivity.class));
        // Plays the enter animation for the browser and passes 0 for the outgoing screen.
        activity.overridePendingTransition(R.anim.implus_browser_enter_anim, 0);
    }

}
