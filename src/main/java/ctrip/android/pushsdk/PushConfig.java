/*
 * Stores push settings and counters in one private SharedPreferences file named by PUSH_CFG_NAME.
 * Each key has a getter that returns a default when the key is absent and a setter that writes
 * synchronously with commit(). The app id is also cached in the static appID field: getAppID fills
 * it lazily, setAppID overwrites it, and getPushFolder uses it to build a per-app folder under
 * external storage. getAppID or setAppID must therefore run before getPushFolder for the folder to
 * carry the id. Log files live under that folder, and turning logging off through setEnableLog
 * removes them.
 */
package ctrip.android.pushsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class PushConfig {
	/**
	 * Allow-list used by checkServerIp both to accept a resolved address and as the pool for its
	 * random fallback.
	 */
	private static List<String> DEFAULT_IP_ARRAY = Arrays.asList("203.0.113.1", "203.0.113.2", "203.0.113.3",
			"203.0.113.4", "203.0.113.5", "203.0.113.6", "203.0.113.7", "203.0.113.8",
			"203.0.113.9", "203.0.113.10", "203.0.113.11", "203.0.113.12");
	public static List<String> TEST_PUSH_IP = Arrays.asList("10.5.119.117", "10.2.62.35", "10.5.119.117", "203.0.113.4",
			"203.0.113.5", "203.0.113.9", "203.0.113.10", "203.0.113.11", "203.0.113.12");
	public static final String CTRIP_APP_ID = "1";
	private static final String PUSH_CFG_NAME = "push_cfg_v1";
	private static String PUSH_FOLDER = null;
	/**
	 * Process-wide cache of the app id; null means it has not yet been read from preferences.
	 */
	private static String appID = null;
	public static boolean API26 = false;

	static {
		// Computed once at class load; if the external storage call throws, the exception is
		// swallowed and PUSH_FOLDER stays null.
		try {
			PUSH_FOLDER = Environment.getExternalStorageDirectory().getPath() + "/CtripPushSDK";
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the first resolved address that is a known server, otherwise a random known server.
	 */
	public static String checkServerIp(InetAddress[] inetAddresses) {
		// A null or empty array, or one with no listed address, falls through to the random pick.
		// Otherwise the first listed address in array order wins, even if unlisted addresses come
		// before it.
		if (inetAddresses != null && inetAddresses.length > 0) {
			for (int i = 0; i < inetAddresses.length; i++) {
				String resultIP = inetAddresses[i].getHostAddress();
				if (DEFAULT_IP_ARRAY.contains(resultIP)) {
					return resultIP;
				}
			}
		}

		// The bound is the list size (12), giving an index from 0 to 11, so every entry can be
		// picked; a new Random is created on each call.
		int index = new Random().nextInt(DEFAULT_IP_ARRAY.size());
		return DEFAULT_IP_ARRAY.get(index);

	}

	/**
	 * Removes logs in two places: the per-app folder, which getPushFolder creates if missing, and
	 * a logs folder directly under PUSH_FOLDER.
	 */
	static void deletePushLogFile() {
		String logPath = PushConfig.getPushFolder() + "/logs";
		doDeleteFile(new File(logPath));

		logPath = PUSH_FOLDER + "/logs";
		doDeleteFile(new File(logPath));
	}

	/**
	 * Depth-first recursive delete: children go before their directory because File.delete fails
	 * on a non-empty directory. A path that is neither a file nor a directory, such as one that
	 * does not exist, is left alone. A null from listFiles is treated like an empty directory.
	 */
	static void doDeleteFile(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		}
		if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				return;
			}
			for (File childFile : childFiles) {
				doDeleteFile(childFile);
			}
			file.delete();
		}
	}

	public static String getACID(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
		// Returns the value exactly as setACID stored it, which carries the app id prefix for apps
		// other than CTRIP_APP_ID; returns an empty string when never set.
		return sp.getString("acid", "");
	}

	/**
	 * get App id, falling back to the Ctrip app id when none is stored
	 */
	public static String getAppID(Context context) {
		// Once cached, the preference is never read again in this process; only setAppID changes
		// the value.
		if (appID != null)
			return appID;
		SharedPreferences sp = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
		appID = sp.getString("appid", "");
		// An absent or empty stored id falls back to CTRIP_APP_ID; the fallback is cached but not
		// persisted.
		if (appID.length() == 0)
			appID = CTRIP_APP_ID;
		return appID;
	}

	static String getContentText(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
		return sp.getString("ContentText", "");
	}

	static String getContentTitle(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
		return sp.getString("ContentTitle", "");
	}

	public static boolean getEnableLog(Context context) {
		// A null context, or any Throwable while reading preferences, yields false, so logging
		// callers never fail on this check.
		if (context == null)
			return false;

		boolean enableLog = false;
		try {
			SharedPreferences sp = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
			enableLog = sp.getBoolean("EnableLog", false);
		} catch (Throwable t) {

		}
		return enableLog;
	}

	static int getHeartbeatFailCount(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
		// Heartbeat counters read as 0 until a setter has written them.
		return sp.getInt("HeartbeatFailCount", 0);
	}

	static int getHeartbeatSuccessCount(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
		return sp.getInt("HeartbeatSuccessCount", 0);
	}

	static String getIconName(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
		return sp.getString("IconName", "");
	}

	public static String getPushFolder() {
		// Uses the cached appID as it stands, so appID "7" gives PUSH_FOLDER + "/7". mkdirs also
		// creates missing parents, and its result is not checked.
		String pushfolder = PUSH_FOLDER + "/" + appID;
		File file = new File(pushfolder);
		if (!file.exists()) {
			file.mkdirs();
		}
		return pushfolder;
	}

	public static String getServerIP(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
		// The defaults here and in getServerPort apply only while the key was never written by
		// setServerIP or setServerPort.
		return sp.getString("ServerIP", "push-gateway.example");
	}

	public static int getServerPort(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
		return sp.getInt("ServerPort", 80);
	}

	static String getUBTAppId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
		return sp.getString("UBTAppId", "");
	}

	static String getUBTClientId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
		return sp.getString("UBTClientId", "");
	}

	static String getUBTEnv(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
		// Unlike the other UBT keys, which default to empty, the environment defaults to "PRD".
		return sp.getString("UBTEnv", "PRD");
	}

	public static boolean isCtripApp(Context context) {
		if (context == null)
			return false;
		// getAppID applies the CTRIP_APP_ID fallback, so an app that never stored an id counts as
		// this app.
		String appId = getAppID(context);
		return CTRIP_APP_ID.equals(appId);
	}

	public static void setACID(Context context, String dbid) {
		// For CTRIP_APP_ID the id is stored unchanged; for any other app it is prefixed, e.g.
		// appID "7" and dbid "abc" store "7_abc".
		if (isCtripApp(context)) {
			appID = CTRIP_APP_ID;
		} else {
			dbid = getAppID(context) + "_" + dbid;
		}
		SharedPreferences sp = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("acid", dbid);
		// commit() writes synchronously, blocking the caller until the preference file is saved;
		// every setter here does the same.
		editor.commit();
	}

	public static void setAppID(Context context, String id) {
		// The cache is updated before persisting, so getAppID and getPushFolder see the new id at
		// once. No empty-id fallback is applied, so storing "" makes getAppID return "" until the
		// process restarts.
		appID = id;
		SharedPreferences sp = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("appid", id);
		editor.commit();
	}

	static void setContentText(Context context, String content) {
		SharedPreferences sp = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("ContentText", content);
		editor.commit();
	}

	static void setContentTitle(Context context, String content) {
		SharedPreferences sp = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("ContentTitle", content);
		editor.commit();
	}

	public static void setEnableLog(Context context, boolean enable) {
		SharedPreferences sp = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("EnableLog", enable);
		editor.commit();
		// Disabling also deletes existing log files in both locations; enabling keeps whatever is
		// already there.
		if (!enable)
			deletePushLogFile();

	}

	static void setHeartbeatFailCount(Context context, int count) {
		SharedPreferences sp = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("HeartbeatFailCount", count);
		editor.commit();
	}

	static void setHeartbeatSuccessCount(Context context, int count) {
		SharedPreferences sp = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("HeartbeatSuccessCount", count);
		editor.commit();

	}

	static void setIconName(Context context, String icon) {
		SharedPreferences sp = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("IconName", icon);
		editor.commit();
	}

	public static void setServerIP(Context context, String serverIP) {
		SharedPreferences sp = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("ServerIP", serverIP);
		editor.commit();

	}

	public static void setServerPort(Context context, int serverPort) {
		SharedPreferences sp = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("ServerPort", serverPort);
		editor.commit();

	}

	static void setUBTAppId(Context context, String id) {
		SharedPreferences sp = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("UBTAppId", id);
		editor.commit();
	}

	static void setUBTClientId(Context context, String id) {
		SharedPreferences sp = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("UBTClientId", id);
		editor.commit();
	}

	static void setUBTEnv(Context context, String env) {
		SharedPreferences sp = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("UBTEnv", env);
		editor.commit();
	}
}
