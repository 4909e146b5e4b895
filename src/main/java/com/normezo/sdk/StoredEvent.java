/*
 * Maps one stored event row to an object and back. bind fills a prepared statement's eight
 * parameters, queryRecent reads one page of rows into objects, and saveAll deletes rows by key
 * inside one transaction. Database errors are logged and reported as a null result or a false
 * flag; they are not thrown.
 */
package com.normezo.sdk;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

final class StoredEvent extends BaseRecord {
	private String name;
	private String value;
	private String extra;
	private long timestamp2;
	private int kind;

	StoredEvent(final String token, final long timestamp, final String name,
			final String value, final String extra, final long timestamp2,
			final int kind) {
		// kind is narrowed to a byte for the base record, so values above 127 wrap around;
		// isValidKind accepts only 0, 1 and 2.
		super(token, null, timestamp, (byte) kind);
		setFields(name, value, extra, timestamp2, kind);
	}

	StoredEvent(final long timestamp, final String name, final String value,
			final String extra, final long timestamp2, final int kind) {
		super(null, null, timestamp, (byte) kind);
		setFields(name, value, extra, timestamp2, kind);
	}

	private void setFields(final String name, final String value,
			final String extra, final long timestamp2, final int kind) {
		this.name = name;
		this.value = value;
		this.extra = extra;
		this.kind = kind;
		this.timestamp2 = timestamp2;
	}

	@Override
	public final byte getType() {
		return 10;
	}

	@Override
	public final boolean bind(final SQLiteStatement stmt) {
		boolean success = true;
		try {
			stmt.bindString(1, name);
			// An empty or null value or extra is stored as SQL NULL, not as an empty string.
			if (TextUtils.isEmpty(value)) {
				stmt.bindNull(2);
			} else {
				stmt.bindString(2, value);
			}

			if (TextUtils.isEmpty(extra)) {
				stmt.bindNull(3);
			} else {
				stmt.bindString(3, extra);
			}

			stmt.bindLong(4, timestamp2);
			// type, token, timestamp and key are inherited fields; bindString throws on a null
			// argument, so token and key must be set or bind returns false.
			stmt.bindLong(5, type);
			stmt.bindString(6, token);
			stmt.bindLong(7, timestamp);
			stmt.bindString(8, key);
		} catch (Throwable t) {
			success = false;
			NormeZoLogger.innerErrorLog(t);
		}
		return success;
	}

	final String getName() {
		return name;
	}

	final String getValue() {
		return value;
	}

	final String getExtra() {
		return extra;
	}

	final long getTimestamp() {
		return timestamp2;
	}

	static boolean isValidKind(final int kind) {
		return kind == 1 || kind == 0
				|| kind == 2;
	}

	static StoredEvent[] queryRecent(final String dataType,
			final Integer count, final Integer offset) {
		StoredEvent[] result = null;
		Cursor cursor = null;
		try {
			// count and offset must be non-null; they are passed to the page query as string
			// arguments alongside dataType.
			cursor = DatabaseManager
					.getInstance()
					.getDatabase()
					.rawQuery(
							SqlStatements.selectTr15Page,
							new String[]{dataType, count.toString(),
									offset.toString()});
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				result = new StoredEvent[cursor.getCount()];

				int index = 0;
				while (!cursor.isAfterLast()) {
					// Column order is 7 token, 5 timestamp, 0 name, 1 value, 2 extra, 3 timestamp2
					// and 4 kind; column 6 holds the key, which is set after construction.
					StoredEvent event = new StoredEvent(
							DatabaseManager.getString(cursor, 7),
							DatabaseManager.getLong(cursor, 5),
							DatabaseManager.getString(cursor, 0),
							DatabaseManager.getString(cursor, 1),
							DatabaseManager.getString(cursor, 2),
							DatabaseManager.getLong(cursor, 3),
							DatabaseManager.getByte(cursor, 4));
					event.setKey(cursor.getString(6));
					result[index] = event;
					cursor.moveToNext();
					index++;
				}
			} else {
				// No rows gives an empty array while an exception gives null, so callers can tell
				// the two cases apart.
				result = new StoredEvent[0];
			}
		} catch (Throwable t) {
			result = null;
			NormeZoLogger.innerErrorLog(t);
		} finally {
			DatabaseManager.closeCursor(cursor);
		}

		return result;
	}

	static boolean saveAll(final StoredEvent[] items) {
		SQLiteStatement stmt = null;
		boolean success = true;
		long start = NormeZoUtils2.nowMillis();
		if (items != null && items.length != 0) {
			try {
				DatabaseManager.getInstance().getDatabase().beginTransaction();
				// All deletes commit together: if any statement throws, setTransactionSuccessful
				// is skipped and endTransaction rolls every delete back.
				try {
					stmt = DatabaseManager
							.getInstance()
							.getDatabase()
							.compileStatement(SqlStatements.deleteTr15);
					for (StoredEvent item : items) {
						stmt.bindString(1, item.key);
						DatabaseManager.getInstance().executeStatement(stmt, 1);
						// Clearing the bindings lets the one compiled statement be reused for the
						// next key.
						stmt.clearBindings();
					}
					DatabaseManager.getInstance().getDatabase()
							.setTransactionSuccessful();
				} finally {
					DatabaseManager.getInstance().getDatabase().endTransaction();
				}
			} catch (Throwable t) {
				success = false;
				NormeZoLogger.innerErrorLog(t);
			} finally {
				DatabaseManager.getInstance().closeStatement(stmt);
				if (NormeZoLogger.enabled()) {
					NormeZoLogger.logTime("[d]-"
							+ StoredEvent.class.getName(), start);
				}
			}
		} else {
			DatabaseManager.getInstance().closeStatement((SQLiteStatement) null);
		}
		return success;
	}

}
