/*
 * Translates public SDK symbology enum values into the recognition engine's native Barcode
 * symbology ids. It is the counterpart of CodeResult.symbologyName, which turns those ids back
 * into names.
 */
package com.belritra.barcodepicker.engine;

import com.zenberix.scanditsdk.interfaces.BelritraSDK;
import com.belritra.recognition.Barcode;

public final class SymbologyMapper {
	/**
	 * Each listed enum constant maps to the native id with the same name. A null value throws
	 * NullPointerException, as any switch on a null enum does.
	 */
	public static int toNative(final BelritraSDK.Symbology value) {
		switch (value) {
		case EAN8:
			return Barcode.SYMBOLOGY_EAN8;
		case UPCE:
			return Barcode.SYMBOLOGY_UPCE;
		case EAN13:
			return Barcode.SYMBOLOGY_EAN13;
		case UPC12:
			return Barcode.SYMBOLOGY_UPC12;
		case CODE128:
			return Barcode.SYMBOLOGY_CODE128;
		case CODE39:
			return Barcode.SYMBOLOGY_CODE39;
		case CODE93:
			return Barcode.SYMBOLOGY_CODE93;
		case CODE11:
			return Barcode.SYMBOLOGY_CODE11;
		case CODE25:
			return Barcode.SYMBOLOGY_CODE25;
		case ITF:
			return Barcode.SYMBOLOGY_ITF;
		case QR:
			return Barcode.SYMBOLOGY_QR;
		case DATAMATRIX:
			return Barcode.SYMBOLOGY_DATAMATRIX;
		case PDF417:
			return Barcode.SYMBOLOGY_PDF417;
		case MSI_PLESSEY:
			return Barcode.SYMBOLOGY_MSI_PLESSEY;
		case GS1_DATABAR:
			return Barcode.SYMBOLOGY_GS1_DATABAR;
		case GS1_DATABAR_LIMITED:
			return Barcode.SYMBOLOGY_GS1_DATABAR_LIMITED;
		case GS1_DATABAR_EXPANDED:
			return Barcode.SYMBOLOGY_GS1_DATABAR_EXPANDED;
		case CODABAR:
			return Barcode.SYMBOLOGY_CODABAR;
		case AZTEC:
			return Barcode.SYMBOLOGY_AZTEC;
		case MAXICODE:
			return Barcode.SYMBOLOGY_MAXICODE;
		case TWO_DIGIT_ADD_ON:
			return Barcode.SYMBOLOGY_TWO_DIGIT_ADD_ON;
		case FIVE_DIGIT_ADD_ON:
			return Barcode.SYMBOLOGY_FIVE_DIGIT_ADD_ON;
		// Reached by any enum constant without a case of its own.
		default:
			return Barcode.SYMBOLOGY_UNKNOWN;
		}
	}
}
