/*
 * Keeps a row per event type in a local SQLite table and keeps that row's outcome fields current.
 * recordEvent and recordEventWithTags insert the row when loadByType finds none and overwrite it
 * otherwise. logConfigResult and updateResult rewrite only the result columns, and only when they
 * differ from what is stored. The loaders rebuild EventRecord3 objects from query cursors through
 * readCursor, while markDisplayed bumps a separate counter row keyed by event id. The writing
 * methods log database failures through NormeZoLogger instead of throwing, so their callers only
 * see a boolean.
 */
package com.normezo.sdk;

import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.Map;

/**
 * One in-memory copy of a stored row; instances come from the constructor plus populate, or from
 * readCursor, and all setters are private so only this class changes them.
 */
final class EventRecord3 {
    /**
     * Set to the current time in milliseconds by populate each time the event is recorded.
     */
    private long time;
    private long eventId;
    private String userId;
    private NormeZoAdvancedListener.NormeZoEventResult result;
    private NameKey payload;
    /**
     * Reset to 0 by populate; no other code here changes it.
     */
    private long shownCount;
    /**
     * Despite its name, populate fills this with the delayInSeconds argument, and insert and
     * update write it to the column after shownCount.
     */
    private long updatedAt;
    private String packageName;
    @Deprecated
    private boolean sent;
    private String tag;
    private NormeZoAdvancedListener.NormeZoEventSubResult subResult;
    /**
     * populate never assigns this, so it keeps its constructor value of 0 on insert and the loaded
     * value on update.
     */
    private long delay;
    private long[] hashtagIds;
    private String extraData;
    private long messageVersion;
    /**
     * Only readCursor assigns contextId and ruleId; insert and update write contextId back
     * unchanged.
     */
    private String contextId;
    private int ruleId;
    
    /**
     * The event type is the row key: loadByType queries by its id, and update and updateStatus
     * bind it as their selector.
     */
    private final NormeZoAdvancedListener.NormeZoEventTypes type;

    //constructor
    EventRecord3(NormeZoAdvancedListener.NormeZoEventTypes type) {
        this.type = type;
        this.time = 0;
        this.eventId = 0;
        this.userId = null;
        this.result = NormeZoAdvancedListener.NormeZoEventResult.NONE;
        this.payload = null;
        this.shownCount = 0;
        this.updatedAt = 0;
        this.packageName = null;
        this.sent = false;
        this.tag = null;
        this.subResult = NormeZoAdvancedListener.NormeZoEventSubResult.NONE;
        this.delay = 0;
        this.hashtagIds = null;
        this.extraData = null;
        this.messageVersion = 0;
        this.contextId = null;
        this.ruleId = 0;
    }


    /**
     * Shorthand for recordEventWithTags with no extra data and no tag.
     */
    static boolean recordEvent(NormeZoAdvancedListener.NormeZoEventTypes type,
                               final SessionState sessionState,
                               long eventId, NameKey namekey, long delayInSeconds) {
        return recordEventWithTags(type, sessionState, eventId, namekey, delayInSeconds, null, null);
    }
    /**
     * Returns true once the row is written and the EventRecord2 entry is saved; any Throwable
     * along the way is logged under the type name and gives false.
     */
    static boolean recordEventWithTags(NormeZoAdvancedListener.NormeZoEventTypes type,
                                       final SessionState sessionState,
                                       long eventId, NameKey namekey, long delayInSeconds,
                                       final String extraData, final String tag) {
        boolean success = false;
        try {
            // At most one stored row per type is used: an existing row is overwritten in place
            // rather than a second one inserted.
            final EventRecord3 rec = loadByType(type);
            if (null == rec) {
                final EventRecord3 newRecord = new EventRecord3(type);
                newRecord.populate(sessionState, eventId, namekey, delayInSeconds, tag, extraData);
                // The package name is set only on first insert; on the update path the value
                // loaded from the database is written back.
                newRecord.setPackageName(NormeZoUtils2.getPackageName());
                newRecord.insert();
            } else {
                // populate leaves packageName, sent, delay, hashtagIds, contextId and ruleId
                // alone, so update rewrites those columns with the values just loaded.
                rec.populate(sessionState, eventId, namekey, delayInSeconds, tag, extraData);
                rec.update();
            }
            // Saves a companion EventRecord2 entry for the same user and event id with a NONE
            // result, on both the insert and the update path.
            new EventRecord2(sessionState.getUserId(), eventId, (byte) 1, NormeZoAdvancedListener.NormeZoEventResult.NONE.getId()).save();
            success = true;
        } catch(final Throwable t) {
            NormeZoLogger.innerErrorLog(type.name(), t);
        }
        return success;
    }

