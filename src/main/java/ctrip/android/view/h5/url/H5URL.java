/*
 * Static URL helpers for the hybrid web layer: pass-throughs to PackageUtil for offline-package
 * paths, a gateway URL chosen by the current Env, a query-string parser and a landscape check.
 * getQueryIgnoreCase is built on getQueryMap, so both share its rules for a missing '=' and null
 * keys; the other methods stand alone.
 */
package ctrip.android.view.h5.url;

import android.text.TextUtils;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * URL 处理工具类
 * 
 */
public class H5URL {

	public final static String H5ModuleName_Tour = "tour";

	public final static String H5ModuleName_Favorite = "favorite";

	public final static String H5ModuleName_PromoCode = "promocode";

	public final static String H5ModuleName_Register = "register";

	public final static String H5ModuleName_My_Ctrip = "myctrip";

	public final static String H5ModuleName_Destionation = "destination";

	public final static String H5ModuleName_Wallet = "wallet";

	public final static String H5ModuleName_CALL_CENTER = "kefu";

	public final static String H5ModuleName_MAILSUBSCRIBE = "edmmailsubscribe";

	public final static String H5ModuleName_Groupon = "tuan";

	public final static String H5ModuleName_Invoicemgr = "invoicemgr";

	/**
	 * 获取Hybrid模块url
	 * 
	 * @param pkgName
	 * @return
	 */
	public static String getHybridModuleURL(String pkgName) {
		return PackageUtil.getHybridModuleURL(pkgName);
	}

	/**
	 * 取得网关地址
	 * 
	 * @param gatewayAPI
	 * @return
	 */
	public static String getGateWayUrl(String gatewayAPI) {
		// Env checks run in order, FAT before UAT, and any other environment gets the production
		// host. gatewayAPI is appended after the slash exactly as given, without encoding.
		if (Env.isFAT())
			return "http://m.fat.test.example/" + gatewayAPI;
		else if (Env.isUAT())
			return "http://m.uat.test.example/" + gatewayAPI;
		else
			return "http://m.app.example/" + gatewayAPI;
	}

	/**
	 * 取得离线包的path目录，patch包的绝对路径
	 */
	public static String getHybridModleFolderPath() {

		return PackageUtil.getHybridModleFolderPath();
	}

	/**
	 * 取得离线包的path目录，patch包的绝对路径
	 */
	public static String getHybridModleFolderPathByUrl(String url) {

		return PackageUtil.getHybridModleFolderPath(url);
	}

	/**
	 * 取得离线包的path目录，patch包的绝对路径
	 */
	public static String getHybridWebappAbsolutePath() {

		return PackageUtil.getHybridWebappAbsolutePath();
	}

	/**
	 * 取得离线包的path目录，patch包的绝对路径
	 */
	public static String getHybridWebappAbsolutePath(String url) {

		return PackageUtil.getHybridWebappAbsolutePathByUrl(url);
	}

	/**
	 * 获取querystring
	 * 
	 * @param key
	 *            参数key
	 * @param url
	 *            url
	 * @return
	 */
	public static String getQueryIgnoreCase(String key, String url) {
		// Returns "" for an empty URL or when no key matches, while a match whose parsed value is
		// null returns null. If two keys differ only by case, whichever the HashMap iterates first
		// wins.
		if (TextUtils.isEmpty(url))
			return "";
		Map<String, String> queryMap = getQueryMap(url);
		for (String keyForIterator : queryMap.keySet()) {
			if (StringUtil.equalsIgnoreCase(keyForIterator, key)) {
				return queryMap.get(keyForIterator);
			}
		}
		return "";
	}

	/**
	 * 获取querystring map
	 * 
	 * @param url
	 *            URL
	 * @return key/value
	 */
	public static Map<String, String> getQueryMap(String url) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			// The URL needs a '?' that is not its last character, so "?" or "page?" return the
			// empty map. Only the first '?' separates the path from the query.
			if (url == null || !url.contains("?") || url.length() <= 1 || url.indexOf("?") >= (url.length() - 1))
				return map;
			String subQueryString = url.substring(url.indexOf("?") + 1, url.length());
			String rangeQuery[] = subQueryString.split("&");
			for (String query : rangeQuery) {
				if (TextUtils.isEmpty(query))
					continue;
				int queryIndex = query.indexOf("=");
				String keyValue[] = new String[2];
				// Trace "b=&=c&d": "b" maps to null because nothing follows '='. "=c" has '=' at
				// index 0, so its key is null and its value is "c". "d" has no '=', so indexOf
				// gives -1, its key is null, and after the increment to 0 its value is null too,
				// overwriting the earlier null-key entry.
				if (queryIndex <= 0 || queryIndex >= query.length()) {
					keyValue[0] = null;
				} else {
					keyValue[0] = query.substring(0, queryIndex);
				}
				queryIndex++;
				if (queryIndex <= 0 || queryIndex >= query.length()) {
					keyValue[1] = null;
				} else {
					keyValue[1] = query.substring(queryIndex, query.length());
				}
				// A later duplicate key overwrites the earlier one. A decode exception jumps to
				// the catch, and the pairs already stored are returned.
				map.put(keyValue[0], keyValue[1] != null ? URLDecoder.decode(keyValue[1]) : null);
			}
		} catch (Exception e) {
			LogUtil.e("error when parse querymap", e);
		}
		return map;
	}
	
	/***
	 * 判断需不需要横屏  
	 * @param url 传给h5的网址
	 * @return true  开屏幕绑定监听器   false 关闭屏幕绑定监听器
	 */
	public static boolean needScreenLandscape(String url){
		if(StringUtil.isEmpty(url)){
			return false;
		}
		// This is a substring test on the lower-cased whole URL, so it matches in any letter case
		// and at any position in the URL.
		if(url.toLowerCase().contains("orientation=right") || url.toLowerCase().contains("orientation=left")){
			return true;
		}
		return false;
	}
}
