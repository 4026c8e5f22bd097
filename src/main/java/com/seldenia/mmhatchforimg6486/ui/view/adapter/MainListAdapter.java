/*
 * Binds a list of content entries to ListView rows and reuses row views through a ViewHolder kept
 * in each view's tag. For each row it fills the title, intro and two count fields, rewrites the
 * logo URL into a sized image request, and asks AsyncImageLoader for the picture. The image
 * listener finds the row again by that URL tag, so a late image only reaches a view that still
 * carries the same URL. When the loader returns a drawable at once, a lock icon shows for charged
 * content that has no row in the "buy" table, unless Config.mPaycode is the empty string. If
 * building or loading the image fails, the row shows a default background with no lock.
 */
package com.seldenia.mmhatchforimg6486.ui.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seldenia.mmhatchforimg6486.R;
import com.seldenia.mmhatchforimg6486.bean.ContentList;
import com.seldenia.mmhatchforimg6486.config.Config;
import com.seldenia.mmhatchforimg6486.db.DBHelper;
import com.seldenia.mmhatchforimg6486.net.control.AsyncImageLoader;
import com.seldenia.mmhatchforimg6486.net.listener.ImageLoaderListener;
import com.seldenia.mmhatchforimg6486.util.FileManager;

import java.util.ArrayList;

/**
 * 封面Adapter
 */
public class MainListAdapter extends BaseAdapter {
	private Context mContext;
	private DBHelper mDBHelper;
	private ArrayList<ContentList.Content> mContents;
	private ArrayList<View> mLockItem = null;
	private ListView mListView = null;
	/**
	 * Shared by every getView call and reassigned to the holder of the row being bound, so it only
	 * refers to the most recently bound row.
	 */
	ViewHolder viewHolder = null;
	private ImageLoaderListener imgLoad = new ImageLoaderListener() {
		@Override
		public void imageLoad(ImageView imageView, Drawable drawable,
				String imgUrl, int position) {
			// The tag was set to the request URL before loading. A row recycled for another URL no
			// longer matches, so the lookup returns null and the drawable is dropped.
			ImageView imageViewByTag = (ImageView) mListView
					.findViewWithTag(imgUrl);
			if (drawable != null) {
				if (imageViewByTag != null) {
					imageViewByTag.setImageDrawable(drawable);
				}
			}
		}
	};

	public MainListAdapter(Context context,
			ArrayList<ContentList.Content> contents, ListView listView,
			ArrayList<View> lockItem, DBHelper dbHelper) {
		mListView = listView;
		mContents = contents;
		mContext = context;
		mLockItem = lockItem;
		mDBHelper = dbHelper;
	}

	public int getCount() {
		return mContents.size();
	}

	public Object getItem(int position) {
		return mContents.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * 判断用户是否购买
	 * 
	 * @param cid
	 *            内容id
	 * @return true需要购买/false不需要购买
	 */
	private boolean shouldBuy(String cid) {
		// Any row whose cid matches means the content was bought, so the method returns false. An
		// unknown cid returns true.
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		Cursor cursor = db.query("buy", new String[] { "1" }, "cid=?",
				new String[] { cid }, null, null, null);
		boolean buy = true;
		// The constant "1" column only tests whether a matching row exists, and one hit is enough.
		if (cursor.moveToNext()) {
			buy = false;
			cursor.close();
			db.close();
		} else {
			cursor.close();
		}
		return buy;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ContentList.Content content = mContents.get(position);
		// Rows are inflated only when there is no recycled view. The holder stored in the tag lets
		// later reuse skip the findViewById lookups.
		if (convertView == null) {
			convertView = LinearLayout.inflate(mContext,
					R.layout.atv_main_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mImage = (ImageView) convertView
					.findViewById(R.id.cover_image);
			viewHolder.mTitle = (TextView) convertView
					.findViewById(R.id.cover_text_title);
			viewHolder.mDesc = (TextView) convertView
					.findViewById(R.id.cover_text_content);
			viewHolder.mTop = (TextView) convertView.findViewById(R.id.top);
			viewHolder.mDown = (TextView) convertView.findViewById(R.id.down);
			viewHolder.mLockImage = (ImageView) convertView
					.findViewById(R.id.cover_image_locked);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.mContent = content;

		String title = content.getName();
		if (title != null)
			viewHolder.mTitle.setText(title);
		String intro = content.getIntro();
		if (intro != null)
			viewHolder.mDesc.setText(intro);
		viewHolder.mTop.setText(content.getTop());
		viewHolder.mDown.setText(content.getDown());

		// 封面图片
		AsyncImageLoader.ImageConfig imageConfig = new AsyncImageLoader.ImageConfig();
		imageConfig.savePath = FileManager.IMAGE_CACHE_DIR;
		
		try {
			String imageUrl = mContents.get(position).getLogo();

			String imagePath = imageUrl.substring(imageUrl.lastIndexOf(":") + 3);
			imagePath = imagePath.substring(imagePath.indexOf("/"));
			// Requests the image at full screen width and half the screen height minus 100. For a
			// 1280-pixel screen height that is 540.
			imageUrl = Config.HOST_IMAGE_URL2 + imagePath + "&width=" + Config.screenWidth
					+ "&height=" + (Config.screenHeight / 2 - 100);
			
			// The tag has to be set before the load starts so that imgLoad can find this view by
			// URL.
			viewHolder.mImage.setTag(imageUrl);
			Drawable drawable = AsyncImageLoader.instance().imageLoad(
					imageConfig, 0, imageUrl, viewHolder.mImage, imgLoad);
			if (drawable != null) {
				viewHolder.mImage.setImageDrawable(drawable);
				// The single '&' evaluates both sides, so the buy table is queried for every row
				// with a drawable, charged or not.
				boolean should = (content.charge == 1 & shouldBuy(content
						.getId()));
				// A null paycode counts as not empty, so only an empty-string paycode hides the
				// lock.
				if (!(Config.mPaycode != null && "".equals(Config.mPaycode))
						&& should) {
					viewHolder.mLockImage.setVisibility(View.VISIBLE);

				} else {
					viewHolder.mLockImage.setVisibility(View.GONE);
				}
			} else {
				// With no drawable yet, the lock is hidden whatever the charge state.
				viewHolder.mImage.setImageResource(R.drawable.main_icon_bg);
				viewHolder.mLockImage.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			viewHolder.mImage.setImageResource(R.drawable.main_icon_bg);
			viewHolder.mLockImage.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches the child views of one row. mContent holds the entry that the row currently shows.
	 */
	public static class ViewHolder {
		ImageView mImage;
		TextView mTitle;
		TextView mDesc;
		TextView mTop;
		TextView mDown;
		ImageView mLockImage;
		public ContentList.Content mContent;
	}
}
