/*
 * Callback through which a preview screen reads the images, the position, the count and the
 * selection view, and reports clicks, reloads and load-more requests.
 */
package ctrip.business.pic.album.ui;

import android.view.View;

import ctrip.business.pic.album.model.ImageInfo;

import java.util.ArrayList;

/**
 * 预览 callBack
 */

public interface PicPreViewListener {

    ArrayList<ImageInfo> getImages();

    int getImagePosition();

    int getImageCount();

    View getSelectView();

    void itemClick(int position);

    void reloadListItemImage(int position);

    void onLoadMore();
}
