/*
 * Works out which network environment the app runs against and answers questions about it. The
 * constructor runs once, lazily, through getInstance. It takes the first usable source in this
 * order: the choice saved under "envType" in the "ConfigSetting" preferences, then the manifest
 * meta-data value (read only for MCD packages), then UAT for a non-MCD package or PRD for an MCD
 * one. Every query on networkEnvType calls getInstance first, so the field is resolved before it
 * is read. saveNetworkEnv changes both the field and the stored preference. The class depends on
 * Package.isMCDPackage, and Package calls back into getOriginalEnvType.
 */
package ctrip.android.basebusiness.env;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

/**
 * 环境管理
 */
public class Env {
	/**
	 * Caches the manifest lookup; it is null until the first lookup, and a cached NONE is ignored,
	 * so the lookup repeats until it yields a real type.
	 */
	static eNetworkEnvType originNetworkEnvType;

	/**
	 * 网络环境
	 */
	public enum eNetworkEnvType {

        /** FAT测试环境 */
        NONE("Unknown", 3), FAT("FAT", 0), 
        /** UAT测试环境 */
        UAT("UAT", 2), 
        /** 产品发布环境 */
        PRD("PRD", 3), 
        BAOLEI("BAOLEI", 1);

		/**
		 * Matched case-insensitively against the preference and meta-data strings; code is only
		 * exposed through getCode, and NONE and PRD both carry 3.
		 */
		private String name;
		private int code;

		eNetworkEnvType(String name, int code) {
			this.name = name;
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * Holds PRD until the constructor runs, so every reader must call getInstance first.
	 */
	private static volatile eNetworkEnvType networkEnvType = eNetworkEnvType.PRD;
	private volatile static Env g_env = null;

	private Env() {
		// 保存住的环境优先使用，其次是包内配置的环境
		eNetworkEnvType netEnvType = getNetwokEnvTypeFromSharedPreference();
		// NONE here means the stored string was missing or matched no name; for example, with
		// nothing stored and a non-MCD package the manifest also gives NONE, so the result is UAT.
		if (netEnvType != eNetworkEnvType.NONE) {
			networkEnvType = netEnvType;
		} else {
			eNetworkEnvType envTypeFromManifest = getNetworkEnvTypeFromManifest();
			if (envTypeFromManifest != eNetworkEnvType.NONE) {
				networkEnvType = envTypeFromManifest;
			} else {
				// For an MCD package the manifest lookup yields NONE only when meta-data could not
				// be read or held an unrecognised non-empty value.
				if (!Package.isMCDPackage()) {
					networkEnvType = eNetworkEnvType.UAT;
				} else {
					networkEnvType = eNetworkEnvType.PRD;
				}
			}
		}
	}

	/**
	 * 当前环境不是包内配置的生产环境时，可以显示调试入口
	 */
	public static boolean canShowDebugViewForProductEnv() {
		getInstance();
		// Returns false only when both the current and the manifest environment are PRD; a saved
		// PRD over a manifest UAT still returns true.
		if (networkEnvType == eNetworkEnvType.PRD) {
			eNetworkEnvType envType = getNetworkEnvTypeFromManifest();
			if (networkEnvType == envType) {
				return false;
			}
		}

		return true;
	}

	private static Env getInstance() {
		if (g_env == null) {
			g_env = new Env();
		}

		return g_env;
	}

	private static eNetworkEnvType getNetwokEnvTypeFromSharedPreference() {
		eNetworkEnvType type = eNetworkEnvType.NONE;
		Context context = FoundationContextHolder.getContext();
		SharedPreferences preferences = context.getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE);
		// The default "" matches no name, so the result stays NONE.
		String envType = preferences.getString("envType", "");
		if (envType.equalsIgnoreCase(eNetworkEnvType.UAT.getName())) {
			type = eNetworkEnvType.UAT;
		} else if (envType.equalsIgnoreCase(eNetworkEnvType.FAT.getName())) {
			type = eNetworkEnvType.FAT;
		} else if (envType.equalsIgnoreCase(eNetworkEnvType.BAOLEI.getName())) {
			type = eNetworkEnvType.BAOLEI;
		} else if (envType.equalsIgnoreCase(eNetworkEnvType.PRD.getName())) {
			type = eNetworkEnvType.PRD;
		}
		return type;
	}

