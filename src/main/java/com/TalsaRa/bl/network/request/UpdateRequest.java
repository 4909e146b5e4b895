/*
 * Sends a request to a URL and does nothing with the reply: any failure is logged with that URL,
 * the request is never cached, and the response body is discarded.
 */
package com.TalsaRa.bl.network.request;

import com.TalsaRa.bl.log.LogManager;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class UpdateRequest extends PRRequest<Object> {
	
	public UpdateRequest(int method, final String url) {
		super(method, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogManager.error("Error on update with Url " + url, error);
            }
        }, null, null, Priority.NORMAL);
		
		setShouldCache(false); 
	}

	@Override
	protected Object parseJsonResponse(String jsonString) throws Exception {
		return null;
	}

	/**
	 * Overridden because the listener passed to the base class is null, and the base delivery
	 * method would call it.
	 */
	@Override
	protected void deliverResponse(Object response) {
		//do nothing on update
	}
}
