/*
 * Shows one image of an album at a time, chosen from a GalleryFlow strip that starts at the
 * "imgpos" extra. Each selection loads the image through AsyncImageLoader and shows it in an
 * ImageSwitcher with fade animations. notifyImageLoadOver stores the loaded bitmap in curSrcImg as
 * the source for zooming. The magnify and shrink buttons rescale that source in steps of 0.5.
 * Pinch moves reported by DispatchTouchHorizontalScrollView resize it relative to the width last
 * shown. After every zoom, isChange records whether the result still fits the screen, and only
 * then does a horizontal fling step the gallery selection, which loads the next image.
 */
package com.seldenia.mmhatchforimg6486;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import com.seldenia.mmhatchforimg6486.bean.ContentList;
import com.seldenia.mmhatchforimg6486.config.Config;
import com.seldenia.mmhatchforimg6486.net.control.AsyncImageLoader;
import com.seldenia.mmhatchforimg6486.net.listener.IMultiplePointListener;
import com.seldenia.mmhatchforimg6486.net.listener.ImageLoaderListener;
import com.seldenia.mmhatchforimg6486.ui.view.DispatchTouchHorizontalScrollView;
import com.seldenia.mmhatchforimg6486.ui.view.GalleryFlow;
import com.seldenia.mmhatchforimg6486.ui.view.adapter.ImageViewAdapter;
import com.seldenia.mmhatchforimg6486.util.FileManager;

import java.lang.ref.SoftReference;
import java.util.Arrays;

