/*
 * Reads the active network from ConnectivityManager and answers whether it is available or
 * connected, and whether a given type and subtype pair counts as a fast connection.
 */
package com.normezo.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

final class NetworkChecker {

	static NetworkInfo getNetworkInfo(Context context) {
		// A null context or a missing connectivity service gives null, so both isNetworkAvailable
		// and isConnected report false.
		if (context == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getNetworkInfo(context);
		return info != null && info.isAvailable();
	}

	static boolean isConnected(Context context) {
		NetworkInfo info = getNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/** Wi-Fi and ethernet are fast; on mobile, 3G and later are. */
	static boolean isFastConnection(int type, int subtype) {
		if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
			return true;
		}
		if (type != ConnectivityManager.TYPE_MOBILE) {
			return false;
		}
		// Only the listed subtypes and UNKNOWN count as slow; any other mobile subtype falls to
		// the default and counts as fast, so EDGE gives false and LTE gives true.
		switch (subtype) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				return false;
			default:
				return true;
		}
	}
}
