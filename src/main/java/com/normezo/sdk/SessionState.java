package com.normezo.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The current session and its row in TR1: aa id, a start time, b session number, c end time (0
 * while open), e configuration version, f configuration loaded (0/1).
 */
final class SessionState {
	/** A session left less than this long ago is resumed rather than replaced. */
	private static final long RESUME_WINDOW_MILLIS = 10 * 1000L;

	private String id;
	private long startTime;
	private long endTime;
	private long sessionCount;
	private long messageVersion;
	private boolean configurationLoaded;
	private boolean open;
	private volatile boolean newSession;

	SessionState() {
	}

	/**
	 * Called on the UI thread when the first activity registers. Returns true when a new session
	 * starts, false when the previous one is resumed.
	 */
	synchronized boolean markStarted() {
		long now = NormeZoUtils2.nowMillis();
		newSession = id == null || open || (now - endTime) > RESUME_WINDOW_MILLIS;
		if (newSession) {
			id = NormeZoUtils2.randomUuid();
			startTime = now;
			configurationLoaded = false;
		}
		endTime = 0;
		open = true;
		return newSession;
	}

	/** Stores the session row; runs on the SDK's executor. */
	void onStarted() {
		try {
			if (newSession) {
				sessionCount = countSessions(0, Long.MAX_VALUE) + 1;
				messageVersion = loadConfigurationVersion();
				ContentValues cv = new ContentValues();
				cv.put("aa", id);
				cv.put("a", startTime);
				cv.put("b", sessionCount);
				cv.put("c", 0);
				cv.put("e", messageVersion);
				cv.put("f", 0);
				DatabaseManager.getInstance().insertRow("TR1", cv);
			} else {
				updateEnd(0);
			}
		} catch (Throwable t) {
			NormeZoLogger.innerErrorLog(t);
		}
	}

	synchronized void markEnded() {
		endTime = NormeZoUtils2.nowMillis();
		open = false;
	}

	void onEnded() {
		updateEnd(endTime);
	}

	private void updateEnd(long end) {
		android.database.sqlite.SQLiteStatement statement = null;
		try {
			statement = DatabaseManager.getInstance().getDatabase().compileStatement(SqlStatements.updateTr1C);
			statement.bindLong(1, end);
			statement.bindString(2, id);
			DatabaseManager.getInstance().executeStatement(statement, 1);
		} catch (Throwable t) {
			NormeZoLogger.innerErrorLog(t);
		} finally {
			DatabaseManager.getInstance().closeStatement(statement);
		}
	}

	private static long loadConfigurationVersion() {
		Context context = NormeZoCore.getInstance().getContextRef().get();
		return context == null ? 0 : context.getSharedPreferences("NormeZoSharedPreferences", Context.MODE_PRIVATE)
				.getLong("NormeZoSdkConfigurationTimestampParam", 0);
	}

	String getId() {
		return id;
	}

	String getToken() {
		return id;
	}

	void setConfigurationLoaded(boolean loaded) {
		configurationLoaded = loaded;
		try {
			ContentValues cv = new ContentValues();
			cv.put("f", NormeZoUtils2.booleanToInt(loaded));
			cv.put("e", loaded ? loadConfigurationVersion() : messageVersion);
			DatabaseManager.getInstance().getDatabase().update("TR1", cv, "aa=?", new String[] { id });
		} catch (Throwable t) {
			NormeZoLogger.innerErrorLog(t);
		}
	}

	/** Polling stops once this session has its configuration, or when the session is closed. */
	boolean shouldStopRulesPolling() {
		return configurationLoaded || !open;
	}

	/** The session as JSON, kept with the pending upload. */
	String getPayload() {
		try {
			JSONObject json = new JSONObject();
			json.put("id", id);
			json.put("start", startTime);
			json.put("end", endTime);
			json.put("count", sessionCount);
			json.put("version", "1.0.35");
			return json.toString();
		} catch (Throwable t) {
			NormeZoLogger.innerErrorLog(t);
			return null;
		}
	}

