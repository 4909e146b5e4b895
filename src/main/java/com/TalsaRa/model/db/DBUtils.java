package com.TalsaRa.model.db;

import android.database.Cursor;

public class DBUtils {

	/**
	 * Closes the cursor when there is an open one.
	 */
	public static void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}
}
