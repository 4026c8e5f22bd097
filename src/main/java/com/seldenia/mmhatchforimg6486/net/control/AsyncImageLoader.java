/*
 * Loads images for list views by name, first from a disk cache under ImageConfig.savePath keyed by
 * the name's hashCode, and otherwise by downloading on a bounded thread pool. imageLoad returns a
 * drawable at once on a cache hit; on a miss it returns null and queues an ImageLoadThread unless
 * that name is already in mLoadingImageNames. The thread downloads through
 * RequestManager.getResource, saves the bitmap under the same hashed name and posts the result to
 * mHandler, which calls the listener's imageLoad with the view, drawable, real name and position.
 * mLoadingImageNames is shared by callers, workers, the rejection handler and mHandler, and
 * finished, failed and dropped tasks each remove their name.
 */
package com.seldenia.mmhatchforimg6486.net.control;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.seldenia.mmhatchforimg6486.config.Config;
import com.seldenia.mmhatchforimg6486.net.listener.ImageLoaderListener;
import com.seldenia.mmhatchforimg6486.util.ImageUtil;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class AsyncImageLoader
{
	public Drawable imageLoad(ImageConfig imageConfig, final int position,
			final String sImageName, final ImageView imageView,
			ImageLoaderListener imageLoadListener)
	{
		// Null or empty names return null without touching the cache or the pool.
		if ( sImageName == null || "".equals(sImageName) )
		{
			return null;
		}
		Drawable drawable = null;
		// The cache file name is the decimal hashCode of the whole name string; run and
		// imageLoadCache derive it the same way, so all three read and write the same file.
		String imageName = Integer.toString(sImageName.hashCode());
		try
		{
			Log.e("info", "==" + imageConfig.savePath + imageName);

			Bitmap bitmap = ImageUtil.getImage(imageConfig.savePath + imageName);

			if ( bitmap != null )
			{
				SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(
						bitmap);
				drawable = new BitmapDrawable(Config.sAppContext.getResources(),
						softReference.get());
				return drawable;
			}
		}
		catch ( Exception e )
		{
			// A failed cache read returns null and does not start a download.
			e.printStackTrace();
			return null;
		}

		// 判断缓存里是否正在下载该图像，如果在正在下载，则不重复下载
		if ( !mLoadingImageNames.contains(sImageName) )
		{
			mLoadingImageNames.add(sImageName);

			// The same name is passed both as the real name, used for tracking and the listener,
			// and as the name to download.
			ImageLoadThread imageLoadThread = new ImageLoadThread(
					imageConfig, position, sImageName, sImageName,
					imageView, imageLoadListener);
			// With 15 threads busy and both queue slots full, the pool drops the task and takes its
			// name out of mLoadingImageNames, so a later call for it schedules again.
			mThreadPoolExecutor.execute(imageLoadThread);
		}
		// On a miss this is still null; the image arrives later through the listener.
		return drawable;
	}

	/**
	 * Reads the hashed name under savePath, as imageLoad does. Errors are printed and give null.
	 */
	public Bitmap imageLoadCache(ImageConfig imageConfig,
			final String sImageName, final ImageView imageView,
			ImageLoaderListener imageLoadListener)
	{

		Bitmap bitmap = null;

		// sImageName must not be null here, since hashCode is called outside the try.
		String imageName = Integer.toString(sImageName.hashCode());
		try
		{
			bitmap = ImageUtil.getImage(imageConfig.savePath + imageName);
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		return bitmap;
	}

	public static AsyncImageLoader instance()
	{

		// The first call also creates mHandler, so it has to happen on a thread with a Looper,
		// such as the main thread.
		if ( sAsyncImageLoader == null )
		{
			sAsyncImageLoader = new AsyncImageLoader();
		}
		return sAsyncImageLoader;
	}

	private static AsyncImageLoader sAsyncImageLoader;
	/**
	 * Core 8, maximum 15 threads, extra idle threads end after 30 seconds, queue of 2. New threads
	 * beyond 8 start only once the queue is full: tasks 1 to 8 get core threads, 9 and 10 wait in
	 * the queue, 11 to 17 get new threads, and an 18th concurrent task is rejected.
	 */
	private ThreadPoolExecutor mThreadPoolExecutor = new ThreadPoolExecutor(8,
			15, 30, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(2),
			new ThreadPoolExecutor.DiscardPolicy()
			{
				@Override
				public void rejectedExecution(Runnable r, ThreadPoolExecutor e)
				{
					// Casts to ImageLoadThread, so only that task type may be submitted to this
					// pool.
					mLoadingImageNames.remove(((ImageLoadThread) r).mRealImageName);
				}
			});
	private List<String> mLoadingImageNames = Collections.synchronizedList(new ArrayList<String>());

	public class ImageLoadThread extends Thread
	{
		public ImageLoadThread(ImageConfig imageConfig, int position,
				String sRealImageName, String sImageName, ImageView imageView,
				ImageLoaderListener imageLoaderListener)
		{
			mConfig = imageConfig;
			mPosition = position;
			mImageName = sImageName;
			mImageView = imageView;
			mRealImageName = sRealImageName;
			mImageLoaderListener = imageLoaderListener;
		}

		private String mImageName;
		private int mPosition;
		private ImageView mImageView;
		private ImageConfig mConfig;
		private String mRealImageName;
		private ImageLoaderListener mImageLoaderListener;

		@SuppressLint("NewApi")
		@Override
		public void run()
		{
			// Created outside the try so the failure message can still carry mRealImageName to the
			// handler.
			ImageConfig imgData = new ImageConfig();
			try
			{
				Bitmap img = null;
				String imageName = Integer.toString(mImageName.hashCode());
				imgData.mImage = null;
				imgData.mImageName = imageName;
				imgData.mPosition = mPosition;
				imgData.mImageView = mImageView;
				imgData.savePath = mConfig.savePath;
				imgData.mRealImageName = mRealImageName;
				imgData.mImageLoaderListener = mImageLoaderListener;
				try
				{
					// A cache hit here skips the download; read errors are ignored and lead on to
					// the download.
					img = ImageUtil.getImage(mConfig.savePath + imageName);
				}
				catch ( Exception e )
				{
				}
				if ( img == null )
				{
					img = RequestManager.getResource(Config.sAppContext,
							mImageName, mConfig);
				}

				imgData.mImage = img;
				try
				{
					// An IOException while saving is ignored and the image is still delivered.
					ImageUtil.saveImage(imgData.savePath + imgData.mImageName,
							imgData.mImage);
				}
				catch ( IOException e )
				{

				}
				SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(
						imgData.mImage);
				imgData.mImageDrawable = new BitmapDrawable(
						Config.sAppContext.getResources(), softReference.get());

				// Cleared whether or not a bitmap was obtained; a null bitmap sends no message, so
				// the listener is not called.
				mLoadingImageNames.remove(imgData.mRealImageName);

				if ( img != null )
				{
					Message message = new Message();
					message.what = 1;
					message.obj = imgData;
					mHandler.sendMessage(message);
				}
			}
			catch ( Exception e )
			{
				e.printStackTrace();
				Message message = new Message();
				message.what = 2;
				message.obj = imgData;
				mHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Built with no Looper argument, so it handles messages on the thread that created this
	 * loader.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if ( msg.what == 1 && msg.obj != null )
			{
				ImageConfig imageData = (ImageConfig) msg.obj;
				if ( imageData.mImageLoaderListener != null )
					imageData.mImageLoaderListener.imageLoad(imageData.mImageView,
							imageData.mImageDrawable, imageData.mRealImageName,
							imageData.mPosition);
			}
			else if ( msg.what == 2 )
			{
				// what 2 means run threw; removing the name lets a later imageLoad retry it.
				ImageConfig imgData = (ImageConfig) msg.obj;
				mLoadingImageNames.remove(imgData.mRealImageName);
			}

		}
	};

	/**
	 * Serves both as the caller's settings (savePath, and mScaleWidth and mScaleHeight read by
	 * RequestManager.getResource) and as the per-image result the worker passes to the handler.
	 */
	public static class ImageConfig
	{
		private ImageView mImageView;
		public Bitmap mImage;
		public String mImageName;
		public String savePath;
		public int mPosition;
		public String mRealImageName;
		public ImageLoaderListener mImageLoaderListener;
		public Drawable mImageDrawable;
		public float mScaleWidth;
		public float mScaleHeight;
	}

}
