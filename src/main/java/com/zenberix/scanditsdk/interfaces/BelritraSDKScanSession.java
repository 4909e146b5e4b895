package com.zenberix.scanditsdk.interfaces;

import java.util.List;

/**
 * The codes of the current scan session; a listener may stop or pause scanning from it.
 */
public interface BelritraSDKScanSession {
	List<BelritraSDKCode> getNewlyDecodedCodes();

	List<BelritraSDKCode> getAllCodes();

	void stopScanning();

	void pauseScanning();

	void clear();
}
