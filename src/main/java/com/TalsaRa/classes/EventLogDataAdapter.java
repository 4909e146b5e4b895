/*
 * Buffers events in a local SQLite table and uploads them to the log service in batches.
 * InsertEvent flattens each event's parameters into one text column, appends a timestamp, and
 * stores the row under a random UUID. SubmitLogs reads every row on a background thread, sends the
 * rows five at a time, and deletes only the rows of batches the service accepts. Each operation
 * opens the database itself and closes it afterwards, so callers need not call open first. The
 * static IsCurrentlySending flag lets only one upload run at a time across all instances.
 */
package com.TalsaRa.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.TalsaRa.bl.api.client.log.LogServiceClient;
import com.TalsaRa.bl.log.LogManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class EventLogDataAdapter
{
	private static final String TABLE_NAME                  = "event_logs";
	private static final String EVENT_KEY               	 = "Name";
	private static final String ID_KEY               	     = "ID";
	private static final String EVENT_PARAMS_KEY       		 = "Params";

	/**
	 * Rows have no primary key; the ID column holds the UUID string given at insert, and
	 * DeleteLogItem matches rows on it.
	 */
	private static final String TABLE_CREATE =
					"CREATE TABLE "+ TABLE_NAME + " (" +
							ID_KEY + " TEXT, " +
            EVENT_KEY + " TEXT not null," +
							EVENT_PARAMS_KEY + " TEXT)";

	private final Context context;

	/**
	 * Shared by every instance, so inserts, deletes and clears from different adapters never
	 * overlap; the upload's read does not take this lock.
	 */
	private static ReadWriteLock logLock = new ReentrantReadWriteLock();

	private EventLogOpenHelper DBHelper;
	private SQLiteDatabase db;

	public static boolean IsCurrentlySending = false;

	/**
	 * SimpleDateFormat keeps mutable state, so this shared instance is only used inside a
	 * synchronized block on itself.
	 */
	private static SimpleDateFormat destFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");

	public EventLogDataAdapter(Context ctx)
	{
		this.context = ctx;
		DBHelper = new EventLogOpenHelper(context);
	}

	public EventLogDataAdapter open() throws SQLException
	{
		db = DBHelper.getWritableDatabase();
		return this;
	}

	public void close()
	{
		DBHelper.close();
	}

	/**
	 * Returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails. It returns
	 * 0 if an exception was caught first.
	 */
	public long InsertEvent(String event, Map<String, String> params)
	{
		long returnValue = 0;
		try
		{
			String eventParams = "";

			if (params != null)
			{
				for (String key : params.keySet())
				{
					// Builds "key,value;" pairs in the map's iteration order; for example {a=1,
					// b=2} gives "a,1;b,2;". Commas and semicolons inside keys or values are not
					// escaped.
					eventParams = String.format("%s%s,%s;", eventParams, key, params.get(key));
				}
			}

			Date date = new Date();
			TimeZone zone = TimeZone.getTimeZone("EST");
			String eventDate;
			synchronized (destFormat)
			{
				destFormat.setTimeZone(zone);
				eventDate = destFormat.format(date);
			}

			// The timestamp always comes last and has no trailing semicolon, for example
			// "a,1;EVENT_DATE,<time>". With null params the column holds only "EVENT_DATE,<time>".
			eventParams = String.format("%s%s,%s", eventParams, "EVENT_DATE", eventDate);

			logLock.writeLock().lock();
			open();

			ContentValues values = new ContentValues();
			values.put(EVENT_KEY, StringUtil.RemoveSQLInjection(event));
			values.put(EVENT_PARAMS_KEY, StringUtil.RemoveSQLInjection(eventParams));
			values.put(ID_KEY,  UUID.randomUUID().toString());
			returnValue = db.insert(TABLE_NAME, null, values);
		}
		catch (Exception ex)
		{
			LogManager.error("Error inserting event to event log", ex);
		}
		finally
		{
			// Runs on both success and failure, so the helper is closed and the write lock
			// released either way.
			close();
			db = null;
			logLock.writeLock().unlock();
		}
		return returnValue;
	}

	/**
	 * Returns true only if at least one row with that UUID was removed; errors are logged and give
	 * false.
	 */
	public boolean DeleteLogItem(String id)
	{
		boolean ret = false;
		try
		{
			logLock.writeLock().lock();
			open();
			if (db.delete(TABLE_NAME, ID_KEY + " = ?", new String[] { id }) > 0)
				ret = true;
		}
		catch (Exception ex)
		{
			LogManager.error("Error deleting a specific event", ex);
		}
		finally
		{
			close();
			logLock.writeLock().unlock();
		}
		return ret;
	}

	/**
	 * Returns false both on failure and when the table was already empty.
	 */
	public boolean ClearLog()
	{
		boolean ret = false;
		try
		{
			logLock.writeLock().lock();
			open();
			if (db.delete(TABLE_NAME, null, null) > 0)
				ret = true;
		}
		catch (Exception ex)
		{
			LogManager.error("Error clearing event log", ex);
		}
		finally
		{
			close();
			logLock.writeLock().unlock();
		}

		return ret;
	}

	/**
	 * Returns at once, because the work runs on a new thread. A call made while another upload is
	 * running does nothing.
	 */
	public void SubmitLogs()
	{
		Thread t = new Thread() {
	        @Override
	        public void run() {
				Cursor c = null;
				boolean claimed = false;
				try
				{
					synchronized (EventLogDataAdapter.class)
					{
						// Test-and-set under the class monitor: only the thread that finds the
						// flag clear claims the upload, and only that thread clears the flag again
						// in finally.
						claimed = !IsCurrentlySending;
						IsCurrentlySending = true;
					}
					if (claimed)
					{

						open();

						if (db.isOpen())
	          {
							LogManager.debug("Selecting event logs");
	            c = db.query(TABLE_NAME, new String[] { ID_KEY, EVENT_KEY, EVENT_PARAMS_KEY }, null, null, null, null, null);
							LogManager.debug("Finsihed selecting debug logs");
	            if (c.moveToFirst())
	            {
	              // Send the logs in batches of five, deleting each batch once it is accepted
	              while (!c.isAfterLast())
	              {
	                StringBuilder stringBuilder = new StringBuilder();
	                ArrayList<String> successfulItems = new ArrayList<String>();
	                int counter =0;
	                while (!c.isAfterLast() && counter < 5)
	                {
	                  counter++;
										String eventName = c.getString(c.getColumnIndex(EVENT_KEY));
										String eventParams = c.getString(c.getColumnIndex(EVENT_PARAMS_KEY));
	                  String id = c.getString(c.getColumnIndex(ID_KEY));
	                  // Each record is "id~name~params" and records are joined by "|". The final
	                  // "|" is cut off before sending, so two rows give "id1~n1~p1|id2~n2~p2".
	                  stringBuilder.append(String.format("%s~%s~%s|", id, eventName, eventParams));
	                  successfulItems.add(id);
	                  c.moveToNext();
	                }

	                if (stringBuilder.length() > 0)
	                {
	                  String eventLog = stringBuilder.substring(0, stringBuilder.length() - 1);
	                  // When the service rejects a batch, its rows stay in the table for a later
	                  // upload, and the loop still moves on to the next five rows.
	                  if (LogServiceClient.client().submitLog(eventLog))
	                  {
	                    for (String iD : successfulItems)
	                    {
	                      // A separate adapter is used so that each delete takes the write lock
	                      // and opens and closes its own helper, apart from the cursor's
	                      // connection.
	                      new EventLogDataAdapter(context).DeleteLogItem(iD);
	                    }
	                  }
	                }
	              }
	            }
	          }
					}
				}
				catch (IllegalStateException ex) {
					// An IllegalStateException during the upload wipes every stored row through
					// ClearLog, including rows not yet sent.
					LogManager.error("Error submitting event log", ex);
					LogManager.debug("Clearing the db");
					EventLogDataAdapter.this.ClearLog();
				}
				catch (Exception ex) {
					LogManager.error("Error submitting event log", ex);
				}
				finally
				{
					if (c != null)
					{
						try
						{
							c.close();
						}
						catch (Exception ex){}
					}
					close();
					if (claimed)
					{
						synchronized (EventLogDataAdapter.class)
						{
							IsCurrentlySending = false;
						}
					}
				}
	        }
	    };
	    t.start();
	}


	private static class EventLogOpenHelper extends SQLiteOpenHelper
	{
		private static final int DATABASE_VERSION = 1;
		private static final String DATABASE_NAME = "PriceRhtyhm-EventLog";

		EventLogOpenHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL(TABLE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Any version change drops the table, so unsent events are lost.
			LogManager.debug("Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
}
