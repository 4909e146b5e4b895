/*
 * Fills a compiled SQLite statement from an ObservedEntity according to the record type given at
 * construction. Type 8 binds nine insert values, type 9 binds sequence, data and tag, and only
 * type 9 reports itself as immediate. The tag comes from setToken and must be set before bind.
 */
package com.normezo.sdk;

import android.database.sqlite.SQLiteStatement;

/**
 * Binds the values of an {@link ObservedEntity} to a stored record statement.
 */
final class ObservedEntityBinding implements StoredRecord {
	private byte type;
	private String tag;
	private ObservedEntity entity;
	
	public ObservedEntityBinding(ObservedEntity entity, byte type)
	{
		this.entity = entity;
		this.type = type;
	}
	
	@Override
	public final void setToken(String token) {
		this.tag = token;
	}
	
	@Override
	public final void clearState() {
	}
	
	@Override
	public final byte getType() {
		return type;
	}
	
	@Override
	public final boolean bind(SQLiteStatement statement) {
		boolean result = true;
		try {
			// Any other type binds nothing and still returns true. A null tag, key or data makes
			// bindString throw IllegalArgumentException, which is caught and turns the result into
			// false.
			if (type == 8) {
				statement.bindString(1, entity.getKey().getKey());
				statement.bindString(2, tag);
				statement.bindLong(3, entity.getTimestamp());
				// Parameter 4 is bound to 0, not to the entity's sequence.
				statement.bindLong(4, 0);
				statement.bindLong(5, entity.getKind());
				statement.bindLong(6, entity.getType());
				if(entity.getLink() == null) {
					statement.bindNull(7);
				} 
				else {
					statement.bindString(7, entity.getLink().getKey());
				}
				statement.bindLong(8, NormeZoUtils2.booleanToInt(entity.isPending()));
				statement.bindString(9, entity.getData());
			}
			else if (type == 9) {
				statement.bindLong(1, entity.getSequence());
				statement.bindString(2, entity.getData());
				statement.bindString(3, tag);
			}
		} catch(Throwable t) { 
			result = false;
			NormeZoLogger.innerErrorLog(t);
		}
		return result;
	}
	
	@Override
	public final boolean isValid() {
		return true;
	}
	
	@Override
	public final boolean isImmediate() {
		return (type == 9);
	}
}