	String getUserId() {
		return NormeZoCore.getInstance().getUserId();
	}

	long getMessageVersion() {
		return messageVersion;
	}

	long getTimestamp() {
		return startTime;
	}

	long getStartTime() {
		return startTime;
	}

	long getSessionCount() {
		return sessionCount;
	}

	boolean isOpen() {
		return open;
	}

	void delete() {
		android.database.sqlite.SQLiteStatement statement = null;
		try {
			statement = DatabaseManager.getInstance().getDatabase().compileStatement(SqlStatements.deleteTr1ByKey);
			statement.bindString(1, id);
			DatabaseManager.getInstance().executeStatement(statement, 1);
		} catch (Throwable t) {
			NormeZoLogger.innerErrorLog(t);
		} finally {
			DatabaseManager.getInstance().closeStatement(statement);
		}
	}

	private static SessionState fromCursor(Cursor c) {
		SessionState s = new SessionState();
		s.id = DatabaseManager.getString(c, "aa");
		s.startTime = DatabaseManager.getLong(c, "a");
		s.sessionCount = DatabaseManager.getLong(c, "b");
		s.endTime = DatabaseManager.getLong(c, "c");
		s.messageVersion = DatabaseManager.getLong(c, "e");
		s.configurationLoaded = DatabaseManager.getBoolean(c, "f");
		s.open = s.endTime == 0;
		return s;
	}

	private static SessionState[] query(String sql, String[] args) {
		Cursor c = null;
		try {
			c = DatabaseManager.getInstance().getDatabase().rawQuery(sql, args);
			List<SessionState> result = new ArrayList<SessionState>();
			while (c.moveToNext()) {
				result.add(fromCursor(c));
			}
			return result.toArray(new SessionState[result.size()]);
		} catch (Throwable t) {
			NormeZoLogger.innerErrorLog(t);
			return null;
		} finally {
			DatabaseManager.closeCursor(c);
		}
	}

	static SessionState[] getAll() {
		return query(" SELECT * FROM TR1 ORDER BY a ASC", null);
	}

	/** The live session object when the id is the current one, else the stored row. */
	static SessionState findBySessionId(String id) {
		if (id == null) {
			return null;
		}
		SessionState current = NormeZoCore.getInstance().getSession();
		if (current != null && id.equals(current.getId())) {
			return current;
		}
		SessionState[] found = query(SqlStatements.selectTr1ByKey, new String[] { id });
		return found == null || found.length == 0 ? null : found[0];
	}

	static SessionState getLatest() {
		SessionState[] found = query(SqlStatements.selectTr1Latest, null);
		return found == null || found.length == 0 ? null : found[0];
	}

	/** Sessions started between from and to; -1 when the count fails. */
	static long countSessions(long from, long to) {
		Cursor c = null;
		try {
			c = DatabaseManager.getInstance().getDatabase().rawQuery(SqlStatements.countTr1Between, new String[] { String.valueOf(from), String.valueOf(to) });
			return c.moveToFirst() ? c.getLong(0) : 0;
		} catch (Throwable t) {
			NormeZoLogger.innerErrorLog(t);
			return -1;
		} finally {
			DatabaseManager.closeCursor(c);
		}
	}

	/** True when any of the report types still has unsent rows for the session. */
	static boolean hasPendingReports(String id, Set<PackageFilter.ReportType> types) {
		for (PackageFilter.ReportType type : types) {
			String table = EventReportTask.tableFor(type);
			if (table == null) {
				continue;
			}
			Cursor c = null;
			try {
				c = DatabaseManager.getInstance().getDatabase().rawQuery(" SELECT count(*) FROM " + table + " WHERE aa=? AND ff=0", new String[] { id });
				if (c.moveToFirst() && c.getLong(0) > 0) {
					return true;
				}
			} catch (Throwable t) {
				NormeZoLogger.innerErrorLog(t);
				return true;
			} finally {
				DatabaseManager.closeCursor(c);
			}
		}
		return false;
	}
}
