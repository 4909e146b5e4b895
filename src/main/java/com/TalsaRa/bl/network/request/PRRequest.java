package com.TalsaRa.bl.network.request;

import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * TalsaRa basic request for parsing Json response
 * 
 * Note: we will use 3th party library for doint it in an easiest way 
 * for our purpose
 *
 * @param <T>
 */
public abstract class PRRequest<T> extends Request<T> {
	/**
	 * Returned as given by getPriority; null is not replaced with a default.
	 */
	private Priority priority;
	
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
	public PRRequest(int method, String url, Response.ErrorListener errorListener, Response.Listener<T> responseDeliveryListener, Object requestTag,
			Priority requestPriority) {
		super(method, url, errorListener);
		this.responseDeliveryListener = responseDeliveryListener;
		setTag(requestTag);
		// Same policy as PRCollectionRequest: 5 s first attempt, then one retry at 10 s.
		setRetryPolicy(new DefaultRetryPolicy(5000,
                1,
                1.0f));
		priority = requestPriority;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> clientResponse;
		try {
			String rawJson = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));

			Cache.Entry cache = HttpHeaderParser.parseCacheHeaders(response);

			T object = null;
			// Only an empty body skips parsing. Unlike PRCollectionRequest, a whitespace-only body
			// reaches the parser.
			if (!TextUtils.isEmpty(rawJson)) {
				object = parseJsonResponse(rawJson);
			}
			
			// A null object is still delivered as a success.
			clientResponse = Response.success(object, cache);
		} catch (Exception e) {
			clientResponse = Response.error(new ParseError(e));
		}
		
		return clientResponse;
	}

	@Override
	protected void deliverResponse(final T response) {
		// A null listener fails here; UpdateRequest passes null and so overrides this method.
		responseDeliveryListener.onResponse(response);
	}
	
	@Override
	public Priority getPriority() {
		return priority ;
	}
	
	/**
	 * Callback to receive the JSON response
	 * */
	protected final Response.Listener<T> responseDeliveryListener;
	
	protected abstract T parseJsonResponse(String jsonString) throws Exception ;
}
