/*
 * Builds a device identifier string. It starts with the Android ID wrapped in '#' characters, or a
 * "GNRT_"-prefixed random UUID when that ID is empty. A subclass then appends more text through
 * appendDeviceInfo, which the constructor calls last.
 */
package com.normezo.sdk;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

abstract class DeviceIdBuilder {
	
	protected StringBuilder sb;

	protected DeviceIdBuilder(Context context) {
		this.sb = new StringBuilder();
		
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = "GNRT_" + NormeZoUtils2.randomUuid();
		}
		
		if (!TextUtils.isEmpty(deviceId)) {
			this.sb.append('#').append(deviceId).append('#');
		}
		
		// Runs inside the base constructor, before any subclass field initialisers have run.
		appendDeviceInfo();
	}
	
	String build() {
		return this.sb.toString();
	}
	
	protected abstract void appendDeviceInfo();
}
