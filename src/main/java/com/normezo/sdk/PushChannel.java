/*
 * Maps one TR20 row to an object and back. query reads rows through DatabaseManager into new
 * instances, and save either updates the row by its id or inserts it and keeps the new id. The
 * public constructor makes a new subscription, and the private one is used only by query for
 * stored rows. Setters change only memory until save is called. The schedule lives as an int array
 * of minutes and is stored as comma-separated text, while the last pull time is stored as text in
 * column i.
 */
package com.normezo.sdk;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A subscribed push channel, a row of TR20: c name, f pull schedule (minutes of the day, comma
 * separated), d subscription time, e 0 subscribed / 1 unsubscribed, h source ("app" or
 * "server"), i last pull time, j weight.
 */
final class PushChannel {
	/**
	 * Zero until the row is inserted; save uses it to choose between an update and an insert.
	 */
	private long rowId;
	private String name;
	private int[] schedule;
	private long subscribedAt;
	private boolean unsubscribed;
	private String source = "app";
	private long lastPull;
	private double weight = 1d;

	/**
	 * A new subscription keeps lastPull at 0, so getChannelsToPull treats it as due at once.
	 */
	PushChannel(String name) {
		this.name = name;
		this.subscribedAt = NormeZoUtils2.nowMillis();
	}

	private PushChannel() {
	}

	static List<PushChannel> loadAll() {
		return query(SqlStatements.selectTr20Where, null);
	}

	static PushChannel forAppKey(String name) {
		List<PushChannel> found = query(SqlStatements.selectTr20ByC, new String[] { name });
		return found == null || found.isEmpty() ? null : found.get(0);
	}

	/**
	 * Any failure, including a bad number in column f or i, is logged and gives null rather than a
	 * partial list, so callers must handle null.
	 */
	private static List<PushChannel> query(String sql, String[] args) {
		Cursor c = null;
		try {
			c = DatabaseManager.getInstance().getDatabase().rawQuery(sql, args);
			List<PushChannel> result = new ArrayList<PushChannel>();
			while (c.moveToNext()) {
				PushChannel p = new PushChannel();
				p.rowId = DatabaseManager.getLong(c, "a");
				p.name = DatabaseManager.getString(c, "c");
				p.schedule = parseSchedule(DatabaseManager.getString(c, "f"));
				p.subscribedAt = DatabaseManager.getLong(c, "d");
				p.unsubscribed = DatabaseManager.getLong(c, "e") == 1;
				p.source = DatabaseManager.getString(c, "h");
				// Column i holds text; a null value becomes 0, which means never pulled.
				p.lastPull = c.isNull(c.getColumnIndex("i")) ? 0 : Long.parseLong(DatabaseManager.getString(c, "i"));
				p.weight = c.getDouble(c.getColumnIndex("j"));
				result.add(p);
			}
			return result;
		} catch (Throwable t) {
			NormeZoLogger.innerErrorLog(t);
			return null;
		} finally {
			DatabaseManager.closeCursor(c);
		}
	}

	/**
	 * "600, 1200" gives {600, 1200} and empty text gives an empty array; a non-numeric part throws
	 * NumberFormatException, which query catches.
	 */
	private static int[] parseSchedule(String value) {
		if (TextUtils.isEmpty(value)) {
			return new int[0];
		}
		String[] parts = value.split(",");
		int[] result = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			result[i] = Integer.parseInt(parts[i].trim());
		}
		return result;
	}

	void save() {
		try {
			StringBuilder sched = new StringBuilder();
			if (schedule != null) {
				for (int i = 0; i < schedule.length; i++) {
					// Writes {600, 1200} back as "600,1200"; a null schedule is stored as empty
					// text.
					sched.append(i == 0 ? "" : ",").append(schedule[i]);
				}
			}
			ContentValues cv = new ContentValues();
			cv.put("c", name);
			cv.put("f", sched.toString());
			cv.put("d", subscribedAt);
			cv.put("e", unsubscribed ? 1 : 0);
			cv.put("h", source);
			cv.put("i", String.valueOf(lastPull));
			cv.put("j", weight);
			cv.put("ff", 0);
			if (rowId > 0) {
				DatabaseManager.getInstance().updateRow("TR20", cv, "a=?", new String[] { String.valueOf(rowId) }, 1);
			} else {
				// SQLiteDatabase.insert returns -1 on failure, so rowId stays non-positive and the
				// next save tries another insert.
				rowId = DatabaseManager.getInstance().getDatabase().insert("TR20", null, cv);
			}
		} catch (Throwable t) {
			NormeZoLogger.innerErrorLog(t);
		}
	}

	String getName() {
		return name;
	}

	double getWeight() {
		return weight;
	}

	void setWeight(double weight) {
		this.weight = weight;
	}

	/** The weight used in the display score; never negative. */
	double getScoreWeight() {
		return Math.max(0d, weight);
	}

	int[] getSchedule() {
		return schedule == null ? new int[0] : schedule;
	}

	void setSchedule(int[] schedule) {
		this.schedule = schedule;
	}

	boolean isUnsubscribed() {
		return unsubscribed;
	}

	void setUnsubscribed(boolean unsubscribed) {
		this.unsubscribed = unsubscribed;
	}

	String getSource() {
		return source;
	}

	void setSource(String source) {
		this.source = source;
	}

	long getLastPull() {
		return lastPull;
	}

	void setLastPull(long lastPull) {
		this.lastPull = lastPull;
	}
}
