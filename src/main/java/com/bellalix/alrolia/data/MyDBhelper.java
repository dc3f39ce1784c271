/*
 * Creates the app's SQLite schema through SQLiteOpenHelper. When the database file is first made,
 * onCreate runs DbConnect's two table statements in order, and an upgrade to a newer version runs
 * the same statements again instead of a migration.
 */
package com.bellalix.alrolia.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDBhelper extends SQLiteOpenHelper {

	public MyDBhelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DbConnect.CREATE_TABLE);
		db.execSQL(DbConnect.CREATE_TABLE_PED);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// both tables are created only if missing, so stored users are kept
		onCreate(db);
	}
}
