package com.TalsaRa.bl.network.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.List;

public abstract class PRCollectionRequest<T> extends Request<List<T>> {
	private Priority requestPriority;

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
	public PRCollectionRequest(int method, String url, Response.ErrorListener errorListener, Response.Listener<List<T>> responseDeliveryListener, Object requestTag,
			Priority requestPriority) {
		super(method, url, errorListener);
		this.responseDeliveryListener = responseDeliveryListener;
		setTag(requestTag);
		this.requestPriority = requestPriority;
		// 5000 ms initial timeout, one retry and multiplier 1.0: the retry gets 10000 ms, so a
		// failing request can take about 15 s in total.
		setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));

	}

	/**
	 * Callback to receive the JSON response
	 * */
	protected final Response.Listener<List<T>> responseDeliveryListener;

	@Override
	protected void deliverResponse(List<T> response) {
		// The listener must be non-null unless a subclass overrides this method.
		responseDeliveryListener.onResponse(response);
	}

	@Override
	protected Response<List<T>> parseNetworkResponse(NetworkResponse response) {
		Response<List<T>> clientResponse = null;
		try {
			String rawJson = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

			List<T> object = null;
			// An empty or whitespace-only body skips parsing and delivers a null list, not an
			// empty one.
			if (rawJson.trim().length() > 0) {
				object = parseJsonResponse(rawJson);
			}

			clientResponse = Response.success(object, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			// Any failure, charset or parse, becomes a ParseError and goes to the error listener
			// instead of deliverResponse.
			clientResponse = Response.error(new ParseError(e));
		}

		return clientResponse;
	}

	@Override
	public Priority getPriority() {
		return requestPriority;
	}

	/**
	 * Parses the raw JSON body of the response into a list.
	 * 
	 * @param json
	 *            the response body
	 */
	protected abstract List<T> parseJsonResponse(String json) throws Exception;
}
