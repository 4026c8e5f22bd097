package com.seldenia.mmhatchforimg6486.net.down;

/**
 * 下载完成后处理
 *
 */
public interface DownloadCompleteListener {
	/**
	 * 下载成功后的回调
	 * @param savePath 文件本地保存路径
	 */
	public void onDownloadComplete(String savePath);
	
	/**
	 * 下载失败后的回调
	 * @param msg 错误信息
	 */
	public void onDownloadFailure(String msg);
}
