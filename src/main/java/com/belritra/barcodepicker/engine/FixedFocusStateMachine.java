/*
 * Focus strategy that never drives the camera: every update returns a viewport with mode
 * FOCUS_NONE and no autofocus trigger, whatever the macro flag says.
 */
package com.belritra.barcodepicker.engine;

import com.belritra.camera.Viewport;
import com.belritra.camera.Viewport.ViewportMode;

public final class FixedFocusStateMachine extends FocusStateMachine {

	public FixedFocusStateMachine(FocusOptions options) {
		super(options);
	}

	@Override
	public Viewport nextFocusResult(boolean macroAllowed) {
		return defaultFocusResult();
	}

	@Override
	protected void release(long handle) {
		// empty
	}

	/**
	 * Builds a new Viewport on each call, so a caller may change the returned object without
	 * affecting later results.
	 */
	public static Viewport defaultFocusResult() {
		Viewport result = new Viewport();
		result.triggerAutoFocus = false;
		result.mode = ViewportMode.FOCUS_NONE;
		return result;
	}
}
