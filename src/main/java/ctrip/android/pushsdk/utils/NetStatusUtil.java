/*
 * Answers connectivity questions through ConnectivityManager; both checks return false for a null
 * context.
 */
package ctrip.android.pushsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

public class NetStatusUtil {

	/**
	 * True only when an active network exists and reports available plus connected-or-connecting,
	 * so a network that is still connecting counts.
	 */
	public static boolean isNetworkAvailable(Context context) {
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnectedOrConnecting()) {
				return true;
			}
		}
		return false;
	}

	public static boolean isWifiAvailable(Context context) {
		if (context == null) {
			return false;
		}
		boolean wifiAvailable = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// From Android 6.0 on, each known network is inspected, and the first available, connected
		// Wi-Fi network ends the search. An exception on one network skips just that network.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Network[] networks = cm.getAllNetworks();
			if (networks != null) {
				for (int i = 0; i < networks.length; i++) {
					try {
						NetworkInfo networkInfo = cm.getNetworkInfo(networks[i]);
						if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isAvailable() && networkInfo.isConnected()) {
							wifiAvailable = true;
							break;
						}
					} catch (Exception ex) {
					}
				}
			}
		} else {
			// Older releases query the single Wi-Fi NetworkInfo by type. Here a network that is
			// connecting but not connected yields false.
			NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
				wifiAvailable = true;
			}
		}
		return wifiAvailable;
	}

}
