package com.normezo.sdk;

/**
 * Which report types go out when the server names none.
 */
final class ReportSchedule {
	static final class Masks {
		/** Used when the configuration has no "F". */
		static int defaultMask() {
			return PackageFilter.ReportType.getDefaultFlags();
		}

		/** Used when "F" is present but not a number. */
		static int fallbackMask() {
			return PackageFilter.ReportType.sumFlags();
		}
	}
}
