/*
 * Runs one download on a background thread and reports its progress and outcome back through a
 * Handler to a DownloadCompleteListener. download() builds a FileDownloader with THREAD_NUM
 * threads, forwards each reported size as a what=1 message, and turns any thrown failure into a
 * what=3 message. The handler writes state and size into the shared DownParam, and on completion
 * renames a ".tmp" file before passing the final path to the listener. downParam must not be null,
 * since both the worker and the handler read it.
 */
package com.seldenia.mmhatchforimg6486.net.down;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.seldenia.mmhatchforimg6486.util.FileManager;
import com.seldenia.mmhatchforimg6486.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;

public class DownLoad {
	private Context context;
	private String path;// 下载文件保存路径
	private String filetype;
	private DownParam downParam;// 下载文件的参数基本信息
	private ProgressDialog progress;
	private Handler hand;
	DownloadCompleteListener downloadCompleteListener;
	// 开启多线程下载的线程数
	public static final int THREAD_NUM = 1;
	/**
	 * Created with the no-argument constructor, so it binds to the Looper of the thread that
	 * builds this DownLoad, and all listener callbacks run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// When the handling thread has been interrupted, no message is acted on; the partly
			// written file at path plus file name plus filetype is deleted instead.
			if (!Thread.currentThread().isInterrupted()) {
				// Once DownParam reports a cancel (state 5), every message only closes the
				// progress dialog, so no progress, completion or failure callback fires.
				if (!downParam.isCancel()) {
					switch (msg.what) {
					case 1:
						updateLoadProgress(msg);// 更新下载进度
						break;
					case 2:// 下载地址错误
						closeProgress();
						downParam.setLoadState(3);
						notifyFailure("图片地址错误");
						break;
					case 3:// 网络连接异常
						closeProgress();
						downParam.setLoadState(4);
						// InterruptedException sends no obj, so that case falls back to this
						// default timeout text.
						String error = msg.obj == null ? "网络连接超时，请查检网络连接！"
								: (String) msg.obj;
						notifyFailure(error);
						break;
					case 5:
						closeProgress();
						break;

					}
				} else {
					closeProgress();
				}
			}
			else {
				//如果线程被中断就把下载的文件从目录中删除
				try {
					FileUtil.getInstance().deleteFile(path+downParam.getFileName()+filetype);
				} catch (IOException e) {
					FileManager.log(e);
				}
			}
		}
	};
    
	public DownloadCompleteListener getDownloadCompleteListener() {
		return downloadCompleteListener;
	}

	public void setDownloadCompleteListener(
			DownloadCompleteListener downloadCompleteListener) {
		this.downloadCompleteListener = downloadCompleteListener;
	}

	public DownLoad(Context context, DownParam downParam, String path,
			String filetype) {
		this.context = context;
		this.path = path;
		this.filetype = filetype;
		this.downParam = downParam;
	}

	public void download(final String url) {
		new Thread(new Runnable() {
			@SuppressWarnings("all")
			@Override
			public void run() {

				// The save folder comes from the path given to the constructor, not from
				// downParam.getSavePath().
				File downloadFile = new File(path);
				try {
					FileDownloader loader = new FileDownloader(context, url,
							downloadFile, THREAD_NUM, downParam, filetype);
					// A size of 0 or less is not copied, so downParam keeps its -1 default in that
					// case.
					if (loader.getFileSize() > 0) {
						downParam.setFileSize(loader.getFileSize());
					}
					// Checked once before the transfer starts; a cancel after this point is left
					// to the loader and to the handler's cancel check.
					if (!downParam.isCancel()) {
						loader.download(new DownloadProgressListener() {
							@Override
							public void onDownloadSize(int size) {
								Message msg = Message.obtain();
								msg.what = 1;
								Bundle b = new Bundle();
								b.putInt("size", size);
								msg.setData(b);
								handler.sendMessage(msg);
							}
						});
					}
				} catch (SocketTimeoutException e) {
					// 网络连接超时
					Message msg = Message.obtain();
					msg.what = 3;
					msg.obj = e.getMessage();
					handler.sendMessage(msg);
					FileManager.log(e);
				} catch (InterruptedException e) {
					Message msg = Message.obtain();
					msg.what = 3;
					handler.sendMessage(msg);
					FileManager.log(e);
				} catch (RuntimeException e) {
					Message msg = Message.obtain();
					msg.obj = e.getMessage();
					msg.what = 3;
					handler.sendMessage(msg);
					FileManager.log(e);
				} catch (IOException e) {
					Message msg = Message.obtain();
					msg.what = 3;
					msg.obj = e.getMessage();
					handler.sendMessage(msg);
					FileManager.log(e);
				}

			}
		}).start();
	}

	public Handler getHandler() {
		return hand;
	}

	public void setHandler(Handler hand) {
		this.hand = hand;
	}

	/**
	 * 打开文件对话框
	 */
	@SuppressWarnings("all")
	private void showOpenDialog(final String filePath) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("下载完成是否现在打开？");
		builder.setTitle("下载");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Uri uri = Uri.parse("file://" + filePath);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				try {
					String contentType = downParam.getContentType();
					if (contentType == null || "".equals(contentType)) {
						intent.setDataAndType(uri, "application/*");
					} else {
						intent.setDataAndType(uri, contentType);
					}
					context.startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(context, "无法自动打开文件，请手动打开", Toast.LENGTH_SHORT)
							.show();
					intent.setDataAndType(uri, "application/*");

					context.startActivity(intent);
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	// 下载失败时通知监听器
	private void notifyFailure(String message) {
		if (downloadCompleteListener != null) {
			downloadCompleteListener.onDownloadFailure(message);
		}
	}

	/**
	 * 更新下载进度
	 * 
	 * @param msg
	 */
	private void updateLoadProgress(Message msg) {
		// The "size" key matches the Bundle key set in download()'s progress listener.
		int size = msg.getData().getInt("size");
		downParam.setLoadSize(size);
		// Completion is decided only by loadSize reaching fileSize; if fileSize is still -1, any
		// reported size counts as complete.
		if (downParam.getLoadSize() >= downParam.getFileSize()) {
			String msgString = null;
			if (progress != null) {
				progress.dismiss();
			}
			progress = null;
			try {
				Log.e("info", "path=" + path + "<><><>downFile.getFileName()="
						+ downParam.getFileName());
				File down = new File(path);
				// Only the existence of the constructor's path is checked here, while the file
				// actually read and written is under downParam.getSavePath().
				if (down.exists()) {
					String savePath = downParam.getSavePath();// 本地保存的路径
					String downFilePath = savePath + downParam.getFileName();
					if (downParam.getFileName().endsWith(".tmp")) {// 需要重命名保持
																	// 下载的文件
						String tmpFilePath = savePath + downParam.getFileName();// 旧文件名称
						// 格式化新文件名称
						String fileName = Uri.decode(downParam.getFileName()
								.substring(0, downParam.getFileName().lastIndexOf(".")));
						downFilePath = savePath
							+ fileName.replace("/", "").replace("|", "");//新文件名称

						Log.e("info", "read path=" + tmpFilePath);//源文件路径
						Log.e("info", "write path=" + downFilePath);// 新文件路径
						// The file is renamed by copying all its bytes into memory, writing them
						// to the new path and then deleting the old file, so memory use grows with
						// file size.
						byte[] fileData = FileUtil.getInstance().readFileByByte(
								tmpFilePath);// 获取源文件的byte数组
						FileUtil.getInstance().writeFileByByte(downFilePath,
								fileData);// 将源文件数据写入新文件
						FileUtil.getInstance().deleteFile(tmpFilePath);// 删除源文件
					}
					
					//处理下载完成后的操作，如打开已经下载的文件
					if (downloadCompleteListener != null) {
						downloadCompleteListener
								.onDownloadComplete(downFilePath);
					}
				} else {
					msgString = "更新失败,未找到下载文件！";
					notifyFailure(msgString);
				}
			} catch (Exception e) {
				msgString = "更新失败，更新异常！";
				notifyFailure(msgString);
				FileManager.log(e);
			}
		}
		// 下载失败后的操作，如弹出重新下载选择框
		else if (downParam.isLoadError()) {
			String msgString = null;
			if (progress != null) {
				progress.dismiss();
			}
			progress = null;
			switch (downParam.getLoadState()) {
			case -1:
				msgString = "文件不存在";
				break;
			case 3:
				msgString = "下载地址错误";
				break;
			case 4:
				msgString = "网络连接异常";
				break;
			}
			if (msgString != null) {
				notifyFailure(msgString);
			}
		}
	}

	/**
	 * Safe to call repeatedly; it dismisses the dialog once and then clears the reference.
	 */
	private void closeProgress() {
		if (progress != null) {
			progress.dismiss();
		}
		progress = null;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
