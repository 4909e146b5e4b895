package com.normezo.sdk;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

/**
 * A rule outcome for the rule-user-potential report, stored in TR17: b rule id, c kind
 * (1 event result, 2 pending action, 3 session start of a shown rule), d value, aa user or
 * session.
 */
final class EventRecord2 {
	private final String key;
	private final long ruleId;
	private final byte kind;
	private final long value;

	EventRecord2(String key, long ruleId, byte kind) {
		this(key, ruleId, kind, 0L);
	}

	EventRecord2(String key, long ruleId, byte kind, long value) {
		this.key = key == null ? "" : key;
		this.ruleId = ruleId;
		this.kind = kind;
		this.value = value;
	}

	/** Clears the pending actions left by an earlier run for this user. */
	static void init(String userId) {
		SQLiteStatement statement = null;
		try {
			statement = DatabaseManager.getInstance().getDatabase().compileStatement(SqlStatements.deleteTr17ByKey);
			statement.bindString(1, userId == null ? "" : userId);
			statement.bindLong(2, 2);
			DatabaseManager.getInstance().runStatement(statement);
		} catch (Throwable t) {
			NormeZoLogger.innerErrorLog(t);
		} finally {
			DatabaseManager.getInstance().closeStatement(statement);
		}
	}

	/** Adds a row. */
	void save() {
		SQLiteStatement statement = null;
		try {
			statement = DatabaseManager.getInstance().getDatabase().compileStatement(SqlStatements.insertTr17);
			statement.bindLong(1, ruleId);
			statement.bindLong(2, kind);
			statement.bindLong(3, value);
			statement.bindString(4, key);
			DatabaseManager.getInstance().insertStatement(statement);
		} catch (Throwable t) {
			NormeZoLogger.innerErrorLog(t);
		} finally {
			DatabaseManager.getInstance().closeStatement(statement);
		}
	}

	/** Updates the row of this rule and key, or adds one when there is none. */
	void saveResult() {
		if (exists()) {
			SQLiteStatement statement = null;
			try {
				statement = DatabaseManager.getInstance().getDatabase().compileStatement(SqlStatements.updateTr17CD);
				statement.bindLong(1, kind);
				statement.bindLong(2, value);
				statement.bindLong(3, ruleId);
				statement.bindString(4, key);
				DatabaseManager.getInstance().runStatement(statement);
			} catch (Throwable t) {
				NormeZoLogger.innerErrorLog(t);
			} finally {
				DatabaseManager.getInstance().closeStatement(statement);
			}
		} else {
			save();
		}
	}

	/** Adds the row once per rule and key. */
	void record() {
		if (!exists()) {
			save();
		}
	}

	private boolean exists() {
		Cursor c = null;
		try {
			c = DatabaseManager.getInstance().getDatabase().rawQuery(SqlStatements.selectTr17ByB, new String[] { key, String.valueOf(ruleId) });
			return c.getCount() > 0;
		} catch (Throwable t) {
			NormeZoLogger.innerErrorLog(t);
			return false;
		} finally {
			DatabaseManager.closeCursor(c);
		}
	}
}
