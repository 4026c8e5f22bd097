package com.seldenia.mmhatchforimg6486.ui.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldenia.mmhatchforimg6486.R;
import com.seldenia.mmhatchforimg6486.config.Config;
import com.seldenia.mmhatchforimg6486.net.control.AsyncImageLoader;
import com.seldenia.mmhatchforimg6486.net.listener.ImageLoaderListener;
import com.seldenia.mmhatchforimg6486.util.FileManager;

import java.util.ArrayList;

/**
 * Album gallery adapter: one page per image url with its "n/total" number, and the "pro"/"next"
 * entries that lead to the previous and next album.
 */
public class DescribeImgAdapter extends BaseAdapter {
	private Context mContext;
	/** Given each page's "n/total" number, whose tag is the image's position among the album's images. */
	private View.OnClickListener mPageClick;
	private ArrayList<String> mImgs;
	/**
	 * As in DescribeActivity: 0 has "pro" first, 1 has "pro" first and "next" last, 2 has "next"
	 * last.
	 */
	private int mGalleryType;

	private ImageLoaderListener imgLoad;

	public DescribeImgAdapter(Context context, ViewGroup gallery, ArrayList<String> imgs,
			int galleryType, View.OnClickListener pageClick) {
		mContext = context;
		imgLoad = showByTag(gallery);
		mPageClick = pageClick;
		mImgs = imgs;
		mGalleryType = galleryType;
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
	 * Gallery never hands a convertView back, so every call builds its view.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		String img = mImgs.get(position);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		ViewHolder holder = new ViewHolder();
		holder.index = position;
		View view;
		if ("pro".equalsIgnoreCase(img)) {
			view = inflater.inflate(R.layout.load_pro, parent, false);
		} else if ("next".equalsIgnoreCase(img)) {
			view = inflater.inflate(R.layout.load_next, parent, false);
		} else {
			view = inflater.inflate(R.layout.lyt_gly_image, parent, false);
			int first = mGalleryType == 2 ? 0 : 1;
			int total = mImgs.size() - (mGalleryType == 1 ? 2 : 1);
			TextView pageIdx = (TextView) view.findViewById(R.id.txt_page_idx);
			pageIdx.setText((position - first + 1) + "/" + total);
			pageIdx.setTag(position - first);
			pageIdx.setOnClickListener(mPageClick);

			ImageView image = (ImageView) view.findViewById(R.id.gly_itm_img);
			String imageUrl = Config.HOST_IMAGE_URL2 + urlPath(img) + "&width="
					+ Config.screenWidth * 2 / 3 + "&height=" + Config.screenHeight / 2;
			// Set before loading: imgLoad finds the view by this url.
			image.setTag(imageUrl);
			AsyncImageLoader.ImageConfig imageConfig = new AsyncImageLoader.ImageConfig();
			imageConfig.savePath = FileManager.IMAGE_CACHE_DIR;
			Drawable drawable = AsyncImageLoader.instance().imageLoad(
					imageConfig, position, imageUrl, image, imgLoad);
			if (drawable != null) {
				image.setImageDrawable(drawable);
			} else {
				image.setImageResource(R.drawable.img_default);
			}
		}
		view.setTag(holder);
		return view;
	}

	/**
	 * Gives a late image to the view in gallery that shows its url now, found by its tag: the
	 * gallery may have built a new view since the load began.
	 */
	static ImageLoaderListener showByTag(final ViewGroup gallery) {
		return new ImageLoaderListener() {
			@Override
			public void imageLoad(ImageView imageView, Drawable drawable,
					String imgUrl, int position) {
				ImageView shown = (ImageView) gallery.findViewWithTag(imgUrl);
				if (drawable != null && shown != null) {
					shown.setImageDrawable(drawable);
				}
			}
		};
	}

	/**
	 * The path that cutimage takes: "http://host/a/b.jpg" gives "/a/b.jpg".
	 */
	static String urlPath(String url) {
		int host = url.indexOf("://");
		int slash = url.indexOf('/', host < 0 ? 0 : host + 3);
		return slash < 0 ? url : url.substring(slash);
	}

	public static class ViewHolder {
		/** Position of the entry in the adapter. */
		public int index;
	}
}
