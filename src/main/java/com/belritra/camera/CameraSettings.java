package com.belritra.camera;

import android.content.Context;
import android.hardware.Camera;

/**
 * Camera settings that apply at least the configured exposure bias.
 */
public final class CameraSettings extends CameraConfig {
	public CameraSettings(Context context, boolean flashDisabled,
                             boolean continuousFocus, boolean meteringEnabled,
                             float exposureBias) {
		super(context, flashDisabled, continuousFocus, meteringEnabled, exposureBias);
	}

    @Override
    public void applySettings(Camera.Parameters p, float minExposureBias) {
        // Exposure never goes below the configured bias. For example, a bias of 0.5 with a
        // minimum of 0 applies 0.5.
        applyExposureCompensation(p, Math.max(getExposureBias(), minExposureBias));
        applyPreviewFpsRange(p, false);
    }
}
