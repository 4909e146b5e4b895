package com.TalsaRa.bl.network.request;

import com.android.volley.Response;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JacksonRequest<T> extends PRRequest<T> {

	private final Class<T> mClass;
	private ObjectMapper objectMapper;

	/**
	 * Creates a new request with the given method.
	 * 
	 * @param method
	 *            the request {@link Method} to use
	 * @param url
	 *            URL to fetch the JSON at
	 * @param requestTag
	 *            tag to identify request
	 * @parm clasz JSON will be deserialized as an Object of this class.
	 * @param listener
	 *            Listener to receive the JSON response
	 * @param errorListener
	 *            Error listener, or null to ignore errors
	 * @param requestPriority
	 *            request priority
	 */
	public JacksonRequest(int method, String url, Class<T> clasz, Object requestTag, Response.Listener<T> listener, Response.ErrorListener errorListener,
			Priority requestPriority) {
		super(method, url, errorListener, listener, requestTag, requestPriority);
		// The check can only follow super(), which must come first, but a null class still fails
		// before the request is usable.
		if (clasz == null) {
			throw new IllegalArgumentException("You must specify the class to parse the json");
		}

		mClass = clasz;
		objectMapper = new ObjectMapper();
	}

	@Override
	protected T parseJsonResponse(String json) throws Exception {
		// Any mapping failure propagates and becomes a ParseError in PRRequest.
		return objectMapper.readValue(json, mClass);
	}
}
