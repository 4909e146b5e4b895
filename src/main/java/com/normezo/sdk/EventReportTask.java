/*
 * Gathers one report type for a session, uploads it, then marks what was sent. call starts from
 * the type's table (tableFor), adds type-specific rows or extras in its switch, reads unsent rows
 * through readRows and sends a ReportRequest through the HttpSender. Only after a successful
 * response are table rows set to ff=1, push records marked and, for a closed session's general
 * report, the pending upload marked. A missing or failed response, or an error thrown along the
 * way, returns false and leaves the data for a later call.
 */
package com.normezo.sdk;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Sends one report type of one session to the SDK server and marks what was sent. Returns true
 * when the report went out or there was nothing to send.
 */
final class EventReportTask implements Callable<Boolean> {
	private final SessionState session;
	private final HttpSender sender;
	private final PackageFilter.ReportType type;
	private boolean forced;

	EventReportTask(SessionState session, HttpSender sender, PackageFilter.ReportType type) {
		this.session = session;
		this.sender = sender;
		this.type = type;
	}

	/** A forced report is sent even when it holds no rows. */
	void setForced(boolean forced) {
		this.forced = forced;
	}

	/** The table holding a session's unsent rows of the type, or null. */
	static String tableFor(PackageFilter.ReportType type) {
		switch (type) {
			case EXCEPTION_TYPE:
				return "TR8";
			case TAP_EVENT_TYPE:
				return "TR2";
			case PAGE_TYPE:
				return "TR5";
			case CUSTOM_EVENTS:
				return "TR10";
			case IN_APP_BILLING_DATA:
				return "TR15";
			case SMART_SHARE_DATA:
				return "TR18";
			case REGEX_OBJECTS_REPORT:
				return "TR19";
			default:
				return null;
		}
	}

	@Override
	public Boolean call() {
		try {
			JSONArray rows = new JSONArray();
			List<Long> rowIds = new ArrayList<Long>();
			EventRecord[] pushRecords = null;
			JSONObject extra = new JSONObject();
			// keyValue limits rows to this session's aa column; the cases below that set it to
			// null read rows of every session.
			String table = tableFor(type);
			String keyValue = session.getId();
			switch (type) {
				case GENERAL_DATA_REPORT_TYPE:
					// The general report carries the session payload in extra and reads TR3 across
					// sessions.
					extra.put("session", new JSONObject(session.getPayload()));
					table = "TR3";
					keyValue = null;
					break;
				case RULE_USER_POTENTIAL:
					// Rule outcomes are keyed by user or by session; every unsent one goes out.
					table = "TR17";
					keyValue = null;
					break;
				case PUSH_NOTIFICATION_REPORT:
					// Push records are read and marked through EventRecord rather than through a
					// table's ff column.
					pushRecords = EventRecord.loadBatch(type.getLimit());
					if (pushRecords != null) {
						for (EventRecord r : pushRecords) {
							rows.put(new JSONObject().put("id", r.getEventId()).put("channel", r.getAppKey())
									.put("shown", r.getShownAt()).put("opened", r.getOpenedAt()).put("deleted", r.getDeletedAt()));
						}
					}
					break;
				case DNS_CACHING_REPORT:
					// The DNS row comes from the last pending upload and only when a probe name
					// was saved.
					PendingUpload pending = PendingUpload.loadLast();
					if (pending != null && pending.getDetails() != null && pending.getDetails().getName() != null) {
						DnsCache d = pending.getDetails();
						rows.put(new JSONObject().put("host", d.getName()).put("lookupMillis", d.getLookupMillis())
								.put("addresses", d.getAddressCount()).put("errors", d.getErrors()).put("score", d.getScore()));
					}
					break;
				case BRIGHTNESS_SENSOR_REPORT_TYPE:
					rows.put(new JSONObject().put("brightness", NormeZoCore.getInstance().getScreenBrightness()));
					break;
				default:
					break;
			}
			if (table != null) {
				readRows(table, keyValue, rows, rowIds);
			}
			// With no rows only a forced report or the general report goes on; e.g. an empty,
			// unforced TAP_EVENT_TYPE returns true here without a request.
			if (rows.length() == 0 && !forced && type != PackageFilter.ReportType.GENERAL_DATA_REPORT_TYPE) {
				return Boolean.TRUE;
			}
			if (rows.length() == 0 && table == null && pushRecords == null && type != PackageFilter.ReportType.DNS_CACHING_REPORT
					&& type != PackageFilter.ReportType.GENERAL_DATA_REPORT_TYPE) {
				// Nothing in the SDK collects this type.
				return Boolean.TRUE;
			}
			ChannelResponse response = sender.execute(new ReportRequest(session, type, rows, extra));
			// Returning false leaves every row at ff=0, so the same rows are read again next time.
			if (response == null || !response.isSuccess()) {
				return Boolean.FALSE;
			}
			if (table != null) {
				markSent(table, rowIds);
			}
			if (pushRecords != null) {
				EventRecord.markSent(pushRecords);
			}
			// Only a closed session's pending upload is marked, so an open one stays for later
			// general reports.
			if (type == PackageFilter.ReportType.GENERAL_DATA_REPORT_TYPE && !session.isOpen()) {
				PendingUpload.markSent(session);
			}
			return Boolean.TRUE;
		} catch (Throwable t) {
			NormeZoLogger.innerErrorLog(type.name(), t);
			return Boolean.FALSE;
		}
	}

