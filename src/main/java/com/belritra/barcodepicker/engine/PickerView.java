/*
 * Base for the overlay view that ScanControllerImpl stacks above the camera preview. The
 * controller pushes the current session, the preview's left and top offsets and the scanning state
 * into it.
 */
package com.belritra.barcodepicker.engine;

import android.content.Context;
import android.graphics.PointF;

import com.belritra.barcodepicker.ScanView;

public abstract class PickerView extends ScanView {

	public PickerView(Context context) {
		super(context);
	}

	public abstract void setScanSession(final ScanSession result);

	public abstract void setPreviewSize(int marginLeft, int marginTop);

	public abstract void setFocusPoint(PointF point);

	public abstract void setScanning(boolean scanning);
}
