/*
 * Holds the device id and app version, captured once by init, and getters that read locale, model
 * and OS version fresh on each call. Until init has run, getAndroidId and getVersionId return
 * null.
 */
package com.TalsaRa.bl.conf;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

/**
 * Process-wide facts about the device and the installed app, filled once at start-up by init.
 */
public class AppState {

	private static String androidId;
	private static String versionId;

	public static void init(Context context) {
		androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// If the package lookup throws, versionId becomes the empty string rather than staying
		// null, so callers that build strings from it get text.
		try {
			versionId = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			versionId = "";
		}
	}

	public static String getAndroidId() {
		return androidId;
	}

	public static String getVersionId() {
		return versionId;
	}

	public static String getLocale() {
		return Locale.getDefault().toString();
	}

	public static String getPhoneType() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static Typeface getNormalFont() {
		return Typeface.DEFAULT;
	}

	public static Typeface getBoldFont() {
		return Typeface.DEFAULT_BOLD;
	}
}
