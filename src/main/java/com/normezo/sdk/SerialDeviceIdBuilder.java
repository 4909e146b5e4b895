/*
 * Appends Build.SERIAL followed by '#' to the base device identifier. The serial is skipped when
 * it is null, empty or "unknown", and any failure is logged and leaves the base string unchanged.
 */
package com.normezo.sdk;

import android.annotation.TargetApi;
import android.content.Context;

final class SerialDeviceIdBuilder extends DeviceIdBuilder {

	SerialDeviceIdBuilder(Context context) {
		super(context);
	}
	
	@Override
	@TargetApi(9)
	protected final void appendDeviceInfo() {
		try {
			if (android.os.Build.SERIAL != null && android.os.Build.SERIAL.length() > 0 && !"unknown".equals(android.os.Build.SERIAL)) {
				this.sb.append(android.os.Build.SERIAL).append('#');
			}
		}
		catch (Throwable e) {
			NormeZoLogger.innerErrorLog(e);
		}
	}

}