	public static eNetworkEnvType getNetworkEnvType() {
		getInstance();
		return networkEnvType;
	}

	private static eNetworkEnvType getNetworkEnvTypeFromManifest() {
		if (originNetworkEnvType != null && originNetworkEnvType != eNetworkEnvType.NONE) {
			return originNetworkEnvType;
		}

		eNetworkEnvType type = eNetworkEnvType.NONE;
		try {
			Context context = FoundationContextHolder.getContext();
			// 只在网络打包下生效
			if (Package.isMCDPackage()) {
				LogUtil.e("ENV", type + ", isMCDPackage");
				PackageManager packageManager = context.getPackageManager();
				ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
				// If the package has no meta-data bundle, the exception thrown here is caught
				// below and the result stays NONE.
				String netType = applicationInfo.metaData.getString("CTRIP_ENV");
				// A missing or empty CTRIP_ENV counts as PRD, while an unrecognised non-empty
				// value leaves NONE.
				if (StringUtil.emptyOrNull(netType)) {
					type = eNetworkEnvType.PRD;
				} else if (netType.equalsIgnoreCase(eNetworkEnvType.UAT.getName())) {
					type = eNetworkEnvType.UAT;
				} else if (netType.equalsIgnoreCase(eNetworkEnvType.FAT.getName())) {
					type = eNetworkEnvType.FAT;
				} else if (netType.equalsIgnoreCase(eNetworkEnvType.BAOLEI.getName())) {
					type = eNetworkEnvType.BAOLEI;
				} else if (netType.equalsIgnoreCase(eNetworkEnvType.PRD.getName())) {
					type = eNetworkEnvType.PRD;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		originNetworkEnvType = type;
		return type;
	}

	public static eNetworkEnvType getOriginalEnvType() {
		return getNetworkEnvTypeFromManifest();
	}

	public static boolean isBaolei() {
		getInstance();
		return networkEnvType == eNetworkEnvType.BAOLEI;
	}

	public static boolean isFAT() {
		getInstance();
		return networkEnvType == eNetworkEnvType.FAT;
	}

	/**
	 * Reads a separate key, "recEnvType", that is independent of networkEnvType; it is true only
	 * for the exact, case-sensitive string "PRO", and an unset key defaults to "UAT".
	 */
	public static boolean isProEnv() {
		Context context = FoundationContextHolder.getContext();
		SharedPreferences preferences = context.getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE);
		String envType = preferences.getString("recEnvType", "UAT");
		return envType.equals("PRO");
	}

	public static boolean isProductEnv() {
		getInstance();
		return networkEnvType == eNetworkEnvType.PRD;
	}

	public static boolean isTestEnv() {
		// BAOLEI and PRD both count as non-test.
		return isFAT() || isUAT();
	}

	public static boolean isUAT() {
		getInstance();
		return networkEnvType == eNetworkEnvType.UAT;
	}

	/**
	 * 持久化环境选择
	 */
	public static void saveNetworkEnv(eNetworkEnvType newNetworkEnvType) {
		getInstance();
		// NONE and the value already in use are ignored; commit writes synchronously, and the
		// saved value outranks the manifest the next time the constructor runs.
		if (networkEnvType != newNetworkEnvType && newNetworkEnvType != eNetworkEnvType.NONE) {
			networkEnvType = newNetworkEnvType;

			Context context = FoundationContextHolder.getApplication();
			SharedPreferences preferences = context.getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE);
			preferences.edit().putString("envType", newNetworkEnvType.getName()).commit();
		}
	}

	/**
	 * Stored as given with no validation; only isProEnv reads it back.
	 */
	public static void saveRecEnvType(String recEnv) {
		Context context = FoundationContextHolder.getApplication();
		SharedPreferences preferences = context.getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE);
		preferences.edit().putString("recEnvType", recEnv).commit();
	}

}
