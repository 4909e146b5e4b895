package com.TalsaRa.classes;

import java.util.Calendar;

/**
 * An entry of the static SessionCache: the cached content and the instant it expires.
 */
public class CacheObject {

	private Object content;
	private Calendar expirationDate;

	public CacheObject(Object content, Calendar expirationDate) {
		this.content = content;
		this.expirationDate = expirationDate;
	}

	public Object getContent() {
		return content;
	}

	public Calendar getExpirationDate() {
		return expirationDate;
	}
}
