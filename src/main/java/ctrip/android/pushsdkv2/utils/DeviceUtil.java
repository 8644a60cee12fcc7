/*
 * Provides static yes/no checks for which vendor push service a device can use. The Huawei and
 * Xiaomi checks combine Build.BRAND with the installed version of a vendor system package. The
 * Meizu, OPPO and vivo checks hand the decision to those vendors' SDKs. Any exception inside the
 * Huawei or Xiaomi checks makes them return false.
 */
package ctrip.android.pushsdkv2.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.heytap.mcssdk.PushManager;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;
import com.vivo.push.PushClient;

import java.lang.reflect.Method;

public class DeviceUtil {
	/**
	 * The brand is read once at class load and compared case-insensitively, so "HONOR" and "Redmi"
	 * both match.
	 */
	private static final String Brand = Build.BRAND;
	private static final String HUAWEI = "huawei";
	private static final String HONOR = "honor";
	private static final String XIAOMI = "xiaomi";
	private static final String REDMI = "redmi";
	
	/**
	 * 根据品牌、HMS Core版本及EMUI API级别判断是否为华为设备
	 */
	public static boolean isHWDevice(Context context) {
		if(HUAWEI.equalsIgnoreCase(Brand) || HONOR.equalsIgnoreCase(Brand)) {
			try {
				PackageManager pm = context.getPackageManager();
				// If the package is missing, this throws, and the catch turns that into false.
				PackageInfo pi = pm.getPackageInfo("com.huawei.hwid", 0);
				Class<?> clazz = Class.forName("android.os.SystemProperties");
				Method get = clazz.getDeclaredMethod("get", String.class);
				String emuiVersion = (String) (get.invoke(clazz, "ro.build.hw_emui_api_level"));
				// Both conditions must hold: the EMUI API level, read by reflection from
				// SystemProperties, must be at least 9, and the package versionCode must be above
				// 20401300. An empty or non-numeric level makes parseInt throw, which gives false.
				if(pi != null && (Integer.parseInt(emuiVersion) >= 9) && (pi.versionCode > 20401300)) {
					return true;
				} else {
					return false;
				}
			} catch (Throwable e) {
				return false;
			}
		} else {
			return false;
		}
	}

	public static boolean isMZDevice(Context context){
		return MzSystemUtils.isBrandMeizu(context);

	}
	public static boolean isOppoDevice(Context context){
		return PushManager.isSupportPush(context);

	}
	public static boolean isViVoDevice(Context context){
		return  PushClient.getInstance(context).isSupport();
	}

	public static boolean isXMDevice(Context context) {
		if(XIAOMI.equalsIgnoreCase(Brand) || REDMI.equalsIgnoreCase(Brand)) {
			try {
				PackageManager pm = context.getPackageManager();
				PackageInfo pi = pm.getPackageInfo("com.xiaomi.xmsf", 0);
				if(pi != null) {
					// For example, versionCode 105 passes and 104 fails.
					if(pi.versionCode >= 105) {
						return true;
					} else {
						//小米系统不符合备选方案要求
						return false;
					}
				} else {
					//未安装米推系统服务
					return false;
				}
			} catch (Throwable e) {
				//未安装米推系统服务
				return false;
			}
		} else {
			return false;
		}
		
	}
}
