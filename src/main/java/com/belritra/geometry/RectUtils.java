/*
 * Helpers that build rectangles around a center point, keeping either a new size or the base's
 * size.
 */
package com.belritra.geometry;

import android.graphics.PointF;
import android.graphics.RectF;

public final class RectUtils {

	public static RectF createCentered(RectF base, float width, float height) {
		width *= 0.5f;
		height *= 0.5f;
		// For base (0,0,100,50) with width 20 and height 10, the center is (50,25) and the result
		// is (40,20,60,30).
		PointF center = new PointF((base.right + base.left)/2, (base.bottom + base.top)/2);
		return new RectF(center.x - width, center.y - height, center.x + width, center.y + height);
	}

	public static RectF createCenteredAt(RectF base, PointF center) {
		// Half the base's size is kept, so the result is the base moved to center on the given
		// point.
		float width = (base.right - base.left) / 2;
		float height = (base.bottom - base.top) / 2;
		return new RectF(center.x - width, center.y - height, center.x + width, center.y + height);
	}

}
