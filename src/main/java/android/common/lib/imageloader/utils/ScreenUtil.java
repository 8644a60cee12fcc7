/*
 * Caches the display's pixel width and height, read through the context from CommonUtil on the
 * first request.
 */
package android.common.lib.imageloader.utils;

public class ScreenUtil {
	private static int screenWidth;
	private static int screenHeight;

	/**
	 * A cached 0 counts as unset, so the lookup repeats while the metrics report zero; once
	 * nonzero, the value is kept even if the display metrics later change.
	 */
	public static int getScreenHeight() {
		if (screenHeight == 0) {
			screenHeight = CommonUtil.getContext().getResources().getDisplayMetrics().heightPixels;
		}
		return screenHeight;
	}

	public static int getScreenWidth() {
		if (screenWidth == 0) {
			screenWidth = CommonUtil.getContext().getResources().getDisplayMetrics().widthPixels;
		}
		return screenWidth;
	}
}
