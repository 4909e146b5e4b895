/*
 * Holds one observed record keyed by a NameKey, with its timestamp, sequence, kind, type, data
 * string, pending flag and optional link, and moves such records to and from database rows through
 * SqlStatements and DatabaseManager. Static methods load rows into entities, test for matching
 * rows using operators taken from rule parameters, and delete or flag rows by entityId inside a
 * single transaction. Identity rests on the key alone, so equals and hashCode ignore every other
 * field. Two optional Releasable callbacks are released and dropped together by clearCallbacks.
 */
package com.normezo.sdk;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

final class ObservedEntity{

	/**
	 * interface for cleanup routines
	 *
	 */
	interface Releasable{
		/**
		 * do the cleanup
		 */
		public void release();
	}
	
	/**
	 * Sole basis of equals and hashCode; its string form is what gets stored and queried.
	 */
	private NameKey key;
	/**
	 * Row id. queryEntities fills it from column 0, while queryEntitiesSince leaves it at 0;
	 * deleteEntities and clearEntities bind it as their only parameter.
	 */
	private long entityId;
	
	private long timestamp;	
	private long sequence;	
	private int kind;
	private byte type;
	private String data;
	private boolean pending;
	private NameKey link;
	
	/**
	 * optional cleanup routine, released and dropped by clearCallbacks()
	 */
	private Releasable firstCleanup;
	
	/**
	 * optional cleanup routine, released and dropped by clearCallbacks()
	 */
	private Releasable secondCleanup;
	
	ObservedEntity(NameKey key, byte type, String data)
	{
		this.key = key;
		this.timestamp = 0;
		this.sequence = 0;
		this.kind = 0;
		this.type = type;
		this.pending = false;
		this.data = data;
		
		// Both callbacks are still null at this point, so nothing is released; the constructor
		// simply ends in the same state as a cleared entity.
		clearCallbacks();
	}
	
	final NameKey getLink() {
		return link;
	}
	
	final void setLink(NameKey link) {
		this.link = link;
	}
	
	final byte getType() {
		return type;
	}
	
	final Releasable getFirstCleanup() {
		return firstCleanup;
	}
	
	final void setFirstCleanup(Releasable cleanup) {
		this.firstCleanup = cleanup;
	}
	
	final void setSecondCleanup(Releasable cleanup) {
		this.secondCleanup = cleanup;
	}
	
	@Override
	public final int hashCode() {
		// The hash depends only on key, matching equals; a null key hashes to 31 * 1 + 0 = 31.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((key == null) ? 0 : key.hashCode());
		return result;
	}
	
