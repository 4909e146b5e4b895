/*
 * Builds the configuration and rules request. The core's API and auth keys, the user token and id,
 * the app package, locale, session id and count, segmentation tag and SDK version are all
 * collected into one parameter map.
 */
package com.normezo.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The configuration and rules request, sent at session start.
 */
final class RulesRequest extends ApiRequest {

	RulesRequest(long userToken, String userId, Context context, String locale, SessionState session) {
		super((byte) 1, ServerConfig.host(), "/normezo/config");
		// Whether the call uses HTTPS follows ServerConfig, read when the request is built.
		this.useHttps = ServerConfig.isHttps();
		NormeZoCore core = NormeZoCore.getInstance();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("apiKey", core.getApiKey());
		params.put("authKey", core.getAuthKey());
		params.put("token", userToken);
		params.put("userId", userId);
		params.put("package", context.getPackageName());
		params.put("locale", locale);
		params.put("sessionId", session.getId());
		params.put("sessionCount", session.getSessionCount());
		params.put("segment", core.getSegmentationTag());
		params.put("sdkVersion", "1.0.35");
		setParams(params);
	}
}
