/*
 * Prepares image caching and configures the shared Ctrip image loader. One method creates the
 * cache folder and a .nomedia marker in it. Another builds default display options and a loader
 * configuration, then hands them to lazyInit. clearState has an empty body.
 */
package android.bookingcar.ctrip.driver.foundation;

import android.bookingcar.ctrip.driver.R;
import android.content.Context;

import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.CtripImageLoaderConfig;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.foundation.sp.SharedPreferenceUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;

import java.io.File;
import java.io.IOException;

public class ImageLoaderInitUtil {

	public static void createImageCacheDir() {
		// mkdirs also creates any missing parent folders.
		File destDir = new File(FileUtil.FOLDER);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		// 防止媒体扫描收录该路径下的图片
		File nomedia = new File(FileUtil.FOLDER, ".nomedia");
		// The marker is created only once; if creation fails, the exception is printed and the
		// method still returns normally.
		if (!nomedia.exists()) {
			try {
				nomedia.createNewFile();
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
	}

	public static void clearState(){
	}

	public static void initImageLoader(Context context) {
		// The same placeholder drawable is shown while loading, on failure and for an empty URI,
		// and images are cached both in memory and on disk.
		DisplayImageOptions.Builder defaultDisplayImageOptionsBuilder = (new DisplayImageOptions.Builder()).showImageOnLoading(R.drawable.common_pic_loading_s).showImageOnFail(R.drawable.common_pic_loading_s).showImageForEmptyUri(R.drawable.common_pic_loading_s).cacheInMemory(true).cacheOnDisk(true).setWebpEnable(true);
		defaultDisplayImageOptionsBuilder.setFadeDuration(200);
		// HTTPS mode defaults to true when the preference has never been stored.
		boolean httpsMode = SharedPreferenceUtil.getBoolean("imageloader_https_switch", true);
		LogUtil.d("initCtripImageLoader", "httpsMode=" + httpsMode);
		// Both the options builder and an options object built from it are passed to the
		// configuration.
		CtripImageLoaderConfig configuration = (new CtripImageLoaderConfig.Builder(context)).userAgent("FrescoImageLoader").httpsMode(httpsMode).defaultDisplayImageOptionsBuilder(defaultDisplayImageOptionsBuilder).defaultDisplayImageOptions(defaultDisplayImageOptionsBuilder.build()).build();
		CtripImageLoader.getInstance().lazyInit(configuration);
	}

}
