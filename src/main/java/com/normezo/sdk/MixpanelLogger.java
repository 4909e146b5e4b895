/*
 * Sends one named event through the Mixpanel client, turning the string properties into a JSON
 * object, or an empty one when they are null.
 */
package com.normezo.sdk;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONObject;

import java.util.Map;

final class MixpanelLogger {
	static void logEvent(MixpanelAPI mixpanel, String eventName, Map<String, String> properties) {
		mixpanel.track(eventName, properties == null ? new JSONObject() : new JSONObject(properties));
	}
}
