/*
 * Represents a labelled custom event with a result code as a stored record of kind 5. Static
 * helpers work on its table: one reads a session's rows a page at a time back into objects, one
 * deletes a batch by key in a single transaction, and two count matching rows to test a rule's
 * count condition, either for a session or within a recent time window. bind writes an instance
 * into a caller-supplied statement. The SQL text lives in SqlStatements, so the parameter and
 * column positions used here must stay in step with it.
 */
package com.normezo.sdk;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.normezo.sdk.NormeZoCustomEvent.NormeZoCustomEventResult;

final class CustomEventRecord extends BaseRecord {

	private NormeZoCustomEventResult result;
	private String label;
	
	@Override
	public final byte getType() {
		return 5;
	}
	
	final String getLabel() {
		return label;
	}
	
	final NormeZoCustomEventResult getResult() {
		return result;
	}
	
	CustomEventRecord(NameKey parent, long timestamp, String label) {
		this(parent, timestamp, label, NormeZoCustomEventResult.defaultCustomEventResult());
	}
	
	CustomEventRecord(NameKey parent, long timestamp, String label, NormeZoCustomEventResult result) {
		// Passes a null session key, a -1 type byte and no key argument. The record reports its
		// kind through getType, not through this byte.
		super(null, parent, timestamp, (byte) -1);
		this.label = label;
		this.result = result;
	}
	
	/**
	 * Used by queryEvents to rebuild a stored row, keeping its session key and stored key.
	 */
	CustomEventRecord(String sessionKey, NameKey parent, long timestamp, String key, String label, NormeZoCustomEventResult result) {
		super(sessionKey, parent, timestamp, (byte) -1, key);
		this.label = label;
		this.result = result;
	}
	
	/**
	 * Returns an empty array when no rows match and null when anything throws, so callers must
	 * tell the two apart. Columns are read by position: 0 result id, 1 timestamp, 2 label, 3
	 * parent key, 4 key, 5 session key. A null offset or take throws on toString inside the try
	 * and gives null.
	 */
	static CustomEventRecord[] queryEvents(String sessionKey, Integer offset, Integer take) {
		CustomEventRecord[] result = null;
		
        Cursor c = null;
        
        try {
        	c = DatabaseManager.getInstance().getDatabase().rawQuery(SqlStatements.selectTr10Page, new String[] { sessionKey , offset.toString(), take.toString() });
        	
        	if (c != null && c.getCount() > 0) {
        		c.moveToFirst();
        		
        		// The array is sized from the cursor count before the loop, so each row fills
        		// exactly one slot.
        		result = new CustomEventRecord[c.getCount()];
        		
        		int i = 0;
        		
		        while (!c.isAfterLast()) {
		        	CustomEventRecord ce = new CustomEventRecord(
		        						DatabaseManager.getString(c, 5), 
		        						new NameKey(DatabaseManager.getString(c, 3)), 
		        						DatabaseManager.getLong(c, 1),
		        						DatabaseManager.getString(c, 4),
		        						DatabaseManager.getString(c, 2),
		        						NormeZoCustomEventResult.getById(DatabaseManager.getInt(c, 0)));
		        	
		        	result[i++] = ce;
		        	
		        	c.moveToNext();
		        }
        	}
        	else {
        		result = new CustomEventRecord[] { };
        	}
        }
        catch (Throwable e) {
        	NormeZoLogger.innerErrorLog(sessionKey, e);
        	result = null;
        }
        finally {
			DatabaseManager.closeCursor(c);
		}
        
        return result;
	}

	/**
	 * Deletes each given event's row by its key, all in one transaction. If a delete throws,
	 * setTransactionSuccessful is skipped and endTransaction rolls back the earlier deletes. A
	 * null or empty array returns true without touching the database, and the result is false only
	 * when something throws.
	 */
	static boolean saveEvents(CustomEventRecord[] events) {
		boolean result = true;
		
		long start = NormeZoUtils2.nowMillis();
		
		SQLiteStatement deleteStatement = null;
		
		try {
			if (events != null && events.length != 0) {        
				DatabaseManager.getInstance().getDatabase().beginTransaction();
				try {
					deleteStatement = DatabaseManager.getInstance().getDatabase().compileStatement(SqlStatements.deleteTr10);
							
					for (CustomEventRecord e : events) {
						
						deleteStatement.bindString(1, e.key);
						DatabaseManager.getInstance().executeStatement(deleteStatement, 1);
						// Clearing the single binding lets the one compiled statement be reused
						// for every key instead of being recompiled.
						deleteStatement.clearBindings();
					}
					
					DatabaseManager.getInstance().getDatabase().setTransactionSuccessful();
				}
				finally {
					DatabaseManager.getInstance().getDatabase().endTransaction();
				}
			}
		}
		catch (Throwable e) {
			NormeZoLogger.innerErrorLog(e);
			result = false;
		}
		finally {
			DatabaseManager.getInstance().closeStatement(deleteStatement);
		}
		
		// Timing is logged only when there was work and logging is enabled. start was taken before
		// the transaction, so the figure covers the whole delete.
		if (events != null && events.length != 0 && NormeZoLogger.enabled()) {
			NormeZoLogger.logTime("[d]-" + CustomEventRecord.class.getName(), start);
		}
		
		return result;
	}

