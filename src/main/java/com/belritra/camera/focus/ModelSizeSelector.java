/*
 * Chooses a preview size whose aspect ratio is close to the view's, within a 1280 by 720 cap. It
 * walks the list once and keeps the best candidate so far. A clearly closer ratio wins. A similar
 * ratio wins only if it has more pixels. A few models get hard-coded picks or exclusions.
 */
package com.belritra.camera.focus;

import android.os.Build;

import java.util.List;

/**
 * Selects the preview resolution closest to the display's aspect ratio, but not
 * higher than 1280*720, except for specific devices (S1000).
 */
public final class ModelSizeSelector extends PreviewSizeSelector {

	@Override
	public final int selectIndex(List<Size2> sizes, int viewWidth, int viewHeight) {
		final int maxResolution = 1280;
		final int maxShortEdge = 720;
		
		// The ratio is always long edge over short edge, so 1080x1920 and 1920x1080 both give
		// about 1.778.
		float previewRatio = viewWidth > viewHeight
				? (float) viewWidth / (float) viewHeight
				: (float) viewHeight / (float) viewWidth;
		
		int selectedResolution = 0;
		int selectedIdx = -1;
		
		// The starting minRatio of 1.0 means the first size is taken only if its ratio differs by
		// less than 0.7 (plus-0.3 rule) or less than 1.1 (area rule, since any area beats 0).
		float minRatio = 1.0f;

		for (int i = 0; i < sizes.size(); i++) {
			final int resW = Math.max(sizes.get(i).width, sizes.get(i).height);
			final int resH = Math.min(sizes.get(i).width, sizes.get(i).height);
			
			// Special case for S1000:
			if (Build.MODEL.equals("S1000") && resW == 640 && resH == 480) return i;

			float ratio = Math.abs(previewRatio - (float) resW / (float) resH);
            
			final int resXY = sizes.get(i).width * sizes.get(i).height;

			// A size wins if its ratio difference is more than 0.3 below the current one, or less
			// than 0.1 above it with a larger area. For a 1920x1080 view, 1280x720 gives
			// difference 0, and 0 + 0.3 < 1.0 selects it.
			if ((resW <= maxResolution && resH <= maxShortEdge) &&
					(ratio + 0.3 < minRatio || (ratio < minRatio + 0.1 && resXY > selectedResolution))) {
                
                // Exclude broken preview resolution:
                if (Build.MODEL.equals("XT890") && resW == 1024 ||
                    Build.MODEL.equals("HTC Desire") && resW == 1280) continue;
                
				minRatio = ratio;
				selectedResolution = resXY;				
				selectedIdx = i;
			}
		}

		// When no entry qualifies, including an empty list, index 0 is returned.
		return selectedIdx < 0 ? 0 : selectedIdx;
	}

}
