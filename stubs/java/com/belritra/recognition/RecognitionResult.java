// Stand-in for the recognition engine's recognizer result (com.belritra.recognition).
package com.belritra.recognition;

public final class RecognitionResult extends RecognitionSession {
	RecognitionResult() {
	}
}
