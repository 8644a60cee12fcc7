/*
 * Static helpers that send location data to the UBT tracking layer. updateUBTGlobalGPSInfo pushes
 * the first non-empty GPS pair into UBTLogUtil's environment. logTrace and logMonitor reach
 * UBTMobileAgent by class name through reflection, so nothing here references that class at
 * compile time. logLocationDistanceOffset builds a metric map comparing two coordinates and sends
 * it through logMonitor. Reflection failures go to e(), which outputs nothing, so they pass
 * silently.
 */
package ctrip.android.location;

import android.text.TextUtils;

import ctrip.foundation.util.UBTLogUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;

class LocationLogUtil {
	public final static String TAG = "CTLocation_Tag";
	private static boolean mLogEnable = false;
	/**
	 * Set after the first environment update and never reset, so only the first qualifying call in
	 * a process has any effect.
	 */
	private static boolean hasUpdate = false;

	public static void setLogEnable(boolean enable) {
		mLogEnable = enable;
	}

	// Log output is compiled out of this build; the call does nothing.
	public static void d(String log) {
	}

	// Log output is compiled out of this build; the call does nothing.
	public static void e(String log) {
	}

	public static void updateUBTGlobalGPSInfo(String lat, String lng) {
		if (hasUpdate) {
			return;
		}
		// Proceeds if either string is non-empty. A pair with one empty side is still written and
		// blocks every later update.
		if (!TextUtils.isEmpty(lat) || !TextUtils.isEmpty(lng)) {
			Map<String, Object> map = new HashMap<>();
			map.put("lat", lat);
			map.put("long", lng);
			UBTLogUtil.setEnvironmentWithParams(map);
			hasUpdate = true;
		}
	}

	public static void logTrace(String key, Object value) {
		try {
			Class<?> clazz = Class.forName("com.ctrip.ubt.mobile.UBTMobileAgent");
			// getInstance is static, so invoke ignores the receiver; the returned singleton is
			// then the target of trace.
			Object instance = clazz.getMethod("getInstance").invoke(clazz);

			Method method = clazz.getMethod("trace", String.class, Object.class);
			method.invoke(instance, key, value);
		} catch (Exception e) {
			e(e.toString());
		}
	}

	/**
	 * Follows the same reflection path as logTrace but calls trackMonitor with a number and the
	 * metric map. A missing class or method throws inside the try and is handed to e().
	 */
	public static void logMonitor(String key, Number value, Map<String, Object> metric) {
		try {
			Class<?> clazz = Class.forName("com.ctrip.ubt.mobile.UBTMobileAgent");
			Object instance = clazz.getMethod("getInstance").invoke(clazz);

			Method method = clazz.getMethod("trackMonitor", String.class, Number.class, Map.class);
			method.invoke(instance, key, value, metric);
		} catch (Exception e) {
			e(e.toString());
		}
	}

	public static void logLocationDistanceOffset(CTCoordinate2D bdCoordinate, CTCoordinate2D systemCoordinate) {
		if (null == bdCoordinate || null == systemCoordinate) {
			return;
		}
		Map<String, Object> metric = new HashMap<>();

		metric.put("BD_latitude", bdCoordinate.latitude);
		metric.put("BD_longitude", bdCoordinate.longitude);
		// The type name falls back to "unknown" when empty. The offset comes from
		// CTLocationUtil.getDistance on the two points and is reported under o_location_offset
		// with value 1.
		metric.put("BD_coordinatetype", StringUtils.isEmpty(bdCoordinate.coordinateType.name()) ? "unknown"
				: bdCoordinate.coordinateType.name());
		metric.put("Sys_latitude", systemCoordinate.latitude);
		metric.put("Sys_longitude", systemCoordinate.longitude);
		metric.put("Sys_coordinatetype", StringUtils.isEmpty(systemCoordinate.coordinateType.name()) ? "unknown"
				: systemCoordinate.coordinateType.name());
		metric.put("offset", CTLocationUtil.getDistance(bdCoordinate, systemCoordinate));

		logMonitor("o_location_offset", 1, metric);
	}
}
