/*
 * Persists the ids of selected preference items in a single-column local SQLite table. Each public
 * method opens the helper's writable database and closes it in finally. Exceptions are not caught
 * here, so they reach the caller after the helper has been closed.
 */
package com.TalsaRa.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.TalsaRa.bl.log.LogManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ShoppingPreferenceDataAdapter
{
  private static final String TABLE_NAME = "shopping_preference";
  private static final String ID_KEY = "ID";
  /**
   * With no unique constraint, the same id can be inserted more than once.
   */
  private static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " (" + ID_KEY + " long)";
  // Database version
  private static final int DATABASE_VERSION = 3;

  /** The context this instance was created with. */
  private final WeakReference<Context> context;
  private PreferenceOpenHelper DBHelper;
  private SQLiteDatabase db;

  public ShoppingPreferenceDataAdapter(WeakReference<Context> context)
  {
    this.context = context;
    DBHelper = new PreferenceOpenHelper(this.context);
  }

  /**
   * Collects every stored id in query order; an exception skips cursor.close and propagates to the
   * caller.
   */
  public List<Long> GetAllSelectedPreferences()
  {
    List<Long> items = new ArrayList<Long>();
    Cursor cursor = null;

    try
    {
      open();
      cursor = getAllIDsCursor();
      if (cursor.moveToFirst())
      {
        while (!cursor.isAfterLast())
        {
          items.add(cursor.getLong(cursor.getColumnIndex(ID_KEY)));
          cursor.moveToNext();
        }
      }
      cursor.close();
    }
    finally
    {
      close();
    }

    return items;
  }

  public ShoppingPreferenceDataAdapter open() throws SQLException
  {
    db = DBHelper.getWritableDatabase();
    return this;
  }

  public void close()
  {
    DBHelper.close();
  }

  /**
   * Returns the new row id, or -1 if SQLite rejects the insert.
   */
  public long InsertPreferenceItem(long productId)
  {
    try
    {
      open();

      ContentValues itemContent = new ContentValues();
      itemContent.put(ID_KEY, productId);

      return db.insert(TABLE_NAME, null, itemContent);
    }
    finally
    {
      close();
    }
  }

  /**
   * Returns true when at least one row has the id, and false when the cursor is null or empty.
   */
  public boolean isPreferenceItemMarked(long itemId) throws SQLException
  {
    try
    {
      open();
      Cursor cursor = db.query(true, TABLE_NAME, new String[]
          {
              ID_KEY
          }, ID_KEY + "=" + itemId, null, null, null,
          null,
          null);

      if (cursor == null)
      {
        return false;
      }

      if (cursor.getCount() <= 0)
      {
        cursor.close();
        return false;
      }

      cursor.close();
    }
    finally
    {
      close();
    }

    return true;
  }

  private Cursor getAllIDsCursor()
  {
    return db.query(TABLE_NAME, new String[]{ID_KEY}, null, null,
        null,
        null, null);
  }

  public boolean DeletePreferenceItem(long itemId)
  {
    try
    {
      open();
      // Deletes every row with the id; returns true when at least one was removed.
      return db.delete(TABLE_NAME, ID_KEY + " =" + itemId, null) > 0;
    }
    finally
    {
      close();
    }
  }

  private static class PreferenceOpenHelper extends SQLiteOpenHelper
  {
    PreferenceOpenHelper(WeakReference<Context> context)
    {
      // The database file name is built from TABLE_NAME, so renaming the table also changes which
      // file is opened.
      super(context.get(), "PriceRhtyhm-" + TABLE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
      db.execSQL(TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
      LogManager.debug("Upgrading database from version " + oldVersion + " to " + newVersion + ", " + "which will destroy all old data");
      // Any version change drops the stored selections and recreates an empty table.
      db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
      onCreate(db);
    }
  }
}
