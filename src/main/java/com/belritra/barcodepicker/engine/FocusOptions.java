/*
 * Owns a native focus-options object whose handle FocusStateMachine passes to the native state
 * machine at construction. Each setter writes one native field through that handle. The range
 * constants are read from the native library at class load and are compared with event ranges in
 * FocusStateMachine.
 */
package com.belritra.barcodepicker.engine;

import com.belritra.recognition.Native;
import com.belritra.recognition.NativeObject;

final class FocusOptions extends NativeObject {

	public static final int RANGE_NEAR;
	public static final int RANGE_FAR;
	public static final int RANGE_FULL;

	static {
		RANGE_NEAR = Native.SC_FOCUS_RANGE_NEAR_get();
		RANGE_FAR = Native.SC_FOCUS_RANGE_FAR_get();
		RANGE_FULL = Native.SC_FOCUS_RANGE_FULL_get();
	}

	FocusOptions() {
		super(Native.new_ScFocusOptions(), (byte) 0);
	}

	final void setFocusAtPoint() {
		// Writes 1 to switch focusing at a point on.
		Native.ScFocusOptions_focus_at_point_set(handle, 1);
	}

	final void clearInitialManualFocus() {
		// Writes 0, turning off the requirement for an initial manual focus.
		Native.ScFocusOptions_requires_initial_manual_focus_set(handle, 0);
	}

	/**
	 * The interval is always 1.0f; callers cannot choose another value.
	 */
	public final void setAutoFocusInterval() {
		Native.ScFocusOptions_auto_focus_trigger_interval_set(handle, 1.0f);
	}

	final void setSupportedFocusModes(int availableModes) {
		Native.ScFocusOptions_supported_focus_modes_set(handle, availableModes);
	}

	@Override
	protected void release(long handle) {
		Native.delete_ScFocusOptions(handle);
	}

}
