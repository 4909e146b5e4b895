/*
 * Holds a named item with a slot, a rectangle (x, y, width, height) and a flags byte, and stores
 * such items in a database table. saveAll inserts a batch with one compiled statement reused for
 * each item. The delete methods remove rows by name or by a second key. findAllByName rebuilds
 * items from the rows that match a name. The database methods catch and log errors and close their
 * statement or cursor in finally.
 */
package com.normezo.sdk;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

final class StoredItem
{
	private String name;
	private int slot;
	private float x;
	private float y;
	private float width;
	private float height;
	private byte flags;
	
	StoredItem(String pName)
	{
		// Defaults are slot -1, zero geometry and no flags.
		this(pName, -1, 0.0f, 0.0f, 0.0f, 0.0f, (byte) 0);
	}
	
	StoredItem(String pName, int pSlot, float pX, float pY, float pWidth, float pHeight, byte pFlags)
	{
		this.slot = pSlot;
		this.x = pX;
		this.y = pY;
		this.width = pWidth;
		this.height = pHeight;
		this.name = pName;
		this.flags = pFlags;
	}

	final String getName()
	{
		return this.name;
	}

	final void setName(String pName)
	{
		this.name = pName;
	}

	final int getSlot()
	{
		return this.slot;
	}

	final void setSlot(int pSlot)
	{
		this.slot = pSlot;
	}

	final float getX()
	{
		return this.x;
	}

	final void setX(float pX)
	{
		this.x = pX;
	}

	final float getY()
	{
		return this.y;
	}

	final void setY(float pY)
	{
		this.y = pY;
	}

	final float getWidth()
	{
		return this.width;
	}

	final void setWidth(float pWidth)
	{
		this.width = pWidth;
	}

	final float getHeight()
	{
		return this.height;
	}

	final void setHeight(float pHeight)
	{
		this.height = pHeight;
	}
	
	static void saveAll(StoredItem[] pItems)
	{
		SQLiteStatement statement = null;
		try
		{
			// A null or empty array inserts nothing, and closeStatement then receives a null
			// statement.
			if (pItems != null && pItems.length != 0)
			{
				statement = DatabaseManager.getInstance().getDatabase().compileStatement(SqlStatements.insertTr14);
				for (StoredItem item : pItems)
				{
					// The bind order follows the insert placeholders: slot, x, y, width, height,
					// flags, name; the floats are widened to double.
					statement.bindLong(1, item.getSlot());
					statement.bindDouble(2, item.getX());
					statement.bindDouble(3, item.getY());
					statement.bindDouble(4, item.getWidth());
					statement.bindDouble(5, item.getHeight());
					statement.bindLong(6, item.getFlags());
					// A null name makes bindString throw, which ends the loop and leaves the
					// earlier items already inserted.
					statement.bindString(7, item.getName());
					DatabaseManager.getInstance().insertStatement(statement);
					// Resets the parameters so the same compiled statement can serve the next
					// item.
					statement.clearBindings();
				}
			}
		}
		catch (Throwable t)
		{
			NormeZoLogger.innerErrorLog(t);
		}
		finally
		{
			DatabaseManager.getInstance().closeStatement(statement);
		}
	}
	
	static boolean deleteByName(String pName)
	{
		SQLiteStatement statement = null;
		
		// Returns true unless compiling, binding or executing throws, so deleting zero rows still
		// counts as success.
		boolean ok = true;
		try
		{
			statement = DatabaseManager.getInstance().getDatabase().compileStatement(SqlStatements.deleteTr14);
			
			statement.bindString(1, pName);
			statement.execute();
		}
		catch (Throwable t)
		{
			ok = false;
			NormeZoLogger.innerErrorLog(t);
		}
		finally
		{
			DatabaseManager.getInstance().closeStatement(statement);
		}
		return ok;
	}
	
	static boolean deleteByKey(String pKey)
	{
		SQLiteStatement statement = null;
		
		boolean ok = true;
		try
		{
			// Deletes by a second key column instead of the name, with the same success rule as
			// deleteByName.
			statement = DatabaseManager.getInstance().getDatabase().compileStatement(SqlStatements.deleteTr14ByTr13);
			
			statement.bindString(1, pKey);
			statement.execute();
		}
		catch (Throwable t)
		{
			ok = false;
			NormeZoLogger.innerErrorLog(t);
		}
		finally
		{
			DatabaseManager.getInstance().closeStatement(statement);
		}
		return ok;
	}

	static StoredItem[] findAllByName(String pName)
	{
		Cursor cursor = null;
		StoredItem[] rv = null;
		try
		{
			cursor = DatabaseManager.getInstance().getDatabase().rawQuery(SqlStatements.selectTr14All, new String[]{pName});
			// No cursor or no rows gives an empty array, while an error gives null, so callers can
			// tell the two cases apart.
			if ((cursor == null) || (cursor.getCount() <= 0))
			{
				rv = new StoredItem[0];
			}
			else
			{
				cursor.moveToFirst();
				// The array is sized from the row count, and index advances in step with the
				// cursor.
				rv = new StoredItem[cursor.getCount()];
				int index = 0;
				while (!cursor.isAfterLast())
				{
					StoredItem current = new StoredItem(pName);
					current.setName(pName);
					// Reads start at column 1 in the select's column order, which is not the
					// insert order: height is at 4, flags at 5 and width at 6.
					current.setSlot(DatabaseManager.getInt(cursor, 1));
					current.setX(DatabaseManager.getFloat(cursor, 2));
					current.setY(DatabaseManager.getFloat(cursor, 3));
					current.setHeight(DatabaseManager.getFloat(cursor, 4));
					current.setFlags(DatabaseManager.getByte(cursor, 5));
					current.setWidth(DatabaseManager.getFloat(cursor, 6));
					rv[index] = current;
					index += 1;
					
					cursor.moveToNext();
				}
			}
		}
		catch (Throwable t)
		{
			rv = null;
			NormeZoLogger.innerErrorLog(pName, t);
		}
		finally
		{
			DatabaseManager.closeCursor(cursor);
		}
		return rv;
	}

	final byte getFlags()
	{
		return this.flags;
	}

	final void setFlags(byte pFlags)
	{
		this.flags = pFlags;
	}
}
