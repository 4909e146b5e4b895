/*
 * Contract for running scanning behind a picker: register the listener, attach to start scanning,
 * detach to stop, and expose the view.
 */
package com.belritra.barcodepicker.engine;

import com.belritra.barcodepicker.PickerListener;
import com.belritra.barcodepicker.ScanView;

public interface ScanController {
	void setBarcodePicker(PickerListener barcodePicker);

	void detach();

	void attach(boolean startPaused);

	ScanView getScanView();
}