	/** Unsent rows of the table, each as an object of its columns. */
	private void readRows(String table, String keyValue, JSONArray rows, List<Long> rowIds) throws Exception {
		Cursor c = null;
		try {
			// rowid is selected first as _rid so column 0 is the row id; the limit is the type's
			// own, or 400 when it is not positive.
			String sql = " SELECT rowid AS _rid, * FROM " + table + " WHERE ff=0" + (keyValue == null ? "" : " AND aa=?")
					+ " LIMIT " + (type.getLimit() > 0 ? type.getLimit() : 400);
			c = DatabaseManager.getInstance().getDatabase().rawQuery(sql, keyValue == null ? null : new String[] { keyValue });
			while (c.moveToNext()) {
				JSONObject row = new JSONObject();
				// Starting at 1 leaves _rid out of the JSON; null and blob columns are dropped.
				for (int i = 1; i < c.getColumnCount(); i++) {
					switch (c.getType(i)) {
						case Cursor.FIELD_TYPE_INTEGER:
							row.put(c.getColumnName(i), c.getLong(i));
							break;
						case Cursor.FIELD_TYPE_FLOAT:
							row.put(c.getColumnName(i), c.getDouble(i));
							break;
						case Cursor.FIELD_TYPE_STRING:
							row.put(c.getColumnName(i), c.getString(i));
							break;
						default:
							break;
					}
				}
				rows.put(row);
				// rowIds holds only table rows, since push and DNS rows added earlier have no
				// rowid.
				rowIds.add(c.getLong(0));
			}
		} finally {
			DatabaseManager.closeCursor(c);
		}
	}

	private static void markSent(String table, List<Long> rowIds) {
		SQLiteStatement statement = null;
		try {
			// One compiled statement is rebound for each id; an error stops the loop and is
			// logged, so later ids stay unsent while call still returns true.
			statement = DatabaseManager.getInstance().getDatabase().compileStatement("UPDATE " + table + " SET ff=1 WHERE rowid=?");
			for (Long id : rowIds) {
				statement.bindLong(1, id);
				DatabaseManager.getInstance().runStatement(statement);
				statement.clearBindings();
			}
		} catch (Throwable t) {
			NormeZoLogger.innerErrorLog(table, t);
		} finally {
			DatabaseManager.getInstance().closeStatement(statement);
		}
	}

	/** The report upload. */
	static final class ReportRequest extends ApiRequest {
		/**
		 * Uses the same host and scheme as the other API requests, but the user id comes from the
		 * session; rows and extra go as JSON values.
		 */
		ReportRequest(SessionState session, PackageFilter.ReportType type, JSONArray rows, JSONObject extra) {
			super((byte) 1, ServerConfig.host(), "/normezo/report");
			this.useHttps = ServerConfig.isHttps();
			NormeZoCore core = NormeZoCore.getInstance();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("apiKey", core.getApiKey());
			params.put("authKey", core.getAuthKey());
			params.put("userId", session.getUserId());
			params.put("sessionId", session.getId());
			params.put("type", type.name());
			params.put("rows", rows);
			params.put("extra", extra);
			setParams(params);
		}
	}
}
