package com.TalsaRa.bl.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Manager who controls the request queue for Volley
 */
public class VolleyRequestManager {
	/**
	 * Null until init runs; getRequestQueue throws IllegalStateException until then.
	 */
	private static RequestQueue mRequestQueue;

	 /**
     * Initializes the request queue for the volley framework
     * @param applicationContext
     */
	public static void init(final Context applicationContext) {
		// Calling init again replaces the queue reference. Pass the application context, since the
		// queue keeps it for its whole life.
		mRequestQueue = Volley.newRequestQueue(applicationContext);
	}
	
	 /**
     * Gets the request queue 
     */
	public static RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			throw new IllegalStateException("Volley request queue is not initialized");
		}	
		return mRequestQueue;
	}
	
}
