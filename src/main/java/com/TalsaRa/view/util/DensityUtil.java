package com.TalsaRa.view.util;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

public class DensityUtil {

	/**
	 * This method converts dp unit to equivalent device specific value in pixels.
	 * 
	 * @param size A value in dp (Device independent pixels) unit.
	 * @param metrics from device
	 * @return int A int value to represent px equivalent to dp depending on device density.
	 * 
	 */
	public static int convertToDIP(int size, DisplayMetrics metrics) {

		// The float result is truncated, not rounded: 10 dp at density 1.5 gives 15 px, while 3 dp
		// at density 1.5 gives 4.5 and becomes 4.
		int value = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, size, metrics);
		return value;
	}

	/**
	 * @param windowManager
	 *            {@link WindowManager} object to access display properties
	 * @return device width in pixels
	 */
	@SuppressLint("NewApi")
	public static int getScreenPixelWidth(WindowManager windowManager) {
		Display display = windowManager.getDefaultDisplay();
		int width = 0;
		// Display.getSize exists only from API 13, so older devices use the deprecated getters;
		// both branches report the default display's size in pixels.
		if (Build.VERSION.SDK_INT < 13) {
			width = display.getWidth(); // deprecated
		} else {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
		}
		return width;
	}

	/**
	 * @param windowManager
	 *            {@link WindowManager} object to access display properties
	 * @return screen height in pixels
	 */
	@SuppressLint("NewApi")
	public static int getScreenPixelHeight(WindowManager windowManager) {
		Display display = windowManager.getDefaultDisplay();
		int height = 0;
		if (Build.VERSION.SDK_INT < 13) {
			height = display.getHeight(); // deprecated
		} else {
			Point size = new Point();
			display.getSize(size);
			height = size.y;
		}
		return height;
	}

}
