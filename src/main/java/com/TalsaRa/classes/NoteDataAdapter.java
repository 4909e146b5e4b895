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
 * This class is used for storing and reading from the local note database.
 * It maintains a list of Product <-> Note relationships.
 */
public class NoteDataAdapter 
{	
	//Database fields
	private static final int DATABASE_VERSION = 1;
	/**
	 * The product ID column has no primary key or unique constraint, so the schema allows several
	 * notes for one product.
	 */
	private static final String ID_KEY = "ID";
	private static final String NOTE_KEY = "CONTENT";
    private static final String TABLE_NAME = "personalNotes";
    private static final String TABLE_CREATE =
	        "CREATE TABLE " + TABLE_NAME + " ("+ID_KEY+" long, "+NOTE_KEY+" TEXT not null)";

    /**
     * Held weakly. The helper below reads the context once, when it is constructed.
     */
    private final WeakReference<Context> context;
	private NoteOpenHelper DBHelper;
	private SQLiteDatabase db;

	public NoteDataAdapter(WeakReference<Context> ctx) 
	{
		context = ctx;
		DBHelper = new NoteOpenHelper(context);
	}

	private static class NoteOpenHelper extends SQLiteOpenHelper
	{

		NoteOpenHelper(WeakReference<Context> context)
		{
			super(context.get(), "PriceRhtyhm-personalNotes", null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) 
		{    
			db.execSQL(TABLE_CREATE);        
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			LogManager.debug("Upgrading database from version " + oldVersion + " to " + newVersion
					+ ", which will destroy all old data");
			// Any version change drops every stored note before recreating the table.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}

	}

	/**
	 * Each public note method opens and closes the database itself, so callers need not call open
	 * or close around them.
	 */
	public NoteDataAdapter open() throws SQLException 
	{
		db = DBHelper.getWritableDatabase();
		return this;
	}

	public void close() 
	{
		DBHelper.close();
	}

	/**
	 * This method is used to insert a new Product ID <-> Note relationship
	 * into the local note storage database.
	 */
	public long InsertNote(long productID, String note) {
		// Holds the row ID returned by insert, which is -1 when insert fails. It stays 0 if an
		// exception is thrown.
		long insertedRows= 0;
		try{
			open();
			ContentValues contentValues = new ContentValues();
			contentValues.put(ID_KEY, productID);
			contentValues.put(NOTE_KEY, note);
			insertedRows = db.insert(TABLE_NAME, null, contentValues);
		}catch(Exception e){
			LogManager.error("Error inserting note to note DB", e);
		}finally{
			close();
		}
		return insertedRows;
	}

	/**
	 * This method is used to get the note text for a product
	 */
	public String GetProductNote(long productID) throws SQLException {
		// An empty string is returned both when no note exists and when the query fails.
		String mNote = "";
		try{
			open();

			Cursor cursor = db.query(true, TABLE_NAME, new String[] {
					ID_KEY, NOTE_KEY },
					ID_KEY + "=" +productID, null,
					null, null, null, null);

			if (cursor != null) {
				// If several rows match, only the first one's note is returned.
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					mNote = cursor.getString(cursor.getColumnIndex(NOTE_KEY));
				}
				cursor.close();
			}

		}catch(Exception e){
			LogManager.error("Error getting the note for a selected product", e);
		}finally{
			close();
		}
		return mNote;
	}

	/**
	 * This method deletes the note for the given product ID
	 * @param productID
	 * @return boolean
	 */
	public boolean DeleteNote(long productID){
		// True only if at least one row was removed. Every row for the product is deleted.
		boolean deleted = false;

		try{
			open();
			deleted =  db.delete(TABLE_NAME, ID_KEY + " =" + productID, null) > 0;

		}catch(Exception e){
			LogManager.error("Error deleting product feedback", e);
		}finally{
			close();
		}
		return deleted;
	}

	/**
	 * This method is used to update the note text for a product. 
	 * @param productID - The ID used to link the product and Note 
	 * @param note - The text of the note to store
	 */
	public void UpdateNote(long productID, String note){
		//Delete the old Note
		DeleteNote(productID);
		//Insert the new Note
		InsertNote(productID, note);
	}
}
