package com.seldenia.mmhatchforimg6486.ui.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.seldenia.mmhatchforimg6486.R;
import com.seldenia.mmhatchforimg6486.config.Config;
import com.seldenia.mmhatchforimg6486.net.control.AsyncImageLoader;
import com.seldenia.mmhatchforimg6486.net.listener.ImageLoaderListener;
import com.seldenia.mmhatchforimg6486.ui.view.GalleryFlow;
import com.seldenia.mmhatchforimg6486.util.FileManager;

import java.util.ArrayList;

/**
 * Thumbnail strip of the image detail screen, one small cutimage copy per image url.
 */
public class ImageViewAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<String> mImgs;

	/** Found by its url tag, so a late image never lands on a view showing another url. */
	private ImageLoaderListener imgLoad;

	public ImageViewAdapter(Context context, GalleryFlow gallery,
			ArrayList<String> imgs) {
		mContext = context;
		imgLoad = DescribeImgAdapter.showByTag(gallery);
		mImgs = imgs;
	}

	public int getCount() {
		return mImgs.size();
	}

	public Object getItem(int position) {
		return mImgs.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Thumbnails are a separate, scaled url, so they never share the cache file or the pending
	 * download of the full image that the screen shows.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.describe_img_item, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		int size = Config.screenWidth / 4;
		String imageUrl = Config.HOST_IMAGE_URL2
				+ DescribeImgAdapter.urlPath(mImgs.get(position)) + "&width="
				+ size + "&height=" + size;
		image.setTag(imageUrl);
		AsyncImageLoader.ImageConfig imageConfig = new AsyncImageLoader.ImageConfig();
		imageConfig.savePath = FileManager.IMAGE_CACHE_DIR;
		Drawable drawable = AsyncImageLoader.instance().imageLoad(imageConfig,
				position, imageUrl, image, imgLoad);
		if (drawable != null) {
			image.setImageDrawable(drawable);
		} else {
			image.setImageResource(R.drawable.img_default);
		}
		return convertView;
	}
}