	/**
	 * Counts the session's rows that match the rule's object name and event type, then tests that
	 * count against the rule's count condition. The comparison operators go into the SQL text
	 * through String.format, while the values are bound as parameters. An empty cursor or any
	 * failure gives false.
	 */
	static boolean hasMatchingRule(String sessionKey, CustomEventStep ceRule) {
		boolean result = false;

		Cursor cursor = null;
		try {
			String paramString = String.format(SqlStatements.countTr10Compare, 
											   DatabaseManager.operatorSymbol(ceRule.getObjectName().getOperator()), 
											   DatabaseManager.operatorSymbol(ceRule.getCustomEventType().getOperator()));
			
			// The order must match the placeholders in countTr10Compare: session key, object-name
			// filter value, then event type value as text.
			String[] params = new String[] { sessionKey , DatabaseManager.buildFilterValue(ceRule.getObjectName()), String.valueOf(ceRule.getCustomEventType().getValue()) };
			
			cursor = DatabaseManager.getInstance().getDatabase().rawQuery(paramString, params);
			
			result = (cursor != null && cursor.getCount() > 0);

			if (result) {
				cursor.moveToFirst();
			
				long count = DatabaseManager.getLong(cursor, 0);
			
				result = ceRule.getCount().satisfies(Long.valueOf(count));
			}
		}
		catch (Throwable e) {
			NormeZoLogger.innerErrorLog(e);
			result = false;
		}
		finally {
			DatabaseManager.closeCursor(cursor);
		}
		

		return result;
	}

	/**
	 * Like hasMatchingRule, but with no session key. It binds a start and an end time as the last
	 * two parameters, where end is now and start is now minus the rule's elapsed time. For
	 * example, an elapsed value of 60000 at a current time of 1000000 gives 940000 to 1000000.
	 */
	static boolean checkLimit(CustomEventStep ceRule) {
		Cursor cursor = null;
		boolean result;

		try {
			String paramString = String.format(SqlStatements.countTr10Between, 
											   DatabaseManager.operatorSymbol(ceRule.getObjectName().getOperator()), 
											   DatabaseManager.operatorSymbol(ceRule.getCustomEventType().getOperator()));
			
			long end = NormeZoUtils2.nowMillis();
			// The elapsed value is cast to Long. A value of any other type throws
			// ClassCastException, which the catch below turns into false.
			long start = end - ((Long)ceRule.getElapsedTime().getValue());
			
			String[] params = new String[] { DatabaseManager.buildFilterValue(ceRule.getObjectName()), String.valueOf(ceRule.getCustomEventType().getValue()), String.valueOf(start), String.valueOf(end) };

			cursor = DatabaseManager.getInstance().getDatabase().rawQuery(paramString, params);
			
			if (cursor != null && cursor.getCount() > 0) {
				
				cursor.moveToFirst();
				
				long count = DatabaseManager.getLong(cursor, 0);
			
				result = ceRule.getCount().satisfies(Long.valueOf(count));
			}
			else {
				result = false;
			}
		}
		catch (Throwable e) {
			NormeZoLogger.innerErrorLog(e);
			result = false;
		}
	    finally {
			DatabaseManager.closeCursor(cursor);
		}
		
		return result;
	}

	@Override
	public final boolean bind(SQLiteStatement updateStatement) {
		boolean result = true;

		try {
			updateStatement.bindString(1, token);
			updateStatement.bindLong(2, getResult().getId());
			
			if (getLabel() == null) {
				updateStatement.bindNull(3);
			}
			else {
				updateStatement.bindString(3, getLabel());
			}
			
			updateStatement.bindLong(4, timestamp);
			updateStatement.bindString(5, parent.getKey());
			updateStatement.bindString(6, key);
			
		}
		catch (Throwable e) {
			result = false;
			NormeZoLogger.innerErrorLog(e);
		}
		
		return result;
	}
}
