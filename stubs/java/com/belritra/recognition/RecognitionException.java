// Stand-in for the recognition engine's error (com.belritra.recognition, JNI binding).
package com.belritra.recognition;

public class RecognitionException extends RuntimeException {
	private final int errorCode;

	public RecognitionException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
