/*
 * Stores a touch of kind 1. It captures the touch point and pointer count when created, and
 * clearState later turns the views under that point into ViewRecord children. bind writes the row
 * parameters and then saves those children. loadEvents reads a page of rows and reattaches each
 * event's children by key. saveEvents deletes rows and their children in one transaction, and
 * checkCondition tests a rule's count against a joined query.
 */
package com.normezo.sdk;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.List;

final class TouchEvent extends BaseRecord {

	private float touchX;
	private float touchY;
	private int pointerCount;
	
	/**
	 * Held weakly so a pending event does not keep the view tree alive. Once the view is
	 * collected, no view records are gathered.
	 */
	private WeakReference<View> viewRef;
	
	private ViewRecord[] records;
	
	final ViewRecord[] getRecords() {
		return records;
	}
	
	final void setRecords(ViewRecord[] records) {
		this.records = records;
	}
	
	TouchEvent(String sessionKey, NameKey parent, long timestamp, byte type, String key) {
		super(sessionKey, parent, timestamp, type, key);
	}
	
	/**
	 * The timestamp is taken when the event is built, not from the MotionEvent. getX and getY give
	 * only the first pointer's position.
	 */
	TouchEvent(NameKey parent, byte type, MotionEvent event, WeakReference<View> viewRef) {
		super(null, parent, NormeZoUtils2.nowMillis(), type);
		
		this.touchX = event.getX();
		this.touchY = event.getY();
		this.viewRef = viewRef;
		this.pointerCount = event.getPointerCount();
	}
	
	@Override
	public final byte getType() {
		return 1;
	}

	@Override
	public final boolean bind(SQLiteStatement updateStatement) {
		boolean result = true;
		
		try {
			updateStatement.bindString(1, token);
			updateStatement.bindString(2, key);
			// This is the type byte passed at construction, not the fixed 1 that getType returns.
			updateStatement.bindLong(3, type);
			updateStatement.bindLong(4, timestamp);
			updateStatement.bindString(5, parent.getKey());
			
			if (records != null && records.length > 0) {
				ViewRecord.saveAll(this.getRecords());
			}
		}
		catch (Exception e) {
			result = false;
			NormeZoLogger.innerErrorLog(e);
		}
		
		return result;
	}

	/**
	 * Passes through queryEvents' result: null on failure, empty when there are no rows. For each
	 * event it runs one more query to attach that event's view records.
	 */
	static TouchEvent[] loadEvents(String sessionKey, int offset, int take) {
		TouchEvent[] result = null;
		
		TouchEvent[] events = queryEvents(sessionKey, offset, take);
		
		if (events != null && events.length != 0) {
			for (TouchEvent e : events) {
				e.setRecords(ViewRecord.queryByKey(e.key));
			}
		}
		
		result = events;
		
		return result;
	}

