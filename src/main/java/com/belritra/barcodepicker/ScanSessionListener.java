package com.belritra.barcodepicker;

import com.zenberix.scanditsdk.interfaces.BelritraSDKScanSession;

/**
 * Called on the engine thread after a frame in which new codes were decoded; the session may be
 * told to stop or pause scanning.
 */
public interface ScanSessionListener {
	void didScan(BelritraSDKScanSession session);
}
