/*
 * Configuration used by createForModel for the Nexus 5 and Nexus 6P, with continuous focus on and
 * a -1 bias. applySettings first applies exposure compensation, then prefers an FPS range of 7–30
 * fps and otherwise falls back to the shared range helper.
 */
package com.belritra.camera;

import android.content.Context;
import android.hardware.Camera;

/**
 * Configuration for the Nexus 5 and Nexus 6P.
 *
 */
public final class DefaultCameraConfig extends CameraConfig {
  /* package */ DefaultCameraConfig(final Context context) {
    super(context, false, true, false, -1);
  }

  @Override
	public final void applySettings(Camera.Parameters parameters, float minExposureBias) {
		// The larger value wins, so a caller minimum of -0.5 raises the configured -1 to -0.5.
		float exposureBias = Math.max(getExposureBias(), minExposureBias);

		applyExposureCompensation(parameters, exposureBias);

		boolean found = false;

		for (int[] range : parameters.getSupportedPreviewFpsRange())
			if (range[0] == 7000 && range[1] == 30000) {
				found = true;
				break;
			}

		if (found) {
			parameters.setPreviewFpsRange(7000, 30000);
		} else {
			// Pick the 30 FPS range with the lowest minimum.
			int[] bestRange = null;
			int minFps = 30000;

			// Keeps the range with the strictly lowest minimum among those whose maximum is
			// exactly 30000. For example, from [15000,30000], [10000,30000] and [5000,20000] it
			// keeps [10000,30000].
			for (int[] range : parameters.getSupportedPreviewFpsRange()) {
				if (range[0] < minFps && range[1] == 30000) {
					minFps = range[0];
				} else {
					range = bestRange;
				}
				bestRange = range;
			}

			if (bestRange != null) {
				parameters.setPreviewFpsRange(bestRange[0], bestRange[1]);
			} else {
				applyPreviewFpsRange(parameters, false);
			}
		}
	}
}
