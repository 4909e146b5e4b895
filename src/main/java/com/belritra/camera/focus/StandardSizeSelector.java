/*
 * Chooses a preview size up to a long edge of 1920, closest in aspect ratio to the view. It uses
 * the same best-so-far loop and model exclusions as the smaller selector. A long edge of exactly
 * 1920 is favoured whenever it narrows the ratio gap. There is no cap on the short edge.
 */
package com.belritra.camera.focus;

import android.os.Build;

import java.util.List;

/**
 * Selects Android preview resolution up to Full.HD.
 */
public final class StandardSizeSelector extends PreviewSizeSelector {

	@Override
    public final int selectIndex(List<Size2> sizes, int viewWidth, int viewHeight) {
		final int maxResolution = 1920;

		float previewRatio = viewWidth > viewHeight
				? (float) viewWidth / (float) viewHeight
				: (float) viewHeight / (float) viewWidth;
		
		int selectedResolution = 0;
		int selectedIdx = -1;
		
		float minRatio = 1.0f;

		for (int i = 0; i < sizes.size(); i++) {
			final int resW = Math.max(sizes.get(i).width, sizes.get(i).height);
			final int resH = Math.min(sizes.get(i).width, sizes.get(i).height);

			float ratio = Math.abs(previewRatio - (float) resW / (float) resH);
            
			final int resXY = sizes.get(i).width * sizes.get(i).height;

			// && binds tighter than ||, so a size with a 1920 long edge wins on any smaller ratio
			// difference regardless of area. Otherwise the plus-0.3 or area rule applies only when
			// the long edge is at most 1920.
			if ((resW == maxResolution && ratio < minRatio)
					|| (ratio + 0.3 < minRatio || (ratio < minRatio + 0.1 && resXY > selectedResolution)) && resW <= maxResolution) {
                
                // Exclude broken preview resolution:
                if (Build.MODEL.equals("XT890") && resW == 1024 ||
                    Build.MODEL.equals("HTC Desire") && resW == 1280 ||
                    Build.MODEL.equals("M100") && resH == 1088) continue;
                
				minRatio = ratio;
				selectedResolution = resXY;
				selectedIdx = i;
			}
		}

		// Falls back to the first entry when nothing qualified.
		if (selectedIdx < 0) {
			selectedIdx = 0;
		}

		return selectedIdx;
	}

}
