/*
 * Shows the image URLs of a ContentList.Content from the launching intent as swipeable full-screen
 * pages, with the starting page from the "index" extra. onCreate trims the list by galleryType and
 * moves the index to match before the ViewPager is built. Each page asks AsyncImageLoader for its
 * image. When no drawable comes back at once, imgLoad fills the page when loading completes. Both
 * paths resize the bitmap to the screen for the current orientation, read from the shared
 * isLandscape flag. A rotation rebuilds the adapter at the same page, and tapping an image closes
 * the screen.
 */
package com.seldenia.mmhatchforimg6486;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.seldenia.mmhatchforimg6486.bean.ContentList;
import com.seldenia.mmhatchforimg6486.config.Config;
import com.seldenia.mmhatchforimg6486.net.control.AsyncImageLoader;
import com.seldenia.mmhatchforimg6486.net.listener.ImageLoaderListener;
import com.seldenia.mmhatchforimg6486.ui.view.AnimationImageView;
import com.seldenia.mmhatchforimg6486.util.FileManager;
import com.seldenia.mmhatchforimg6486.util.ImageUtil;

import java.util.ArrayList;

public class ImageBowserActivity extends BaseActivity {
	private boolean isLandscape = false;
	/**
	 * Holds the pager position across a rotation so the rebuilt adapter can reopen the same page.
	 */
	private int mCurrentPageIndex = 0; // 选中页码索引
	private ContentList.Content content;
	private Object tag;
	private ArrayList<String> lists;
	private ViewPager viewPager;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atv_image_bowser);
		// The intent must carry a "content" extra; the list from getImgs() is trimmed in place
		// below.
		content = (ContentList.Content) getIntent()
				.getSerializableExtra("content");
		int galleryType = getIntent().getIntExtra("galleryType", 0);
		int index = getIntent().getIntExtra("index", 0);
		lists = content.getImgs();
		// Type 0 drops the first entry and shifts the index down by one, so an index of 3 becomes
		// page 2.
		if (galleryType == 0) {
			lists.remove(0);
			index = index - 1;
		} else if (galleryType == 1) {
			// Type 1 drops the first and last entries. An index on the last entry first steps back
			// one, so it lands on a page that remains. For example, with 5 entries and index 4:
			// the index becomes 3, the list shrinks to 3 entries and the index ends at 2, the last
			// page.
			if (index == lists.size() - 1) {
				index = index - 1;
			}
			lists.remove(0);
			lists.remove(lists.size() - 1);
			index = index - 1;

		} else {
			// Any other type drops only the last entry, pulling an index that pointed at it back
			// by one.
			index = (index == lists.size() - 1 ? index - 1 : index);
			lists.remove(lists.size() - 1);
		}

		isLandscape = false;
		viewPager = (ViewPager) findViewById(R.id.main_flipper);
		viewPager.setAdapter(new ImageContentAdapter());
		viewPager.setPageMargin(25);
		viewPager.setCurrentItem(index);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d("info", "onConfigurationChanged");
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.e("info", "当前屏幕切换成横屏显示");
			isLandscape = true;
			mCurrentPageIndex = viewPager.getCurrentItem();
			viewPager.removeAllViews();
			viewPager = (ViewPager) findViewById(R.id.main_flipper);
			viewPager.setAdapter(new ImageContentAdapter());
			viewPager.setPageMargin(25);
			viewPager.setCurrentItem(mCurrentPageIndex);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.e("info", "当前屏幕切换成竖屏显示");
			isLandscape = false;
			mCurrentPageIndex = viewPager.getCurrentItem();
			viewPager.removeAllViews();
			viewPager = (ViewPager) findViewById(R.id.main_flipper);
			viewPager.setAdapter(new ImageContentAdapter());
			viewPager.setPageMargin(25);
			viewPager.setCurrentItem(mCurrentPageIndex);
		}
	}

	class ImageContentAdapter extends PagerAdapter {

		public ImageContentAdapter() {
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			Log.e("info", "destroyItem==" + position);
			((ViewPager) container).removeView((View) object);
		}

		/**
		 * Asks the loader for the page's image, passing imgLoad for the later result. A drawable
		 * returned here is resized at once, and any exception in this step is printed rather than
		 * thrown. The page is tagged with the content and closes the screen on tap.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			Log.e("info", "instantiateItem==" + position);
			View convertView = getLayoutInflater().inflate(
					R.layout.atv_image_bowser_item, null);
			String imgUrl = lists.get(position);

			AnimationImageView coverImage = (AnimationImageView) convertView
					.findViewById(R.id.cover_image);

			coverImage.start();
			Drawable drawable = null;
			try {
				AsyncImageLoader.ImageConfig config = new AsyncImageLoader.ImageConfig();
				config.savePath = FileManager.IMAGE_CACHE_DIR;
				drawable = AsyncImageLoader.instance().imageLoad(config,
						0, imgUrl, coverImage, imgLoad);
				if (drawable != null) {

					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						isLandscape = true;
					} 				
					// In landscape the screen height is passed as the first size and the width as
					// the second, so the bitmap is fitted to the rotated screen.
					if (ImageBowserActivity.this.isLandscape) {
						Bitmap bitmap = ImageUtil.resizeImage(
								((BitmapDrawable) drawable).getBitmap(),
								Config.screenHeight,
								Config.screenWidth,
								ImageBowserActivity.this.isLandscape);
						coverImage.setImageBitmap(bitmap);
					} else {
						Bitmap bitmap = ImageUtil.resizeImage(
								((BitmapDrawable) drawable).getBitmap(),
								Config.screenWidth,
								Config.screenHeight,
								ImageBowserActivity.this.isLandscape);
						coverImage.setImageBitmap(bitmap);
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			coverImage.setTag(content);
			coverImage.setOnClickListener(onClick);
			try {
				((ViewPager) container).addView(convertView);
			} catch (Exception e) {

			}
			return convertView;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}

	/**
	 * Runs when an image finishes loading. It applies the same orientation-dependent resize as
	 * instantiateItem, then invalidates the view so it redraws with the new bitmap.
	 */
	private ImageLoaderListener imgLoad = new ImageLoaderListener() {

		public void imageLoad(final ImageView imageView,
				final Drawable imageDrawable, final String imageUrl,
				final int loadedImageCount) {

			if (isLandscape) {
				Bitmap bitmap = ImageUtil.resizeImage(
						((BitmapDrawable) imageDrawable).getBitmap(),
						Config.screenHeight, Config.screenWidth,
						isLandscape);
				((AnimationImageView) imageView).setImageBitmap(bitmap);

			} else {
				Bitmap bitmap = ImageUtil.resizeImage(
						((BitmapDrawable) imageDrawable).getBitmap(),
						Config.screenWidth,
						Config.screenHeight,
						isLandscape);
				((AnimationImageView) imageView).setImageBitmap(bitmap);
			} 
			imageView.postInvalidate();
		}
	};

	private View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Any ImageView click, such as a page's cover image, ends the activity.
			if (v instanceof ImageView) {
				ImageBowserActivity.this.finish();

			}
		}
	};
}
