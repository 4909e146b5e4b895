// Stand-in for the recognition engine's quadrilateral (com.belritra.recognition): four corners in
// frame pixels.
package com.belritra.recognition;

import android.graphics.PointF;

public class Quadrilateral {
	public final PointF topLeft;
	public final PointF topRight;
	public final PointF bottomRight;
	public final PointF bottomLeft;

	public Quadrilateral(PointF topLeft, PointF topRight, PointF bottomRight, PointF bottomLeft) {
		this.topLeft = topLeft;
		this.topRight = topRight;
		this.bottomRight = bottomRight;
		this.bottomLeft = bottomLeft;
	}
}
