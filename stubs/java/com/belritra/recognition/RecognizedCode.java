// Stand-in for the recognition engine's recognized code (com.belritra.recognition).
package com.belritra.recognition;

public class RecognizedCode {
	private final String data;
	private final int symbology;
	private final boolean variant;

	RecognizedCode(String data, int symbology, boolean variant) {
		this.data = data;
		this.symbology = symbology;
		this.variant = variant;
	}

	public String getData() {
		return data;
	}

	public int getSymbology() {
		return symbology;
	}

	/** True for a GS1 data carrier (FNC1 in first position). */
	public boolean getSymbologyVariant() {
		return variant;
	}
}
