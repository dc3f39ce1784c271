/*
 * Wraps one SQLite database, opened through MyDBhelper, that holds pedometer records and a devices
 * table of accounts with name, phone, timestamp and data. Every read and write method first checks
 * the handle and calls open() when db is null or closed, so callers never have to open it
 * themselves. open() asks for a writable handle and falls back to a readable one. Cursors returned
 * by getPedometerData and getData belong to the caller, who must close them. After close(), the
 * next call to any method reopens the database.
 */
package com.bellalix.alrolia.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

public class MyDB {
	private final Context context;
	private final MyDBhelper dbhelper;
	private SQLiteDatabase db;

	/**
	 * The helper gets its name and version from DbConnect; no database is opened until open() or
	 * the first query runs.
	 */
	public MyDB(Context c) {
		context = c;
		dbhelper = new MyDBhelper(context, DbConnect.DATABASE_NAME, null, DbConnect.DATABASE_VERSION);
	}
	/**
	 * If open() was never called, db is null, and the caught NullPointerException is only printed.
	 */
	public void close(){
		try {
			db.close();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns false when db is null, because the caught exception leaves flag at its starting
	 * value.
	 */
	public boolean isOpen() {
		boolean flag = false;
		try {
			flag = db.isOpen();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * If the readable fallback also throws SQLiteException, that exception reaches the caller.
	 */
	public void open() throws SQLiteException{
		try {
			db = dbhelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			Log.v("Open database exception caught", ex.getMessage());
			db = dbhelper.getReadableDatabase();
		}
	}

	/**
	 * All six values are stored as strings. Returns the new row id, or -1 when opening or
	 * inserting throws SQLiteException.
	 */
	public long insertPedometer(String imei, String time_start, String time_end,
			String step, String dist, String cal) {
		Log.d("DB", "imei=[" + imei + "] timeStart=[" + time_start
				+ "] timeEnd=[" + time_end + "] step=[" + step + "] dist=["
				+ dist + "] cal=[" + cal + "]");
		long rowId = -1;
		try {
			if (db == null || !isOpen())
				open();
			ContentValues values = new ContentValues();
			values.put("imei", imei);
			values.put("ts", time_start);
			values.put("te", time_end);
			values.put("step", step);
			values.put("dist", dist);
			values.put("cal", cal);
			rowId = db.insert("pedometer", null, values);
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			return -1;
		}

		return rowId;
	}
	
	public Cursor getPedometerData(String imei, String timeStart, String timeEnd) {
		if (db == null || !isOpen())
			open();
		
		// Both bounds of BETWEEN are inclusive, and the newest ts comes first.
		String sql = "SELECT ts,te,step,dist,cal FROM pedometer "
				+ " WHERE imei=? AND ts BETWEEN ? AND ? ORDER BY ts "
				+ " DESC;";
		String[] args = { imei, timeStart, timeEnd };
		Cursor queryCursor = db.rawQuery(sql, args);

		return queryCursor;
	}

	/**
	 * Returns -1 when opening or inserting throws SQLiteException, otherwise the new row id.
	 */
	public long insertData(String account, String name, String phone, String timeStamp, String data) {
		long rowId = -1;
		try {
			if (db == null || !isOpen())
				open();
			ContentValues newTaskValue = new ContentValues();
			
			// Add Values
			newTaskValue.put("account", account);
			newTaskValue.put("name", name);
			newTaskValue.put("phone", phone);
			newTaskValue.put("timestamp", timeStamp);
			newTaskValue.put("data", data);

			rowId = db.insert("devices", null, newTaskValue);
		} catch (SQLiteException ex) {
			Log.v("Insert into database exception caught", ex.getMessage());
			return -1;
		}
		return rowId;
	}
	
	public int UpdateUserInfo(String account, String name, String phone) {
		if (db == null || !this.isOpen()){
			this.open();
		}
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("phone", phone);
		String[] args={ account };
		// Returns the number of rows changed, 0 when no account matches. This uses a plain
		// account=? comparison, not the lowercased match in checkIfUserExist.
		return db.update("devices", cv, "account=?", args);
	}
	
	public Cursor getData(){
		if (db == null || !this.isOpen()){
			this.open();
		}
		// Returns every column and row of devices in no set order; the caller closes the Cursor.
		Cursor c =  db.query("devices", 
				null, null, null, null, null, null);
		return c;
	}
	
	public boolean checkIfUserExist(String account) {
		if (db == null || !this.isOpen()){
			this.open();
		}
		boolean flag = false;
		String[] columns = {"name"};
		// Both sides are lowercased, so "Bob" finds a stored "bob". A null account throws at
		// toLowerCase.
		String selection = "lower(account)=?";
		String[] selectionArgs = {account.toLowerCase()};
		Cursor c = db.query("devices", 
		          columns, selection, selectionArgs, null, null, null);
		if (c.moveToNext()) {
			flag = true;
		} else {
			flag = false;
		}
		c.close();
		return flag;
	}
	
	public String getNameFromId(long id) {
		if (db == null || !this.isOpen()){
			this.open();
		}
		// Stays empty when no row has this _id, so callers get "" rather than null.
		String userName = new String();
		String[] columns = {"name"};
		String selection = "_id=?";
		// The id is bound as text, for example 7 becomes "7".
		String[] selectionArgs = {"" + id};
		Cursor c = db.query("devices", 
		          columns, selection, selectionArgs, null, null, null);
		if (c.moveToNext()) {
			userName = c.getString(c.getColumnIndex("name"));
		}
		c.close();
		return userName;
	}
	
	public void deleteFromId(long id){
		if (db == null || !this.isOpen()){
			this.open();
		}
		// Deleting an id that has no row changes nothing and raises no error.
		db.delete("devices",
	            "_id=?",
	            new String[] { String.valueOf(id) });
	}
	
}
