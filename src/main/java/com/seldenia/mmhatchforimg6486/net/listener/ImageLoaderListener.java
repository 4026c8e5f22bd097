/*
 * Callback that receives a Drawable with the ImageView, the url string and the int position it
 * belongs to.
 */
package com.seldenia.mmhatchforimg6486.net.listener;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface ImageLoaderListener {
	void imageLoad(ImageView imageView, Drawable d, String url, int position);
}
