/*
 * Static helpers for screen geometry: dp to pixel conversion, the display's natural orientation
 * and size, and a rotation in degrees derived from both. getDisplayRotation depends on
 * getDisplayOrientation, and both query the default display through the window service.
 */
package com.belritra.display;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public final class DisplayUtils {

	public static int dpToPx(Context context, int dp) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Adding 0.5 before the int cast rounds positive results to nearest. For example, 3 dp at
		// density 1.5 gives 4.5 + 0.5 = 5 px.
		return (int)(dp * displayMetrics.density + 0.5f);
	}
	
	@SuppressWarnings("deprecation")
	public static int getDisplayRotation(final Context context) {
		if (context != null) {
			final Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			final int deviceOrientation = getDisplayOrientation(context);

			// Each Surface rotation maps to degrees depending on the natural orientation. A
			// natural-portrait device at ROTATION_0 gives 90, while a natural-landscape one gives
			// 0.
			switch (display.getRotation()) {
				case Surface.ROTATION_0: return deviceOrientation == Configuration.ORIENTATION_LANDSCAPE ? 0 : 90;
				case Surface.ROTATION_90: return deviceOrientation == Configuration.ORIENTATION_LANDSCAPE ? 270 : 0;
				case Surface.ROTATION_180: return deviceOrientation == Configuration.ORIENTATION_LANDSCAPE ? 180 : 270;
				case Surface.ROTATION_270:	return deviceOrientation == Configuration.ORIENTATION_LANDSCAPE ? 90 : 180;
			}
		}
		// A null context or an unmatched rotation value returns 90.
		return 90;
	}

    // Returns ORIENTATION_LANDSCAPE if the device's natural orientation is landscape.
    @SuppressWarnings("deprecation")
    public static int getDisplayOrientation(final Context context) {
		final WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        final Configuration configuration = context.getResources().getConfiguration();
        final int rotation = windowManager.getDefaultDisplay().getRotation();

        // The natural orientation is inferred from the current one. Landscape at 0 or 180 degrees,
        // or portrait at 90 or 270, means the device is naturally landscape. Square or undefined
        // configurations fall through to portrait.
        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) ||
				((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && configuration.orientation == Configuration.ORIENTATION_PORTRAIT)) {
			return Configuration.ORIENTATION_LANDSCAPE;
		}

        return Configuration.ORIENTATION_PORTRAIT;
    }

	@SuppressWarnings("deprecation")
	public static Point getDisplaySize(Context context) {
		final Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();		
		// Width goes into x and height into y. The selectors take the larger over the smaller, so
		// their order does not affect the ratio there.
		return new Point(display.getWidth(), display.getHeight());
	}

}
