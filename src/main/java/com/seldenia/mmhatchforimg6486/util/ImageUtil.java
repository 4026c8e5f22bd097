package com.seldenia.mmhatchforimg6486.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads and writes cached images and scales them for the screen.
 */
public class ImageUtil {

	/**
	 * Returns null when the file does not exist or cannot be decoded.
	 */
	public static Bitmap getImage(String path){
		File file = new File(path);
		if(!file.isFile()){
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * For the splash covers: decoded as RGB_565, which has no alpha and takes half the memory. A
	 * missing file throws.
	 */
	public static Bitmap getCacheImage(String path) throws IOException{
		FileInputStream in = new FileInputStream(path);
		try{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			return BitmapFactory.decodeStream(in, null, opts);
		}finally{
			in.close();
		}
	}

	/**
	 * Writes the bitmap as PNG, creating missing folders. A null bitmap writes nothing. The PNG is
	 * written to a temporary file beside it and renamed into place, so no reader sees it half-written.
	 */
	public static void saveImage(String path, Bitmap bitmap) throws IOException{
		if(bitmap == null){
			return;
		}
		File file = new File(path);
		File dir = file.getAbsoluteFile().getParentFile();
		if(!dir.exists()){
			dir.mkdirs();
		}
		File tmp = File.createTempFile(file.getName(), ".tmp", dir);
		FileOutputStream out = new FileOutputStream(tmp);
		try{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		}finally{
			out.close();
		}
		if(!tmp.renameTo(file)){
			tmp.delete();
			throw new IOException("can't rename " + tmp + " to " + file);
		}
	}

	/**
	 * Scales the bitmap to fit inside width x height, keeping its aspect ratio. The caller passes
	 * the bounds already swapped for landscape, so isLandscape changes nothing here.
	 */
	public static Bitmap resizeImage(Bitmap bitmap, int width, int height, boolean isLandscape){
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		float scale = Math.min((float) width / w, (float) height / h);
		int newW = Math.max(1, Math.round(w * scale));
		int newH = Math.max(1, Math.round(h * scale));
		if(newW == w && newH == h){
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, newW, newH, true);
	}
}
