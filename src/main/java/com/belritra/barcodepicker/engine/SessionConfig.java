/*
 * Holds what the engine thread needs to start a session; ScanControllerImpl fills every field
 * before calling applySettings.
 */
package com.belritra.barcodepicker.engine;

import android.content.Context;

import com.belritra.barcodepicker.PickerSettings;
import com.belritra.camera.CameraConfig;

import java.io.File;
import java.lang.ref.WeakReference;

public final class SessionConfig {
	public PickerSettings settings = null;
	public String licenseKey;
	public String packageName;
	public File filesDir;
	public CameraConfig deviceInfo;
	public String deviceId;
	public boolean trackingEnabled;
	public WeakReference<Context> contextRef = null;
}
