/*
 * The option reaches the screen through the GalleryV2Manager singleton, not through the Intent. It
 * must therefore be set before startActivity, and the started screen sees whichever option was set
 * last.
 */
package ctrip.business.plugin.task;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import ctrip.base.ui.gallery.gallerylist.GalleryV2Activity;
import ctrip.base.ui.gallery.gallerylist.GalleryV2Manager;
import ctrip.base.ui.gallery.gallerylist.model.GalleryV2Option;
import ctrip.business.plugin.crn.photobrowser.CRNGalleryParams;
import ctrip.foundation.ProguardKeep;

/**
 * Opens the gallery list screen (GalleryV2Activity) for a page's plugin call: the parameters
 * become the GalleryV2Option that the screen takes from GalleryV2Manager.
 */
@ProguardKeep
public class GalleryV2PluginTask {

    public static void openNewGalleryPager(Activity activity, CRNGalleryParams params) {
        // A null activity, params or item list makes the method return without a word, and no
        // screen opens.
        if (activity == null || params == null || params.items == null) {
            return;
        }
        GalleryV2Option.Builder builder = new GalleryV2Option.Builder()
                .setItems(params.items)
                .setBuChanel(params.buChanel)
                .setPageId(params.pageId)
                .setAspectRatioType(params.aspectRatio)
                .setShowFirstNumber(params.isShowFirstNumber)
                .setShowSecondNumber(params.isShowSecondNumber)
                .setShowSecond(params.isShowSecond)
                .setShowSpecial(params.isShowSpecial)
                .setBottomInfo(params.bottomInfo)
                .setBottomInfoUrl(params.bottomInfoUrl)
                .setGalleryTitle(params.galleryTitle)
                .setCellsOfSection(params.cellsOfSection)
                .setImageBrowserConfigs(params.imageBrowserConfigs)
                .setCrnBottomViewUrl(params.crnBottomViewUrl);
        // An empty key is left unset, so the builder keeps its own value for it; every other field
        // is passed on even when it is null, 0 or false.
        if (!TextUtils.isEmpty(params.otherKey)) {
            builder.setOtherKey(params.otherKey);
        }
        if (!TextUtils.isEmpty(params.specialKey)) {
            builder.setSpecialKey(params.specialKey);
        }
        GalleryV2Manager.getInstance().setGalleryOption(builder.build());
        // The intent carries no extras; every setting travels through the manager.
        activity.startActivity(new Intent(activity, GalleryV2Activity.class));
    }
}
