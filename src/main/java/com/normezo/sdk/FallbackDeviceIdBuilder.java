/*
 * Builds a device identifier that adds nothing to the base '#id#' string.
 */
package com.normezo.sdk;

import android.content.Context;

final class FallbackDeviceIdBuilder extends DeviceIdBuilder {
	
	FallbackDeviceIdBuilder(Context context) {
		super(context);
	}
	
	@Override
	protected final void appendDeviceInfo() {
		return;
	}
}
