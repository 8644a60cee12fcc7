/*
 * Decides whether an image URL points at a host that can serve WebP and, if so, adds the WebP
 * suffix; it also sets an HTTP Host header from a URL. getWebpUrl relies on isWebpUrl, which
 * accepts two fixed hosts for any path. Numbered dimg hosts are accepted only when the URL ends in
 * jpg, png or jpeg.
 */
package android.common.lib.imageloader.utils;

import android.os.Build;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;

public class WebpSupportUtils {
	public static final String YOUIMG1_IP_HOST = "youimg1.cdn.example";
	public static final String IMAGES4_IP_HOST = "images4.cdn.example";
	public static final String DIMG04_IP_HOST = "dimg04.cdn.example";

	public static final String WEBP_URL_KEY1 = "images4.cdn.example";
	public static final String WEBP_URL_KEY2_HEAD = "dimg";
	public static final String WEBP_URL_KEY2_TAIL = ".cdn.example";
	public static final String WEBP_URL_KEY3 = "youimg1.cdn.example";
	public static final String WEBP_URL_SUFFIX = "_.webp";
	public static final String NEW_URL_SUPPORT = "?proc=aicp";

	public static final String WEBP_SUPPORT_POSTFIX_JPG = "JPG";
	public static final String WEBP_SUPPORT_POSTFIX_PNG = "PNG";
	public static final String WEBP_SUPPORT_POSTFIX_JPEG = "JPEG";

	/**
	 * Appends the webp suffix to supported image urls on API levels above 16.
	 */
	public static String getWebpUrl(String url) {
		String webpUrl = url;
		// Below API 17 the URL comes back unchanged. Example: on API 21, an images4 URL ending in
		// a.jpg becomes a.jpg_.webp.
		if (Build.VERSION.SDK_INT > 16) {
			if (isWebpUrl(url)) {
				webpUrl = url + WEBP_URL_SUFFIX;
			}
		}
		return webpUrl;
	}

	public static boolean isWebpUrl(String url) {
		boolean isWebP = false;
		if (url.contains(WEBP_URL_KEY1) || url.contains(WEBP_URL_KEY3)) {
			isWebP = true;
		} else if (url.contains(WEBP_URL_KEY2_HEAD) && url.contains(WEBP_URL_KEY2_TAIL)) {
			// dimg01 to dimg20 hosts with a png/jpeg/jpg extension
			String[] postfixs = url.split("\\.");
			if (postfixs != null && postfixs.length >= 1) {
				// The text after the last dot is taken as the extension, so anything after it
				// breaks the match, e.g. x.jpg?w=1 gives jpg?w=1 and is rejected.
				String suffix = postfixs[postfixs.length - 1];
				if (suffix.equalsIgnoreCase(WEBP_SUPPORT_POSTFIX_PNG) || suffix.equalsIgnoreCase(WEBP_SUPPORT_POSTFIX_JPEG)
						|| suffix.equalsIgnoreCase(WEBP_SUPPORT_POSTFIX_JPG)) {
					// Splitting on dimg puts the text after its first occurrence in imgNames[1],
					// and its first two characters must parse as 1 to 20. For
					// dimg04.cdn.example/a.png they are 04, so the head dimg04.cdn.example is
					// rebuilt and must appear in the URL.
					String[] imgNames = url.split(WEBP_URL_KEY2_HEAD);
					if (imgNames != null && imgNames.length >= 2) {
						int number = 0;
						// A non-numeric or too-short tail, such as dimg4. or dimgx, throws; that
						// is caught and treated as 0, which rejects the URL.
						try {
							number = Integer.valueOf(imgNames[1].substring(0, 2));
						} catch (Exception e) {
							number = 0;
						}
						if (number >= 1 && number <= 20) {
							String head = WEBP_URL_KEY2_HEAD + imgNames[1].substring(0, 2) + WEBP_URL_KEY2_TAIL;
							if (url.contains(head)) {
								isWebP = true;
							}
						}
					}
				}
			}
		}
		return isWebP;
	}

	/**
	 * Copies the URL's host into the Host request property when it is non-empty and returns the
	 * same connection. Request properties can only be set before the connection is opened.
	 */
	public static HttpURLConnection getHostIpConnection(HttpURLConnection connection, URL url) {
		{
			String host = url.getHost();
			if (!TextUtils.isEmpty(host)) {
				connection.setRequestProperty("Host", host);
			}
		}

		return connection;
	}
}
