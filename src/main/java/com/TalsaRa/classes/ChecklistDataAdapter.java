package com.TalsaRa.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.TalsaRa.bl.log.LogManager;

import java.lang.ref.WeakReference;

/**
 * Class which handles adaptation for the ChecklistDataAdapter of products 
 *
 */
public class ChecklistDataAdapter  {

	/**
	 * Raising this runs onUpgrade, which drops the table and loses every checked id.
	 */
	private static final int DATABASE_VERSION = 3;
	
	private static final String DATABASE_NAME = "PriceRhtyhm-checklist";
	private static final String TABLE_NAME = "checklist";
	private static final String ID_KEY = "ID";

	/**
	 * No key or unique constraint, so the same id can be inserted more than once.
	 */
	private static final String TABLE_CREATE =	"CREATE TABLE " + TABLE_NAME + " (" + 
			ID_KEY + " long)";
	
	private final WeakReference<Context> context;
	private ChecklistOpenHelper DBHelper;
	private SQLiteDatabase db;
	
	public ChecklistDataAdapter (WeakReference<Context> context){
		this.context = context;		
	    DBHelper = new ChecklistOpenHelper(this.context);
	}
	public ChecklistDataAdapter open() throws SQLException {
		db = DBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		DBHelper.close();
	}
	
	/**
	 * @param id : The checklistItem id we would like to mark as a checked item
	 * @return -1 if it failed, any other positve id if it succedded.
	 */
	public  long InsertChecklistItem(long id)  {
		// Each operation opens and closes the database itself; callers need not call open first,
		// and db is only usable in between.
		try{
			this.open();
			ContentValues initialValues = new ContentValues();
			initialValues.put(ID_KEY, id);
	        // insert returns -1 on failure, otherwise the new row id.
	        return db.insert(TABLE_NAME, null, initialValues);
		} finally{
	    	this.close();
	    }
	    
	}
	
	/**
	 * @param id : The checklistItem id we would like to know if it is marked as checked
	 * @return true if it is checked, false otherwise.
	 */
	public  boolean isChecklistItemMarked(long id) throws SQLException  {
		try{
			this.open();			
			// Distinct query checked with count > 0, so an id inserted twice still reads as
			// marked.
			Cursor cursor = db.query(true, TABLE_NAME, new String[] { ID_KEY,
					}, ID_KEY + "=" + id, null, null, null, null, null);
			if (cursor == null) {
				return false;
			} else if(cursor.getCount() > 0) {
				cursor.close();
				return true;
			}
			cursor.close();
			return false;	
		}finally{
			this.close();
		}
	}
	
	/**
	 * @param rowId
	 * @return true if deleted, false otherwise
	 */
	  public boolean DeleteChecklistItem(long rowId) {

          try {
			this.open();
			// Removes every row with this id, so duplicates are cleared together.
			return db.delete(TABLE_NAME, ID_KEY+ " =" + rowId
					, null) > 0;
		} finally {
			this.close();
		}
	  }
	
	private static class ChecklistOpenHelper extends SQLiteOpenHelper{
		ChecklistOpenHelper(WeakReference<Context> context) {
			super(context.get(), DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
        public void onCreate(SQLiteDatabase db) {
        	db.execSQL(TABLE_CREATE);        

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                int newVersion) {
        	LogManager.debug("Upgrading database from version " + oldVersion + " to "
        	        + newVersion + ", which will destroy all old data");
        	// Any upgrade discards all stored ids; there is no migration.
        	db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        	onCreate(db);
        }
}
}
