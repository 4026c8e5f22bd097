package com.seldenia.mmhatchforimg6486.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Whole-file byte reads and writes, used by DownLoad to rename a finished download.
 */
public class FileUtil {
	private static FileUtil instance;

	private FileUtil(){
	}

	public static synchronized FileUtil getInstance(){
		if(instance == null){
			instance = new FileUtil();
		}
		return instance;
	}

	/**
	 * Reads the whole file. A missing file throws.
	 */
	public byte[] readFileByByte(String path) throws IOException{
		File file = new File(path);
		FileInputStream in = new FileInputStream(file);
		try{
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			while(off < data.length){
				int n = in.read(data, off, data.length - off);
				if(n == -1){
					break;
				}
				off += n;
			}
			return data;
		}finally{
			in.close();
		}
	}

	/**
	 * Replaces the file with data, creating missing folders.
	 */
	public void writeFileByByte(String path, byte[] data) throws IOException{
		File file = new File(path);
		File dir = file.getParentFile();
		if(dir != null && !dir.exists()){
			dir.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file, false);
		try{
			out.write(data);
			out.flush();
		}finally{
			out.close();
		}
	}

	/**
	 * Throws when an existing file cannot be deleted; a missing file is not an error.
	 */
	public void deleteFile(String path) throws IOException{
		File file = new File(path);
		if(file.exists() && !file.delete()){
			throw new IOException("cannot delete " + path);
		}
	}
}
