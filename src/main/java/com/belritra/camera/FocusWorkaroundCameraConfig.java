package com.belritra.camera;

import android.content.Context;
import android.hardware.Camera;

/**
 * Configuration for models whose continuous focus does not settle (SM-G900, SM-G870, SM-G800,
 * GT-I9600): continuous focus off and an exposure bias of -1.
 */
public final class FocusWorkaroundCameraConfig extends CameraConfig {
	FocusWorkaroundCameraConfig(final Context context) {
		super(context, false, false, false, -1f);
	}

	@Override
	public final void applySettings(Camera.Parameters parameters, float minExposureBias) {
		applyExposureCompensation(parameters, Math.max(getExposureBias(), minExposureBias));
		applyPreviewFpsRange(parameters, false);
	}
}
