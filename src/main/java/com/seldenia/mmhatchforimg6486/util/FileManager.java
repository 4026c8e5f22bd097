/*
 * Manages the app's cache directory tree and its UTF-8 log files. The path fields start with
 * defaults under /sdcard. initCacheRoot recomputes them, choosing the SD card or the app data
 * directory, and creates every folder. It should run before the fields are used, because the
 * defaults put image and cover directly under the root while init moves them under "cache/". Each
 * log call prints the entry to logcat and appends it to a daily yyyyMMdd.txt file. Before that it
 * deletes the file dated five days earlier. Cleanup deletes recursively but keeps entries named
 * "User" at the top of each cleared folder. Most failures are caught and logged; writeCache alone
 * rethrows IOException.
 */
package com.seldenia.mmhatchforimg6486.util;

import android.util.Log;

import com.seldenia.mmhatchforimg6486.config.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件管理器
 */
public class FileManager {
	// 根目录
	public static String CACHE_ROOT = "/sdcard/mmhatch/" + Config.APP_ID + "/";
	// 日志目录
	public static String LOG_CACHE_DIR = CACHE_ROOT + "log/";
	// 下载文件目录
	public static String DOWN_LOAD_DIR = CACHE_ROOT + "downloads/";
	// 启动图片目录
	public static String WELCOME_CACHE_DIR = CACHE_ROOT + "welcome/";
	// 封面目录
	public static String COVER_CACHE_DIR = CACHE_ROOT + "/cover/";
	// 图片目录
	public static String IMAGE_CACHE_DIR = CACHE_ROOT + "/image/";
	
	/**
	 * 100 × 1024 × 1024 = 104,857,600 bytes.
	 */
	public static final int MAX_SPACE = 100 * 1024 * 1024;

	/**
	 * 初始化目录
	 */
	public static void initCacheRoot() {
		// Util.isSDCard() decides whether the root goes on the SD card or under the package's data
		// directory.
		if (Util.isSDCard()) {
			//存在sd卡
			CACHE_ROOT = "/sdcard/mmhatch/" + Config.APP_ID + "/";
		} else {
			CACHE_ROOT = "/data/data/" + Config.appPackName
					+ "/mmhatch/" + Config.APP_ID + "/";
		}
		try {
			// A failure to create the root is only printed, and the subfolders below are still
			// attempted.
			createCacheFolder(CACHE_ROOT);

		} catch (Exception e) {
			e.printStackTrace();
		}
		LOG_CACHE_DIR = CACHE_ROOT + "log/";
		DOWN_LOAD_DIR = CACHE_ROOT + "downloads/";
		WELCOME_CACHE_DIR = CACHE_ROOT + "welcome/";
		IMAGE_CACHE_DIR = CACHE_ROOT + "cache/image/";
		COVER_CACHE_DIR = CACHE_ROOT + "cache/cover/";

		createCacheFolder(DOWN_LOAD_DIR);
		createCacheFolder(LOG_CACHE_DIR);
		createCacheFolder(IMAGE_CACHE_DIR);
		createCacheFolder(COVER_CACHE_DIR);
		createCacheFolder(WELCOME_CACHE_DIR);
	}

	/**
	 * 获得文件大小
	 * 
	 * @param f
	 * @return
	 */
	public static long getFileSize(File f) {
		// Sums file lengths recursively. A missing directory is created and counts as 0. For a
		// plain file, list() returns null, so the result is 0 rather than its length.
		long size = 0;
		if (f != null) {
			if (!f.exists())
				f.mkdirs();
			String[] strArr = f.list();
			for (int i = 0; (strArr != null) && (i < strArr.length); ++i) {
				File temp = new File(f, strArr[i]);
				if (temp.isDirectory())
					size += getFileSize(temp);
				else
					size += temp.length();
			}
		}
		return size;
	}

	/**
	 * 检查欢迎页缓存是否为空
	 * 
	 * @return
	 */
	public static boolean checkWelcomeIsNull() {
		return checkFolderIsNull(WELCOME_CACHE_DIR);
	}

