/*
 * Image view that plays its layout drawable, held as an AnimationDrawable, once start is called,
 * and stops it for good when a new image is set. start posts a runnable that starts the animation
 * after 80 ms; either setImageBitmap overload stops the animation, removes that pending runnable
 * and nulls both fields.
 */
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
	
	private Handler mHandler;
	private AnimationDrawable mAnimation;
	/**
	 * The null check turns a start that fires after the animation was dropped into a no-op.
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			if (mAnimation != null)
				mAnimation.start();
		}
	};

	public AnimationImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mHandler = new Handler();
		mAnimation = (AnimationDrawable)getDrawable();
	}

	public AnimationImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mHandler = new Handler();
		mAnimation = (AnimationDrawable)getDrawable();
	}

	public AnimationImageView(Context context)
	{
		super(context);
		mHandler = new Handler();
		mAnimation = (AnimationDrawable)getDrawable();
	}

	public void start()
	{
		// The new Handler binds to the calling thread's Looper, so start must run on a thread that
		// has one, such as the UI thread.
		mHandler = new Handler();
		mHandler.postDelayed(mRunnable, 80L);
	}

	/**
	 * Replacing the image ends the animation for good: it is stopped, any pending start is
	 * removed, and both fields become null. Later replacements only set the image.
	 */
	public void setImageBitmap(Drawable drawable)
	{
		setImageDrawable(drawable);
		if (mAnimation == null)
			return;
		mAnimation.stop();
		mAnimation = null;
		mHandler.removeCallbacks(mRunnable);
		mHandler = null;
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		if (mAnimation == null)
			return;
		mAnimation.stop();
		mAnimation = null;
		mHandler.removeCallbacks(mRunnable);
		mHandler = null;
	}
}
