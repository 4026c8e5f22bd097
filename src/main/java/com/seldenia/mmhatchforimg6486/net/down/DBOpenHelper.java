/*
 * Creates and versions the SQLite database that holds the filedown table, one row per download
 * thread with its path, position, file name, save folder and status.
 */
package com.seldenia.mmhatchforimg6486.net.down;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

	private static final String DBNAME = "gzt_down_load";
	private static final int VERSION = 11;

	public DBOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db){
            db.execSQL("CREATE TABLE IF NOT EXISTS filedown (id integer primary key autoincrement, downpath varchar(100), threadid INTEGER, position INTEGER, filename text, savedir text, status integer, expand_0 text, expand_1 text, expand_2 text, expand_3 text)");
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops every stored row rather than migrating it, so raising VERSION clears
		// all saved download positions.
		db.execSQL("DROP TABLE IF EXISTS filedown");
		onCreate(db);
	}

}
