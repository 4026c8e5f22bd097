package com.zentezo.g3wlan.client;

import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/** Log and encoding helpers of the WLAN client. */
public class Utils {
	private static final String TAG = "G3WLAN";

	/** Logs a line, and appends it to g3wlan/g3wlan.log on external storage when that is mounted. */
	public static synchronized void writeLog(String msg) {
		Log.d(TAG, msg);
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return;
		File dir = new File(Environment.getExternalStorageDirectory(), "g3wlan");
		dir.mkdirs();
		try (FileWriter w = new FileWriter(new File(dir, "g3wlan.log"), true)) {
			w.write(new Date() + " " + msg + "\n");
		} catch (IOException e) {
			Log.w(TAG, "log file: " + e);
		}
	}

	/** Base64 of the bytes, so that a logged request shows no plain password. */
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
