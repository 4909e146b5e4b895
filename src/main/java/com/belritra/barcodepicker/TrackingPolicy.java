package com.belritra.barcodepicker;

/**
 * Process-wide flag read when a scan controller is built: while not disabled, the engine keeps a
 * fixed portrait orientation and the overlay uses its compact (rotated) layout, as the legacy
 * portrait picker needs.
 */
public final class TrackingPolicy {
	private static boolean disabled = false;

	private TrackingPolicy() {}

	public static boolean isDisabled() {
		return disabled;
	}

	public static void setDisabled(boolean isDisabled) {
		disabled = isDisabled;
	}
}
