/*
 * Stores one integer feedback value per product id in a local SQLite database reached through an
 * SQLiteOpenHelper. Each public operation opens the writable database, runs one statement and
 * closes the helper in finally, so callers do not manage the connection. Caught errors are logged
 * and reported as 0 or false. Raising DATABASE_VERSION makes onUpgrade drop and recreate the
 * table, deleting all stored feedback.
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

public class ProductSocialFeedbackDataAdapter
{
	private static final String TABLE_NAME = "socialfeedback";
	private static final String ID_KEY = "ID";
	private static final String FEEDBACK_KEY = "Feedback";
	/**
	 * ID has no primary key or unique constraint, so repeated inserts for one product add extra
	 * rows.
	 */
	private static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " (" + ID_KEY + " long, " + FEEDBACK_KEY + " int not null)";
	// Database version
	private static final int DATABASE_VERSION = 3;

	private ProductSocialFeedbackOpenHelper DBHelper;
	private SQLiteDatabase db;

	/**
	 * The weak reference is read only once, inside the helper's constructor.
	 */
	public ProductSocialFeedbackDataAdapter(WeakReference<Context> context)
	{
		DBHelper = new ProductSocialFeedbackOpenHelper(context);
	}

	public ProductSocialFeedbackDataAdapter open() throws SQLException
	{
		db = DBHelper.getWritableDatabase();
		return this;
	}

	public void close()
	{
		DBHelper.close();
	}

	/**
	 * Returns the new row id, -1 if SQLite rejects the insert, or 0 if an exception was caught;
	 * the return inside try still runs the close in finally.
	 */
	public long InsertProduct(long productId, int feedback)
	{
		try
		{
			open();

			ContentValues productContent = new ContentValues();
			productContent.put(ID_KEY, productId);
			productContent.put(FEEDBACK_KEY, feedback);

			return db.insert(TABLE_NAME, null, productContent);
		}
		catch (Exception ex)
		{
      LogManager.error("Error inserting product to social feedback DB", ex);
		}
		finally
		{
			close();
		}

		return 0;
	}
	
	public int GetProductFeedback(long productId) throws SQLException
	{
		try
		{
			open();
			// The distinct query folds rows with the same id and feedback into one; the long id is
			// concatenated as a bare number, so it needs no quoting.
			Cursor cursor = db.query(true, TABLE_NAME, new String[]
			{ ID_KEY, FEEDBACK_KEY }, ID_KEY + "=" + productId, null, null, null, null, null);

			if (cursor == null)
			{
				return 0;
			}

			// No row, an exception and a stored feedback of 0 all return 0, so callers cannot tell
			// them apart.
			if (cursor.getCount() <= 0)
			{
				cursor.close();
				return 0;
			}

			// When a product has several distinct rows, only the first returned is used.
			cursor.moveToFirst();
			int feedBack = cursor.getInt(cursor.getColumnIndex(FEEDBACK_KEY));
			cursor.close();
			return feedBack;
		}
		catch (Exception ex)
		{
      LogManager.error("Error getting the social feedback for a selected product", ex);
		}
		finally
		{
			close();
		}
		return 0;
	}

	public boolean DeleteFeedback(long productId)
	{
		try
		{
			open();
			// Removes every row for the product; returns true when at least one was deleted.
			return db.delete(TABLE_NAME, ID_KEY + " =" + productId, null) > 0;
		}
		catch (Exception ex)
		{
      LogManager.error("Error deleting product feedback", ex);
		}
		finally
		{
			close();
		}
		return false;
	}

	private static class ProductSocialFeedbackOpenHelper extends SQLiteOpenHelper
	{
		ProductSocialFeedbackOpenHelper(WeakReference<Context> context)
		{
			super(context.get(), "PriceRhtyhm-socialFeedback", null, DATABASE_VERSION);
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
			// Runs on any version change, so stored feedback is lost and an empty table is
			// created.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
}
