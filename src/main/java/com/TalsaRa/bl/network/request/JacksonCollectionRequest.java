package com.TalsaRa.bl.network.request;

import com.android.volley.Response;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

/**
 * Parses a JSON array body into a List of clasz. A body that is not an array throws, and
 * PRCollectionRequest turns that into a ParseError.
 */
public class JacksonCollectionRequest<T> extends PRCollectionRequest<T> {

	private ObjectMapper objectMapper = new ObjectMapper();
	private final JavaType type;

	/**
	 * Creates a new request with the given method.
	 * 
	 * @param method
	 *            the request {@link Method} to use
	 * @param url
	 *            URL to fetch the JSON at
	 * @param requestTag
	 *            tag to identify request
	 * @param clasz
	 *            JSON will be deserialized as an Object of this class.
	 * @param listener
	 *            Listener to receive the array response
	 * @param errorListener
	 *            Error listener, or null to ignore errors
	 * @param requestPriority
	 *            request priority
	 */
	public JacksonCollectionRequest(int method, String url, Object requestTag, Class<T> clasz, Response.Listener<List<T>> listener, Response.ErrorListener errorListener,
			Priority requestPriority) {
		super(method, url, errorListener, listener, requestTag, requestPriority);
		// The element type is built once per request and reused on every parse; for example, clasz
		// Checklist gives List<Checklist>.
		type = objectMapper.getTypeFactory().constructCollectionType(java.util.List.class, clasz);
	}

	/**
	 * Creates a new request without a tag and with normal priority
	 * 
	 * @param method
	 *            the request {@link Method} to use
	 * @param url
	 *            URL to fetch the JSON at
	 * @param clasz
	 *            JSON will be deserialized as an Object of this class.
	 * @param listener
	 *            Listener to receive the array response
	 * @param errorListener
	 *            Error listener, or null to ignore errors
	 */
	public JacksonCollectionRequest(int method, String url, Class<T> clasz, Response.Listener<List<T>> listener, Response.ErrorListener errorListener) {
		// No tag and NORMAL priority.
		this(method, url, null, clasz, listener, errorListener, Priority.NORMAL);
	}

	/**
	 * transform the response to an object of list type
	 * using jackson library for faster parsing
	 */
	@Override
	protected List<T> parseJsonResponse(String json) throws Exception {
		// Unchecked cast; readValue with a collection JavaType yields a List.
		return (List<T>) objectMapper.readValue(json, type);
	}

}
