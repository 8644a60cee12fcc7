/*
 * Shows GIF stickers from files already on the device, through a shared instance. Covers go
 * through ImageLoaderManager, and animations go through IMGifImageView.showImage. Nothing is
 * fetched over the network in this code.
 */
package com.ctrip.implus.kit.view.widget.emoji;

import android.common.lib.imageloader.ImageLoaderManager;
import android.common.lib.imageloader.core.DisplayImageOptions;
import ctrip.business.imageloader.ImageResizeOptions;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ctrip.implus.kit.utils.DensityUtils;
import ctrip.android.imlib.nodb.sdk.utils.FileUtil;
import com.ctrip.implus.kit.view.widget.IMGifImageView;

import java.io.File;

public class IMFileDownloader {
    private static final String IM_FILE_FOLDER = FileUtil.FOLDER + "File" + File.separator;

    private static IMFileDownloader sInstance;

    /**
     * Lazy singleton using a check, a lock on the class, and a second check inside the lock, so
     * only one instance is created.
     */
    public static IMFileDownloader getInstance(){
        if(sInstance == null){
            synchronized (IMFileDownloader.class){
                if(sInstance == null){
                    sInstance = new IMFileDownloader();
                }
            }
        }
        return sInstance;
    }

    /**
     * Shows the cover only when its file already exists, and returns whether it did.
     */
    private boolean showCover(ImageView pImageView, GifEmotionItemInfo pItemInfo) {
        if (pItemInfo == null) {
            return false;
        }
        String coverPath = pItemInfo.getCoverPath();
        if (FileUtil.isFileExist(coverPath)) {
            // Decoded at a fifth of the screen width in each dimension, matching a five-column
            // grid cell, as RGB_565 to save memory.
            DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisk(false).setBitmapConfig(Bitmap.Config.RGB_565).setScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setImageResizeOptions(new ImageResizeOptions(
                            DensityUtils.getScreenWidth() / 5, DensityUtils.getScreenWidth() / 5)).setFadeDuration(0)
                    .build();// 图片加载选项：使用内存缓存，不使用磁盘缓存，显示时不渐现

            ImageLoaderManager.getInstance().displayImage(coverPath, pImageView, imageOptions);
            return true;
        }

        return false;
    }

    private boolean showGif(IMGifImageView pImageView, GifEmotionItemInfo pItemInfo) {
        if (pItemInfo == null) {
            return false;
        }

        // The result is whatever the GIF view reports for the local GIF path.
        return pImageView.showImage(pItemInfo.getGifPath());
    }

    /**
     * Null view or item is ignored, and the boolean from showCover is dropped, so callers cannot
     * tell whether a cover appeared.
     */
    public void loadEmotionCover(ImageView pImageView, GifEmotionItemInfo pItemInfo) {
        if (pImageView == null || pItemInfo == null) {
            return;
        }

        showCover(pImageView, pItemInfo);
    }

    public void loadEmotionGif(IMGifImageView pGifImageView, GifEmotionItemInfo pItemInfo) {
        if (pGifImageView == null || pItemInfo == null) {
            return;
        }

        showGif(pGifImageView, pItemInfo);
    }
}
