package com.TalsaRa.bl.network;

/**
 * Generic response callback that does not depend on Volley types.
 */
public interface PrResponseListener<T> {
	/**
	 * Callback to receive the response
	 */
	public void onResponse(T response);
}
