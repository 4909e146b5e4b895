// Stand-in for the recognition engine's symbology keys (com.belritra.recognition); the same key
// space as Barcode.SYMBOLOGY_*.
package com.belritra.recognition;

public final class SymbologyId {
	public static final int EAN13 = Barcode.SYMBOLOGY_EAN13;
	public static final int EAN8 = Barcode.SYMBOLOGY_EAN8;
	public static final int UPCA = Barcode.SYMBOLOGY_UPC12;
	public static final int UPCE = Barcode.SYMBOLOGY_UPCE;
	public static final int ITF = Barcode.SYMBOLOGY_ITF;
	public static final int CODABAR = Barcode.SYMBOLOGY_CODABAR;
	public static final int CODE93 = Barcode.SYMBOLOGY_CODE93;
	public static final int CODE39 = Barcode.SYMBOLOGY_CODE39;
	public static final int CODE128 = Barcode.SYMBOLOGY_CODE128;
	public static final int PDF417 = Barcode.SYMBOLOGY_PDF417;
	public static final int MSI_PLESSEY = Barcode.SYMBOLOGY_MSI_PLESSEY;
	public static final int GS1_DATABAR = Barcode.SYMBOLOGY_GS1_DATABAR;
	public static final int GS1_DATABAR_EXPANDED = Barcode.SYMBOLOGY_GS1_DATABAR_EXPANDED;
	public static final int GS1_DATABAR_LIMITED = Barcode.SYMBOLOGY_GS1_DATABAR_LIMITED;
	public static final int CODE11 = Barcode.SYMBOLOGY_CODE11;
	public static final int MICRO_PDF417 = 0x100000;
	public static final int AZTEC = Barcode.SYMBOLOGY_AZTEC;
	public static final int QR = Barcode.SYMBOLOGY_QR;
	public static final int DATA_MATRIX = Barcode.SYMBOLOGY_DATAMATRIX;

	private SymbologyId() {}
}
