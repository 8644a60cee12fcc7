package ctrip.common.util;

import ctrip.foundation.util.StringUtil;

import java.io.File;

public class DestFileUtil {

	/**
	 * 得到图片路径，如果url是网络图片，则优先使用本地缓存的图片，否则返回原url；内置图片返回本地文件路径
	 * 
	 * @param url
	 * @return
	 */
	public static String getImgUrl(String url) {
		// Null, empty and strings shorter than five characters give an empty string, which also
		// keeps substring(0, 4) in range.
		if (StringUtil.emptyOrNull(url) || url.length() < 5)
			return "";

		String urlForLoadImage;
		if (url.substring(0, 4).equalsIgnoreCase("http")) // 判读是否为在线图片
		{
			String localStoregePath = PathUtil.getLocalImagePath(url);
			if (isFileExist(localStoregePath))
				urlForLoadImage = "file:///" + localStoregePath;
			else
				urlForLoadImage = url;
		} else // 内置图片
		{
			String localStoregePath = PathUtil.getLocalImagePath(url);
			if (isFileExist(localStoregePath))
				url = "file:///" + localStoregePath;
			else
				url = "file:///" + url;

			urlForLoadImage = url;
		}

		return urlForLoadImage;
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param strFile
	 * @return
	 */
	public static boolean isFileExist(String strFile) {
		File file = new File(strFile);
		return file.exists();
	}
}
