/*
 * Draws a bitmap scaled into a rectangle. An optional tint shifts the bitmap's hue by the distance
 * from a fixed reference hue to the tint's hue. An optional rotation is applied about the
 * rectangle's top-left corner.
 */
package com.belritra.drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public final class BitmapRenderer {
	
	public static void draw(Canvas canvas, Bitmap image, int x, int y, int width, int height, int angle, int tintColor) {
		Paint paint = new Paint();
		paint.setAntiAlias(false);
		
		// A tint of 0 skips colour filtering.
		if (tintColor != 0) {
			// compute reference hue (#39C0CC):
			float[] referenceHsv = { 0, 0, 0 };
			Color.RGBToHSV(57, 192, 204, referenceHsv);
			float[] color = { 0, 0, 0 };
			Color.RGBToHSV(Color.red(tintColor),
					Color.green(tintColor),
					Color.blue(tintColor),
					color);
			
			// compute color shift:
			int hueShift = (int)(color[0] - referenceHsv[0]);
			
			paint.setColorFilter(ColorFilterUtils.adjustHue(hueShift));
		}
		
		if (angle != 0) {
			canvas.save();
			// The pivot is (x, y), the top-left of the destination. The save here is undone by the
			// matching restore below.
			canvas.rotate(angle, x, y);
		}
		
		// A null source rectangle draws the whole bitmap stretched into the width by height
		// destination.
		canvas.drawBitmap(image, null, new Rect(x, y, x+width, y+height), paint);

		if (angle != 0) {
			canvas.restore();
		}
	}

}
