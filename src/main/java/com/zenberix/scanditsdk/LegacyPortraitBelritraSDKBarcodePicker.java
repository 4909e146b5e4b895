package com.zenberix.scanditsdk;

import android.content.Context;

/**
 * The picker for devices that cannot run the portrait picker: the engine keeps a fixed portrait
 * orientation and the overlay draws its controls rotated.
 */
public class LegacyPortraitBelritraSDKBarcodePicker extends BelritraSDKBarcodePicker {
	public LegacyPortraitBelritraSDKBarcodePicker(Context context, Class<?> rawResources, String appKey) {
		super(context, rawResources, appKey, 0, true);
	}
}
