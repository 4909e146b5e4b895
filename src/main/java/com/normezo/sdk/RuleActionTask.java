package com.normezo.sdk;

import org.json.JSONObject;

/**
 * The rule action the configuration turns on with "N": a lookup probe of the host named in "O",
 * or of the SDK server host when "O" is absent.
 */
final class RuleActionTask {
	private DnsCache result;

	boolean parse(JSONObject json) {
		if (json == null) {
			return false;
		}
		result = new DnsCache();
		result.setName(json.optString("O", ServerConfig.host()));
		result.setSecure(ServerConfig.isHttps());
		return true;
	}

	DnsCache getResult() {
		return result;
	}
}
