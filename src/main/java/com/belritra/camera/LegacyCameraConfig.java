package com.belritra.camera;

import android.content.Context;
import android.hardware.Camera;

import java.util.List;

/**
 * Configuration for models starting with SM-G350.
 *
 */
public final class LegacyCameraConfig extends CameraConfig {
	public LegacyCameraConfig(final Context context) {
		super(context, (byte) 0);
	}

	@Override
	public final void applySettings(Camera.Parameters parameters, float minExposureBias) {
		float exposureBias = Math.max(getExposureBias(), minExposureBias);

		applyExposureCompensation(parameters, exposureBias);

		final List<int[]> ranges = parameters.getSupportedPreviewFpsRange();

		if (ranges.size() != 0) {
			// Pick the highest range of at most 30 fps whose minimum
			// stays below 16 fps.
			int[] bestRange = null;
			for (int[] range : ranges) {
				// NOTE: range[0] is the lowest FPS and range[1]
				// is the highest FPS.
				if (range[1] <= 30000) {
					if (range[0] < 16000 && (bestRange == null || range[1] > bestRange[1] ||
					    (range[1] == bestRange[1] && range[0] > bestRange[0]))) {
						bestRange = range;
					}
				}
			}

			if (bestRange != null) {
				parameters.setPreviewFpsRange(bestRange[0], bestRange[1]);
			}
		}
	}
}
