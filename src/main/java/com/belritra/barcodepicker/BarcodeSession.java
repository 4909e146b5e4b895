package com.belritra.barcodepicker;

import com.belritra.recognition.Barcode;

import java.util.List;

/**
 * A processed frame's view of the scan session.
 */
public interface BarcodeSession {
	/** The codes first decoded in the latest frame. */
	List<Barcode> takeNewCodes();

	boolean hasNewlyLocalizedCodes();

	/** Processing time of the latest frame in seconds. */
	float getLastFrameTime();
}
