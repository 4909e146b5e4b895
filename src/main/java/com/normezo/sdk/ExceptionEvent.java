/*
 * Holds an SDK-internal error as a StoredRecord: the constructor fixes its id, message, stack
 * trace and time, and bind writes these with the token into a statement's five parameters.
 */
package com.normezo.sdk;

import android.database.sqlite.SQLiteStatement;
import android.util.Log;

/**
 * An SDK-internal error, stored in TR8 and sent with the exception report.
 */
final class ExceptionEvent implements StoredRecord {
	private String token;
	private final String errorId;
	private final String message;
	private final String trace;
	private final long timestamp;

	ExceptionEvent(String errorId, Throwable throwable) {
		// A null id becomes "NA" and a null throwable gives empty strings, so bindString never
		// receives null.
		this.errorId = errorId == null ? "NA" : errorId;
		this.message = throwable == null ? "" : String.valueOf(throwable);
		this.trace = throwable == null ? "" : Log.getStackTraceString(throwable);
		this.timestamp = NormeZoUtils2.nowMillis();
	}

	@Override
	public void setToken(String token) {
		this.token = token;
	}

	@Override
	public boolean bind(SQLiteStatement statement) {
		// Without a token from setToken nothing is bound and false is returned.
		if (token == null) {
			return false;
		}
		statement.bindString(1, token);
		statement.bindString(2, errorId);
		statement.bindString(3, message);
		statement.bindString(4, trace);
		statement.bindLong(5, timestamp);
		return true;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public boolean isImmediate() {
		return false;
	}

	@Override
	public byte getType() {
		return 2;
	}

	@Override
	public void clearState() {
	}
}
