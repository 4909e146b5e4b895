/*
 * Builds a type-1 request to the configured host's channel path, with the scheme from
 * ServerConfig, carrying the core's keys and user id plus the channel name.
 */
package com.normezo.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Pulls the pending push notifications of one channel.
 */
final class ChannelRequest extends ApiRequest {

	ChannelRequest(PushChannel channel) {
		super((byte) 1, ServerConfig.host(), "/normezo/channel");
		this.useHttps = ServerConfig.isHttps();
		NormeZoCore core = NormeZoCore.getInstance();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("apiKey", core.getApiKey());
		params.put("authKey", core.getAuthKey());
		params.put("userId", core.getUserId());
		params.put("channel", channel.getName());
		setParams(params);
	}
}
