/*
 * Static logging front end. Most calls return at once unless debug logging has been enabled, swap
 * an empty tag for the shared tag, and pass the message to one of two lazily created ILog
 * instances. Plain methods use a LogSimple; the Detail variants, exception, json and xml use a
 * LogDetail. setContext should come first, since LogSimple reads the context to find its log
 * folder.
 */
package android.common.lib.logcat;

import android.content.Context;
import android.text.TextUtils;

public class L {
	private static final String DEFAULT_TAG = "LogcatLib";

	/**
	 * Holds the application context rather than the one passed in, so a logged-from activity is
	 * not kept alive by this static field.
	 */
	private static Context context;

	private static boolean isEnableDebug;

	private static ILog log;
	private static ILog logDetail;

	/**
	 * Replaces a null or empty caller tag, and names LogSimple's log folder under the external
	 * cache directory.
	 */
	private static String tag = DEFAULT_TAG;

	/**
	 * Tagless overloads pass null so that the tagged overload substitutes the shared tag.
	 */
	public static void d(String format, Object... args) {
		d(null, format, args);
	}

	public static void dDetail(String format, Object... args) {
		dDetail(null, format, args);
	}

	public static void e(String format, Object... args) {
		e(null, format, args);
	}

	public static void eDetail(String format, Object... args) {
		eDetail(null, format, args);
	}

	public static void exception(Throwable throwable) {
		exception(null, throwable);
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * Creates the requested logger on first use and returns the same instance on every later call.
	 */
	public static ILog getLog(boolean isDetail) {
		if (isDetail) {
			if (logDetail == null) {
				logDetail = new LogDetail();
			}
			return logDetail;
		} else {
			if (log == null) {
				log = new LogSimple();
			}
			return log;
		}
	}

	public static String getTag() {
		return tag;
	}

	public static void i(String format, Object... args) {
		i(null, format, args);
	}

	public static void iDetail(String format, Object... args) {
		iDetail(null, format, args);
	}

	public static void json(String json) {
		json(null, json);
	}

	/**
	 * A null context is ignored and leaves any earlier context in place.
	 */
	public static void setContext(Context context) {
		if (context != null) {
			L.context = context.getApplicationContext();
		}
	}

	public static void setEnableDebug(boolean isEnableDebug) {
		L.isEnableDebug = isEnableDebug;
	}

	/**
	 * Also changes LogSimple's folder name, but only if that path has not been built yet.
	 */
	public static void setTag(String tag) {
		L.tag = tag;
	}

	public static void v(String format, Object... args) {
		v(null, format, args);
	}

	public static void vDetail(String format, Object... args) {
		vDetail(null, format, args);
	}

	public static void w(String format, Object... args) {
		w(null, format, args);
	}

	public static void wDetail(String format, Object... args) {
		wDetail(null, format, args);
	}

	public static void xml(String xml) {
		xml(null, xml);
	}

	public static void d(String tag, String format, Object... args) {
		if (isEnableDebug) {
			// Example: d("", "x=%d", 5) with debug on logs x=5 under the shared tag, LogcatLib
			// unless it was changed.
			tag = TextUtils.isEmpty(tag) ? L.tag : tag;
			L.getLog(false).d(tag, format, args);
		}
	}

	public static void dDetail(String tag, String format, Object... args) {
		if (isEnableDebug) {
			tag = TextUtils.isEmpty(tag) ? L.tag : tag;
			L.getLog(true).d(tag, format, args);
		}
	}

	public static void e(String tag, String format, Object... args) {
		if (isEnableDebug) {
			tag = TextUtils.isEmpty(tag) ? L.tag : tag;
			L.getLog(false).e(tag, format, args);
		}
	}

	public static void eDetail(String tag, String format, Object... args) {
		if (isEnableDebug) {
			tag = TextUtils.isEmpty(tag) ? L.tag : tag;
			L.getLog(true).e(tag, format, args);
		}
	}

	/**
	 * Exceptions go to the detailed logger even though they have no Detail-named variant.
	 */
	public static void exception(String tag, Throwable throwable) {
		if (isEnableDebug) {
			tag = TextUtils.isEmpty(tag) ? L.tag : tag;
			L.getLog(true).exception(tag, throwable);
		}
	}

	public static void i(String tag, String format, Object... args) {
		if (isEnableDebug) {
			tag = TextUtils.isEmpty(tag) ? L.tag : tag;
			L.getLog(false).i(tag, format, args);
		}
	}

	public static void iDetail(String tag, String format, Object... args) {
		if (isEnableDebug) {
			tag = TextUtils.isEmpty(tag) ? L.tag : tag;
			L.getLog(true).i(tag, format, args);
		}
	}

	/**
	 * json and xml have no simple variant; both go to the detailed logger.
	 */
	public static void json(String tag, String json) {
		if (isEnableDebug) {
			tag = TextUtils.isEmpty(tag) ? L.tag : tag;
			L.getLog(true).json(tag, json);
		}
	}

	public static void v(String tag, String format, Object... args) {
		if (isEnableDebug) {
			tag = TextUtils.isEmpty(tag) ? L.tag : tag;
			L.getLog(false).v(tag, format, args);
		}
	}

	public static void vDetail(String tag, String format, Object... args) {
		if (true) {
			tag = TextUtils.isEmpty(tag) ? L.tag : tag;
			L.getLog(true).v(tag, format, args);
		}
	}

	public static void w(String tag, String format, Object... args) {
		if (isEnableDebug) {
			tag = TextUtils.isEmpty(tag) ? L.tag : tag;
			L.getLog(false).w(tag, format, args);
		}
	}

	public static void wDetail(String tag, String format, Object... args) {
		if (isEnableDebug) {
			tag = TextUtils.isEmpty(tag) ? L.tag : tag;
			L.getLog(true).w(tag, format, args);
		}
	}

	public static void xml(String tag, String xml) {
		if (isEnableDebug) {
			tag = TextUtils.isEmpty(tag) ? L.tag : tag;
			L.getLog(true).xml(tag, xml);
		}
	}
}
