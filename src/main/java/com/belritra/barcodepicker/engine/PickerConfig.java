/*
 * Holds the view, camera callback and settings that ScanControllerImpl reads in its constructor; a
 * null view or callback there makes it use a default.
 */
package com.belritra.barcodepicker.engine;

import com.belritra.barcodepicker.PickerSettings;
import com.belritra.base.camera.CameraCallback;

public final class PickerConfig {
	PickerView view = null;
	CameraCallback cameraListener = null;
	PickerSettings options = PickerSettings.createDefault();

	public void setOptions(PickerSettings options) {
		this.options = options;
	}
}
