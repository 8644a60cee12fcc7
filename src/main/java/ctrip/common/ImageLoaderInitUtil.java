/*
 * Sets up the shared image loader once per app start. It builds default display options: one
 * loading drawable for the loading, failure and empty-URI states, memory and disk caching, WebP
 * enabled and a 200 ms fade. It then builds a loader config whose HTTPS mode comes from a stored
 * preference and passes that config to the loader's lazy initializer.
 */
package ctrip.common;

import android.content.Context;

import ctrip.android.map.R;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.CtripImageLoaderConfig;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.foundation.sp.SharedPreferenceUtil;
import ctrip.foundation.util.LogUtil;

public class ImageLoaderInitUtil {
    public static void initCtripImageLoader(Context context) {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.common_pic_loading_s)
                .showImageOnFail(R.drawable.common_pic_loading_s)
                .showImageForEmptyUri(R.drawable.common_pic_loading_s).cacheInMemory(true).cacheOnDisk(true)
            .setWebpEnable(true).setFadeDuration(200).build();

        // If the preference was never stored, HTTPS mode is on. The chosen value is logged so the
        // mode can be checked at startup.
        boolean httpsMode = SharedPreferenceUtil.getBoolean("imageloader_https_switch", true);
        LogUtil.d("initCtripImageLoader", "httpsMode=" + httpsMode);
        CtripImageLoaderConfig configuration = new CtripImageLoaderConfig.Builder(context)
                .userAgent("FrescoImageLoader")
                .httpsMode(httpsMode)
                .defaultDisplayImageOptions(defaultOptions).build();
        CtripImageLoader.getInstance().lazyInit(configuration);
    }

    public static void checkAndInitImageLoader() {
    }
}