    /**
     * Stores a rule outcome for the type's row and returns true only when a write was issued; an
     * unchanged row, a missing row or any exception gives false.
     */
    static boolean logConfigResult(NormeZoAdvancedListener.NormeZoEventTypes type,
                                   NormeZoAdvancedListener.NormeZoEventResult result,
                                   NormeZoAdvancedListener.NormeZoEventSubResult subResult,
                                   NormeZoRuleActionConfiguration configuration) {
        boolean success = false;
        android.database.sqlite.SQLiteStatement statement = null;
        try {
            final EventRecord3 rec = loadByType(type);
            if (null == rec) {
                // A missing row is logged with a fresh Throwable so the log carries the calling
                // stack, and nothing is written.
                NormeZoLogger.innerErrorLog(type.name() + "-" + configuration.getId() + "-" + subResult, new Throwable());
            } else if (rec.ruleId != configuration.getId() || !rec.result.equals(result) || !rec.subResult.equals(subResult)
                    || !rec.userId.equals(NormeZoCore.getInstance().getSessionId())) {
                // Parameters 1 to 7 carry the new field values and parameter 8 carries the type id
                // that selects the row.
                statement = DatabaseManager.getInstance().getDatabase().compileStatement(SqlStatements.updateTr3Fields);
                statement.bindLong(1, NormeZoUtils2.nowMillis());
                statement.bindLong(2, result.getId());
                statement.bindLong(3, subResult.getId());
                statement.bindLong(4, configuration.getId());
                statement.bindLong(5, configuration.getMessageVersionId());
                // A null or empty hashtag array, or one that joins to an empty string, is stored
                // as NULL rather than as an empty string.
                if (null == configuration.getMessageHashtagsIds() || 0 == configuration.getMessageHashtagsIds().length) {
                    statement.bindNull(6);
                } else {
                    final String hashtagIds = NormeZoUtils2.joinLongArray(configuration.getMessageHashtagsIds());
                    if (TextUtils.isEmpty(hashtagIds)) {
                        statement.bindNull(6);
                    } else {
                        statement.bindString(6, hashtagIds);
                    }
                }
                // Tag encoding has its own catch, so a failure here only loses the tags value and
                // the rest of the update still runs.
                try {
                    if(null == configuration.getDynamicTags() || configuration.getDynamicTags().isEmpty()) {
                        statement.bindNull(7);
                    } else {
                        // Each entry is URL-encoded as key:value; and appended, so {"a b":"c"}
                        // becomes "a+b:c;"; the encoding keeps ':' and ';' inside keys or values
                        // from breaking the separators.
                        StringBuilder dynamicTagsString = new StringBuilder();
                        for (Map.Entry<String, String> tag : configuration.getDynamicTags().entrySet()) {
                            dynamicTagsString.append(URLEncoder.encode(tag.getKey(), "UTF-8"));
                            dynamicTagsString.append(':');
                            dynamicTagsString.append(URLEncoder.encode(tag.getValue(), "UTF-8"));
                            dynamicTagsString.append(';');
                        }
                        // Binding happens only after the loop completes, so an encoding failure
                        // leaves parameter 7 unbound rather than holding a partial string.
                        statement.bindString(7, dynamicTagsString.toString());
                    }
                } catch (Throwable t) {
                    NormeZoLogger.innerErrorLog(t);
                }
                statement.bindLong(8, type.getId());
                DatabaseManager.getInstance().executeStatement(statement, 1);
                success = true;
            }
        } catch(final Throwable t) {
            NormeZoLogger.innerErrorLog(type.name(), t);
        } finally {
            // Runs on every path, including the one where no statement was compiled and statement
            // is still null.
            DatabaseManager.getInstance().closeStatement(statement);
        }
        return success;
    }

