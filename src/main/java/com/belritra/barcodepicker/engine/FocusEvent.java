/*
 * Wraps a native focus event. The static block reads the native trigger codes once at class load
 * so FocusStateMachine can compare them with the trigger read from each event. readRect walks the
 * event's rectangle, then its position and size accessors, to build a normalized focus area.
 */
package com.belritra.barcodepicker.engine;

import com.belritra.camera.Viewport.NormalizedRect;
import com.belritra.recognition.Native;
import com.belritra.recognition.NativeObject;

final class FocusEvent extends NativeObject {

	public static final int TRIGGER_NONE;
	public static final int TRIGGER_AT_POINT;
	public static final int TRIGGER_CONTINUOUS;

	static {
		TRIGGER_NONE = Native.SC_FOCUS_TRIGGER_NONE_get();
		TRIGGER_AT_POINT = Native.SC_FOCUS_TRIGGER_AT_POINT_get();
		TRIGGER_CONTINUOUS = Native.SC_FOCUS_TRIGGER_CONTINUOUS_get();
	}

	@Override
	protected void release(long handle) {
		Native.delete_ScFocusEvent(this.handle);
	}

	/**
	 * Takes a raw event handle rather than an instance. Returns null when width or height is zero,
	 * which FocusStateMachine turns into FOCUS_NONE.
	 */
	static NormalizedRect readRect (long event) {
		long rect = Native.ScFocusEvent_rect_get(event);
		long point = Native.ScRectangleF_position_get(rect);
		float x = Native.ScPointF_x_get(point);
		float y = Native.ScPointF_y_get(point);

		long size = Native.ScRectangleF_size_get(rect);
		float w = Native.ScSizeF_width_get(size);
		float h = Native.ScSizeF_height_get(size);

		if (w != 0.0f && h != 0.0f)
			return new NormalizedRect(x, y, w, h);
		return null;
	}

	protected FocusEvent() {
		super(0L, 0);
	}

}