	/**
	 * 检查目录是否为空
	 * 
	 * @param dir
	 * @return
	 */
	public static boolean checkFolderIsNull(String dir) {
		// Returns true only for an existing directory with no files at any depth. A directory
		// holding only empty subfolders counts as empty; a plain file or a missing path returns
		// false.
		boolean flag = false;
		if (dir != null) {
			File f = new File(dir);
			if (f.exists() && f.isDirectory()) {
				String[] strArr = f.list();
				flag = true;
				for (int i = 0; (strArr != null) && (i < strArr.length); ++i) {
					if (!checkFolderIsNull(new File(f, strArr[i]).getPath())) {
						flag = false;
						break;
					}
				}
			}
		}
		return flag;
	}

	/**
	 * 创建文件夹
	 * 
	 * @param dirName
	 */
	public static void createCacheFolder(String dirName) {
		File dir = new File(dirName);
		// mkdirs also creates missing parents, and its result is ignored.
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * 删除并重新创建文件夹
	 * 
	 * @param dirName
	 */
	public static void clearCacheFolder(String dirName) {
		File dir = new File(dirName);
		if (dir.exists()) {
			// Removes the folder and its contents, then mkdirs recreates it empty.
			deleteFile(dirName);
		}
		dir.mkdirs();
	}

	/**
	 * Check the folder is exist
	 * 
	 * @param folderPath
	 *            :Folder full path
	 * @return boolean
	 */
	public static boolean isExistFolder(String folderPath) {
		// A blank path is rejected. isDirectory is false both for missing paths and for plain
		// files.
		if (null == folderPath || folderPath.trim().equals("")) {
			return false;
		} else {
			try {
				File f = new File(folderPath);
				return f.isDirectory();
			} catch (Exception e) {
			}
			return false;
		}

	}

	/**
	 * Create folder
	 * 
	 * @param folderPath
	 *            :Folder full path
	 * @return boolean
	 */
	public static boolean createFolder(String folderPath) {
		if (null == folderPath || folderPath.trim().equals("")) {
			return false;
		} else {
			// Tries a single mkdir first. If the parent is missing, the mkdir fails and the catch
			// builds the parent recursively before retrying. If the path exists as a plain file,
			// flag stays false and false is returned without an exception.
			if (isExistFolder(folderPath)) {
				return true;
			} else {
				try {
					boolean flag = false;
					File destDir = new File(folderPath);
					if (!destDir.exists()) {
						flag = destDir.mkdir();
						if (!flag) {
							throw new Exception("no dir");
						}
					}
					return flag;
				} catch (Exception e) {
					// Stripping the trailing slash first makes GetDirectoryName return the real
					// parent: "a/b/" becomes "a/b", then "a/". Without it the result would be
					// "a/b/" itself and the recursion would not go up.
					String parentPath = GetDirectoryName(ConvFileFormat(folderPath));
					if (null != parentPath && createFolder(parentPath)) {
						try {
							new File(folderPath).mkdir();
							return true;
						} catch (Exception ex) {
						}
					}
				}
				return false;
			}
		}
	}

	/**
	 * Convert file format, delete the "/" in last, for example: Input:
	 * mnt/sdcard/ Output: mnt/sdcard
	 * 
	 * @param inputString
	 * @return The string of converted
	 */
	public static String ConvFileFormat(String inputString) {
		String pathString = inputString;

		if (inputString == null) {
			pathString = null;
		} else if (inputString.endsWith("/")) {
			// Only one trailing slash is removed: "a//" becomes "a/".
			pathString = inputString.substring(0, inputString.length() - 1);
		}

		return pathString;
	}

	/**
	 * convert path format, add "/" in last, for example: Input: mnt/sdcard
	 * Output: mnt/sdcard/
	 * 
	 * @param filePath
	 * @return The string of converted
	 */
	public static String ConvPathFormat(String filePath) {
		String pathString = filePath;

		if (filePath == null) {
			pathString = null;
		} else if (!filePath.endsWith("/")) {
			// 如果不是以/结尾
			pathString = new StringBuffer().append(filePath).append("/")
					.toString();
		}
		return pathString;
	}

	/**
	 * Get the folder path by the folder full path, if contain "/", it will be
	 * intercept, otherwise null will be returned
	 * 
	 * @param folderFullPath
	 *            Folder full path
	 * @return The folder path
	 */
	public static String GetDirectoryName(String folderFullPath) {
		String dirPath = null;
		if (folderFullPath != null) {
			// 获得最后一个/下标
			int index = folderFullPath.lastIndexOf('/');
			// The slash is kept: "mnt/sdcard/x" gives "mnt/sdcard/". A name with no '/' gives
			// null, which ends createFolder's recursion.
			if (index >= 0)
				dirPath = folderFullPath.substring(0, index + 1);
		}
		return dirPath;
	}

	/**
	 * 将内容写入日志目录下的指定文件（覆盖）
	 * 
	 * @param fileName
	 * @param msg
	 * @return 文件路径
	 */
	public static String log(String fileName, String msg) {
		// Replaces any existing file of that name. The path is returned even when writing failed;
		// the failure goes to the daily log through log(Exception).
		String newPath = LOG_CACHE_DIR + fileName;
		try {
			File newFile = new File(newPath);
			if (newFile.exists()) {
				newFile.delete();
			}
			newFile.createNewFile();
			FileOutputStream stream = new FileOutputStream(LOG_CACHE_DIR
					+ fileName);
			try {
				stream.write(msg.getBytes("utf-8"));
				stream.flush();
			} finally {
				stream.close();
			}
		} catch (Exception e) {
			FileManager.log(e);
		}
		return newPath;
	}

	/**
	 * byte获得文件内容
	 * 
	 * @param path 地址
	 * @return
	 */
	public static byte[] readCacheByte(String path) {
		byte[] data = null;
		File file = new File(path);
		// A missing file returns null without logging.
		if (file.exists()) {
			try {
				FileInputStream fin = new FileInputStream(file);
				try {
					data = new byte[(int) (file.length())];
					fin.read(data, 0, data.length);
				} finally {
					fin.close();
				}
			} catch (FileNotFoundException e) {
				log(e);
			} catch (IOException e) {
				log(e);
			}
			if (data != null) {
				Log.e("info", "readCacheByte data===" + data.length);
			} else {
				Log.e("info", "readCacheByte data===0");
			}
		}
		return data;
	}

	/**
	 * 记录错误日志
	 * 
	 * @param ex
	 */
	public static void log(Exception ex) {
		// Writes the message, then toString, then one line per stack frame. Only the last frame
		// carries the end marker, so an empty stack trace writes no marker. A null message is
		// written as "null".
		ex.printStackTrace();
		log(ex.getMessage(), false);
		log(ex.toString(), false);
		for (int i = 0; i < ex.getStackTrace().length; i++) {
			if (i == ex.getStackTrace().length - 1) {
				// 最后一个
				log(ex.getStackTrace()[i].toString(), true);
			} else {
				log(ex.getStackTrace()[i].toString(), false);
			}
		}
	}

	/**
	 * Always closes the entry with the end marker.
	 */
	public static void log(String msg) {
		Log.i("info", msg);
		FileManager.log(msg, true);
	}

	/**
	 * 取得字符串
	 * 
	 * @param path
	 * @return
	 */
	public static String readMsgdata(String path) {
		if (path == null) {
			return null;
		}
		String msg = "";
		try {
			File file = new File(path);
			if (file.exists()) {
				// A null path returns null, and a missing file returns "". If readCacheByte gives
				// null, the String constructor throws, the catch logs it, and "" is returned.
				msg = new String(FileManager.readCacheByte(path), "utf-8");
			}
		} catch (Exception e) {
			FileManager.log(e);
		}
		return msg;
	}

	/**
	 * 记录日志
	 * 
	 * @param msg
	 * @param end
	 */
	public static void log(String msg, boolean end) {
		try {
			// Deletes only the file named for exactly five days ago, so a file from a day this
			// call never ran on stays.
			File file = new File(LOG_CACHE_DIR + DateUtil.getDateBeforeToday()
					+ ".txt");
			if (file.exists())
				file.delete();
			StringBuffer sb = null;
			// Each entry is prefixed with "yyyy-MM-dd HH:mm:ss:" and ends in CRLF. With end set, a
			// "=====end=====" line follows.
			if (!end)
				sb = new StringBuffer(DateUtil.getFormalTime() + ":").append(
						msg + "\r\n");
			else
				sb = new StringBuffer(DateUtil.getFormalTime() + ":").append(
						msg + "\r\n=====end=====\r\n");
			Log.e("info", sb.toString());
			// The entry always reaches logcat, but it is written to the file only when
			// Util.isSDCard() is true.
			if (Util.isSDCard()) {
				// 存在SD卡
				FileOutputStream stream = new FileOutputStream(LOG_CACHE_DIR
						+ DateUtil.getDateToday() + ".txt", true);
				try {
					stream.write(sb.toString().getBytes("utf-8"));
					stream.flush();
				} finally {
					stream.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 向日志目录下的指定文件追加内容
	 * 
	 * @param fileName
	 * @param msg
	 */
	public static void logAdd(String fileName, String msg) {
		try {
			File file = new File(LOG_CACHE_DIR + fileName);
			if (!file.exists()) {
				file.createNewFile();
			}

			// Appends msg exactly as given, with no timestamp or line break added.
			FileOutputStream stream = new FileOutputStream(LOG_CACHE_DIR + fileName,
					true);
			try {
				stream.write(msg.getBytes("utf-8"));
				stream.flush();
			} finally {
				stream.close();
			}
		} catch (Exception e) {
			FileManager.log(e);
		}
	}

	/**
	 * 存储cache
	 * 
	 * @throws IOException
	 */
	public static void writeCache(String path, byte[] data) throws IOException {
		File file = new File(path);
		FileOutputStream stream = null;
		try {
			// 首先判断文件是否存在，如果不存在创建相应的目录
			if (!file.exists()) {
				// Takes everything up to and including the last '/' as the directory to create
				// before creating the file.
				String dir = path.substring(0, path.lastIndexOf("/") + 1);
				File cacheDir = new File(dir);
				if (!cacheDir.exists()) {
					cacheDir.mkdirs();
				}
				file.createNewFile();
			}
			// false opens the file in overwrite mode, so any earlier content is truncated.
			stream = new FileOutputStream(file, false);
			stream.write(data);
			stream.flush();
		} catch (IOException e) {
			// IOException is logged and rethrown to the caller. Other exceptions, such as a null
			// data array, are logged and not rethrown.
			log(e);
			throw e;
		} catch (Exception e) {
			log(e);
		} finally {
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (IOException e) {
				log(e);
			}
		}
	}

	/**
	 * 删除缓存文件
	 */
	public static void clearCache() {
		try {
			FileManager.clearCacheFiles(FileManager.IMAGE_CACHE_DIR);
			FileManager.clearCacheFiles(FileManager.COVER_CACHE_DIR);
			FileManager.clearCacheFiles(FileManager.DOWN_LOAD_DIR);
			FileManager.clearCacheFiles(FileManager.WELCOME_CACHE_DIR);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除缓存文件
	 * 
	 * @param dir
	 */
	public static void clearCacheFiles(String dir) {
		// Any exception in here is swallowed without logging.
		try {
			File f = new File(dir);
			if (f.exists()) {
				if (f.isDirectory()) {
					File files[] = f.listFiles();
					for (int i = 0; i < files.length; i++) {
						// Only "User" entries directly inside dir are kept; one nested deeper is
						// removed by deleteFile.
						if (files[i].getName().equals("User")) {
							// 保留User文件
							continue;
						}
						deleteFile(files[i].getAbsolutePath());
					}
				}
				// A directory itself is kept, and only a plain file at dir is deleted.
				if (!f.isDirectory()) {
					f.delete();
				}
			}
		} catch (Exception e) {
		}
	}

	public static void deleteFile(String path) {
		Log.i("info", "delete file:" + path);
		File file = new File(path);
		// Deletes depth-first, so by the time a directory is checked its children are already
		// gone.
		if (file.isDirectory()) {
			File files[] = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				deleteFile(files[i].getAbsolutePath());
			}
		}
		if (!file.isDirectory()) {
			file.delete();
		} else {
			// A directory is removed only when it is now empty, so one still holding an
			// undeletable entry stays.
			if (file.listFiles().length == 0) {
				file.delete();
			}
		}
	}
}
