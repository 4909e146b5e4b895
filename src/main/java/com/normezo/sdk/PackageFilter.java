/*
 * Holds constants: report types with their bit flags and limits, a set of messaging app packages,
 * and a list of intervals.
 */
package com.normezo.sdk;

import java.util.HashSet;
import java.util.Set;

final class PackageFilter {
	enum ReportType {
		/**
		 * Each flag is a distinct power of two, from 0x01 up to 0x40000, so adding flags together
		 * gives the same result as OR-ing them into a bitmask.
		 */
		GENERAL_DATA_REPORT_TYPE(0x01, 0), EXCEPTION_TYPE(0x02, 400), TAP_EVENT_TYPE(0x04, 200), TAP_RAW_EVENT_TYPE(
				0x08, 100), KEY_EVENT_TYPE(0x10, 200), KEYBOARD_EVENT_TYPE(
				0x20, 400), PAGE_TYPE(0x40, 400), CUSTOM_EVENTS(0x80, 400), IN_APP_BILLING_DATA(
				0x100, 400), RULE_USER_POTENTIAL(0x200, 400), SMART_SHARE_DATA(
				0x400, 200), VOLUME_SENSOR_REPORT_TYPE(0x800, 0), BATTERY_SENSOR_REPORT_TYPE(
				0x1000, 0), BRIGHTNESS_SENSOR_REPORT_TYPE(0x2000, 0), WIFI_SENSOR_REPORT_TYPE(
				0x4000, 0), LOCATION_SENSOR_REPORT_TYPE(0x8000, 0), DNS_CACHING_REPORT(
				0x10000, 0), REGEX_OBJECTS_REPORT(0x20000, 200), PUSH_NOTIFICATION_REPORT(
				0x40000, 400);

		private int flag;
		private int limit;

		private ReportType(int value, int defaultLimitFreq) {
			this.flag = value;
			this.limit = defaultLimitFreq;
		}

		final int getFlag() {
			return flag;
		}

		final int getLimit() {
			return limit;
		}

		static int sumFlags() {
			int sum = 0;
			// With 19 distinct bits the sum is 0x7FFFF, which has every type's bit set.
			for (ReportType t : values())
				sum += t.getFlag();
			return sum;
		}

		static int getDefaultFlags() {
			// 0x01 + 0x02 + 0x10000 = 0x10003.
			return GENERAL_DATA_REPORT_TYPE.getFlag() + EXCEPTION_TYPE.getFlag() +
					DNS_CACHING_REPORT.getFlag();
		}
	}

	/**
	 * Double-brace initialization creates an anonymous HashSet subclass, which is why it declares
	 * a serialVersionUID; the default packages of four app types are added once, when the class
	 * loads.
	 */
	static final Set<String> messagingPackages = new HashSet<String>() {
		private static final long serialVersionUID = 8082004254126180469L;

		{
			add(NormeZoGeneralCons.NormeZoAppType.TWITTER.getDefaultPackage());
			add(NormeZoGeneralCons.NormeZoAppType.WHATSAPP.getDefaultPackage());
			add(NormeZoGeneralCons.NormeZoAppType.VK.getDefaultPackage());
			add(NormeZoGeneralCons.NormeZoAppType.SLACK.getDefaultPackage());
		}
	};

	static final int[] intervals = {60 * 20};

}
