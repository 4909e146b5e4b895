package com.belritra.camera;

import android.content.Context;
import android.hardware.Camera;

/**
 * Camera settings that apply at least the configured exposure bias.
 */
public final class CameraSettings extends CameraConfig {
	public CameraSettings(Context context, boolean disableFlash,
                             boolean disableContinuous, boolean meteringLock,
                             float defaultExposure) {
		super(context, disableFlash, disableContinuous, meteringLock, defaultExposure);
	}

    @Override
    public void applySettings(Camera.Parameters p, float compensation) {
        // Exposure never goes below the configured bias. For example, a bias of 0.5 with a
        // compensation of 0 applies 0.5.
        applyExposureCompensation(p, Math.max(getExposureBias(), compensation));
        applyPreviewFpsRange(p, false);
    }
}
