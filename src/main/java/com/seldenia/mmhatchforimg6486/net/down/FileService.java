/*
 * Keeps per-thread download progress in the SQLite table filedown, where each row is keyed by
 * download path and thread id. save inserts one row per map entry, update rewrites the positions
 * of existing rows, getData reads them back as a map from thread id to position, and delete drops
 * all rows of a path. Each method opens the database through DBOpenHelper and closes it before
 * returning. save and update run inside a transaction, so an exception rolls back every row
 * written in that call. update only changes rows that already exist, so save must come first for a
 * given path.
 */
package com.seldenia.mmhatchforimg6486.net.down;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class FileService {

	private DBOpenHelper openHelper;

	public FileService(Context context) {
		openHelper = new DBOpenHelper(context);
	}
	/**
	 * 获取每条线程已经下载的文件长度
	 * 
	 * @param downParam
	 * @param downPath
	 * @return
	 */
	public Map<Integer, Integer> getData(DownParam downParam, String downPath) {
		// Keys are thread ids and values their saved positions. A path with no rows yields an
		// empty map, and if a thread id repeats, the last row read wins.
		Map<Integer, Integer> data = new HashMap<Integer, Integer>();
		SQLiteDatabase db = openHelper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"select threadid, position,savedir from filedown where downpath=?",
						new String[] { downPath });
		while (cursor.moveToNext()) {
			
			Log.e("info",
					"<><>get down load thread =<><>" + "threadid="
							+ cursor.getInt(0) + "<><>" + "position="
							+ cursor.getInt(1) + "<><>" + "downpath="
							+ downPath);
			
			data.put(cursor.getInt(0), cursor.getInt(1));
			// The save path is filled from a row only when the caller passed a param whose save
			// path is still null. A null param skips this step.
			if(downParam!=null){
				if(downParam.getSavePath()==null){
					downParam.setSavePath(cursor.getString(2));
				}
				
			}
		}
		cursor.close();
		db.close();
		return data;
	}

	/**
	 * 保存每条线程已经下载的文件长度
	 * 
	 * @param downPath
	 * @param map
	 */
	public void save(String downPath, String savePath, String filename,
			Map<Integer, Integer> map) {// int threadid, int position
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
				
				Log.e("info",
						"<><>save down load thread =<><>" + "threadid="
								+ entry.getKey() + "<><>" + "position="
								+ entry.getValue() + "<><>" + "downpath="
								+ downPath + "<><>file=" + filename);
				
				// This inserts rather than replaces, so calling save twice for the same path adds
				// duplicate rows.
				db.execSQL(
						
						
						"insert into filedown(downpath, threadid, position, savedir, filename) values(?,?,?,?,?)",
						new Object[] { downPath, entry.getKey(),
								entry.getValue(), savePath, filename });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		db.close();
	}

	/**
	 * 实时更新每条线程已经下载的文件长度
	 * 
	 * @param downPath
	 * @param map
	 */
	public void update(String downPath, String savePath,
			Map<Integer, Integer> map) {// int threadid, int position
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
				Log.e("info",
						"<><>update down load thread =<><>" + "threadid="
								+ entry.getKey() + "<><>" + "position="
								+ entry.getValue() + "<><>" + "downpath="
								+ downPath);
				// A null savePath keeps the stored directory and changes only the position.
				if (savePath!=null) {

					db.execSQL(
							"update filedown set position=? , savedir=? where downpath=? and threadid=?".replace("? ,", "?,"),
							new Object[] { entry.getValue(), savePath, downPath,entry.getKey() });

				}else{
					
					db.execSQL(
							"update filedown set position=? where downpath=? and threadid=?",
							new Object[] { entry.getValue(),  downPath,entry.getKey() });
					
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		db.close();
	}

	/**
	 * 当文件下载完成后，删除对应的下载记录
	 * 
	 * @param downPath
	 */
	public void delete(String downPath) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		
		Log.e("info",
				"<><>delete down load thread =<><>" + "downpath="
						+ downPath);
		// Removes the rows of every thread for this path in one statement.
		db.execSQL("delete from filedown where downpath=?",
				new Object[] { downPath });
		db.close();
	}
	
	
	
}
