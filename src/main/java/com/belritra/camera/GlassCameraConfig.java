/*
 * Configuration for models whose Build.MODEL starts with "Glass". Continuous focus is off, a
 * standard preview size selector is used, and on "glass1" the FPS range is pinned.
 */
package com.belritra.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;

import com.belritra.camera.focus.PreviewSizeSelector;
import com.belritra.camera.focus.StandardSizeSelector;

/**
 * This class defines the Google Glass hardware/software settings.
 */
public final class GlassCameraConfig extends CameraConfig {
  public GlassCameraConfig(final Context context) {
    // The byte overload selects the constructor variant without continuous focus.
    super(context, (byte) 0);
  }

  @Override
	public final void applySettings(final Camera.Parameters parameters, final float minExposureBias) {
		// The "glass1" model gets a fixed 30 FPS range.
		if (Build.MODEL.equals("glass1")) {
			// Pinning both bounds to 30000 fixes the preview at 30 fps instead of letting the rate
			// vary.
			parameters.setPreviewFpsRange(30000, 30000);
		} else {
			applyPreviewFpsRange(parameters, false);
		}

		// The exposure is set after the FPS range, using the larger of the configured bias and the
		// caller's minimum.
		float exposureBias = Math.max(getExposureBias(), minExposureBias);
		applyExposureCompensation(parameters, exposureBias);
	}

	@Override
  public final PreviewSizeSelector createPreviewSizeSelector() {
    return new StandardSizeSelector();
  }
}
