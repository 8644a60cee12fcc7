/*
 * Mutable settings object that GalleryImageBrowser fills and ImageBrowserActivity reads once at
 * startup. Until they are changed, the image list is null, position is 0, the indicator is hidden,
 * full screen is on and zoom-out is off. Both listener types receive the browser activity, the
 * page's image view, the page index and that page's large URL.
 */
package com.ctrip.implus.kit.view.gallery;

import android.app.Activity;
import android.widget.ImageView;

import java.util.ArrayList;

public class ImageBrowserConfig {

    private ArrayList<ImageItem> imageList;
    private int position;
    private boolean hideIndicator = true;
    private boolean fullScreen = true;
    private OnClickListener onClickListener;
    private OnLongClickListener onLongClickListener;
    private boolean zoomOut = false;

    /**
     * Notified on a single tap before the browser closes; GalleryImageBrowser exposes no setter
     * for it, so it can only be set on the config directly.
     */
    public interface OnClickListener {

        void onClick(Activity activity, ImageView imageView, int position, String imageUrl);

    }

    public interface OnLongClickListener {

        void onLongClick(Activity activity, ImageView imageView, int position, String imageUrl);

    }

    /**
     * Returns the stored list itself; the activity reads items from it by page index.
     */
    public ArrayList<ImageItem> getImageList() {
        return imageList;
    }

    public OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public OnLongClickListener getOnLongClickListener() {
        return onLongClickListener;
    }

    public int getPosition() {
        return position;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public boolean isHideIndicator() {
        return hideIndicator;
    }

    public boolean isZoomOut() {
        return zoomOut;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setImageList(ArrayList<ImageItem> imageList) {
        this.imageList = imageList;
    }

    public void setHideIndicator(boolean hideIndicator) {
        this.hideIndicator = hideIndicator;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setZoomOut(boolean zoomOut) {
        this.zoomOut = zoomOut;
    }

}
