package com.TalsaRa.bl.network.request;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Parses the body with org.json. A top-level array or invalid JSON throws and reaches the error
 * listener as a ParseError.
 */
public class ShoppingComJsonObjectRequest extends PRRequest<JSONObject> {

	/**
	 * Creates a new request with the given method.
	 * 
	 * @param method
	 *            the request {@link Method} to use
	 * @param url
	 *            URL to fetch the JSON at
	 * @param errorListener
	 *            Error listener, or null to ignore errors
	 * @param responseDeliveryListener
	 *            Listener to receive the JSON response
	 * @param requestTag
	 *            tag to identify request
	 * @param requestPriority
	 *            request priority
	 */
	public ShoppingComJsonObjectRequest(int method, String url, Response.ErrorListener errorListener, Response.Listener<JSONObject> responseDeliveryListener,
			Object requestTag, Priority requestPriority) {
		super(method, url, errorListener, responseDeliveryListener, requestTag, requestPriority);
	}

	@Override
	protected JSONObject parseJsonResponse(String jsonString) throws Exception {
		return new JSONObject(jsonString);
	}
}
