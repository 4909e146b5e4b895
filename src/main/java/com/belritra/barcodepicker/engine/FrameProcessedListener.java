/*
 * Callback that receives each processed camera frame together with the barcode session produced
 * from it; ResultAdapter in ScanControllerImpl implements it for ProcessFrameListener.
 */
package com.belritra.barcodepicker.engine;

import com.belritra.barcodepicker.BarcodeSession;
import com.belritra.frame.FrameSource;

public interface FrameProcessedListener {
	void onFrameProcessed(FrameSource frame, BarcodeSession result);
}
