/*
 * Reads connectivity and telephony state to describe the current network as short labels.
 * getNetType and getNetworkTypeInfo both start from the active NetworkInfo and fold mobile
 * variants into TYPE_MOBILE with getSwitchedType. They then map the telephony subtype to 2G, 3G or
 * 4G. getNetType also prefixes a provider label, and isNetworkAvailable treats any non-empty
 * getNetType result as online. getMCCMNC splits the operator code from TelephonyManager into two
 * integers.
 */
package ctrip.android.location;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;

public class NetworkUtil {

	/**
	 * 3G、4G、2G 及互联网服务提供商（中移动、中国联通、中国电信）
	 */
	public static String getNetType(Context context) {
		// An empty result means there is no connected network, the connectivity service is
		// missing, or an exception occurred.
		String netType = "";
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
				return netType;
			}
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {// 网络正常连接
				int nType = networkInfo.getType();
				int switchedType = getSwitchedType(nType);
				// The result is the provider label followed by the type label. Because the IMSI is
				// null, a Wi-Fi connection gives "未知WIFI".
				netType = updateNetProvider(context, switchedType);
			}
		} catch (Exception e) {
			LocationLogUtil.e("获取网络类型失败：" + e);
			netType = "";
		}
		return netType;
	}

	/**
	 * 混合网络转换为移动网络
	 */
	private static int getSwitchedType(int type) {
		// Every mobile variant collapses to 0, the value of TYPE_MOBILE, so callers can compare
		// against that constant; other types pass through unchanged.
		int result = type;
		switch (type) {
		case ConnectivityManager.TYPE_MOBILE:
		case ConnectivityManager.TYPE_MOBILE_MMS:
		case ConnectivityManager.TYPE_MOBILE_SUPL:
		case ConnectivityManager.TYPE_MOBILE_DUN:
		case ConnectivityManager.TYPE_MOBILE_HIPRI:
			result = 0;
			break;

		default:
			break;
		}
		return result;
	}

	public static boolean isNetworkAvailable(Context context) {
		if (context == null)
			return false;
		String netType = getNetType(context);
		// updateNetProvider returns a non-empty label for any non-null context, so this is true
		// whenever the active network is connected and available.
		return !(netType == null || netType.length() == 0);

	}

	/**
	 * 构造获取到的网络信息
	 * 
	 * @param context 上下文
	 * @param netType 网络类型
	 * @return 校验过的网络  信息 std: 移动 联通 电信
	 */
	private static String updateNetProvider(Context context, int netType) {
		if (context == null) {
			return "";
		}
		// The IMSI is not read, so the provider always resolves to the unknown value.
		String imsi = null;
		String netProvider = "未知";
		String netWorkType = "UnKnow";
		// Running getSwitchedType a second time changes nothing, since 0 maps to itself.
		netType = getSwitchedType(netType);

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int subNt = TelephonyManager.NETWORK_TYPE_UNKNOWN;
		if (tm != null) {
			try {
				// A SecurityException is caught and logged; subNt then stays NETWORK_TYPE_UNKNOWN
				// and a mobile link keeps the label "UnKnow".
				subNt = tm.getNetworkType();
			} catch (SecurityException e) {
				LocationLogUtil.e(e.toString());
			}
		}

		netProvider = getNetworkProvider(imsi);
		// Mobile subtypes outside the listed cases, and connections that are neither mobile nor
		// Wi-Fi, keep "UnKnow".
		if (netType == ConnectivityManager.TYPE_MOBILE) {
			switch (subNt) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				netWorkType = "2G";
				break;

			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_UMTS:
				netWorkType = "3G";
				break;

			case TelephonyManager.NETWORK_TYPE_LTE:
				netWorkType = "4G";
				break;

			default:
				break;
			}
		} else if (netType == ConnectivityManager.TYPE_WIFI) {
			netWorkType = "WIFI";
		}

		return netProvider + netWorkType;
	}

	/**
	 * 获取 IMSI
	 */
	public static String getIMSI(Context context) {
		// Always returns an empty string; the context is not read.
		String imsi = "";
		return imsi;
	}

	private static String getNetworkProvider(String imsi) {
		// The IMSI prefix is matched against three groups of codes, one group per provider label.
		// A null or unmatched IMSI gives 未知.
		String provider = "未知";
		if (imsi != null) {
			if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
				provider = "移动";
			} else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
				provider = "联通";
			} else if (imsi.startsWith("46003") || imsi.startsWith("46005") || imsi.startsWith("46011")) {
				provider = "电信";
			}
		}
		return provider;
	}


	/**
	 * 获取mcc和mnc
	 *
	 * @param context  必须上下文
	 * @return Pair(mcc, mnc)
	 */
	public static Pair<Integer, Integer> getMCCMNC(Context context) {
		if(context == null){
			return null;
		}
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager == null) {
			return null;
		}
		String operator = telephonyManager.getNetworkOperator();
		if (!TextUtils.isEmpty(operator)) {
			// The first three characters become mcc and the rest become mnc, so "123456" yields
			// 123 and 456.
			Integer mcc = Integer.valueOf(operator.substring(0, 3));
			Integer mnc = Integer.valueOf(operator.substring(3));
			// Returns null only when both parsed parts equal -1.
			if (mcc == -1 && mnc == -1) {
				return null;
			}

			return new Pair<>(mcc, mnc);
		}
		return null;
	}




	/**
	 * 网络信息
	 * WIFI 2G 3G 4G None
	 *
	 * @param context 上下文
	 * @return 网络信息
	 */
	public static String getNetworkTypeInfo(final Context context) {
		// Returns "Unknown" for a null context, a missing service, an exception or an unlisted
		// subtype, and "None" when no active network is connected and available.
		String infoStr = "Unknown";
		if (context == null) {
			return infoStr;
		}
		try {
			ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (connMgr == null || tm == null) {
				return infoStr;
			}

			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {// 网络正常连接
				int nType = networkInfo.getType();
				int switchedType = getSwitchedType(nType);
				if (switchedType == ConnectivityManager.TYPE_WIFI) {
					infoStr = "WIFI";
				} else if (switchedType == ConnectivityManager.TYPE_MOBILE) {
					int subNt = tm.getNetworkType();
					switch (subNt) {
						case TelephonyManager.NETWORK_TYPE_1xRTT:
						case TelephonyManager.NETWORK_TYPE_CDMA:
						case TelephonyManager.NETWORK_TYPE_EDGE:
						case TelephonyManager.NETWORK_TYPE_GPRS:
						case TelephonyManager.NETWORK_TYPE_IDEN:
							infoStr = "2G";
							break;

						case TelephonyManager.NETWORK_TYPE_EHRPD:
						case TelephonyManager.NETWORK_TYPE_EVDO_0:
						case TelephonyManager.NETWORK_TYPE_EVDO_A:
						case TelephonyManager.NETWORK_TYPE_EVDO_B:
						case TelephonyManager.NETWORK_TYPE_HSDPA:
						case TelephonyManager.NETWORK_TYPE_HSPA:
						case TelephonyManager.NETWORK_TYPE_HSPAP:
						case TelephonyManager.NETWORK_TYPE_HSUPA:
						case TelephonyManager.NETWORK_TYPE_UMTS:
							infoStr = "3G";
							break;

						case TelephonyManager.NETWORK_TYPE_LTE:
							infoStr = "4G";
							break;

						default:
							break;
					}
					// Any subtype value of 19 or above is reported as 4G, overriding the switch
					// result.
					if (subNt >= 19) {
						infoStr = "4G";
					}
				}
			} else {
				infoStr = "None";
			}
		} catch (Exception e) {
		}
		return infoStr;
	}
}
