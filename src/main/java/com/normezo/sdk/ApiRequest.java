/*
 * Describes one API call: its method type (ApiClient2 treats 1 as POST and 2 as GET), a URL built
 * from scheme, host and path, and an optional JSON body built from params.
 */
package com.normezo.sdk;

import java.util.Map;

import org.json.JSONObject;

abstract class ApiRequest {
	private byte type;
	private Map<String, Object> params;
	protected boolean forceHttp;
	protected boolean useHttps;
	protected String host;
	protected String path;
	protected boolean retryable;

	public ApiRequest(byte type, String host, String path) {
		this.type = type;
		this.path = path;
		this.forceHttp = false;
		this.useHttps = true;
		this.host = host;
		this.retryable = true;
	}

	byte getType() {
		return type;
	}

	String getUrl() {
		return new StringBuilder(getScheme()).append(host).append(path)
				.toString();
	}

	protected String getScheme() {
		String scheme = this.useHttps ? "https://" : "http://";
		scheme = this.forceHttp ? "http://" : scheme;
		return scheme;
	}

	protected void setParams(Map<String, Object> params) {
		this.params = params;
	}

	byte[] getBody() {
		// Null or empty params give a null body, so the POST goes out without one; the bytes use
		// the platform default charset.
		if (params != null && !params.isEmpty()) {
			return new JSONObject(params).toString().getBytes();
		}
		// No params for this call
		return null;
	}

	void setForceHttp(boolean forceHttp) {
		this.forceHttp = forceHttp;
	}

	boolean isRetryable() {
		return this.retryable;
	}
}
