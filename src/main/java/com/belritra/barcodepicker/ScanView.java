package com.belritra.barcodepicker;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The view the picker shows over the camera preview; the overlay builds on it.
 */
public abstract class ScanView extends RelativeLayout {
	public ScanView(Context context) {
		super(context);
	}
}
