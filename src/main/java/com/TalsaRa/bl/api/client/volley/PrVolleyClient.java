/*
 * Asynchronous base for service clients built on Volley. Each perform method builds a GET URL from
 * the subclass's service path, a method path and query parameters, wraps the caller's listeners,
 * and adds the request to the shared queue from VolleyRequestManager. The methods return at once
 * and results arrive through the listeners. Success callbacks pass the parsed result on, while
 * error callbacks log the URL with the error before passing the VolleyError on. A null listener is
 * simply skipped, and the overloads without a priority use Request.Priority.NORMAL.
 */
package com.TalsaRa.bl.api.client.volley;

import com.TalsaRa.bl.conf.EnvConfig;
import com.TalsaRa.bl.log.LogManager;
import com.TalsaRa.bl.network.PRErrorListener;
import com.TalsaRa.bl.network.PrResponseListener;
import com.TalsaRa.bl.network.VolleyRequestManager;
import com.TalsaRa.bl.network.request.JacksonCollectionRequest;
import com.TalsaRa.bl.network.request.JacksonRequest;
import com.TalsaRa.bl.network.request.ShoppingComJsonObjectRequest;
import com.TalsaRa.bl.network.request.UpdateRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base client
 * 
 * 
 */
public abstract class PrVolleyClient {


	private static final String URL_REQUEST_ENCODING = "UTF-8";
	private String serviceUrl;

	protected PrVolleyClient(String serviceUrl) {
		// Same URL scheme as the synchronous client: the server root followed by the subclass
		// path.
		this.serviceUrl = EnvConfig.SERVER_URL + serviceUrl;
	}

	/**
	 * Enqueues an UpdateRequest for the URL with no listener of any kind passed in, so the caller
	 * gets neither a result nor an error from this method.
	 */
	protected <T> void performUpdateRequest(String methodFormat,
			Map<String, String> paramsMap) {

		String url = formatUrl(serviceUrl, methodFormat, paramsMap);

		// method 0 = GET
		UpdateRequest request = new UpdateRequest(0, url
		);

		VolleyRequestManager.getRequestQueue().add(request);
	}

	protected <T> void performRequest(String methodFormat,
									  Map<String, String> paramsMap, Class<T> clazz,
									  Object body, final PrResponseListener<T> responseListener,
									  final PRErrorListener exceptionListener) {
		performRequest(methodFormat, paramsMap, clazz, body, Request.Priority.NORMAL,
				responseListener, exceptionListener);
	}

	protected <T> void performRequest(String methodFormat,
			Map<String, String> paramsMap, Class<T> clazz, Object body,
			Request.Priority priority,
			final PrResponseListener<T> responseListener,
			final PRErrorListener exceptionListener) {

		// The URL is final so the error callback can include it in the log message.
		final String url = formatUrl(serviceUrl, methodFormat, paramsMap);
		// method 0 = GET
		JacksonRequest request = new JacksonRequest(0,
				url, clazz, body, new Response.Listener<T>() {

			@Override
			public void onResponse(T response) {

				if (responseListener != null) {
					responseListener.onResponse(response);
				}
			}

		}, new Response.ErrorListener() {


			@Override
			public void onErrorResponse(VolleyError error) {
				LogManager
						.error("Error on request " + url, error);


				if (exceptionListener != null) {
					exceptionListener.onException(error);
				}

			}

		}, priority);

		VolleyRequestManager.getRequestQueue().add(request);
	}


	/**
	 * Delivers the raw JSONObject instead of a mapped type, so this overload takes no clazz
	 * argument.
	 */
	protected <T> void performRequest(String methodFormat,
			Map<String, String> paramsMap, Object body,
			Request.Priority priority,
			final PrResponseListener<JSONObject> responseListener,
			final PRErrorListener exceptionListener) {

		// ShoppingComJsonObjectRequest takes the error listener before the success listener, with
		// body and priority last, an order unlike the Jackson requests.
		final String url = formatUrl(serviceUrl, methodFormat, paramsMap);

		// method 0 = GET
		ShoppingComJsonObjectRequest request = new ShoppingComJsonObjectRequest(0,
				url, new Response.ErrorListener() {


			@Override
			public void onErrorResponse(VolleyError error) {
				LogManager
						.error("Error on request " + url, error);


				if (exceptionListener != null) {
					exceptionListener.onException(error);
				}

			}

		}, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				if (responseListener != null) {
					responseListener.onResponse(response);
				}

			}

		},body, priority);

		VolleyRequestManager.getRequestQueue().add(request);
	}
	
	/**
	 * Like performRequest, but the response is mapped to a List of clazz; this overload uses
	 * NORMAL priority.
	 */
	protected <T> void performCollectionRequest(String methodFormat,
			Map<String, String> paramsMap, Object body, Class<T> clazz,
			final PrResponseListener<List<T>> responseListener,
			final PRErrorListener exceptionListener) {

		performCollectionRequest(methodFormat, paramsMap, body, clazz, responseListener,
				exceptionListener, Request.Priority.NORMAL);
	}

	protected <T> void performCollectionRequest(String methodFormat,
			Map<String, String> paramsMap, Object body, Class<T> clazz,
			final PrResponseListener<List<T>> responseListener,
			final PRErrorListener exceptionListener, Request.Priority priority) {

		// JacksonCollectionRequest receives the body before clazz, the reverse of this method's
		// argument order.
		final String url = formatUrl(serviceUrl, methodFormat, paramsMap);
		// method 0 = GET
		JacksonCollectionRequest<T> request = new JacksonCollectionRequest<T>(
				0, url, body, clazz, new Response.Listener<List<T>>() {

					@Override
					public void onResponse(List<T> response) {

						if (responseListener != null) {
							responseListener.onResponse(response);
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						LogManager
								.error("Error on request " + url, error);

						if (exceptionListener != null) {
							exceptionListener.onException(error);
						}

					}

				},
				priority);

		VolleyRequestManager.getRequestQueue().add(request);
	}

	/**
	 * Builds the URL exactly as the synchronous client does. A non-null map adds '?' and then each
	 * UTF-8-encoded key=value followed by '&', so {q: "a&b"} gives ...Method?q=a%26b&, while a
	 * null map adds nothing after the method path.
	 */
	private String formatUrl(String serviceUrl, String methodFormat,
			Map<String, String> paramsMap) {

		StringBuilder sb = new StringBuilder(serviceUrl);

		sb.append(methodFormat);

		if (paramsMap != null) {

			sb.append("?");

			for (Map.Entry<String, String> param : paramsMap.entrySet()) {

				try {
					sb.append(URLEncoder.encode(param.getKey(),
							URL_REQUEST_ENCODING));
					sb.append("=");

					// A null value still writes its key and '='.
					if (param.getValue() != null) {
						sb.append(URLEncoder.encode(param.getValue(),
								URL_REQUEST_ENCODING));
					}

					sb.append("&");

				} catch (UnsupportedEncodingException e) {
					LogManager.error(
							"Can't encode url params for url %s", e);
				}
			}
		}

		return sb.toString();
	}


	/**
	 * Cancels every request in the shared queue whose tag is aTag, whichever client added it.
	 */
	public void cancelRequestsWithTag(Object aTag) {
		VolleyRequestManager.getRequestQueue().cancelAll(aTag);
	}

}
