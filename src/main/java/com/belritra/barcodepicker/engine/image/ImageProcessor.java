package com.belritra.barcodepicker.engine.image;

/**
 * Marks that frames may be handed to image processing instead of recognition (processing mode 1);
 * it keeps no state.
 */
public final class ImageProcessor {
	public ImageProcessor() {
	}
}
