/*
 * Callback through which the loader reports the downloaded byte count.
 */
package com.seldenia.mmhatchforimg6486.net.down;

public interface DownloadProgressListener {
   public void onDownloadSize(int size);//实时获知文件已经下载的数据长度
}
