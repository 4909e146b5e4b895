package com.zenberix.scanditsdk.interfaces;

/**
 * Receives each processed camera image (NV21) with its size.
 */
public interface BelritraSDKCaptureListener {
	void didCaptureImage(byte[] image, int width, int height);
}
