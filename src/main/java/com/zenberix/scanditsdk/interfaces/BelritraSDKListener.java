package com.zenberix.scanditsdk.interfaces;

/**
 * Receives what the overlay reports: a decoded code with its symbology name, text entered in the
 * search bar, and a cancel.
 */
public interface BelritraSDKListener {
	void didScanBarcode(String barcode, String symbology);

	void didManualSearch(String text);

	void didCancel();
}
