package com.seldenia.mmhatchforimg6486.net.down;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.seldenia.mmhatchforimg6486.config.Config;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads one URL with DownloadThreads, each filling one block of the file. FileService keeps
 * each thread's absolute file position under the URL, so an unfinished download resumes where it
 * stopped. The file is saved as downParam's save path + file name, where the name is the given
 * name, URL-encoded, plus the image type and the filetype suffix ("a b" + ".tmp" gives
 * "a%20b.jpeg.tmp"); DownLoad renames it when done.
 */
public class FileDownloader {
	private static final int TIMEOUT = 20000;
	private FileService fileService;
	private DownParam downParam;
	private String downloadUrl;//数据库中的下载记录以此为键
	private URL url;//线程实际请求的地址，cmwap下为代理地址
	private String host;//cmwap下作为Host头发送
	private File saveFile;
	private int fileSize = 0;
	private int block;//每条线程下载的大小
	private volatile int downloadSize = 0;
	private boolean resume = false;
	private DownloadThread[] threads;
	/** threadid -> absolute file position reached */
	private Map<Integer, Integer> data = new ConcurrentHashMap<Integer, Integer>();

	/**
	 * Asks the server for the file size. A missing file (404) sets load state -1 and a bad address
	 * or other answer sets 3; download then only reports that state.
	 */
	public FileDownloader(Context context, String downloadUrl, File saveDir, int threadNum,
			DownParam downParam, String filetype) throws IOException {
		this.downloadUrl = downloadUrl;
		this.downParam = downParam;
		this.threads = new DownloadThread[threadNum];
		this.fileService = new FileService(context);
		try {
			if (Config.ISCMWAP) {
				HttpURLParam urlParam = new HttpURLParam(downloadUrl);
				host = urlParam.getHost() + ":" + urlParam.getPort();
				url = new URL("http://" + Config.PROXYHOST + ":" + Config.PROXYPORT + urlParam.getPath());
			} else {
				url = new URL(downloadUrl);
			}
		} catch (MalformedURLException e) {
			downParam.setLoadState(3);
			return;
		}
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (host != null) {
				conn.setRequestProperty("Host", host);
				conn.setRequestProperty("X-Online-Host", host);
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				downParam.setLoadState(code == HttpURLConnection.HTTP_NOT_FOUND ? -1 : 3);
				return;
			}
			fileSize = conn.getContentLength();
			downParam.setContentType(conn.getContentType());
		} finally {
			conn.disconnect();
		}
		if (fileSize <= 0) {
			throw new IOException("无法获取文件大小");
		}
		String name = Uri.encode(downParam.getFileName());
		String type = downParam.getContentType();
		if (type != null && type.startsWith("image/")) {
			name += "." + type.substring("image/".length());
		}
		downParam.setFileName(name + filetype);

		// fills the save path from an earlier run of this URL when the caller set none
		Map<Integer, Integer> logdata = fileService.getData(downParam, downloadUrl);
		if (downParam.getSavePath() == null) {
			downParam.setSavePath(saveDir.getPath() + "/");
		}
		new File(downParam.getSavePath()).mkdirs();
		saveFile = new File(downParam.getSavePath() + downParam.getFileName());
		block = (fileSize + threadNum - 1) / threadNum;

		resume = logdata.size() == threadNum && saveFile.length() == fileSize;
		if (resume) {
			data.putAll(logdata);
			for (int i = 0; i < threadNum; i++) {
				downloadSize += data.get(i + 1) - i * block;
			}
		} else {
			if (!logdata.isEmpty()) {
				fileService.delete(downloadUrl);
			}
			for (int i = 0; i < threadNum; i++) {
				data.put(i + 1, i * block);
			}
		}
		Log.e("info", "FileDownloader size=" + fileSize + " resume=" + resume + " file=" + saveFile);
	}

	/**
	 * Sets the transfer going (load state 0; 1 would hold the threads paused) and waits for the
	 * threads, reporting the running total to the listener. The last report comes once the file is
	 * complete (state 2, records removed), a thread failed (state 4, records kept for a resume) or
	 * the download was cancelled; only that last report reaches the file size.
	 */
	public int download(DownloadProgressListener listener) throws IOException, InterruptedException {
		if (saveFile == null) {
			listener.onDownloadSize(downloadSize);
			return downloadSize;
		}
		RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
		file.setLength(fileSize);
		file.close();
		if (!resume) {
			fileService.save(downloadUrl, downParam.getSavePath(), downParam.getFileName(),
					new HashMap<Integer, Integer>(data));
		}
		downParam.setLoadState(0);
		for (int i = 0; i < threads.length; i++) {
			int pos = data.get(i + 1);
			if (pos - i * block < block && pos < fileSize) {
				RandomAccessFile out = new RandomAccessFile(saveFile, "rw");
				out.seek(pos);
				threads[i] = new DownloadThread(this, url, out, block, pos, i + 1, host, downParam);
				threads[i].start();
			}
		}
		boolean finished = false;
		while (!finished && !downParam.isLoadError() && !isCancel()) {
			Thread.sleep(300);
			finished = true;
			for (DownloadThread thread : threads) {
				if (thread != null && !thread.isFinish()) {
					finished = false;
				}
			}
			if (!finished && downloadSize < fileSize) {
				listener.onDownloadSize(downloadSize);
			}
		}
		if (finished) {
			fileService.delete(downloadUrl);
			downParam.setLoadState(2);
		}
		listener.onDownloadSize(downloadSize);
		return downloadSize;
	}

	/**
	 * Bytes the server reports for the file; 0 when it could not be asked.
	 */
	public int getFileSize() {
		return fileSize;
	}

	public boolean isCancel() {
		return downParam.isCancel();
	}

	/**
	 * Records the absolute file position a thread has reached; saveLogFile stores it.
	 */
	public void update(int threadId, int pos) {
		data.put(threadId, pos);
	}

	public synchronized void saveLogFile() {
		fileService.update(downloadUrl, null, data);
	}

	public synchronized void append(int size) {
		downloadSize += size;
	}
}
