/*
 * Receives engine callbacks: errors, the session of each completed frame, and scan state changes.
 * FrameCallback in ScanControllerImpl implements it.
 */
package com.belritra.barcodepicker.engine;

import com.belritra.barcodepicker.BarcodeSession;
import com.belritra.recognition.RecognitionException;

public interface ScanListener {
	void onError(RecognitionException error);

	void onFrameCompleted(BarcodeSession result);

	void onScanStateChanged(EngineThread.ScanState newState);
}
