/*
 * Manages one pending-upload row in table TR9, which holds a sequence number, a payload, a session
 * id and a set of values read into a DnsCache. Every operation first calls loadLast and then
 * either updates that row or, in insertRecord when no row was loaded, inserts one. Sequence
 * numbers start at 1 and grow by one from the stored value. Errors are logged and swallowed, so
 * callers see a failure only as a default result or no change.
 */
package com.normezo.sdk;

import android.content.ContentValues;
import android.database.Cursor;

final class PendingUpload {
	
	private long rowId = 0;
	private long sequence = 0;
	private long timestamp = 0;
	private String payload = null;
	private DnsCache details = null;
	
	/**
	 * Only loadLast sets this, after filling the object from a row. The static helpers check it
	 * before treating a row as present.
	 */
	private boolean loaded = false;
	
	public PendingUpload() { }
	
	final long getRowId() {
		return rowId;
	}

	final void setRowId(long rowId) {
		this.rowId = rowId;
	}

	final void setPayload(String payload) {
		this.payload = payload;
	}

	final long getSequence() {
		return sequence;
	}

	final void setSequence(long sequence) {
		this.sequence = sequence;
	}
	
	final long getTimestamp() {
		return timestamp;
	}

	final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	final boolean getLoaded() {
		return this.loaded;
	}
	
	final void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}
	
	/**
	 * A stored sequence of 7 gives 8, and no loaded row gives 1. The 0 default comes back only if
	 * an exception reaches this catch.
	 */
	static long nextSequence() {
		long result = 0;
		
		try {
			result = computeNextSequence(loadLast());
		}
		catch (Exception e) {
			NormeZoLogger.innerErrorLog(e);
		}
		
		return result;
	}
	
	private static long computeNextSequence(PendingUpload lastPending) {
		return (lastPending != null && lastPending.getLoaded()) ? (1 + lastPending.getSequence()) : 1;
	}

	/**
	 * When a row is loaded, overwrites its sequence and payload. Otherwise inserts a new row with
	 * column a set to 0 and column d set to the session id. The sequence written is always the
	 * next one after the stored value.
	 */
	static void insertRecord(SessionState prev) {
		try {		
			PendingUpload lastPending = loadLast();
					
			long seq = computeNextSequence(lastPending);
			
			ContentValues cv = new ContentValues();
					
			if (lastPending != null && lastPending.getLoaded()) {
				cv.put("c", seq);
				cv.put("b", prev.getPayload());
			
				DatabaseManager.getInstance().updateRow("TR9", cv, null, null, 1);
			}
			else {
				cv.put("a", 0);
				cv.put("c", seq);
				cv.put("d", prev.getId());
				cv.put("b", prev.getPayload());
			
				DatabaseManager.getInstance().insertRow("TR9", cv);
			}
		}
		catch (Exception e) {
			NormeZoLogger.innerErrorLog(e);
		}
	}

	/**
	 * Writes the session id into column a of the loaded row. When no row is loaded, it writes
	 * nothing and logs a new Throwable, which records the calling stack.
	 */
	static void markSent(SessionState state) {
		try {
			PendingUpload pendingUpload = loadLast();
			
			if (pendingUpload != null && pendingUpload.getLoaded()) {
				ContentValues cv = new ContentValues();		
				cv.put("a", state.getId());
			
				DatabaseManager.getInstance().updateRow("TR9", cv, null, null, 1);
			}
			else {
				NormeZoLogger.innerErrorLog(new Throwable());
			}
		}
		catch (Exception e) {
			NormeZoLogger.innerErrorLog(e);
		}
	}

	/**
	 * Reads TR9 ordered by ascending d and maps the first row by column position: 0 row id, 1
	 * sequence, 2 timestamp, 3 payload, and 5 to 14 into the DnsCache. Column 4 is not read.
	 * Returns null when the table is empty or the read throws. If there is more than one row, the
	 * count is logged, but the first row is still returned.
	 */
	static PendingUpload loadLast() {
		PendingUpload result = null;
		
		Cursor cursor = null;
		
		try {
			cursor = DatabaseManager.getInstance().getDatabase().query("TR9", 
																  	   null, 
																  	   null, 
																  	   null, 
																  	   null, 
																  	   null, 
																  	   "d ASC ", 
																  	   null);

			
						
			if (cursor != null && cursor.getCount() > 0) {
				
				result = new PendingUpload();
				cursor.moveToFirst();
				result.setRowId(DatabaseManager.getLong(cursor, 0));
				result.setSequence(DatabaseManager.getLong(cursor, 1));
				result.setTimestamp(DatabaseManager.getLong(cursor, 2));
				result.setPayload(DatabaseManager.getString(cursor, 3));
				
				result.details = new DnsCache();
				
				// Flags are stored as integers and turned back into booleans here. saveDetails
				// writes them with booleanToInt.
				result.details.setSecure(NormeZoUtils2.isOneLong(DatabaseManager.getLong(cursor, 5)));
				result.details.setCached(NormeZoUtils2.isOneLong(DatabaseManager.getLong(cursor, 6)));
				result.details.setLookupMillis(DatabaseManager.getLong(cursor, 7));
				result.details.setProbeTime(DatabaseManager.getLong(cursor, 8));
				result.details.setName(DatabaseManager.getString(cursor, 9));
				result.details.setAddressCount(DatabaseManager.getLong(cursor, 10));
				result.details.setScore(DatabaseManager.getFloat(cursor, 11));
				result.details.setRetries(DatabaseManager.getLong(cursor, 12));
				result.details.setErrors(DatabaseManager.getLong(cursor, 13));
				result.details.setIpv6(NormeZoUtils2.isOneLong(DatabaseManager.getLong(cursor, 14)));
				
				result.setLoaded(true);
			
				if (cursor.getCount() > 1) {
					NormeZoLogger.innerErrorLog(String.valueOf(cursor.getCount()), new Throwable());
				}
			}
		}
		catch (Exception e) {
			NormeZoLogger.innerErrorLog(e);
			result = null;
		}		
		finally {
			DatabaseManager.closeCursor(cursor);
		}
		
		return result;
	}

	final DnsCache getDetails() {
		return this.details;
	}

	/**
	 * Updates only an existing loaded row and logs when there is none. The column names written
	 * here must stay paired with the positions that loadLast reads.
	 */
	static void saveDetails(DnsCache details) {
		try {
			PendingUpload pu = loadLast();
			
			if (pu != null && pu.getLoaded()) {
				ContentValues cv = new ContentValues();

				cv.put("m", details.getProbeTime());
				cv.put("j", NormeZoUtils2.booleanToInt(details.isSecure()));
				cv.put("k", NormeZoUtils2.booleanToInt(details.isCached()));
				cv.put("n",  details.getName());
				cv.put("l", details.getLookupMillis());
				cv.put("o", details.getAddressCount());
				cv.put("p", details.getScore());
				cv.put("r", details.getRetries());
				cv.put("s", details.getErrors());
				cv.put("t", NormeZoUtils2.booleanToInt(details.isIpv6()));
				
				DatabaseManager.getInstance().updateRow("TR9", cv, null, null, 1);
			}
			else {
				NormeZoLogger.innerErrorLog(new Throwable());
			}
		} catch (Exception e) {
			NormeZoLogger.innerErrorLog(e);
		}
	}
}
