/*
 * Captures a view's class name, resource id name, screen position, size, label and priority. These
 * records are saved, loaded and deleted as database rows grouped by a key string. When records are
 * loaded by key, the label is filled from the key itself and lastSeen from column 0.
 */
package com.normezo.sdk;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.view.View;

final class ViewRecord {
	
	private String className;
	private String viewId;
	private int x;
	private int y;
	private int width;
	private int height;
	private String label;
	private int priority;
	private long lastSeen;
	
	ViewRecord() { }
	
	/**
	 * screenCoordinates must hold at least two entries, x then y, for example as filled by
	 * View.getLocationOnScreen; a shorter array throws ArrayIndexOutOfBoundsException.
	 */
	ViewRecord(View view, int[] screenCoordinates, String key, int priority)
	{
		this.x = screenCoordinates[0];
		this.y = screenCoordinates[1];
		this.width = view.getWidth();
		this.height = view.getHeight();
		this.className = view.getClass().getName();
		
		this.label = key;
		this.priority = priority;		
		this.viewId = NormeZoUtils2.getResourceName(view.getId(), view.getContext());
	}
	
	final int getPriority() {
		return priority;
	}
	
	final void setPriority(int priority) {
		this.priority = priority;
	}
	
	final String getClassName() {
		return className;
	}
	
	final void setClassName(String className) {
		this.className = className;
	}
	
	final String getViewId() {
		return viewId;
	}
	
	final void setViewId(String viewId){
		this.viewId = viewId;
	}
	
	final int getX(){
		return x;
	}
	
	final void setX(int x){
		this.x = x;
	}
	
	final int getY(){
		return y;
	}
	
	final void setY(int y){
		this.y = y;
	}
	
	final int getWidth(){
		return width;
	}
	
	final void setWidth(int width){
		this.width = width;
	}
	
	final int getHeight(){
		return height;
	}
	
	final void setHeight(int height){
		this.height = height;
	}
	
	static void saveAll(ViewRecord[] records){
		SQLiteStatement statement = null;
		
		if (records != null){
			try{
				if (records.length == 0){
					return;
				}
				
				// No transaction wraps the loop, so each insert stands on its own. A throw
				// part-way keeps the rows already inserted and skips the rest.
				statement = DatabaseManager.getInstance().getDatabase().compileStatement(SqlStatements.insertTr4);
				for(ViewRecord record : records) {
					// className and label go through bindString, which throws on null; only viewId
					// is checked and bound as NULL when missing.
					statement.bindString(1, record.getClassName());
					if (record.getViewId() == null){
						statement.bindNull(2);
					}
					else{
						statement.bindString(2, record.getViewId());
					}
					statement.bindLong(3, record.getX());
					statement.bindLong(4, record.getY());
					statement.bindLong(5, record.getWidth());
					statement.bindLong(6, record.getHeight());
					statement.bindLong(7, record.getPriority());
					statement.bindString(8, record.getLabel());
					DatabaseManager.getInstance().insertStatement(statement);
					statement.clearBindings();
				}
				
			}
			catch (Throwable t){
				NormeZoLogger.innerErrorLog(t);
			} finally {
				DatabaseManager.getInstance().closeStatement(statement);
			}
		}
		else{
			DatabaseManager.getInstance().closeStatement(statement);
		}
	}
	
	static boolean deleteByKey(String key){
		boolean result = true;
		SQLiteStatement statement = null;
		
		// Returns true unless compiling, binding or executing throws; deleting zero rows still
		// counts as success.
		try{
			statement = DatabaseManager.getInstance().getDatabase().compileStatement(SqlStatements.deleteTr4);
			statement.bindString(1, key);
			statement.execute();
		}
		catch (Throwable t){
			result = false;
			NormeZoLogger.innerErrorLog(t);
		} finally {
			DatabaseManager.getInstance().closeStatement(statement);
		}
		return result;
	}
	
	/**
	 * Loads all records for given key
	 * @param key
	 * @return the records, or null if the query failed
	 */
	static ViewRecord[] queryByKey(String key){
		Cursor cursor = null;
		
		try{
			// Selects every column of TR4 where bb equals key, with no ordering requested.
			cursor = DatabaseManager.getInstance().getDatabase().query(
					"TR4",
					null,
					"bb=?",
					new String[]{key},
					null, null, null, null
					);
					
			if ( cursor != null && cursor.getCount() > 0){
				cursor.moveToFirst();
				ViewRecord[] result = new ViewRecord[cursor.getCount()];
				int index = 0;
				while (!cursor.isAfterLast()){
					ViewRecord record = new ViewRecord();
					// The label comes from the argument, not from the row; column 1 is not read.
					record.setLabel(key);
					record.setLastSeen(DatabaseManager.getLong(cursor, 0));
					record.setClassName(DatabaseManager.getString(cursor, 2));
					record.setViewId(DatabaseManager.getString(cursor, 3));
					record.setX(DatabaseManager.getInt(cursor, 4));
					record.setY(DatabaseManager.getInt(cursor, 5));
					record.setHeight(DatabaseManager.getInt(cursor, 6));
					record.setWidth(DatabaseManager.getInt(cursor, 7));
					record.setPriority(DatabaseManager.getInt(cursor, 8));
					result[index] = record;
					++index;
					cursor.moveToNext();
				}
					
				return result;
			}
			else{
				// No match gives an empty array while a failure gives null, so callers can tell
				// the two apart.
				return new ViewRecord[0];
			}
		}
		catch(Throwable t){
			NormeZoLogger.innerErrorLog(key, t);
			return null;
		} finally{
			DatabaseManager.closeCursor(cursor);
		}
	}
	
	final void setLabel(String key){
		label = key;
	}
	
	final String getLabel(){
		return label;
	}
	
	final void setLastSeen(long seen){
		lastSeen = seen;
	}
	
	final long getLastSeen(){
		return lastSeen;
	}
	
}
