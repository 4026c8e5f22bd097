/*
 * Downloads one block of a file over HTTP into a shared RandomAccessFile, asking the server with a
 * Range header to start at startPos. The constructor works out how much of the block is already
 * done; run() reads until the block is full, sleeping while the load state is 1 and stopping when
 * the downloader reports a cancel. After each read it writes the bytes, then reports the new
 * absolute position and byte count to the downloader. On failure it sets state 4 and downLength -1
 * unless cancelled, and an early end of stream hands the rest over to a new thread.
 */
package com.seldenia.mmhatchforimg6486.net.down;

import android.util.Log;

import com.seldenia.mmhatchforimg6486.config.Config;
import com.seldenia.mmhatchforimg6486.util.FileManager;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread {
    private URL downUrl;
    private int block;  //每条线程下载的大小
    private String host;
    private int threadId = -1;  //初始化线程id
    private int downLength;
    private boolean finish = false;  //该线程是否完成下载
    private FileDownloader downloader;   //文件下载器
    private RandomAccessFile saveFile;
    private int startPos;
    private DownParam downParam;
    private HttpURLConnection http = null;

    /**
     * 下载线程
     *
     * @param downloader
     * @param downUrl    下載路径
     * @param saveFile   　存儲文件
     * @param block      块
     * @param startPos   开始位置
     * @param threadId   线程编号
     */
	public DownloadThread(FileDownloader downloader, URL downUrl,
			RandomAccessFile saveFile, int block, int startPos, int threadId,
			String host, DownParam downParam) {
		this.host = host;
		this.block = block;
		this.downUrl = downUrl;
		this.threadId = threadId;
		this.startPos = startPos;
		this.saveFile = saveFile;
		this.downParam = downParam;
		this.downloader = downloader;
		// Turns the absolute start into progress within this block. Example: with block 1000,
		// threadId 2 and startPos 1300, downLength is 300, so 700 bytes remain.
		downLength = startPos - (threadId - 1) * block;
	}

    @Override
    public void run() {
        // A block that is already complete is skipped, and finish stays false.
        if (downLength < block) { //未下载完成
            try {
            	http = (HttpURLConnection) downUrl.openConnection();
                // Under Config.ISCMWAP, both Host headers carry the host.
                if(Config.ISCMWAP){
                	http.setRequestProperty("Host",host);
                	http.setRequestProperty("X-Online-Host",host);
                }
                http.setRequestMethod("GET");
                http.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
                http.setRequestProperty("Accept-Language", "zh-CN");
                http.setRequestProperty("Referer", downUrl.toString());
                http.setRequestProperty("Charset", "UTF-8");
                http.setRequestProperty("User-Agent", "Openwave");
                http.setRequestProperty("Connection", "Keep-Alive");
			    http.setRequestProperty("Content-Type","application/octet-stream");
    			// The range is open-ended, so the server may send more than this block; the loop
    			// below bounds how much is read.
    			http.setRequestProperty("Range", "bytes=" + startPos + "-");
    			InputStream inStream =http.getInputStream();
                int bLength = block - 1;
                // The buffer holds one byte less than the block, so a block needs at least two
                // reads, or a restart, to reach its full length.
                byte[] buffer = new byte[bLength];
                int newlen = bLength; //length still to receive
                int readLen = 0;          //received length
 //通过循环将http请求到的数据存起来
                while (downLength < block) {
                	// A cancel is raised as an exception so it runs through the same catch, where
                	// the cancel check keeps state and downLength unchanged.
                	if(downloader.isCancel()){
                		http.disconnect();
                		throw new Exception("用户取消");
                	}
                	// Polls once per second and resumes as soon as another thread changes the
                	// state away from 1.
                	while(downParam.getLoadState()==1){//用户暂停
                		Thread.sleep(1000);
                	}
                	readLen = inStream.read(buffer, 0, newlen);
                	if(readLen == -1){
                		Log.e("info", "downLength  < block:::"+(downLength < block));
                		// A stream that ends one byte short of the block is treated as complete,
                		// matching the buffer size of block - 1.
                		if(downLength+1>= block){
                			break;
                		}
                		// Any other early end starts a new thread at the absolute position
                		// block*(threadId-1)+downLength. This thread waits for it and takes its
                		// result, since the downloader watches only this one.
                		startPos = block*(threadId-1)+downLength;
                		DownloadThread again = new DownloadThread(downloader,downUrl,saveFile,block,
                				startPos,threadId,host,downParam);
                		again.start();//重新开启一条新线程
                		again.join();
                		this.finish = again.finish;
                		this.downLength = again.downLength;
                		return;
                	}
                	if(readLen != -1){
                		// Writes at the file's current pointer; this class never seeks.
                		saveFile.write(buffer, 0, readLen);
                        downLength += readLen;
                        // Example: with block 1000, threadId 2 and downLength 450, the reported
                        // position is 1450.
                        downloader.update(threadId, block*(threadId-1)+downLength);//更新数据库的内容
                        downloader.saveLogFile();
                        downloader.append(readLen);
                	}
                	// Example: with block 1000 and downLength 995, the next read asks for at most
                	// 5 bytes, so the read never runs past the block end.
                	newlen = block - downLength;
                	if(newlen >= bLength){
                		newlen = bLength;
                	}
                }
                // The file handle passed in is closed by this thread once its block is done, so it
                // cannot be written through afterwards.
                saveFile.close();
			    inStream.close();
			    Log.e("info", "子线程："+this.threadId+"需要下载："+this.block+"总共已下载："+this.downLength+"下载已经完成");
                this.finish = true;
            } catch (Exception e) {
            	// On a real error, downLength -1 marks this thread as failed and state 4 is what
            	// DownLoad reports as a network error; a cancel leaves both as they were.
            	if(!downloader.isCancel()){
            		downParam.setLoadState(4);
            		downLength = -1;
            	}
            	try { saveFile.close(); } catch (Exception ex) {}
        		this.interrupt();
                FileManager.log(e);
            } finally{
            	// Runs on every exit path, including the early return after a restart and the
            	// cancel path, which has already disconnected once.
            	if (http != null) {
            		http.disconnect();
            	}
            }
        }
    }

    public boolean isFinish() {
        return finish;
    }

    public long getDownLength() {
        return downLength;
    }
}
