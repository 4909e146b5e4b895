/*
 * Adapts a recognition-engine Barcode to the BelritraSDKCode interface by forwarding each getter
 * to the wrapped barcode. The static symbologyName turns a native symbology id plus a GS1 flag
 * into the name the interface reports, and getSymbologyString feeds it both values from the
 * barcode. The result objects are built fresh by ScanSession each time codes are listed.
 */
package com.belritra.barcodepicker.engine;

import com.zenberix.scanditsdk.interfaces.BelritraSDKCode;
import com.belritra.recognition.Barcode;
import com.belritra.recognition.BarcodeLocation;

/**
 * Exposes a Barcode as BelritraSDKCode; every getter reads the wrapped barcode, so it must not be
 * null.
 */
public final class CodeResult implements BelritraSDKCode {
	/**
	 * Compares the id against each Barcode.SYMBOLOGY_* constant in turn and returns the name of
	 * the first match; any id not listed gives "UNKNOWN". The gs1 flag is consulted only for
	 * CODE128, QR and DATAMATRIX, so symbologyName(Barcode.SYMBOLOGY_EAN13, true) still returns
	 * "EAN13".
	 */
	public final static String symbologyName(final int nativeSymbology, boolean gs1) {
		String name = "UNKNOWN";
		if (nativeSymbology == Barcode.SYMBOLOGY_EAN13) {
			name = "EAN13";
		} else if (nativeSymbology == Barcode.SYMBOLOGY_EAN8) {
			name = "EAN8";
		} else if (nativeSymbology == Barcode.SYMBOLOGY_UPC12) {
			name = "UPC12";
		} else if (nativeSymbology == Barcode.SYMBOLOGY_UPCE) {
			name = "UPCE";
		} else if (nativeSymbology == Barcode.SYMBOLOGY_CODE11) {
			name = "CODE11";
		} else if (nativeSymbology == Barcode.SYMBOLOGY_CODE128) {
			name = "CODE128";
			// The GS1 name replaces the base name outright: CODE128 with gs1 true gives "GS1-128",
			// not both.
			if (gs1) {
				name = "GS1-128";
			}
		} else if (nativeSymbology == Barcode.SYMBOLOGY_CODE25) {
			name = "CODE25";
		} else if (nativeSymbology == Barcode.SYMBOLOGY_CODE39) {
			name = "CODE39";
		} else if (nativeSymbology == Barcode.SYMBOLOGY_CODE93) {
			name = "CODE93";
		} else if (nativeSymbology == Barcode.SYMBOLOGY_ITF) {
			name = "ITF";
		} else if (nativeSymbology == Barcode.SYMBOLOGY_QR) {
			name = "QR";
			if (gs1) {
				name = "GS1-QR";
			}
		} else if (nativeSymbology == Barcode.SYMBOLOGY_DATAMATRIX) {
			name = "DATAMATRIX";
			if (gs1) {
				name = "GS1-DATAMATRIX";
			}
		} else if (nativeSymbology == Barcode.SYMBOLOGY_MSI_PLESSEY) {
			name = "MSI";
		} else if (nativeSymbology == Barcode.SYMBOLOGY_PDF417) {
			name = "PDF417";
		} else if (nativeSymbology == Barcode.SYMBOLOGY_GS1_DATABAR) {
			name = "GS1-DATABAR";
		} else if (nativeSymbology == Barcode.SYMBOLOGY_GS1_DATABAR_EXPANDED) {
			name = "GS1-DATABAR-EXPANDED";
		} else if (nativeSymbology == Barcode.SYMBOLOGY_GS1_DATABAR_LIMITED) {
			name = "GS1-DATABAR-LIMITED";
		} else if (nativeSymbology == Barcode.SYMBOLOGY_CODABAR) {
			name = "CODABAR";
		} else if (nativeSymbology == Barcode.SYMBOLOGY_AZTEC) {
			name = "AZTEC";
		} else if (nativeSymbology == Barcode.SYMBOLOGY_MAXICODE) {
			name = "MAXICODE";
		} else if (nativeSymbology == Barcode.SYMBOLOGY_TWO_DIGIT_ADD_ON) {
			name = "TWO-DIGIT-ADD-ON";
		} else if (nativeSymbology == Barcode.SYMBOLOGY_FIVE_DIGIT_ADD_ON) {
			name = "FIVE-DIGIT-ADD-ON";
		}
		return name;
	}

	/**
	 * Set by the constructor and dereferenced by every getter below.
	 */
	Barcode barcode;

	public CodeResult(Barcode barcode) {
		this.barcode = barcode;
	}

	@Override
	public String getSymbologyString() {
		// Passes the barcode's own GS1 flag, so a GS1 QR code reports "GS1-QR" rather than "QR".
		return symbologyName(barcode.getSymbology(), barcode.isGs1DataCarrier());
	}

	@Override
	public String getData() {
		return barcode.getData();
	}

	@Override
	public byte[] getRawByteData() {
		return barcode.getRawData();
	}

	public BarcodeLocation getLocation() {
		return barcode.getLocation();
	}

	public boolean isComplete () {
		return barcode.isComplete();
	}
}
