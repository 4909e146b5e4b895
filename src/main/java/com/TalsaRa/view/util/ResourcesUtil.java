package com.TalsaRa.view.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.TalsaRa.R;
import com.TalsaRa.bl.log.LogManager;

import java.lang.reflect.Field;

/**
 * Wrappers for resources validations
 * 
 */
public class ResourcesUtil {
	
	// Gets an image according to its name and returns drawable according to the screen resolution of the device.
	public static Drawable getDrawableForId(String imgName, Context context) {
		Drawable drawable = null;
		try {
			// The drawable id is found by field name in R.drawable; an unknown name is logged and
			// the method returns null.
			Field idField = R.drawable.class.getField(imgName);
			int id = idField.getInt(null);
			drawable = context.getResources().getDrawable(id);
		} catch (Exception e) {
			LogManager.error("Error while retrieving deal category img", e);
		}
		return drawable;
	}
	

}
