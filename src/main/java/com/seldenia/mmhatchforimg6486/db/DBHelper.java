/*
 * Opens the local SQLite database that holds one table of purchased content ids, each row an
 * autoincrement _id plus a cid text column.
 */
package com.seldenia.mmhatchforimg6486.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class DBHelper extends SQLiteOpenHelper {
	public static final String TABLE_BUY="buy";
	public static final String FIELD_CID="cid";
	
	private static final String DATABASE_NAME="tj_data";
	private static final int DATABASE_VERSION=2;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("Create table "+TABLE_BUY+" ("
                + BaseColumns._ID + " integer primary key autoincrement,"
                + FIELD_CID+ " text)"
                );
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		 // Any upgrade drops the buy table and recreates it empty, so stored cids are lost when
		 // moving from version 1 to 2.
		 db.execSQL( " DROP TABLE IF EXISTS "+TABLE_BUY);
		 onCreate(db);
	}

}