	/**
	 * Inside one transaction, deletes each event's view records, when it has any, and then its own
	 * row by key. An exception skips setTransactionSuccessful, so the row deletes roll back and
	 * the result is false. A null or empty array returns true.
	 */
	static boolean saveEvents(TouchEvent[] events) {
		boolean result = true;
		
		long start = NormeZoUtils2.nowMillis();
		
		SQLiteStatement deleteStatement = null;
		
		try {
			if (events != null && events.length != 0) {        
				DatabaseManager.getInstance().getDatabase().beginTransaction();
				try {
					deleteStatement = DatabaseManager.getInstance().getDatabase().compileStatement(SqlStatements.deleteTr2);
							
					for (TouchEvent e : events) {
						
						// The child delete depends on records having been attached, as loadEvents
						// does. An event with no attached records skips it.
						if (e.getRecords() != null && e.getRecords().length > 0) {
							ViewRecord.deleteByKey(e.key);
						}
						
						deleteStatement.bindString(1, e.key);
						DatabaseManager.getInstance().executeStatement(deleteStatement, 1);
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
		
		if (events != null && events.length != 0 && NormeZoLogger.enabled()) {
			NormeZoLogger.logTime("[d]-" + TouchEvent.class.getName(), start);
		}
		
		return result;
	}

	/**
	 * Columns are read by position: 0 key, 1 session key, 2 parent key, 3 type, 4 timestamp.
	 * Returns an empty array when there are no rows and null on failure.
	 */
	private static TouchEvent[] queryEvents(String sessionKey, Integer offset, Integer take) {
		TouchEvent[] result = null;
		
        Cursor c = null;
        
        try {
        	c = DatabaseManager.getInstance().getDatabase().rawQuery(SqlStatements.selectTr2Page, new String[] { sessionKey , offset.toString(), take.toString() });
        	
        	if (c != null && c.getCount() > 0) {
        		c.moveToFirst();
        		
        		result = new TouchEvent[c.getCount()];
        		
        		int i = 0;
        		
		        while (!c.isAfterLast()) {
		        	TouchEvent te = new TouchEvent(
		        						DatabaseManager.getString(c, 1), 
		        						new NameKey(DatabaseManager.getString(c, 2)), 
		        						DatabaseManager.getLong(c, 4), 
		        						DatabaseManager.getByte(c, 3),
		        						DatabaseManager.getString(c, 0));
		        	
		        	result[i++] = te;
		        	
		        	c.moveToNext();
		        }
        	}
        	else {
        		result = new TouchEvent[] { };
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

	@Override
	public final void clearState() {
		try {
			
			List<ViewRecord> filedRecords = collectRecords();
			
			if (filedRecords != null && !filedRecords.isEmpty()) {
				ViewRecord[] vr = new ViewRecord[filedRecords.size()];
				filedRecords.toArray(vr);
				
				setRecords(vr);
			}
		}
		catch (Throwable e) {
			NormeZoLogger.innerErrorLog(key, e);
		}
	}

	private List<ViewRecord> collectRecords() {
		
		List<ViewRecord> filedRecords = null;
		
		if (viewRef.get() != null) {
			try {
				// Only single-pointer touches are resolved, so multi-touch events never gain view
				// records.
				if (pointerCount == 1) {
					filedRecords = NormeZoUtils2.findViewsAt(touchX, touchY, viewRef.get(), key);
				}
			}
			catch (Throwable e) {
				NormeZoLogger.innerErrorLog(key + "-" + parent.getKey(), e);
			}
		}
		
		return filedRecords;
	}

	/**
	 * Counts the session's touch rows from a join, filtered by the rule's target and name values,
	 * with a fixed "1" as the third parameter. That count is tested against the rule's count
	 * condition. The operators go into the SQL text and the values are bound. An empty cursor or
	 * any failure gives false.
	 */
	static boolean checkCondition(String sessionKey, ObjectCountRule rule) {
		boolean result = false;

		Cursor cursor = null;
		try {
			String paramString = String.format(SqlStatements.countTr2Tr4Join, 
											   DatabaseManager.operatorSymbol(rule.getTargetParam().getOperator()), 
											   DatabaseManager.operatorSymbol(rule.getNameParam().getOperator()));
			
			String[] params = new String[] { sessionKey , DatabaseManager.buildFilterValue(rule.getTargetParam()), "1", DatabaseManager.buildFilterValue(rule.getNameParam()) };
			
			cursor = DatabaseManager.getInstance().getDatabase().rawQuery(paramString, params);
			
			result = (cursor != null && cursor.getCount() > 0);

			if (result) {
				cursor.moveToFirst();
			
				long count = DatabaseManager.getLong(cursor, 0);
			
				result = rule.getCountParam().satisfies(Long.valueOf(count));
			}
		}
		catch (Throwable e) {
			NormeZoLogger.innerErrorLog(sessionKey, e);
			result = false;
		}
		finally {
			DatabaseManager.closeCursor(cursor);
		}
		

		return result;
	}
}
