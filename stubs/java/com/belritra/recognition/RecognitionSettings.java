// Stand-in for the recognition engine's scanner settings (com.belritra.recognition): enabled
// symbologies, orientation and focus mode.
package com.belritra.recognition;

import java.util.concurrent.atomic.AtomicLong;

public final class RecognitionSettings {
	private static final AtomicLong nextHandle = new AtomicLong(1);

	private final long handle = nextHandle.getAndIncrement();
	private int enabledSymbologies;
	private int orientation = Recognizer.ORIENTATION_UNKNOWN;
	private int focusMode;

	public RecognitionSettings() {
	}

	public long getHandle() {
		return handle;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setFocusMode(int focusMode) {
		this.focusMode = focusMode;
	}

	public void setSymbologyEnabled(int symbology, boolean enabled) {
		if (enabled) {
			enabledSymbologies |= symbology;
		} else {
			enabledSymbologies &= ~symbology;
		}
	}

	public boolean isSymbologyEnabled(int symbology) {
		return (enabledSymbologies & symbology) != 0;
	}

	RecognitionSettings copy() {
		RecognitionSettings copy = new RecognitionSettings();
		copy.enabledSymbologies = enabledSymbologies;
		copy.orientation = orientation;
		copy.focusMode = focusMode;
		return copy;
	}
}
