package com.TalsaRa.bl.network;

/**
 * Receives a plain Exception rather than Volley's VolleyError.
 */
public interface PRErrorListener {
	/**
	 * Callback to receive exceptions
	 */
	public void onException(final Exception e);
}
