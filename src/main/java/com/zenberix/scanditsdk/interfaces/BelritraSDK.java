package com.zenberix.scanditsdk.interfaces;

/**
 * The barcode picker as the app sees it: its overlay, scanning on and off, and which symbologies
 * are decoded.
 */
public interface BelritraSDK {

	enum Symbology {
		EAN8, UPCE, EAN13, UPC12, CODE128, CODE39, CODE93, CODE11, CODE25, ITF, QR, DATAMATRIX,
		PDF417, MSI_PLESSEY, GS1_DATABAR, GS1_DATABAR_LIMITED, GS1_DATABAR_EXPANDED, CODABAR,
		AZTEC, MAXICODE, TWO_DIGIT_ADD_ON, FIVE_DIGIT_ADD_ON
	}

	enum WorkingRange {
		STANDARD_RANGE, LONG_RANGE
	}

	BelritraSDKOverlay getOverlayView();

	void startScanning();

	void stopScanning();

	void setUpceEnabled(boolean enabled);

	void setEan8Enabled(boolean enabled);

	/** EAN-13 and UPC-A (UPC12) are switched together. */
	void setEan13AndUpc12Enabled(boolean enabled);

	void setCode128Enabled(boolean enabled);

	void setCode39Enabled(boolean enabled);

	void setDataMatrixEnabled(boolean enabled);

	void setMicroDataMatrixEnabled(boolean enabled);

	void setQrEnabled(boolean enabled);
}
