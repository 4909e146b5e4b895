// Stand-in for the recognition engine's JNI entry points (com.belritra.recognition.Native):
// constants, small geometry objects behind handles, and a plain focus policy. It reports no
// licence.
package com.belritra.recognition;

import java.util.HashMap;
import java.util.Map;

public final class Native {
	private Native() {}

	private static final Map<Long, Object> objects = new HashMap<Long, Object>();
	private static long nextHandle = 1;

	private static synchronized long put(Object o) {
		long handle = nextHandle++;
		objects.put(handle, o);
		return handle;
	}

	private static synchronized Object get(long handle) {
		return objects.get(handle);
	}

	private static synchronized void remove(long handle) {
		objects.remove(handle);
	}

	private static final class PointF { float x, y; PointF(float x, float y) { this.x = x; this.y = y; } }
	private static final class SizeF { float w, h; SizeF(float w, float h) { this.w = w; this.h = h; } }
	private static final class RectF { long position, size; }
	private static final class FocusEvent { long rect; int trigger; int range; }
	private static final class FocusOptions { boolean atPoint; boolean initialManual; float interval = 1f; int modes; }
	private static final class FocusMachine {
		FocusOptions options;
		int range = SC_FOCUS_RANGE_FULL_get();
		boolean continuousSent;
		long lastTrigger;
		PointF manual;
	}

	public static int SC_CAMERA_FACING_DIRECTION_BACK_get() { return 0; }
	public static int SC_CAMERA_FACING_DIRECTION_FRONT_get() { return 1; }
	public static int SC_CAMERA_FOCUS_MODE_AUTO_get() { return 1; }
	public static int SC_CAMERA_FOCUS_MODE_MANUAL_get() { return 2; }
	public static int SC_CAMERA_FOCUS_MODE_FIXED_get() { return 4; }
	public static int SC_DEVICE_ORIENTATION_PORTRAIT_get() { return 0; }
	public static int SC_DEVICE_ORIENTATION_PORTRAIT_UPSIDE_DOWN_get() { return 1; }
	public static int SC_DEVICE_ORIENTATION_LANDSCAPE_LEFT_get() { return 2; }
	public static int SC_DEVICE_ORIENTATION_LANDSCAPE_RIGHT_get() { return 3; }
	public static int SC_DEVICE_ORIENTATION_UNKNOWN_get() { return 4; }
	public static int SC_FOCUS_RANGE_NEAR_get() { return 1; }
	public static int SC_FOCUS_RANGE_FAR_get() { return 2; }
	public static int SC_FOCUS_RANGE_FULL_get() { return 3; }
	public static int SC_FOCUS_TRIGGER_NONE_get() { return 0; }
	public static int SC_FOCUS_TRIGGER_AT_POINT_get() { return 1; }
	public static int SC_FOCUS_TRIGGER_CONTINUOUS_get() { return 2; }
	public static int SC_HIDDEN_PRESET_ENABLE_PRE4_6_SETTINGS_get() { return 0; }

	/** No licence is granted by this engine, so there is no licence name. */
	public static String sc_license_name() { return ""; }

	public static long sc_point_f_make(float x, float y) { return put(new PointF(x, y)); }

	public static long sc_rectangle_f_make(float x, float y, float w, float h) {
		RectF r = new RectF();
		r.position = put(new PointF(x, y));
		r.size = put(new SizeF(w, h));
		return put(r);
	}

	public static void delete_ScPoint(long point) { remove(point); }

	public static void delete_ScRectangleF(long rect) {
		Object r = get(rect);
		if (r instanceof RectF) {
			remove(((RectF) r).position);
			remove(((RectF) r).size);
		}
		remove(rect);
	}

	/** Every frame is searched whole; the restricted area is not used. */
	public static void sc_barcode_scanner_settings_set_restricted_scan_area(long settings, long rect, long point, int landscape) {}
	public static void sc_recognition_context_set_device_name(long context, String name) {}
	public static void sc_recognition_context_report_device_orientation(long context, int orientation) {}
	public static void sc_recognition_context_report_camera_facing_direction(long context, int facing) {}