public class ImageDetailActivity extends BaseActivity implements
		ViewSwitcher.ViewFactory,IMultiplePointListener {

	private GalleryFlow gallery;
	private ViewFlipper vf;
	private ImageSwitcher imageSwitcher;
	/**
	 * Unscaled bitmap of the current image. Both zoom paths scale from it, so repeated zooms do
	 * not compound quality loss.
	 */
	private Bitmap curSrcImg;
	private float zoomScale = 1;

	private ContentList.Content content;

	private int curPos;

	private ImageButton operaMonitor;

	/**
	 * True while the displayed image fits within the screen size. onFling turns pages only while
	 * it is true.
	 */
	private boolean  isChange=true;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail);

		Intent intent = getIntent();
		content = (ContentList.Content) intent.getSerializableExtra("content");
		content.getImgs().removeAll(Arrays.asList("pro", "next")); // the album's neighbours, not images

		operaMonitor = (ImageButton) findViewById(R.id.opera_monitor);
		operaMonitor.setOnClickListener(onClick);
		findViewById(R.id.opera_magnify).setOnClickListener(onClick);
		findViewById(R.id.opera_shrink).setOnClickListener(onClick);
		findViewById(R.id.opera_down).setOnClickListener(onClick);

		imageSwitcher = (ImageSwitcher) findViewById(R.id.imageSwitcher);
		imageSwitcher.setFactory(this);
		imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in));
		imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out));

		gallery = (GalleryFlow) findViewById(R.id.gallery);

		final ImageViewAdapter mImageViewAdapter = new ImageViewAdapter(this,gallery,content.getImgs());
		gallery.setAdapter(mImageViewAdapter);

		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Clearing curW and curH makes the next pinch restart from the new image's own
				// size rather than the previous image's zoomed size.
				curW =0;
				curH=0;
				
				curPos = position;
				zoomScale = 0;
				isChange = true;
				// When vf is not set, the image loads with no target view. A drawable returned
				// right away is shown here, and a later one arrives through imgLoad.
				if (vf == null) {
					if (position < content.getImgs().size()) {
						String imgUrl = content.getImgs().get(position);
						Drawable drawable = null;
						AsyncImageLoader.ImageConfig config = new AsyncImageLoader.ImageConfig();
						config.savePath = FileManager.IMAGE_CACHE_DIR;
						drawable = AsyncImageLoader.instance().imageLoad(
								config, position, imgUrl, null, imgLoad);

						if (drawable != null) {
							notifyImageLoadOver(drawable);
						}
					}
				} else {
					vf.setDisplayedChild(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		gallery.setSelection(intent.getIntExtra("imgpos", 0));

		initView();

	}

	private void initView() {

		DispatchTouchHorizontalScrollView hscroll = (DispatchTouchHorizontalScrollView) findViewById(R.id.hscrollImageView);
		
		// Touches on the scroll view feed mGestureDetector for taps and flings, and multi-touch
		// moves arrive at onMultiplePointListener.
		hscroll.setGestureDetector(mGestureDetector);
		hscroll.setMultiplePointListener(this);

		if (null == vf) {
			return;
		}
		// Builds one centred placeholder view per image in vf and swaps in each drawable that the
		// loader returns at once.
		for (int i = 0; i < content.getImgs().size(); i++) {
			ImageView imageView = new ImageView(this);

			imageView.setImageResource(R.drawable.img_default);

			imageView.setBackgroundColor(0xFFECECEC);
			imageView.setAdjustViewBounds(true);

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageView.setLayoutParams(params);
			vf.addView(imageView);

			String imgUrl = content.getImgs().get(i);
			Drawable drawable = null;
			AsyncImageLoader.ImageConfig config = new AsyncImageLoader.ImageConfig();
			config.savePath = FileManager.IMAGE_CACHE_DIR;
			drawable = AsyncImageLoader.instance().imageLoad(config, i,
					imgUrl, null, imgLoad);
			if (drawable != null) {

				imageView.setImageDrawable(drawable);

			}
		}
	}

	private ImageLoaderListener imgLoad = new ImageLoaderListener() {

		public void imageLoad(final ImageView imageView,
				final Drawable imageDrawable, final String imageUrl,
				final int loadedImageCount) {

			// While the switcher exists, the loaded image becomes the displayed one. Otherwise it
			// goes into the view that was passed to the loader.
			if (imageSwitcher != null) {
				notifyImageLoadOver(imageDrawable);
			} else {
				imageView.setImageDrawable(imageDrawable);
			}

		}
	};

	private View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.opera_monitor) {
				// Toggles the opera_acts panel and switches the monitor button between its checked
				// and unchecked looks.
				if (findViewById(R.id.opera_acts).getVisibility() == View.GONE) {
					operaMonitor
							.setBackgroundResource(R.drawable.opera_checked_bg);
					operaMonitor.setImageResource(R.drawable.opera_checked_button);
					findViewById(R.id.opera_acts).setVisibility(View.VISIBLE);
				} else {
					operaMonitor.setBackgroundColor(Color.TRANSPARENT);
					operaMonitor
							.setImageResource(R.drawable.opera_unchecked_button);
					findViewById(R.id.opera_acts).setVisibility(View.GONE);
				}
			} else if (v.getId() == R.id.opera_magnify) {
				zoomImg(true);
			} else if (v.getId() == R.id.opera_shrink) {
				zoomImg(false);
			} else if (v.getId() == R.id.opera_down) {

			}
		}
	};

	/**
	 * Steps zoomScale by 0.5 and rescales curSrcImg. Shrinking is refused once the scale is 0.5 or
	 * lower, so from 1 the steps run 1.5, 2 when magnifying and 0.5 as the floor when shrinking.
	 */
	private void zoomImg(boolean addScale) {
		if (null != curSrcImg) {
			if (addScale) {
				zoomScale += 0.5;
			} else {
				if (zoomScale > 0.5) {
					zoomScale -= 0.5;
				} else {
					Toast.makeText(this, "图片已经缩放到最小级别。", Toast.LENGTH_SHORT)
							.show();
					return;
				}
			}
			try {
				Matrix matrix = new Matrix();
				matrix.postScale(zoomScale, zoomScale);

				Bitmap scaledBitmap = Bitmap.createBitmap(curSrcImg, 0, 0,
						curSrcImg.getWidth(), curSrcImg.getHeight(), matrix,
						true);

				SoftReference<Bitmap> reference = new SoftReference<Bitmap>(
						scaledBitmap);
				
				
				imageSwitcher
						.setImageDrawable(new BitmapDrawable(reference.get()));
				
				// For example, a 600 px wide source at scale 1.5 is 900 px wide. On a 720 px wide
				// screen this sets isChange to false, so flings stop turning pages.
				isChange=(reference.get().getWidth() <= Config.screenWidth && reference
						.get().getHeight() <= Config.screenHeight);
				// Recording the new size lets a following pinch continue from this button zoom.
				curW=reference.get().getWidth();
				curH=reference.get().getHeight();
				

			} catch (OutOfMemoryError e) {
				// If the scaled bitmap cannot be allocated, the step is undone so zoomScale still
				// matches the displayed image.
				if (addScale) {
					zoomScale -= 0.5;
				} else {
					zoomScale += 0.5;
				}
				Toast.makeText(this, "图片已经缩放到最大级别。", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	protected GestureDetector mGestureDetector = new GestureDetector(
			new GestureDetector.OnGestureListener() {

				public boolean onDown(MotionEvent e) {
					return false;
				}

				public void onShowPress(MotionEvent e) {

				}

				// A single tap shows or hides the thumbnail gallery.
				public boolean onSingleTapUp(MotionEvent e) {
					if (gallery.getVisibility() == View.VISIBLE) {
						gallery.setVisibility(View.INVISIBLE);
					} else {
						gallery.setVisibility(View.VISIBLE);
					}
					return false;
				}

				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {

					

					return true;
				}

				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {

						
						
						// A page turn needs more than 50 px of horizontal travel and less than 100
						// px of vertical drift. For example, deltaX −80 with deltaY 30 moves to
						// the next image. curPos is clamped to 0 and size−1, and setSelection then
						// triggers onItemSelected to load the image.
						if (isChange){
					final int FLING_MIN_DISTANCE = 50, FLING_MAX_OFF_PATH = 100;
					float deltaX = e2.getX() - e1.getX();
					float deltaY = e2.getY() - e1.getY();
					boolean toRight = deltaX > 0;
					// 水平滑动距离足够且垂直偏移不大时才翻页
					if (Math.abs(deltaX) > FLING_MIN_DISTANCE
							&& Math.abs(deltaY) < FLING_MAX_OFF_PATH) {
						if (toRight) { // 向右滑动
							curPos--;
							if (curPos < 0) {
								curPos = 0;
							}
						} else { // 从右向左滑动
							curPos++;
							if (curPos >= content.getImgs().size()) {
								curPos--;
							}
						}
						gallery.setSelection(curPos);
					
					} 
					}
					
					
					return false;
				}

				public void onLongPress(MotionEvent e) {

				}

			});

	/**
	 * Factory for the two views the ImageSwitcher alternates between. The CENTER scale type shows
	 * the bitmap at its own pixel size, so a zoomed bitmap appears larger on screen.
	 */
	@Override
	public View makeView() {
		ImageView view = new ImageView(this);
		view.setBackgroundColor(0xFFECECEC);
		view.setAdjustViewBounds(true);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		params.gravity = Gravity.CENTER;
		view.setScaleType(ImageView.ScaleType.CENTER);
		view.setLayoutParams(params);

		return view;
	}

	/**
	 * The drawable must be a BitmapDrawable because its bitmap becomes the zoom source. The scale
	 * resets to 1 to match the unscaled image now shown.
	 */
	public void notifyImageLoadOver(Drawable drawable) {
		imageSwitcher.setImageDrawable(drawable);
		curSrcImg = ((BitmapDrawable) drawable).getBitmap();
		zoomScale = 1;
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Drops the activity's reference to the source bitmap.
		curSrcImg=null;

	}

	@Override
	public void onMultiplePointListener(float move) {

		zoomImg(move);
	}
	
	/**
	 * Width and height of the image last displayed, or 0 to take the source bitmap's size.
	 */
	int  curW;
	int  curH;
	
	
	/**
	 * Pinch zoom adds the finger movement to the last displayed width. The scale is taken relative
	 * to the source width. For example, with a 400 px source, curW 600 and delX 50, the scale is
	 * 650/400 = 1.625. A zero move, or one that would leave less than a pixel, is ignored.
	 */
	private void zoomImg(float delX) {
		if (null != curSrcImg && delX != 0 ) {
			
			try {
				if(curW==0){
					curW=curSrcImg.getWidth();
					
				}
				if(curH==0){
					curH=curSrcImg.getHeight();
					
				}
				if (curW + delX < 1) {
					return;
				}
				
				// The scale is measured against the source width and applied to both axes, so the
				// aspect ratio is kept. curH is not used in this calculation.
				zoomScale = ((float)curW + delX)/(float)curSrcImg.getWidth();
								
				Matrix matrix = new Matrix();
				matrix.postScale(zoomScale, zoomScale);

				Bitmap scaledBitmap = Bitmap.createBitmap(curSrcImg, 0, 0,
						curSrcImg.getWidth(), curSrcImg.getHeight(), matrix,
						true);

				SoftReference<Bitmap> reference = new SoftReference<Bitmap>(
						scaledBitmap);
				
				imageSwitcher
						.setImageDrawable(new BitmapDrawable(reference.get()));
				
				curW=reference.get().getWidth();
				curH=reference.get().getHeight();
				// The same fit test as the button zoom, so a pinch past the screen size also stops
				// fling page turns.
				isChange=(curW <= Config.screenWidth && curH <= Config.screenHeight);
				

			} catch (OutOfMemoryError e) {
				
				
				// On a failed allocation the previous bitmap stays displayed, and curW and curH
				// keep their earlier values.
				Toast.makeText(this, "图片已经缩放到最大级别。", Toast.LENGTH_SHORT).show();
			}
		}
		
	}

}
