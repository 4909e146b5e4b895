package com.belritra.display;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class DensityResourceUtils {
	
	/**
	 * Used for loading device-screen density-specific resources.
	 * Falls back to the resource without density suffix if none is found.
	 *
	 * @param context The context to be used (this should always be the host activity).
	 * @param name The resource name.
	 * @param defType The resource type.
	 * @return The resource id.
	 */
	public static int getDensityResourceId(Context context, String name, String defType) {
		final Resources r = context.getResources();
		
		// Select density-specific drawable:
		String extension = "";
	
		final DisplayMetrics metrics = new DisplayMetrics();		
		// Only an Activity supplies metrics here; other contexts keep the name without a suffix.
		if (context instanceof Activity) {
			((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
			// Only exact dpi matches count: 120 gives _ldpi, 160 gives _mdpi, 240 or 213 gives
			// _hdpi. Any other density, e.g. 320, gets no suffix.
			if (metrics.densityDpi == DisplayMetrics.DENSITY_LOW) extension = "_ldpi";
			else if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM || metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT) extension = "_mdpi";
			else if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH || metrics.densityDpi == DisplayMetrics.DENSITY_TV) extension = "_hdpi";
		}				
		
		int resId = r.getIdentifier(name + extension, defType, context.getPackageName());
		// getIdentifier returns 0 when nothing is found, so retry with the plain name; the result
		// can still be 0.
		if (resId <= 0) resId = context.getResources().getIdentifier(name, defType, context.getPackageName());
		return resId;

	}

}
