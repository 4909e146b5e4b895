package com.belritra.camera;

import android.content.Context;
import android.hardware.Camera;

/**
 * Configuration for older models (variant -1: i9000, -2: SM-G388) that do not keep continuous
 * focus. Variant -1 runs the preview at a fixed frame rate.
 */
public final class VariantCameraConfig extends CameraConfig {
	private final int variant;

	VariantCameraConfig(final Context context, final int variant) {
		super(context, (byte) variant);
		this.variant = variant;
	}

	@Override
	public final void applySettings(Camera.Parameters parameters, float minExposureBias) {
		applyExposureCompensation(parameters, Math.max(getExposureBias(), minExposureBias));
		applyPreviewFpsRange(parameters, variant == -1);
	}
}
