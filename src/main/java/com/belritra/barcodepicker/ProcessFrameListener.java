package com.belritra.barcodepicker;

/**
 * Receives every processed frame (NV21 bytes, or null when the frame has none) with the session.
 */
public interface ProcessFrameListener {
	void didProcess(byte[] image, int width, int height, BarcodeSession session);
}
