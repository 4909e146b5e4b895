/*
 * Holds one event received as JSON, carries it between components as a Parcelable, and keeps its
 * lifecycle in a local table through the statements in SqlStatements. fromJson builds the record
 * and rejects events without an id or a time window. recordShown, recordOpened and recordDeleted
 * each insert or update the event's row and stamp the current time. loadBatch and markSent read
 * rows in batches and flag them inside one transaction. isAboveThreshold compares computeScore,
 * which is built from several row counts, against the score that StateRecord stores. Most database
 * errors are logged and turned into null, 0, false or an empty result.
 */
package com.normezo.sdk;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the fields up to extras travel through a Parcel. shownAt, openedAt and deletedAt are filled
 * only from a database row, so they are 0 after unparcelling.
 */
class EventRecord implements Parcelable {

	/**
	 * Key for every row lookup and statement. fromJson guarantees it is non-zero.
	 */
	private long eventId;
	private String name;
	private String category;
	private String label;
	private String detail;
	private String title;
	private String appKey;
	/**
	 * When built by fromJson, both window bounds are non-zero. They are 0 in records built from a
	 * row.
	 */
	private long windowStart;
	private long windowEnd;
	/**
	 * May be null. In a Parcel it travels as its JSON text, and an empty string stands for null.
	 */
	private JSONObject extras;
	/**
	 * Stamp read from column b. It stays 0 in rows first inserted by recordOpened or
	 * recordDeleted.
	 */
	private long shownAt;

	private long openedAt;
	private long deletedAt;


	/**
	 * fromJson and fromCursor use this constructor and then fill the fields directly.
	 */
	public EventRecord() {
	}

