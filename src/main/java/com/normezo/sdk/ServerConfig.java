package com.normezo.sdk;

import android.text.TextUtils;

/**
 * The SDK server base URL, from the system property "normezo.server.url" (for example
 * "http://127.0.0.1:8080"). Every request of the SDK takes its scheme and host from here.
 */
final class ServerConfig {
	static final String PROPERTY = "normezo.server.url";
	private static final String DEFAULT_URL = "http://127.0.0.1:8080";

	private ServerConfig() {
	}

	static String baseUrl() {
		String url = System.getProperty(PROPERTY);
		if (TextUtils.isEmpty(url)) {
			url = DEFAULT_URL;
		}
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}

	static boolean isHttps() {
		return baseUrl().startsWith("https://");
	}

	/** host[:port] without the scheme. */
	static String host() {
		String url = baseUrl();
		int index = url.indexOf("://");
		return index < 0 ? url : url.substring(index + 3);
	}
}
