/*
 * Names the SQLite database and holds its version and SQL: create statements for a devices table
 * and a pedometer table, plus a range query. Both create statements use "if not exists", so
 * running them again leaves existing tables untouched.
 */
package com.bellalix.alrolia.data;

import android.provider.BaseColumns;

public class DbConnect implements BaseColumns{
	
	public static final String DATABASE_NAME = "datastorage";
	
	public static final int DATABASE_VERSION = 2;
	
	public static final String CREATE_TABLE = "create table if not exists devices (_id integer primary key autoincrement, account text not null, name text not null, phone text, timestamp text not null, data text not null);";
	
	public static final String CREATE_TABLE_PED = "create table if not exists pedometer (_id integer primary key autoincrement, imei text not null, ts datetime not null, te datetime not null, step int default 0, dist int default 0, cal int default 0);";
	/**
	 * Parameters in order are imei, range start and range end. BETWEEN includes both ends, and
	 * rows are returned newest first by ts.
	 */
	public static final String FORMAT_SELECTRANGE = "SELECT ts,te,step,dist,cal FROM pedometer  WHERE imei=? AND ts BETWEEN ? AND ? ORDER BY ts  DESC;";
	
	
}
