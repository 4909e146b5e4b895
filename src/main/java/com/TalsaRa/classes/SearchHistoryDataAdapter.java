/*
 * Keeps a history of search strings in a local SQLite table for listing and for case-insensitive
 * substring suggestions. Each public method opens the helper's writable database and closes it in
 * finally. InsertSearch first calls DoesSearchExists, which opens and closes on its own, then
 * opens again to insert. Search text is filtered through StringUtil.RemoveSQLInjection before both
 * the check and the insert, so the stored text is the filtered form. Errors are logged, and the
 * caller gets 0, false or whatever was collected.
 */
package com.TalsaRa.classes;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.TalsaRa.bl.log.LogManager;
import com.TalsaRa.model.db.DBUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDataAdapter
{
  private static final String TABLE_NAME = "search_history";
  private static final String TEXT_KEY = "SearchText";
  /**
   * There is no unique constraint; duplicate prevention relies only on the existence check in
   * InsertSearch.
   */
  private static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " (" + TEXT_KEY + " TEXT not null)";
  // Database version
  private static final int DATABASE_VERSION = 1;

  private SearchHistoryOpenHelper DBHelper;
  private SQLiteDatabase db;

  public SearchHistoryDataAdapter(WeakReference<Context> context)
  {
    DBHelper = new SearchHistoryOpenHelper(context);
  }

  public SearchHistoryDataAdapter open() throws SQLException
  {
    db = DBHelper.getWritableDatabase();
    return this;
  }

  public void close()
  {
    DBHelper.close();
  }

  public long InsertSearch(String searchText)
  {
    try
    {
      // DoesSearchExists closes the helper before returning, so the insert below must call open
      // itself; a duplicate returns 0 to mean nothing was inserted.
      if (DoesSearchExists(StringUtil.RemoveSQLInjection(searchText)))
      {
        return 0;
      }

      open();
      ContentValues searchContent = new ContentValues();
      // The same filtered value is checked and stored, so the check compares like with like.
      searchContent.put(TEXT_KEY, StringUtil.RemoveSQLInjection(searchText));

      return db.insert(TABLE_NAME, null, searchContent);
    }
    catch (Exception ex)
    {
      LogManager.error("Error inserting search to search history", ex);
    }
    finally
    {
      close();
    }

    return 0;
  }

  public boolean ClearHistory()
  {
    try
    {
      open();
      // A null where clause deletes all rows; an already empty history returns false.
      return db.delete(TABLE_NAME, null, null) > 0;
    }
    catch (Exception ex)
    {
      LogManager.error("Error clearing search history", ex);
    }
    finally
    {
      close();
    }
    return false;
  }

  /**
   * Rows come in the order SQLite returns them, since no ordering is requested; if reading fails
   * partway, the rows collected so far are returned.
   */
  public List<String> GetAllSearchTexts()
  {
    List<String> searches = new ArrayList<String>();
    Cursor cursor = null;

    try
    {
      open();
      cursor = getAllSearchTextCursor();
      if (cursor.moveToFirst())
      {
        while (!cursor.isAfterLast())
        {
          searches.add(cursor.getString(cursor.getColumnIndex(TEXT_KEY)));
          cursor.moveToNext();
        }
      }
    }
    catch (Exception ex)
    {
      LogManager.error("Error getting all search history", ex);
    }
    finally
    {
      // The cursor is closed before the helper that owns the database.
      DBUtils.closeCursor(cursor);
      close();
    }

    return searches;
  }

  @SuppressLint("DefaultLocale")
  public List<String> GetAllMatchingTexts(String text)
  {
    List<String> matchingSearches = new ArrayList<String>();
    // Loads the whole history on each call and filters in memory, so "TV" matches "Smart tv
    // stand".
    List<String> allSearches = GetAllSearchTexts();

    for (String searchItem : allSearches)
    {
      // Both sides are lowercased with the default locale, which is why the DefaultLocale lint
      // warning is suppressed.
      if (searchItem.toLowerCase().contains(text.toLowerCase()))
      {
        matchingSearches.add(searchItem);
      }
    }

    return matchingSearches;
  }

  public boolean DoesSearchExists(String text) throws SQLException
  {
    Cursor cursor = null;
    try
    {
      open();
      // The text is bound through the ? placeholder, and SQLite's default = comparison on TEXT is
      // case-sensitive, so "TV" and "tv" are kept as separate entries.
      cursor = db.query(true, TABLE_NAME, new String[] { TEXT_KEY }, TEXT_KEY + "= ? ", new String[] { text }, null, null, null, null);

      if (cursor != null)
      {
        if (cursor.getCount() > 0)
        {
          return true;
        }
      }

    }
    catch (Exception ex)
    {
      LogManager.error("Error checking if search already exists in search history DB", ex);
    }
    finally
    {
      DBUtils.closeCursor(cursor);
      close();
    }

    return false;
  }

  /**
   * Callers must have called open first, because this uses db directly.
   */
  private Cursor getAllSearchTextCursor()
  {
    return db.query(TABLE_NAME, new String[] { TEXT_KEY}, null, null, null, null, null);
  }

  private static class SearchHistoryOpenHelper extends SQLiteOpenHelper
  {
    SearchHistoryOpenHelper(WeakReference<Context> context)
    {
      super(context.get(), "PriceRhtyhm-SearchHistory", null, DATABASE_VERSION);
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
      // Any version change drops the table and recreates it empty.
      db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
      onCreate(db);
    }
  }
}
