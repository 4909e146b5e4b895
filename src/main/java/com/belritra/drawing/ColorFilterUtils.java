package com.belritra.drawing;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Colour filters for drawn bitmaps.
 */
public final class ColorFilterUtils {
	private ColorFilterUtils() {}

	/**
	 * Rotates the hue by the given degrees (clamped to -180..180) and keeps luminance, using the
	 * standard luminance weights 0.213, 0.715 and 0.072.
	 */
	public static ColorFilter adjustHue(int degrees) {
		float angle = (float) (Math.max(-180, Math.min(180, degrees)) / 180f * Math.PI);
		float cos = (float) Math.cos(angle);
		float sin = (float) Math.sin(angle);
		float lr = 0.213f, lg = 0.715f, lb = 0.072f;
		float[] m = new float[] {
			lr + cos * (1 - lr) + sin * -lr, lg + cos * -lg + sin * -lg, lb + cos * -lb + sin * (1 - lb), 0, 0,
			lr + cos * -lr + sin * 0.143f, lg + cos * (1 - lg) + sin * 0.140f, lb + cos * -lb + sin * -0.283f, 0, 0,
			lr + cos * -lr + sin * -(1 - lr), lg + cos * -lg + sin * lg, lb + cos * (1 - lb) + sin * lb, 0, 0,
			0, 0, 0, 1, 0 };
		return new ColorMatrixColorFilter(new ColorMatrix(m));
	}
}
