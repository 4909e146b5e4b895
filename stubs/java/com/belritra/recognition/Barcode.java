// Stand-in for the recognition engine's barcode (com.belritra.recognition): one decoded code.
package com.belritra.recognition;

public final class Barcode extends RecognizedCode {
	public static final int SYMBOLOGY_UNKNOWN = 0;
	public static final int SYMBOLOGY_EAN13 = 0x1;
	public static final int SYMBOLOGY_EAN8 = 0x2;
	public static final int SYMBOLOGY_UPC12 = 0x4;
	public static final int SYMBOLOGY_UPCE = 0x8;
	public static final int SYMBOLOGY_CODE128 = 0x10;
	public static final int SYMBOLOGY_CODE39 = 0x20;
	public static final int SYMBOLOGY_CODE93 = 0x40;
	public static final int SYMBOLOGY_ITF = 0x80;
	public static final int SYMBOLOGY_QR = 0x100;
	public static final int SYMBOLOGY_DATAMATRIX = 0x200;
	public static final int SYMBOLOGY_PDF417 = 0x400;
	public static final int SYMBOLOGY_MSI_PLESSEY = 0x800;
	public static final int SYMBOLOGY_GS1_DATABAR = 0x1000;
	public static final int SYMBOLOGY_GS1_DATABAR_EXPANDED = 0x2000;
	public static final int SYMBOLOGY_CODABAR = 0x4000;
	public static final int SYMBOLOGY_AZTEC = 0x8000;
	public static final int SYMBOLOGY_MAXICODE = 0x10000;
	public static final int SYMBOLOGY_TWO_DIGIT_ADD_ON = 0x20000;
	public static final int SYMBOLOGY_FIVE_DIGIT_ADD_ON = 0x40000;
	public static final int SYMBOLOGY_CODE11 = 0x80000;
	public static final int SYMBOLOGY_GS1_DATABAR_LIMITED = 0x200000;
	public static final int SYMBOLOGY_CODE25 = 0x400000;

	private final byte[] rawData;
	private final BarcodeLocation location;

	Barcode(String data, byte[] rawData, int symbology, boolean gs1, BarcodeLocation location) {
		super(data, symbology, gs1);
		this.rawData = rawData;
		this.location = location;
	}

	public boolean isGs1DataCarrier() {
		return getSymbologyVariant();
	}

	public byte[] getRawData() {
		return rawData;
	}

	public BarcodeLocation getLocation() {
		return location;
	}

	/** Every code this engine reports is fully decoded. */
	public boolean isComplete() {
		return true;
	}
}