    /**
     * Like logConfigResult but without a rule id, it rewrites only result, time and sub-result. It
     * also triggers the display counter and saves an EventRecord2 result.
     */
    static boolean updateResult(final NormeZoAdvancedListener.NormeZoEventTypes type,
                                final NormeZoAdvancedListener.NormeZoEventResult result,
                                final NormeZoAdvancedListener.NormeZoEventSubResult subResult) {
        boolean success = false;
        android.database.sqlite.SQLiteStatement statement = null;
        try {
            final EventRecord3 rec = loadByType(type);
            if (null == rec) {
                NormeZoLogger.innerErrorLog(type.name() + "-" + result + "-" + subResult, new Throwable());
            } else if (!rec.result.equals(result) || !rec.subResult.equals(subResult)
                    || !rec.userId.equals(NormeZoCore.getInstance().getSessionId())) {
                statement = DatabaseManager.getInstance().getDatabase().compileStatement(SqlStatements.updateTr3Partial);
                statement.bindLong(1, result.getId());
                statement.bindLong(2, NormeZoUtils2.nowMillis());
                if (null == subResult) {
                    statement.bindLong(3, NormeZoAdvancedListener.NormeZoEventSubResult.NONE.getId());
                } else {
                    statement.bindLong(3, subResult.getId());
                }
                statement.bindLong(4, type.getId());
                DatabaseManager.getInstance().executeStatement(statement, 1);
                // Only a DISPLAYED result increments the per-event display counter; other results
                // leave it untouched.
                if (NormeZoAdvancedListener.NormeZoEventResult.DISPLAYED.equals(result)) {
                    rec.markDisplayed();
                }
                // Uses the user id and event id stored in the row, not the current session's, so
                // the saved result matches the recorded event.
                new EventRecord2(rec.userId, rec.eventId, (byte) 1, result.getId()).saveResult();
                success = true;
            }
        } catch(final Throwable t) {
            NormeZoLogger.innerErrorLog(type.name(), t);
        } finally {
            DatabaseManager.getInstance().closeStatement(statement);
        }
        return success;
    }

    /**
     * Runs selectTr3Active; returns null, not an empty array, when no row matches, and query
     * exceptions reach the caller.
     */
    static EventRecord3[] loadAll() {
        EventRecord3[] result = null;
        android.database.Cursor cursor = null;
        try {
            cursor = DatabaseManager.getInstance().getDatabase().rawQuery(SqlStatements.selectTr3Active, null);
            result = readCursor(cursor);
        } finally {
            DatabaseManager.closeCursor(cursor);
        }
        return result;
    }

    /**
     * Same as loadAll but with selectTr3; the null-on-empty rule applies here too.
     */
    static EventRecord3[] loadPending() {
        EventRecord3[] result = null;
        android.database.Cursor cursor = null;
        try {
            cursor = DatabaseManager.getInstance().getDatabase().rawQuery(SqlStatements.selectTr3, null);
            result = readCursor(cursor);
        } finally {
            DatabaseManager.closeCursor(cursor);
        }
        return result;
    }

