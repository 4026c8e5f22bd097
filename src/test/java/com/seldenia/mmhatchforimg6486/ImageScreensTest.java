package com.seldenia.mmhatchforimg6486;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.seldenia.mmhatchforimg6486.ui.view.AnimationImageView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The image browser opened from an album's image, and the image detail screen. */
@RunWith(RobolectricTestRunner.class)
public class ImageScreensTest {
	@BeforeClass
	public static void server() {
		assertNotNull(TestSupport.SERVER);
	}

	static boolean loaded(View v) {
		return ((ImageView) v).getDrawable() instanceof BitmapDrawable;
	}

	@Test
	public void browserPagesTheAlbumsImagesAndATapCloses() {
		// first album (next last), a middle one (pro first, next last), the last (pro first); the last image tapped
		int[] images = { 3, 2, 2 };
		for (int row = 0; row < 3; row++) {
			DescribeActivity album = AlbumTest.open(AlbumTest.tapRow(row));
			Gallery g = (Gallery) album.findViewById(R.id.gly_images);
			int pos = 2;
			g.setSelection(pos);
			assertTrue(TestSupport.waitUntil(() -> g.getSelectedView() != null && g.getSelectedItemPosition() == pos));
			g.performItemClick(g.getSelectedView(), pos, pos);
			ImageBowserActivity browser = Robolectric.buildActivity(ImageBowserActivity.class,
					AlbumTest.delivered(shadowOf(album).getNextStartedActivity())).setup().get();
			ViewPager pager = (ViewPager) browser.findViewById(R.id.main_flipper);
			assertEquals(images[row], pager.getAdapter().getCount());
			assertEquals(images[row] - 1, pager.getCurrentItem());
			View page = pager.getChildAt(0).findViewById(R.id.cover_image);
			assertTrue(TestSupport.waitUntil(() -> loaded(page)));
			// the page's image set again, as a reused page gets it
			((AnimationImageView) page).setImageBitmap(((BitmapDrawable) ((ImageView) page).getDrawable()).getBitmap());
			page.performClick();
			assertTrue(browser.isFinishing());
		}
	}

	@Test
	public void detailThumbnailsZoomOperaAndFling() {
		// the first album (3 images, then next): the second image's "n/total" number opens the detail at it
		DescribeActivity album = AlbumTest.open(AlbumTest.tapRow(0));
		Gallery g = (Gallery) album.findViewById(R.id.gly_images);
		g.setSelection(1);
		assertTrue(TestSupport.waitUntil(() -> g.getSelectedView() != null && g.getSelectedItemPosition() == 1));
		g.getSelectedView().findViewById(R.id.txt_page_idx).performClick();
		ImageDetailActivity detail = Robolectric.buildActivity(ImageDetailActivity.class,
				AlbumTest.delivered(shadowOf(album).getNextStartedActivity())).setup().get();
		Gallery thumbs = (Gallery) detail.findViewById(R.id.gallery);
		ImageSwitcher switcher = (ImageSwitcher) detail.findViewById(R.id.imageSwitcher);
		assertEquals(3, thumbs.getCount());
		assertTrue(TestSupport.waitUntil(() -> thumbs.getChildCount() == 3 && loaded(thumbs.getChildAt(0))
				&& loaded(thumbs.getChildAt(2)) && width(switcher) == 64));
		assertEquals(1, thumbs.getSelectedItemPosition());

		View acts = detail.findViewById(R.id.opera_acts);
		detail.findViewById(R.id.opera_monitor).performClick();
		assertEquals(View.VISIBLE, acts.getVisibility());
		detail.findViewById(R.id.opera_magnify).performClick();
		assertEquals(96, width(switcher));
		detail.findViewById(R.id.opera_shrink).performClick();
		detail.findViewById(R.id.opera_shrink).performClick();
		assertEquals(32, width(switcher));
		detail.findViewById(R.id.opera_shrink).performClick();
		assertEquals("图片已经缩放到最小级别。", ShadowToast.getTextOfLatestToast());
		assertEquals(32, width(switcher));
		detail.onMultiplePointListener(-100); // a pinch-in wider than the image leaves it as it is
		assertEquals(32, width(switcher));
		detail.findViewById(R.id.opera_monitor).performClick();
		assertEquals(View.GONE, acts.getVisibility());

		// a fling to the left shows the next image, one to the right the previous
		View scroll = detail.findViewById(R.id.hscrollImageView);
		fling(scroll, -200);
		assertTrue(TestSupport.waitUntil(() -> thumbs.getSelectedItemPosition() == 2));
		fling(scroll, 200);
		fling(scroll, 200);
		assertTrue(TestSupport.waitUntil(() -> thumbs.getSelectedItemPosition() == 0 && width(switcher) == 64));
	}

	/** Width of the image shown; Robolectric's ViewAnimator keeps its own index, so ImageSwitcher fills getNextView(). */
	static int width(ImageSwitcher s) {
		Drawable d = ((ImageView) s.getNextView()).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	static void fling(View v, int dx) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300 + dx / 2, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 300 + dx, 200, 0));
	}
}
