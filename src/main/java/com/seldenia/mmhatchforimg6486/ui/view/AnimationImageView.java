package com.seldenia.mmhatchforimg6486.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 动画显示View
 */
public class AnimationImageView extends ImageView {
	
	private Handler mHandle;
	private AnimationDrawable mAnimaton;
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			if (mAnimaton != null)
				mAnimaton.start();
		}
	};

	public AnimationImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mHandle = new Handler();
		// The drawable given by the layout must be an AnimationDrawable, or this cast throws.
		mAnimaton = (AnimationDrawable)getDrawable();
	}

	public AnimationImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mHandle = new Handler();
		mAnimaton = (AnimationDrawable)getDrawable();
	}

	public AnimationImageView(Context context)
	{
		super(context);
		mHandle = new Handler();
		mAnimaton = (AnimationDrawable)getDrawable();
	}

	public void start()
	{
		mHandle = new Handler();
		// Starts the frame animation 80 ms later, on the looper of the thread that calls start().
		mHandle.postDelayed(mRunnable, 80L);
	}

	/**
	 * Replacing the image ends the animation for good: it is stopped, any pending start is
	 * removed, and both fields become null. Later replacements only set the image.
	 */
	public void setImageBitmap(Drawable drawable)
	{
		setImageDrawable(drawable);
		if (mAnimaton == null)
			return;
		mAnimaton.stop();
		mAnimaton = null;
		mHandle.removeCallbacks(mRunnable);
		mHandle = null;
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		if (mAnimaton == null)
			return;
		mAnimaton.stop();
		mAnimaton = null;
		mHandle.removeCallbacks(mRunnable);
		mHandle = null;
	}
}
