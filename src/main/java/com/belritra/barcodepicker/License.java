package com.belritra.barcodepicker;

/**
 * Holds the app key given to the picker; the engine receives it when a scan session is set up.
 */
public final class License {
	private static String key = null;

	private License() {}

	public static String getKey() {
		return key;
	}

	public static void setKey(String appKey) {
		key = appKey;
	}
}
