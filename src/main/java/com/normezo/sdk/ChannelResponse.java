/*
 * Holds the outcome of one HTTP call: the status code, the raw body bytes, a success flag set by
 * ApiClient2, and optional headers.
 */
package com.normezo.sdk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChannelResponse {

	private byte[] body = null;

	private boolean success = false;

	private int statusCode = 0;

	private Map<String, String> headers = null;

	public final int getStatusCode() {
		return statusCode;
	}

	public final void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public final byte[] getBody() {
		return body;
	}

	public final void setBody(byte[] body) {
		this.body = body;
	}

	final boolean isSuccess() {
		return success;
	}

	public final void setSuccess(boolean success) {
		this.success = success;
	}

	final boolean hasBody() {
		return (body != null) && (body.length != 0);
	}

	final JSONObject toJson() throws JSONException {
		// A null or zero-length body returns null instead of a parse error; a non-JSON body throws
		// JSONException, and the bytes decode with the default charset.
		if (!hasBody()) {
			return null;
		}

		return new JSONObject(new String(getBody()));
	}

	public final void addHeader(final String key, final String value) {
		// The map is created on the first add, so getHeaders returns null until then; a repeated
		// key replaces the old value.
		if (this.headers == null) {
			this.headers = new HashMap<String, String>();
		}

		this.headers.put(key, value);
	}

	public final Map<String, String> getHeaders() {
		return this.headers;
	}
}
