/*
 * Drives camera focus from a native focus state machine. Each nextFocusResult call advances the
 * native machine, reads the rectangle, trigger and range of the event it returns, frees that event
 * and converts the values into a Viewport. manualFocusAt and setFocusRange forward to the same
 * native handle, and release frees it. FixedFocusStateMachine overrides nextFocusResult to skip
 * the native update entirely.
 */
package com.belritra.barcodepicker.engine;

import com.belritra.camera.Viewport;
import com.belritra.camera.Viewport.NormalizedRect;
import com.belritra.camera.Viewport.ViewportMode;
import com.belritra.recognition.Native;
import com.belritra.recognition.NativeObject;

class FocusStateMachine extends NativeObject {
	public FocusStateMachine(FocusOptions options) {
		super(Native.sc_focus_state_machine_new(options.getHandle()), (byte) 0);
	}

	public Viewport nextFocusResult(boolean macroAllowed) {
		// Each call advances the native machine one step and returns a new event that this method
		// deletes below.
		final long event = Native.sc_focus_state_machine_update(handle);

		NormalizedRect rect = FocusEvent.readRect(event);
		int trigger = Native.ScFocusEvent_trigger_get(event);
		int range = Native.ScFocusEvent_range_get(event);

		// Every field the result needs is copied into locals first, because the event handle must
		// not be read after deletion.
		Native.delete_ScFocusEvent(event);
		final Viewport result = new Viewport();
		// A zero width or height means no focus area: mode is FOCUS_NONE, trigger and range are
		// ignored, and triggerAutoFocus is not assigned.
		if (rect == null) {
			result.mode = ViewportMode.FOCUS_NONE;
		} else {
			result.focusArea = rect;
			// Near range counts only while macro focus is allowed; otherwise it falls through to
			// FOCUS_AUTO.
			if (macroAllowed && range == FocusOptions.RANGE_NEAR) {
				result.mode = ViewportMode.FOCUS_NEAR;
			} else if (range == FocusOptions.RANGE_FAR) {
				result.mode = ViewportMode.FOCUS_FAR;
			} else {
				result.mode = ViewportMode.FOCUS_AUTO;
			}
			// A continuous trigger overrides the range-based mode, and any other trigger value
			// leaves triggerAutoFocus unset.
			if (trigger == FocusEvent.TRIGGER_NONE) {
				result.triggerAutoFocus = false;
			} else if (trigger == FocusEvent.TRIGGER_AT_POINT) {
				result.triggerAutoFocus = true;
			} else if (trigger == FocusEvent.TRIGGER_CONTINUOUS) {
				result.triggerAutoFocus = false;
				result.mode = ViewportMode.FOCUS_CONTINUOUS;
			}
		}
		return result;
	}

	public void manualFocusAt(final float x, final float y) {
		Native.sc_focus_state_machine_manual_focus_at_xy(this.handle, x, y);
	}

	public void setFocusRange(final int limit, final int mode) {
		Native.sc_focus_state_machine_set_focus_range(this.handle, limit, mode);
	}

	@Override
	protected void release(long handle) {
		Native.sc_focus_state_machine_release(handle);
	}
}
