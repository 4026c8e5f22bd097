package com.seldenia.mmhatchforimg6486.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Horizontal scroll view that pages through full-width tutorial images and reports the page it
 * settles on.
 */
public class TutorialsScrollView extends HorizontalScrollView {

	/**
	 * Told the new page index each time paging lands on another page.
	 */
	public interface ScrollStateListener {
		void onScrollState(int position);
	}

	private LinearLayout mPages;
	private int mPageWidth;
	private int mCurrentPage = 0;
	private ScrollStateListener mListener;

	public TutorialsScrollView(Context context) {
		super(context);
		setHorizontalScrollBarEnabled(false);
	}

	public TutorialsScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
	}

	public TutorialsScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setHorizontalScrollBarEnabled(false);
	}

	/**
	 * Adds one screen-wide page per drawable id.
	 */
	public void addTutorials(int[] imgs) {
		if (mPages == null) {
			mPages = new LinearLayout(getContext());
			mPages.setOrientation(LinearLayout.HORIZONTAL);
			addView(mPages, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		mPageWidth = getResources().getDisplayMetrics().widthPixels;
		for (int img : imgs) {
			ImageView page = new ImageView(getContext());
			page.setScaleType(ImageView.ScaleType.FIT_XY);
			page.setImageResource(img);
			mPages.addView(page, new LinearLayout.LayoutParams(mPageWidth,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public void setOnScrollStateListener(ScrollStateListener listener) {
		mListener = listener;
	}

	/**
	 * Drops the listener and the pages with their images.
	 */
	public void clean() {
		mListener = null;
		if (mPages != null) {
			mPages.removeAllViews();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			snapToPage();
		}
		return handled;
	}

	/**
	 * Paging replaces the free fling.
	 */
	@Override
	public void fling(int velocityX) {
	}

	/**
	 * A drag past a quarter page turns to the next or previous page, else it springs back.
	 */
	private void snapToPage() {
		if (mPages == null || mPageWidth <= 0 || mPages.getChildCount() == 0) {
			return;
		}
		float moved = (float) (getScrollX() - mCurrentPage * mPageWidth) / mPageWidth;
		int page = mCurrentPage + (int) (moved + (moved > 0 ? 0.75f : -0.75f));
		page = Math.max(0, Math.min(page, mPages.getChildCount() - 1));
		smoothScrollTo(page * mPageWidth, 0);
		if (page != mCurrentPage) {
			mCurrentPage = page;
			if (mListener != null) {
				mListener.onScrollState(page);
			}
		}
	}
}