	//Loads at most maxRecordBatchSize records; returns null on failure.
	static EventRecord[] loadBatch(int maxRecordBatchSize) {
		Cursor cursor = null;
		try {
			cursor = DatabaseManager.getInstance().getDatabase()
					.rawQuery(SqlStatements.selectTr22Limit, new String[]{String.valueOf(maxRecordBatchSize)});
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();

				// The array is sized from the cursor count and filled row by row. An entry may be
				// only partly filled if fromCursor hit an error.
				EventRecord[] recs = new EventRecord[cursor.getCount()];
				int i = 0;
				while (!cursor.isAfterLast()) {
					recs[i] = EventRecord.fromCursor(cursor);
					i++;
					cursor.moveToNext();
				}
				return recs;
			} else {
				// When there are no rows the result is an empty array, not null, so callers can
				// tell "nothing pending" apart from a failure.
				return new EventRecord[]{};
			}
		} catch (Throwable e) {
			NormeZoLogger.innerErrorLog(e);
		} finally {
			DatabaseManager.closeCursor(cursor);
		}
		return null;
	}


	/**
	 * A null or empty array does nothing. All updates share one transaction: if any update throws
	 * before setTransactionSuccessful, endTransaction rolls every row back and the error is only
	 * logged. One compiled statement is reused for each record, and its bindings are cleared after
	 * each run.
	 */
	static void markSent(EventRecord[] recs) {
		SQLiteStatement sqlMarkSent = null;
		try {
			if (recs != null && recs.length != 0) {
				try {
					DatabaseManager.getInstance().getDatabase().beginTransaction();
					try {
						sqlMarkSent = DatabaseManager.getInstance().getDatabase().compileStatement(SqlStatements.setTr22FlagOn);
						for (EventRecord rec : recs) {
							sqlMarkSent.bindLong(1, rec.eventId);
							DatabaseManager.getInstance().executeStatement(sqlMarkSent, 1);
							sqlMarkSent.clearBindings();
						}
						DatabaseManager.getInstance().getDatabase().setTransactionSuccessful();
					} finally {
						DatabaseManager.getInstance().getDatabase().endTransaction();
					}
				} catch (Throwable t) {
					NormeZoLogger.innerErrorLog(t);
				}
			}
		} finally {
			DatabaseManager.getInstance().closeStatement(sqlMarkSent);
		}
	}


	/**
	 * Reads fields in exactly the order writeToParcel writes them, so the two must change
	 * together. Extras text that is empty or not valid JSON becomes null.
	 */
	protected EventRecord(Parcel source) {
		eventId = source.readLong();
		name = source.readString();
		category = source.readString();
		label = source.readString();
		detail = source.readString();
		title = source.readString();
		appKey = source.readString();
		windowStart = source.readLong();
		windowEnd = source.readLong();
		String extrasStr;
		try {
			extrasStr = source.readString();
			if (TextUtils.isEmpty(extrasStr)) {
				extras = null;
			} else {
				extras = new JSONObject(extrasStr);
			}
		} catch (JSONException e) {
			extras = null;
		}
	}

	/**
	 * Reads single-letter keys. It returns null for a null input, for a missing or zero "A", or
	 * when "F" or "G" is missing or 0, and each rejection is logged with the JSON text. For
	 * example, {"A":5,"F":100} with no "G" gives null. Missing text keys become "" through
	 * optString. appKey comes from the argument, not the JSON.
	 */
	static EventRecord fromJson(JSONObject ev, String appKeyArg) {
		EventRecord eventRec = null;
		if (ev != null) {
			try {
				eventRec = new EventRecord();
				eventRec.eventId = ev.optLong("A", 0l);
				if (eventRec.eventId == 0) {
					// Got event without unique ID
					NormeZoLogger.innerErrorLog(ev.toString(), new Throwable());
					return null;
				}

				eventRec.name = ev.optString("B");
				eventRec.category = ev.optString("C");
				eventRec.label = ev.optString("D");
				eventRec.detail = ev.optString("E");
				eventRec.title = ev.optString("H");
				eventRec.appKey = appKeyArg;
				eventRec.windowStart = ev.optLong("F", 0);
				eventRec.windowEnd = ev.optLong("G", 0);
				if (eventRec.windowStart == 0 ||
						eventRec.windowEnd == 0) {
					// Got event without a time window
					NormeZoLogger.innerErrorLog(ev.toString(), new Throwable());
					return null;
				}
				// optJSONObject gives null when "I" is missing or is not an object.
				eventRec.extras = ev.optJSONObject("I");
			} catch (Throwable e) {
				NormeZoLogger.innerErrorLog(ev == null ? "NA" : ev.toString(), e);
				eventRec = null;
			}
		}
		return eventRec;
	}

	/**
	 * If a read throws, the partly filled record is still returned rather than null. Only id,
	 * appKey, shownAt (b), openedAt (d) and deletedAt (e) are loaded; the text fields stay null.
	 */
	private static EventRecord fromCursor(Cursor cursor) {
		EventRecord eventRec = null;
		try {
			eventRec = new EventRecord();
			eventRec.eventId = DatabaseManager.getLong(cursor, "a");
			eventRec.appKey = DatabaseManager.getString(cursor, "c");
			eventRec.shownAt = DatabaseManager.getLong(cursor, "b");
			eventRec.openedAt = DatabaseManager.getLong(cursor, "d");
			eventRec.deletedAt = DatabaseManager.getLong(cursor, "e");
		} catch (Throwable e) {
			NormeZoLogger.innerErrorLog(e);
		}
		return eventRec;
	}


	/**
	 * Returns the first row of its query, or null when there are no rows or an error occurs.
	 * computeScore uses its shownAt to count days.
	 */
	static EventRecord loadLatest() {
		Cursor cursor = null;
		try {
			cursor = DatabaseManager.getInstance().getDatabase().rawQuery(SqlStatements.selectTr22Latest, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				return fromCursor(cursor);
			}
		} catch (Throwable ignore) {
			NormeZoLogger.innerErrorLog(ignore);
		} finally {
			DatabaseManager.closeCursor(cursor);
		}
		return null;
	}


	/**
	 * Each count helper reads an int from column 0 of the first row. Each returns 0 when there is
	 * no row or on any error, so a failure looks the same as a real zero.
	 */
	static int countByApp(String appKey) {
		Cursor cursor = null;
		try {
			cursor = DatabaseManager.getInstance().getDatabase().rawQuery(SqlStatements.countTr22CD, new String[]{appKey});
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				return DatabaseManager.getInt(cursor, 0);
			}
		} catch (Throwable ignore) {
			NormeZoLogger.innerErrorLog(ignore);
		} finally {
			DatabaseManager.closeCursor(cursor);
		}
		return 0;
	}

	/**
	 * Matches countByApp except for the query, which is bound to the same appKey argument.
	 */
	static int countByKey(String appKey) {
		Cursor cursor = null;
		try {
			cursor = DatabaseManager.getInstance().getDatabase().rawQuery(SqlStatements.countTr22CB, new String[]{appKey});
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				return DatabaseManager.getInt(cursor, 0);
			}
		} catch (Throwable ignore) {
			NormeZoLogger.innerErrorLog(ignore);
		} finally {
			DatabaseManager.closeCursor(cursor);
		}
		return 0;
	}

	static int countAll() {
		Cursor cursor = null;
		try {
			cursor = DatabaseManager.getInstance().getDatabase().rawQuery(SqlStatements.countTr22D, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				return DatabaseManager.getInt(cursor, 0);
			}
		} catch (Throwable ignore) {
			NormeZoLogger.innerErrorLog(ignore);
		} finally {
			DatabaseManager.closeCursor(cursor);
		}
		return 0;
	}

	/**
	 * computeScore treats a result of 0 as the case that yields a score of exactly 1.0.
	 */
	static int countPending() {
		Cursor cursor = null;
		try {
			cursor = DatabaseManager.getInstance().getDatabase().rawQuery(SqlStatements.countTr22B, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				return DatabaseManager.getInt(cursor, 0);
			}
		} catch (Throwable ignore) {
			NormeZoLogger.innerErrorLog(ignore);
		} finally {
			DatabaseManager.closeCursor(cursor);
		}
		return 0;
	}


	long getEventId() {
		return eventId;
	}

	String getName() {
		return name;
	}

	String getCategory() {
		return category;
	}

	String getLabel() {
		return label;
	}

	String getDetail() {
		return detail;
	}

	String getTitle() {
		return title;
	}

	String getAppKey() {
		return appKey;
	}

	long getWindowStart() {
		return windowStart;
	}

	long getWindowEnd() {
		return windowEnd;
	}

	JSONObject getExtras() {
		return extras;
	}

	/**
	 * A failed lookup counts as recorded. A row whose shownAt is 0, as inserted by
	 * recordOpened or recordDeleted, counts as not recorded.
	 */
	boolean isRecorded() {
		try {
			// loadById does not catch database errors. The catch below turns them into true.
			EventRecord rec = loadById(this.eventId);
			return rec != null && rec.shownAt != 0;
		} catch (Throwable ignore) {
			NormeZoLogger.innerErrorLog(ignore);
		}
		return true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(eventId);
		dest.writeString(name);
		dest.writeString(category);
		dest.writeString(label);
		dest.writeString(detail);
		dest.writeString(title);
		dest.writeString(appKey);
		dest.writeLong(windowStart);
		dest.writeLong(windowEnd);
		// Null extras are written as an empty string, which the Parcel constructor turns back into
		// null. An empty JSONObject writes "{}" and comes back as an object.
		if (extras == null) {
			dest.writeString("");
		} else {
			dest.writeString(extras.toString());
		}
	}

	public static final Creator<EventRecord> CREATOR = new Creator<EventRecord>() {
		@Override
		public EventRecord createFromParcel(Parcel in) {
			return new EventRecord(in);
		}

		@Override
		public EventRecord[] newArray(int size) {
			return new EventRecord[size];
		}
	};

	/**
	 * Calculate event score, and check if it is above the stored tolerance level.
	 * If connection to the DB failed it returns false
	 *
	 * @return true if the score is above the tolerance
	 */
	boolean isAboveThreshold() {
		final StateRecord stateRec = StateRecord.load();
		// With no state row the result is false whatever the score. A score equal to the stored
		// one also passes.
		return (stateRec != null) && (computeScore() >= stateRec.getScore());
	}

	/**
	 * With P pending, A by app, K by key (raised to 1 if 0), T total, D days (raised to 1 if 0)
	 * and channel weight w, the score is 1 − (1/√D)·((1 − A/K)·√(K/P)·w + T/P·(1 − √(K/P))). For
	 * example, P=4, A=1, K=1, T=2, D=4 gives 1 − 0.5·(0 + 0.5·0.5) = 0.875. With no channel the
	 * score is 0.0, and any thrown error also leaves 0.0.
	 */
	private double computeScore() {
		double score = 0.0;
		final PushChannel channel;
		try {
			channel = PushChannel.forAppKey(appKey);
			if (channel == null) {
				score = 0.0;
			} else {
				final int numberOfPendingEvents = countPending();
				if (numberOfPendingEvents == 0) {
					score = 1.0;
				} else {
					final int numberOfPendingEventsForApp = countByApp(appKey);
					final int numberOfTimesSeenForKey = countByKey(appKey);
					final int numberOfTimesSeenTotal = countAll();
					// A key count of 0 is replaced by 1 so that A/K never divides by zero.
					final int numberOfTimesSeenForKeyNonZero = numberOfTimesSeenForKey == 0 ? 1 : numberOfTimesSeenForKey;
					EventRecord rec = loadLatest();
					double numberOfDaysSinceEarliestPending = rec == null ? 0.0 : NormeZoUtils2.millisToDays(NormeZoUtils2.nowMillis() - rec.getShownAt());
					// When no latest row exists, or the day count is 0, D becomes 1 so that 1/√D
					// stays finite.
					numberOfDaysSinceEarliestPending = numberOfDaysSinceEarliestPending == 0.0 ? 1.0 : numberOfDaysSinceEarliestPending;
					// The divisions are done in double, so the ratios keep their fractions before
					// reaching Math.sqrt.
					score = 1 - 1 / Math.sqrt(numberOfDaysSinceEarliestPending) *
							(
									(1 - (double) numberOfPendingEventsForApp / numberOfTimesSeenForKeyNonZero) *
											Math.sqrt((double) numberOfTimesSeenForKeyNonZero / numberOfPendingEvents) * channel.getScoreWeight() +
											((double) numberOfTimesSeenTotal / numberOfPendingEvents * (1 - Math.sqrt((double) numberOfTimesSeenForKeyNonZero / numberOfPendingEvents)))
							);
				}
			}
		} catch (Throwable ignore) {
			NormeZoLogger.innerErrorLog(ignore);
		}
		return score;
	}

	/**
	 * Returns null when no row matches. Database errors propagate to the caller, and the
	 * isRecorded and record methods catch and log them.
	 */
	EventRecord loadById(long eventIdArg) {
		Cursor cursor = null;
		EventRecord eventRec = null;
		try {
			cursor = DatabaseManager.getInstance().getDatabase()
					.rawQuery(SqlStatements.selectTr22ById, new String[]{String.valueOf(eventIdArg)});
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				eventRec = EventRecord.fromCursor(cursor);
			}
		} finally {
			DatabaseManager.closeCursor(cursor);
		}

		return eventRec;
	}


	/**
	 * Stamps column b (read back as shownAt) with the current time. When the row does not exist
	 * yet, it is inserted with the other two stamps at 0. Returns false, after logging, if any
	 * step throws; the statement is closed either way.
	 */
	boolean recordShown() {
		SQLiteStatement sqlQuery = null;
		try {
			if (loadById(this.eventId) == null) {
				sqlQuery = DatabaseManager.getInstance().getDatabase().compileStatement(SqlStatements.insertTr22);
				sqlQuery.bindLong(1, this.eventId);
				sqlQuery.bindLong(2, NormeZoUtils2.nowMillis());
				sqlQuery.bindString(3, this.appKey);
				sqlQuery.bindLong(4, 0);
				sqlQuery.bindLong(5, 0);
				DatabaseManager.getInstance().insertStatement(sqlQuery);
			} else {
				// The update binds only the time and the id, so the stored appKey is left as it
				// was.
				sqlQuery = DatabaseManager.getInstance().getDatabase().compileStatement(SqlStatements.updateTr22B);
				sqlQuery.bindLong(1, NormeZoUtils2.nowMillis());
				sqlQuery.bindLong(2, this.eventId);
				DatabaseManager.getInstance().runStatement(sqlQuery);
			}
			return true;
		} catch (Throwable e) {
			NormeZoLogger.innerErrorLog(e);
		} finally {
			DatabaseManager.getInstance().closeStatement(sqlQuery);
		}
		return false;
	}


	/**
	 * Same as recordShown, but stamps column d (read back as openedAt).
	 */
	boolean recordOpened() {
		SQLiteStatement sqlQuery = null;
		try {
			if (loadById(this.eventId) == null) {
				sqlQuery = DatabaseManager.getInstance().getDatabase().compileStatement(SqlStatements.insertTr22);
				sqlQuery.bindLong(1, this.eventId);
				// The shown stamp is bound as 0, so isRecorded reports false for a row created
				// here until recordShown runs.
				sqlQuery.bindLong(2, 0);
				sqlQuery.bindString(3, this.appKey);
				sqlQuery.bindLong(4, NormeZoUtils2.nowMillis());
				sqlQuery.bindLong(5, 0);
				DatabaseManager.getInstance().insertStatement(sqlQuery);
			} else {
				sqlQuery = DatabaseManager.getInstance().getDatabase().compileStatement(SqlStatements.updateTr22D);
				sqlQuery.bindLong(1, NormeZoUtils2.nowMillis());
				sqlQuery.bindLong(2, this.eventId);
				DatabaseManager.getInstance().runStatement(sqlQuery);
			}
			return true;
		} catch (Throwable e) {
			NormeZoLogger.innerErrorLog(e);
		} finally {
			DatabaseManager.getInstance().closeStatement(sqlQuery);
		}
		return false;
	}


	/**
	 * Same as recordShown, but stamps column e (read back as deletedAt).
	 */
	boolean recordDeleted() {
		SQLiteStatement sqlQuery = null;
		try {
			if (loadById(this.eventId) == null) {
				sqlQuery = DatabaseManager.getInstance().getDatabase().compileStatement(SqlStatements.insertTr22);
				sqlQuery.bindLong(1, this.eventId);
				// Here too the shown stamp starts at 0, so isRecorded stays false for this row.
				sqlQuery.bindLong(2, 0);
				sqlQuery.bindString(3, this.appKey);
				sqlQuery.bindLong(4, 0);
				sqlQuery.bindLong(5, NormeZoUtils2.nowMillis());
				DatabaseManager.getInstance().insertStatement(sqlQuery);
			} else {
				sqlQuery = DatabaseManager.getInstance().getDatabase().compileStatement(SqlStatements.updateTr22E);
				sqlQuery.bindLong(1, NormeZoUtils2.nowMillis());
				sqlQuery.bindLong(2, this.eventId);
				DatabaseManager.getInstance().runStatement(sqlQuery);
			}
			return true;
		} catch (Throwable e) {
			NormeZoLogger.innerErrorLog(e);
		} finally {
			DatabaseManager.getInstance().closeStatement(sqlQuery);
		}
		return false;
	}

	/**
	 * Always 0 for records from fromJson or a Parcel. Only fromCursor sets it.
	 */
	long getShownAt() {
		return this.shownAt;
	}

	long getOpenedAt() {
		return this.openedAt;
	}

	long getDeletedAt() {
		return this.deletedAt;
	}
}