	@Override
	public final boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		if(obj == null) {
			return false;
		}
		if(getClass() != obj.getClass()) {
			return false;
		}
		ObservedEntity other = (ObservedEntity)obj;
		// Two entities with the same key but different timestamps, data or ids compare equal, so a
		// hash set keeps only one of them.
		if(key == null) {
			if(other.key != null) {
				return false;
			}
		} 
		else if(!key.equals(other.key)) {
			return false;
		}
		return true;
	}

	/**
	 * safely clear any references to cleanup routines so they can be discarded
	 */
	final void clearCallbacks() {
		// Each callback is released before its reference is dropped, so a second call finds both
		// null and does nothing.
		if (firstCleanup != null) {
			firstCleanup.release();
			firstCleanup = null;
		}
		
		if (secondCleanup != null) {
			secondCleanup.release();
			secondCleanup = null;
		}
	}

	/**
	 * Records an observation. The flags overwrite kind, pending becomes the inverse of appended,
	 * and the timestamp's decimal digits are appended to data; for example, data "x" with
	 * timestamp 1500 becomes "x1500".
	 */
	final void update(long timestamp, int flags, boolean appended) {
		this.timestamp = timestamp;
		this.kind = flags;
		this.pending = !appended;
		this.data += timestamp;
	}
	
	final void setSequenceAndKind(long sequence, int kind) {
		this.sequence = sequence;
		this.kind = kind;
	}
	
	final NameKey getKey() {
		return key;
	}
	
	final NameKey getAltKey() {
		return key;
	}
	
	final long getTimestamp() {
		return timestamp;
	}
	
	final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	final long getSequence() {
		return sequence;
	}

	final void setSequence(long sequence) {
		this.sequence = sequence;
	}

	final int getKind() {
		return kind;
	}

	final void setKind(int kind) {
		this.kind = kind;
	}

	final long getEntityId() {
		return entityId;
	}

	final void setEntityId(long id) {
		entityId = id;
	}

	final String getData() {
		return data;
	}
	
	/**
	 * Loads a page of rows via selectTr5Ordered, binding where, offset and limit as its three
	 * string arguments in that order. It returns an empty array when no row matches and null when
	 * anything throws; a null offset or limit throws inside the try and so also yields null.
	 */
	static ObservedEntity[] queryEntities(String where, Integer offset, Integer limit) {
		Cursor cursor = null;
		try {
			cursor = DatabaseManager.getInstance().getDatabase().rawQuery(SqlStatements.selectTr5Ordered, new String[] { where, offset.toString(), limit.toString() });
			if(cursor == null || cursor.getCount() <= 0) {
				return new ObservedEntity[0];
			}
			// Columns read are 0 id, 1 key, 3 timestamp, 4 sequence, 5 kind, 6 type, 7 link, 9
			// pending and 10 data; columns 2 and 8 are not read here.
			cursor.moveToFirst();
			ObservedEntity[] entities = new ObservedEntity[cursor.getCount()];
			int ei = 0;
			while(!cursor.isAfterLast()) {
				String keyValue = DatabaseManager.getString(cursor, 1);
				byte type = DatabaseManager.getByte(cursor, 6);
				String data = DatabaseManager.getString(cursor, 10);
				ObservedEntity entity = new ObservedEntity(new NameKey(keyValue), type, data);
				entity.setEntityId(DatabaseManager.getLong(cursor, 0));
				entity.setTimestamp(DatabaseManager.getLong(cursor, 3));
				entity.setSequence(DatabaseManager.getLong(cursor, 4));
				entity.setKind(DatabaseManager.getInt(cursor, 5));
				// A null link column leaves link null instead of wrapping null in a NameKey.
				entity.setLink(DatabaseManager.getString(cursor, 7) == null ? null : new NameKey(DatabaseManager.getString(cursor, 7)));
				entity.setPending(DatabaseManager.getBoolean(cursor, 9));
				entities[ei] = entity;
				cursor.moveToNext();
				++ei;
			}
			return entities;
		} catch(Throwable t) {
			NormeZoLogger.innerErrorLog(where, t);
			return null;
		} finally {
			// Runs on every exit, including the empty return and the catch.
			DatabaseManager.closeCursor(cursor);
		}
	}
	
	/**
	 * Delete any entities with entityIds specified
	 * @param entities
	 * @return false if the deletion failed
	 */
	static boolean deleteEntities(ObservedEntity[] entities){
		long start = NormeZoUtils2.nowMillis();
		SQLiteStatement statement = null;
		boolean result = true;

		if (entities != null){
			try{
				// Empty input returns true before any transaction starts, and also skips the
				// timing log.
				if (entities.length == 0){
					return true;
				}

				// All deletes run in one transaction. If any execute throws,
				// setTransactionSuccessful is skipped, endTransaction rolls every delete back, and
				// the method returns false.
				DatabaseManager.getInstance().getDatabase().beginTransaction();
				try{
					statement = DatabaseManager.getInstance().getDatabase().compileStatement(SqlStatements.deleteTr5ByB);
					for(ObservedEntity enity: entities) {
						statement.bindLong(1, enity.getEntityId());
						DatabaseManager.getInstance().executeStatement(statement, 1);
						// Clearing the bindings lets the same compiled statement be reused for the
						// next id.
						statement.clearBindings();
					}

					DatabaseManager.getInstance().getDatabase().setTransactionSuccessful();
				} finally{
					DatabaseManager.getInstance().getDatabase().endTransaction();
				}
			}
			catch (Throwable t) {
				result = false;
				NormeZoLogger.innerErrorLog(t);
			} finally {
				DatabaseManager.getInstance().closeStatement(statement);
			}
		}
		else{
			// A null array counts as success; the statement here is still null.
			DatabaseManager.getInstance().closeStatement(statement);
			return result;
		}
		// Only reached for a non-empty array, whether or not the deletes succeeded.
		NormeZoLogger.logTime("deleteObservedEntities", start);
		return result;
	}



	static boolean hasEntity(String before, EventRule2 rule) {
		Cursor cursor = null;
		try {
			// Formats the target parameter's operator symbol into the compare query, then binds
			// before and the target filter value. Any returned row gives true; no rows or a logged
			// failure give false.
			String query = String.format(SqlStatements.selectAForTr5Compare,
					DatabaseManager.operatorSymbol(rule.getTargetParam().getOperator()));
			cursor = DatabaseManager.getInstance().getDatabase().rawQuery(
					query,
					new String[] {
						before,
						DatabaseManager.buildFilterValue(rule.getTargetParam())
					});

			if (cursor != null && cursor.getCount() > 0) {
				return true;
			}
		} catch (Throwable t) {
			NormeZoLogger.innerErrorLog(before, t);
		} finally {
			DatabaseManager.closeCursor(cursor);
		}

		return false;
	}

	static boolean hasMatchingEntity(String now, RecentEventRule rule)
	{
		Cursor cursor = null;
		try {
			// The elapsed operator fills the first two format slots and the target operator fills
			// the third.
			String field = DatabaseManager.operatorSymbol(rule.getElapsedParam().getOperator()); 
					
			String query = String.format(SqlStatements.selectAForTr5Expired,
					field,
					field, 
					DatabaseManager.operatorSymbol(rule.getTargetParam().getOperator()));
					
			// The five arguments must follow the query's parameter order: now, the elapsed value,
			// the current time in millis, the elapsed value again, then the target filter value.
			cursor = DatabaseManager.getInstance().getDatabase().rawQuery(
					query,
					new String[] {
					now, 
					rule.getElapsedParam().getValue().toString(),
					String.valueOf(NormeZoUtils2.nowMillis()),
					rule.getElapsedParam().getValue().toString(), 
					DatabaseManager.buildFilterValue(rule.getTargetParam())
					});

			if (cursor != null && cursor.getCount() > 0) {
				return true;
			}
		} catch (Throwable t) {
			NormeZoLogger.innerErrorLog(t);
		} finally {
			DatabaseManager.closeCursor(cursor);
		}

		return false;
	}
		
	
	/**
	 * Runs the stored update statement for each of the given entities, by entityId
	 * @param entities
	 */
	static void clearEntities(ObservedEntity[] entities) {
		SQLiteStatement statement = null;
		if (entities != null){
			try{
				if (entities.length == 0){
					return;
				}

				// Uses the same transaction pattern as deleteEntities, so the flag updates commit
				// together or not at all. Failures are only logged because the method returns
				// nothing.
				DatabaseManager.getInstance().getDatabase().beginTransaction();
				try{
					statement = DatabaseManager.getInstance().getDatabase().compileStatement(SqlStatements.updateTr5Flag);
					for(ObservedEntity enity: entities) {
						statement.bindLong(1, enity.getEntityId());
						DatabaseManager.getInstance().executeStatement(statement,1);
						statement.clearBindings();
					}

					DatabaseManager.getInstance().getDatabase().setTransactionSuccessful();
				} finally{
					DatabaseManager.getInstance().getDatabase().endTransaction();
				}
			} 
			catch (Throwable t) {
				NormeZoLogger.innerErrorLog(t);
			} finally {
				DatabaseManager.getInstance().closeStatement(statement);
			}
		}
		else{
			DatabaseManager.getInstance().closeStatement(statement);
		}
	}
	

	final boolean isPending() {
		return pending;
	}

	final void setPending(boolean pending) {
		this.pending = pending;
	}
	
	/**
	 * get records of the given type for the given timestamp;
	 * null if the type is empty, the timestamp is not positive or the query fails
	 * @param type
	 * @param since
	 */
	static ObservedEntity[] queryEntitiesSince(String type, long since) {
		Cursor cursor = null;
		ObservedEntity[] entities = null;

		try{
			if (TextUtils.isEmpty(type)){
				return null;
			}

			// A since of 0 or less skips the query and falls through to return entities, which is
			// still null.
			if (since > 0){
				cursor = DatabaseManager.getInstance().getDatabase().rawQuery(
						SqlStatements.selectTr5SinceC,
						new String[]{type, String.valueOf(since)});
				if (cursor != null && cursor.getCount() > 0){
					cursor.moveToFirst();

					// Only key, timestamp, sequence, type and data are read (columns 0 to 4), so
					// entityId stays 0, kind 0, pending false and link null.
					ObservedEntity[] loaded = new ObservedEntity[cursor.getCount()];
					int ei = 0;
					while(!cursor.isAfterLast()) {
						String keyValue = DatabaseManager.getString(cursor, 0);
						byte stored = DatabaseManager.getByte(cursor, 3);
						String data = DatabaseManager.getString(cursor, 4);
						ObservedEntity entity = new ObservedEntity(new NameKey(keyValue), stored, data);
						entity.setTimestamp(DatabaseManager.getLong(cursor, 1));
						entity.setSequence(DatabaseManager.getLong(cursor, 2));
						loaded[ei] = entity;
						cursor.moveToNext();
						++ei;
					}
					return loaded;
				}
				else{
					return new ObservedEntity[0];
				}
			}
		}
		catch (Throwable t) {
			// Errors are logged and the method returns null.
			NormeZoLogger.innerErrorLog(type, t);
		} finally {
			DatabaseManager.closeCursor(cursor);
		}
		return entities;
	}
}
