// Stand-in for the recognition engine's code location (com.belritra.recognition).
package com.belritra.recognition;

import android.graphics.PointF;

public final class BarcodeLocation extends Quadrilateral {
	public BarcodeLocation(PointF topLeft, PointF topRight, PointF bottomRight, PointF bottomLeft) {
		super(topLeft, topRight, bottomRight, bottomLeft);
	}
}
