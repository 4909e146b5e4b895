/*
 * Keeps settings in table TR21, which the code treats as one row: enabled flag a, timestamp b,
 * score c and flag ff. load reads the first row, and the writers update with no where clause.
 * ensureRow inserts defaults that saveScore relies on, and EventRecord.isAboveThreshold reads the
 * stored score.
 */
package com.normezo.sdk;

import android.content.ContentValues;
import android.database.Cursor;

class StateRecord {
	private boolean enabled;
	private long timestamp;
	private double score;
	private boolean flagged;

	static StateRecord load() {
		StateRecord ret = null;
		final String tableName = "TR21";
		Cursor cursor = null;
		try {
			cursor = DatabaseManager.getInstance().getDatabase().query(tableName, null, null, null, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				ret = new StateRecord();
				cursor.moveToFirst();
				ret.enabled = DatabaseManager.getBoolean(cursor, "a");
				ret.timestamp = DatabaseManager.getLong(cursor, "b");
				ret.score = DatabaseManager.getFloat(cursor, "c");
				ret.flagged = DatabaseManager.getBoolean(cursor, "ff");

				// When more than one row exists, the count is logged and the first row is still
				// used.
				if (cursor.getCount() > 1) {
					NormeZoLogger.innerErrorLog(String.valueOf(cursor.getCount()), new Throwable());
				}
			}
		} catch (Exception ignore) {
			NormeZoLogger.innerErrorLog(ignore);
			ret = null;
		} finally {
			DatabaseManager.closeCursor(cursor);
		}
		return ret;
	}


	static void saveEnabled(boolean enabledArg) {
		try {
			ContentValues values = new ContentValues();
			values.put("a", NormeZoUtils2.booleanToInt(enabledArg));
			values.put("b", NormeZoUtils2.nowMillis());
			// Only an insert, or an actual change of the enabled flag, writes anything. That write
			// also resets ff to 0 and restamps b. Saving the same value leaves the row untouched.
			values.put("ff", 0);
			StateRecord stateRec = StateRecord.load();
			if (stateRec == null) {
				DatabaseManager.getInstance().insertRow("TR21", values);
			} else if (stateRec.getEnabled() != enabledArg) {
				DatabaseManager.getInstance().updateRow("TR21", values, null, null, 1);
			}
		} catch (Exception e) {
			NormeZoLogger.innerErrorLog(e);
		}
	}

	static void saveScore(double score) {
		try {
			// ensureRow inserts defaults (enabled, score 0.75, ff 0) so that the update below has
			// a row to change.
			if (load() == null) {
				ensureRow();
			}

			ContentValues values = new ContentValues();
			values.put("c", score);
			DatabaseManager.getInstance().updateRow("TR21", values, null, null, 1);
		} catch (Exception e) {
			NormeZoLogger.innerErrorLog(e);
		}
	}

	/**
	 * Updates the stored row only. This object's flagged field keeps its loaded value.
	 */
	void markFlagged() {
		try {
			ContentValues values = new ContentValues();
			values.put("ff", 1);
			DatabaseManager.getInstance().updateRow("TR21", values, null, null, 1);
		} catch (Exception e) {
			NormeZoLogger.innerErrorLog(e);
		}
	}

	boolean getEnabled() {
		return this.enabled;
	}

	long getTimestamp() {
		return this.timestamp;
	}

	double getScore() {
		return this.score;
	}

	boolean getFlagged() {
		return this.flagged;
	}

	static void ensureRow() {
		try {
			StateRecord stateRec = load();
			if (stateRec == null) {
				ContentValues values = new ContentValues();
				values.put("a", 1);
				values.put("b", NormeZoUtils2.nowMillis());
				values.put("c", 0.75);
				values.put("ff", 0);
				DatabaseManager.getInstance().insertRow("TR21", values);
			}
		} catch (Exception e) {
			NormeZoLogger.innerErrorLog(e);
		}
	}


}