	public static long new_ScFocusOptions() { return put(new FocusOptions()); }
	public static void ScFocusOptions_focus_at_point_set(long o, int v) { ((FocusOptions) get(o)).atPoint = v != 0; }
	public static void ScFocusOptions_requires_initial_manual_focus_set(long o, int v) { ((FocusOptions) get(o)).initialManual = v != 0; }
	public static void ScFocusOptions_auto_focus_trigger_interval_set(long o, float v) { ((FocusOptions) get(o)).interval = v; }
	public static void ScFocusOptions_supported_focus_modes_set(long o, int v) { ((FocusOptions) get(o)).modes = v; }
	public static void delete_ScFocusOptions(long o) { remove(o); }

	public static long sc_focus_state_machine_new(long options) {
		FocusMachine m = new FocusMachine();
		m.options = (FocusOptions) get(options);
		return put(m);
	}

	public static void sc_focus_state_machine_release(long machine) { remove(machine); }

	public static void sc_focus_state_machine_set_focus_range(long machine, int range, int fallback) {
		((FocusMachine) get(machine)).range = range;
	}

	public static void sc_focus_state_machine_manual_focus_at_xy(long machine, float x, float y) {
		FocusMachine m = (FocusMachine) get(machine);
		if (m != null && m.options.atPoint) {
			m.manual = new PointF(x, y);
		}
	}

	/**
	 * One focus event per frame: a tap focuses once on a small area around the tapped point; a
	 * camera with continuous focus is put into it once over the centre; a camera with auto focus
	 * only is triggered on the centre every interval; otherwise nothing (empty rect).
	 */
	public static long sc_focus_state_machine_update(long machine) {
		FocusMachine m = (FocusMachine) get(machine);
		FocusEvent e = new FocusEvent();
		e.range = m.range;
		e.trigger = SC_FOCUS_TRIGGER_NONE_get();
		float x = 0, y = 0, w = 0, h = 0;
		long now = System.currentTimeMillis();
		if (m.manual != null) {
			// handed back as CameraController2.applyViewport reads it: x gives the area's top, y its left
			x = m.manual.y - 0.1f;
			y = m.manual.x - 0.1f;
			w = h = 0.2f;
			e.trigger = SC_FOCUS_TRIGGER_AT_POINT_get();
			m.manual = null;
			m.continuousSent = false;
			m.lastTrigger = now;
		} else if ((m.options.modes & SC_CAMERA_FOCUS_MODE_AUTO_get()) != 0) {
			if (!m.continuousSent) {
				x = y = 0.25f;
				w = h = 0.5f;
				e.trigger = SC_FOCUS_TRIGGER_CONTINUOUS_get();
				m.continuousSent = true;
			}
		} else if ((m.options.modes & SC_CAMERA_FOCUS_MODE_MANUAL_get()) != 0
				&& now - m.lastTrigger >= (long) (m.options.interval * 1000)) {
			x = y = 0.25f;
			w = h = 0.5f;
			e.trigger = SC_FOCUS_TRIGGER_AT_POINT_get();
			m.lastTrigger = now;
		}
		e.rect = sc_rectangle_f_make(x, y, w, h);
		return put(e);
	}

	public static long ScFocusEvent_rect_get(long event) { return ((FocusEvent) get(event)).rect; }
	public static int ScFocusEvent_trigger_get(long event) { return ((FocusEvent) get(event)).trigger; }
	public static int ScFocusEvent_range_get(long event) { return ((FocusEvent) get(event)).range; }

	public static void delete_ScFocusEvent(long event) {
		Object e = get(event);
		if (e instanceof FocusEvent) {
			delete_ScRectangleF(((FocusEvent) e).rect);
		}
		remove(event);
	}

	public static long ScRectangleF_position_get(long rect) { return ((RectF) get(rect)).position; }
	public static long ScRectangleF_size_get(long rect) { return ((RectF) get(rect)).size; }
	public static float ScPointF_x_get(long point) { return ((PointF) get(point)).x; }
	public static float ScPointF_y_get(long point) { return ((PointF) get(point)).y; }
	public static float ScSizeF_width_get(long size) { return ((SizeF) get(size)).w; }
	public static float ScSizeF_height_get(long size) { return ((SizeF) get(size)).h; }
}
