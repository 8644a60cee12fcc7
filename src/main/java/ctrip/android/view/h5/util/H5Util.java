/*
 * Static helpers for the hybrid layer: the app version from PackageManager, a network-status JSON
 * object, reading a stream or file into a String, and pass-throughs to AppInfoUtil for the top
 * activity, the process name and the main-process check. The File overload of file2String opens a
 * FileInputStream and delegates to the stream overload, so both share its null-on-error rule.
 */
package ctrip.android.view.h5.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import ctrip.foundation.util.AppInfoUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具类
 * 
 */
public class H5Util {

	/**
	 * 获取App版本号
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppVersion(Context context) {
		// Returns "" for a null context or when the package name is not found.
		String str = "";
		if (context == null) {
			return str;
		}

		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			str = packageInfo.versionName;
			// replace removes every "ctch1", not only the suffix, so "8.1.0ctch1" becomes "8.1.0".
			if (str.endsWith("ctch1"))
				str = str.replace("ctch1", "");
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e("H5Util", "getAppVersion exception.", e);
		}
		return str;
	}

	/**
	 * 获取网络信息
	 * 
	 * @return
	 */
	public static JSONObject getNetworkInfo() {

		boolean hasNetwork = NetworkStateUtil.checkNetworkState();
		String networkType = NetworkStateUtil.getNetworkTypeInfo();
		JSONObject object = new JSONObject();
		try {
			object.put("hasNetwork", hasNetwork);
			object.put("networkType", networkType);
		} catch (JSONException e) {
			// If put fails, the object is still returned, with whatever keys were already set.
			LogUtil.e("H5Util", "getNetworkInfo exception.", e);
		}
		return object;
	}

	/**
	 * 文件转换成字符串
	 * 
	 * @param inputStream
	 * @return
	 */
	public static String file2String(InputStream inputStream) {

		StringWriter writer = new StringWriter();
		InputStreamReader reader = null;
		try {
			// Decodes with the platform default charset, copying 1024 chars at a time until read
			// returns -1.
			reader = new InputStreamReader(inputStream);
			char[] buffer = new char[1024];
			int n = 0;
			while (-1 != (n = reader.read(buffer))) {
				writer.write(buffer, 0, n);
			}

		} catch (Exception e) {
			LogUtil.e("H5Util", "file2String exception.", e);
			// Any read failure returns null rather than partial text. The finally block still
			// closes the reader, which also closes the underlying stream.
			return null;
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
					LogUtil.e("H5Util", "file2String exception.", e);
				}
		}
		return writer.toString();
	}

	/**
	 * 文件转换成字符串
	 * 
	 * @param file
	 * @return
	 */
	public static String file2String(File file) {

		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			// The stream overload has already closed this stream, so closing it again in finally
			// has no further effect on a FileInputStream.
			return file2String(in);
		} catch (FileNotFoundException fex) {
			LogUtil.e("H5Util", "file2String exception.", fex);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					LogUtil.e("H5Util", "file2String exception.", e);
				}
			}
		}

	}

	/*****************************************************************
	 * similar with the method "getTopActivityName" in AppInfoUtil
	 * 
	 * @param activity
	 * @return
	 *******************************************************************/
	public static String getTopActivity(Activity activity) {
		return AppInfoUtil.getTopActivityName(activity);
	}

	/**************************************************************************
	 * 获取进程名称
	 **************************************************************************/
	public static String getProcessName(Context context) {
		// The context argument is unused, and the name comes from AppInfoUtil alone.
		return AppInfoUtil.getCurrentProcessName();
	}

	/*****************************************************************
	 * 是否是主进程
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isMainProcess(Context context) {
		return AppInfoUtil.isMainProcess(context);
	}
}
