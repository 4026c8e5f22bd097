/*
 * Gives static access to HttpDataService: each request method passes its arguments straight
 * through. getResource additionally downloads image bytes, decodes them into a Bitmap and
 * optionally scales it. AsyncImageLoader's workers call getResource with their ImageConfig, whose
 * mScaleWidth and mScaleHeight control the scaling.
 */
package com.seldenia.mmhatchforimg6486.net.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.seldenia.mmhatchforimg6486.net.conn.HttpData;
import com.seldenia.mmhatchforimg6486.net.conn.HttpDataService;
import com.seldenia.mmhatchforimg6486.net.exception.NetWorkException;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

public class RequestManager
{

	public static HttpGet getGETCTWap(String httpurl)
	{
		return HttpDataService.getGETCTWap(httpurl);
	}
	
	public static HttpPost getPOSTCTWap(String httpurl)
	{
		return HttpDataService.getPOSTCTWap(httpurl);
	}
	public static HttpData appInfoRequest(String requestId, int appId)
	throws ClientProtocolException, IOException, NetWorkException
	{
		return HttpDataService.appInfoRequest(requestId, appId);
	}
	
	
	public static HttpData contentsRequest(String requestId, int appId, String appType,
			String startNum, String count, String isDetails)
			throws ClientProtocolException, IOException, NetWorkException
	{
		return HttpDataService.contentsRequest(requestId, appId, appType,
				startNum, count, isDetails);
	}
	
	public static HttpData simpleAppInfoRequest(String requestId, int appId, String newsId, String extra)
	throws ClientProtocolException, IOException, NetWorkException
	{
		return HttpDataService.simpleAppInfoRequest(requestId, appId, newsId, extra);
	}
	
	public static HttpData adviceRequest(String requestId, int appId, String appType,
			String content) throws ClientProtocolException, IOException, NetWorkException
	{
		return HttpDataService.adviceRequest(requestId, appId, appType, content);
	}
	
	public static HttpData commitCommentRequest(String requestId, int appId, String appType,
			String contentId,  String content, String topUrl, String downUrl) throws ClientProtocolException, IOException, NetWorkException
	{
		return HttpDataService.commitCommentRequest(requestId, appId, appType, contentId, content, topUrl, downUrl);
	}
	
	public static HttpData commentRequest(String requestId, int appId, String appType,
			String contentId,  String startNum, String count) throws ClientProtocolException, IOException, NetWorkException
	{
		return HttpDataService.commentRequest(requestId, appId, appType, contentId, startNum, count);
	}

	/**
	 * 网络请求
	 * 
	 * @param url
	 *            接口
	 * @return
	 */
	public static Bitmap getResource(Context context, String url,
			final AsyncImageLoader.ImageConfig config) throws Exception
	{

		Bitmap bitmap = null;
		byte[] resource = null;
		boolean isFileInside = false;

		// A null or empty url returns null without any request.
		if ( url != null && !url.equals("") && !isFileInside )
		{
			try
			{
				resource = HttpDataService.getResource(url);

				if ( resource != null )
				{
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888 and drops
					// alpha.
					opts.inPreferredConfig = Bitmap.Config.RGB_565;
					opts.inPurgeable = true;

					// 下载图片之后对图片做压缩处理
					bitmap = BitmapFactory.decodeByteArray(resource, 0,
							resource.length, opts);
					
					// Both fields must be non-zero, but only mScaleWidth sets the factor, which is
					// applied to both axes, keeping the aspect ratio. Example: mScaleWidth 300 on
					// a 600x400 image gives scale 0.5 and a 300x200 bitmap.
					if ( config.mScaleWidth != 0 && config.mScaleHeight != 0 )
					{
						float scale = config.mScaleWidth
								/ bitmap.getWidth();

						Matrix matrix = new Matrix();
						matrix.postScale(scale, scale);

						bitmap = Bitmap.createBitmap(bitmap, 0, 0,
								bitmap.getWidth(), bitmap.getHeight(), matrix,
								true);
					}
				}
			}
			catch ( Exception e )
			{
				// Any Exception from the download, decoding or scaling is printed and replaced by
				// a bare Exception without a cause; AsyncImageLoader's worker turns it into a what
				// 2 message.
				e.printStackTrace();
				Runtime.getRuntime().gc();
				throw new Exception();
			}
			catch ( OutOfMemoryError e )
			{
				// OutOfMemoryError is swallowed after a gc request, so the method returns whatever
				// bitmap held at that point: null if decoding failed, or the unscaled decode if
				// scaling ran out of memory.
				Runtime.getRuntime().gc();
			}

		}
		return bitmap;
	}

}