    /**
     * Returns the first matching row or null; the parameter is an event type despite its name, and
     * its numeric id is the query argument.
     */
    static EventRecord3 loadByType(NormeZoAdvancedListener.NormeZoEventTypes eventId) {
        EventRecord3 result = null;
        android.database.Cursor cursor = null;
        try {
            cursor = DatabaseManager.getInstance().getDatabase().rawQuery(SqlStatements.selectTr3ById, new String[]{String.valueOf(eventId.getId())});
            EventRecord3[] records = readCursor(cursor);
            if (null != records && records.length > 0) {
                result = records[0];
            }
        } finally {
            DatabaseManager.closeCursor(cursor);
        }
        return result;
    }
    /**
     * Maps each cursor row onto a new record in cursor order, and returns null for a null or empty
     * cursor. Column 0 is the type id and columns 2 to 16 are read by position, with column 1
     * skipped. contextId and ruleId are read by the column names "p" and "q".
     */
    private static EventRecord3[] readCursor(android.database.Cursor cursor) {
        EventRecord3[] result = null;
        int counter = 0;
        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = new EventRecord3[cursor.getCount()];
            while (!cursor.isAfterLast()) {
                final EventRecord3 e = new EventRecord3(NormeZoAdvancedListener.NormeZoEventTypes.getById(DatabaseManager.getInt(cursor, 0)));
                e.setTime(DatabaseManager.getLong(cursor, 2));
                e.setEventId(DatabaseManager.getLong(cursor, 3));
                e.setUserId(DatabaseManager.getString(cursor, 4));
                e.setResult(NormeZoAdvancedListener.NormeZoEventResult.getById(DatabaseManager.getInt(cursor, 5)));
                // A NULL payload column stays a null payload instead of wrapping null in a
                // NameKey.
                e.setPayload(null == DatabaseManager.getString(cursor, 6) ? null : new NameKey(DatabaseManager.getString(cursor, 6)));
                e.setShownCount(DatabaseManager.getLong(cursor, 7));
                e.setUpdatedAt(DatabaseManager.getLong(cursor, 8));
                e.setPackageName(DatabaseManager.getString(cursor, 9));
                e.setSent(DatabaseManager.getBoolean(cursor, 10));
                e.setTag(DatabaseManager.getString(cursor, 11));
                e.setSubResult(NormeZoAdvancedListener.NormeZoEventSubResult.getById(DatabaseManager.getInt(cursor, 12)));
                e.setDelay(DatabaseManager.getLong(cursor, 13));
                // A hashtag string that fails to parse is logged and read as null, so one bad
                // value does not stop the row or the remaining rows from loading.
                try {
                    e.setHashtagIds(NormeZoUtils2.parseLongArray(DatabaseManager.getString(cursor, 14)));
                } catch (final Throwable t) {
                    NormeZoLogger.innerErrorLog(t);
                    e.setHashtagIds((long[])null);
                }
                e.setExtraData(DatabaseManager.getString(cursor, 15));
                e.setMessageVersion(DatabaseManager.getLong(cursor, 16));
                e.contextId = DatabaseManager.getString(cursor, "p");
                e.ruleId = DatabaseManager.getInt(cursor, "q");
                result[counter] = e;
                counter++;
                cursor.moveToNext();
            }
        }
        return result;
    }

    /**
     * Runs sumTr16D for the type id and returns the first column of the first row, or 0 when the
     * cursor is null or empty.
     */
    static long getTimeByType(NormeZoAdvancedListener.NormeZoEventTypes type) {
        long result = 0;
        android.database.Cursor cursor = null;
        try {
            cursor = DatabaseManager.getInstance().getDatabase().rawQuery(SqlStatements.sumTr16D, new String[] {String.valueOf(type.getId())});
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = DatabaseManager.getLong(cursor, 0);
            }
        } finally {
            DatabaseManager.closeCursor(cursor);
        }
        return result;
    }

    /**
     * Reads the counter row for one event id; markDisplayed takes a result of 0 to mean the row
     * still has to be created.
     */
    static long getTimeById(long eventId) {
        long result = 0;
        android.database.Cursor cursor = null;
        try {
            cursor = DatabaseManager.getInstance().getDatabase().rawQuery(SqlStatements.selectTr16D, new String[] {String.valueOf(eventId)});
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = DatabaseManager.getLong(cursor, 0);
            }
        } finally {
            DatabaseManager.closeCursor(cursor);
        }
        return result;
    }

    //set properties
    private void populate(final SessionState sessionState,
                          long id, NameKey nameKey, long delayInSeconds,
                          String tag, String extraData) {
        setEventId(id);
        setResult(NormeZoAdvancedListener.NormeZoEventResult.NONE);
        setPayload(nameKey);
        setShownCount(0);
        setUpdatedAt(delayInSeconds);
        setTag(tag);
        setSubResult(NormeZoAdvancedListener.NormeZoEventSubResult.NONE);
        setTime(NormeZoUtils2.nowMillis());
        setUserId(sessionState.getUserId());
        setExtraData(extraData);
        setMessageVersion(sessionState.getMessageVersion());
    }

    /**
     * Overwrites every column of this type's row from the fields, with the type id bound last as
     * parameter 17 to select it. Android's bindString rejects null, so a null userId or
     * packageName makes the update fail, and that failure is only logged.
     */
    private void update() {
        android.database.sqlite.SQLiteStatement statement = null;
        try {
            statement = DatabaseManager.getInstance().getDatabase().compileStatement(SqlStatements.updateTr3All);
            statement.bindLong(1, time);
            statement.bindLong(2, eventId);
            statement.bindString(3, userId);
            statement.bindLong(4, result.getId());
            if(payload == null || payload.getKey() == null) {
                statement.bindNull(5);
            } else {
                statement.bindString(5, payload.getKey());
            }
            statement.bindLong(6, shownCount);
            statement.bindLong(7, updatedAt);
            statement.bindString(8, packageName);
            statement.bindLong(9, NormeZoUtils2.booleanToInt(sent));
            if(null == tag) {
                statement.bindNull(10);
            } else {
                statement.bindString(10, tag);
            }
            statement.bindLong(11, subResult.getId());
            statement.bindLong(12, delay);
            // Same NULL rule as logConfigResult: a null, empty or empty-joining hashtag array is
            // stored as NULL.
            if(null == hashtagIds || 0 == hashtagIds.length) {
                statement.bindNull(13);
            } else {
                final String hashtagIds = NormeZoUtils2.joinLongArray(this.hashtagIds);
                if (TextUtils.isEmpty(hashtagIds)) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, hashtagIds);
                }
            }
            // An empty extraData or contextId is stored as NULL, not as an empty string, matching
            // insert.
            if (TextUtils.isEmpty(extraData)) {
                statement.bindNull(14);
            } else {
                statement.bindString(14, extraData);
            }
            statement.bindLong(15, messageVersion);
            if(TextUtils.isEmpty(contextId)) {
                statement.bindNull(16);
            } else {
                statement.bindString(16, contextId);
            }
            statement.bindLong(17, type.getId());
            DatabaseManager.getInstance().executeStatement(statement, 1);
        } catch(final Throwable t) {
            NormeZoLogger.innerErrorLog(t);
        } finally {
            DatabaseManager.getInstance().closeStatement(statement);
        }
    }

    /**
     * Writes a new row with the type id as parameter 1, followed by the same columns in the same
     * order as update. Failures are logged, not thrown, so recordEventWithTags cannot tell whether
     * the insert took effect.
     */
    private void insert() {
        android.database.sqlite.SQLiteStatement statement = null;
        try {
            statement = DatabaseManager.getInstance().getDatabase().compileStatement(SqlStatements.insertTr3);
            statement.bindLong(1, type.getId());
            statement.bindLong(2, time);
            statement.bindLong(3, eventId);
            statement.bindString(4, userId);
            statement.bindLong(5, result.getId());
            if(payload == null || payload.getKey() == null) {
                statement.bindNull(6);
            } else {
                statement.bindString(6, payload.getKey());
            }
            statement.bindLong(7, shownCount);
            statement.bindLong(8, updatedAt);
            statement.bindString(9, packageName);
            statement.bindLong(10, NormeZoUtils2.booleanToInt(sent));
            if(null == tag) {
                statement.bindNull(11);
            } else {
                statement.bindString(11, tag);
            }
            statement.bindLong(12, subResult.getId());
            statement.bindLong(13, delay);
            if(null == hashtagIds || 0 == hashtagIds.length) {
                statement.bindNull(14);
            } else {
                // Joins the ids by hand with commas and drops the trailing one, so {3, 7} is
                // stored as "3,7"; the array is known to be non-empty here, so deleteCharAt always
                // has a character to remove.
                final StringBuilder sb = new StringBuilder();
                for(final long l : hashtagIds) {
                    sb.append(l).append(",");
                }
                sb.deleteCharAt(sb.length() - 1);
                statement.bindString(14, sb.toString());
            }
            if (TextUtils.isEmpty(extraData)) {
                statement.bindNull(15);
            } else {
                statement.bindString(15, extraData);
            }
            statement.bindLong(16, messageVersion);
            if(TextUtils.isEmpty(contextId)) {
                statement.bindNull(17);
            } else {
                statement.bindString(17, contextId);
            }
            DatabaseManager.getInstance().insertStatement(statement);
        } catch(final Throwable t) {
            NormeZoLogger.innerErrorLog(t);
        } finally {
            DatabaseManager.getInstance().closeStatement(statement);
        }
    }


    /**
     * Creates the counter row for this type and event id; called only from markDisplayed.
     */
    private void insertCounter() {
        android.database.sqlite.SQLiteStatement statement = null;
        try {
            statement = DatabaseManager.getInstance().getDatabase().compileStatement(SqlStatements.insertTr16);
            statement.bindLong(1, type.getId());
            statement.bindLong(2, eventId);
            DatabaseManager.getInstance().insertStatement(statement);
        } catch(final Throwable t) {
            NormeZoLogger.innerErrorLog(t);
        } finally {
            DatabaseManager.getInstance().closeStatement(statement);
        }
    }

    /* package */ final void markDisplayed() {
        android.database.sqlite.SQLiteStatement statement = null;
        try {
            if(getTimeById(eventId) == 0) {
                insertCounter();
            }
            statement = DatabaseManager.getInstance().getDatabase().compileStatement(SqlStatements.incrementTr16D);
            statement.bindLong(1, eventId);
            DatabaseManager.getInstance().executeStatement(statement, 1);
        } catch(final Throwable t) {
            NormeZoLogger.innerErrorLog(t);
        } finally {
            DatabaseManager.getInstance().closeStatement(statement);
        }
    }

    /* package */final void updateStatus() {
        android.database.sqlite.SQLiteStatement statement = null;
        try {
            statement = DatabaseManager.getInstance().getDatabase().compileStatement(SqlStatements.setTr3Flag);
            statement.bindLong(1, this.type.getId());
            statement.bindLong(2, result.getId());
            statement.bindLong(3, subResult.getId());
            DatabaseManager.getInstance().executeStatementChecked(statement, 1, false);
        } catch(final Throwable t) {
            NormeZoLogger.innerErrorLog(t);
        } finally {
            DatabaseManager.getInstance().closeStatement(statement);
        }
    }

    /* package */ final boolean isSent() {
        return sent;
    }

    private void setSent(boolean sent) {
        this.sent = sent;
    }

    /* package */ final long getEventId() {
        return eventId;
    }

    private void setEventId(long eventId) {
        this.eventId = eventId;
    }

    /* package */ final String getUserId() {
        return userId;
    }

    private void setUserId(String userId) {
        this.userId = userId;
    }

    /* package */ final long getShownCount() {
        return shownCount;
    }

    private void setShownCount(long shownCount) {
        this.shownCount = shownCount;
    }

    /* package */ final String getPackageName() {
        return packageName;
    }

    private void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /* package */ final String getTag() {
        return tag;
    }

    private void setTag(String tag) {
        this.tag = tag;
    }

    /* package */ final NormeZoAdvancedListener.NormeZoEventSubResult getSubResult() {
        return subResult;
    }

    private void setSubResult(NormeZoAdvancedListener.NormeZoEventSubResult subResult) {
        this.subResult = subResult;
    }

    /* package */ final NameKey getPayload() {
        return payload;
    }

    private void setPayload(NameKey payload) {
        this.payload = payload;
    }

    /* package */ final NormeZoAdvancedListener.NormeZoEventTypes getType() {
        return type;
    }

    /* package */ final long getTime() {
        return time;
    }

    private void setTime(long time) {
        this.time = time;
    }

    /* package */ final NormeZoAdvancedListener.NormeZoEventResult getResult() {
        return result;
    }

    private void setResult(NormeZoAdvancedListener.NormeZoEventResult result) {
        this.result = result;
    }

    /* package */ final long getUpdatedAt() {
        return updatedAt;
    }

    private void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    /* package */ final long getDelay() {
        return delay;
    }

    private void setDelay(long delay) {
        this.delay = delay;
    }

    /* package */ final long[] getHashtagIds() {
        return hashtagIds;
    }

    private void setHashtagIds(long[] hashtagIds) {
        this.hashtagIds = hashtagIds;
    }

    /* package */ final String getExtraData() {
        return extraData;
    }

    private void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    /* package */ final long getMessageVersion() {
        return messageVersion;
    }

    private void setMessageVersion(long messageVersion) {
        this.messageVersion = messageVersion;
    }

    /* package */ final String getContextId() {
        return contextId;
    }

    /* package */ final int getRuleId() {
        return ruleId;
    }
}
