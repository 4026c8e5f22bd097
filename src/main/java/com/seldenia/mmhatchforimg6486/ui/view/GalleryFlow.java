package com.seldenia.mmhatchforimg6486.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Cover-flow gallery of the album images (DescribeActivity) and of the detail thumbnails
 * (ImageDetailActivity). The callers only use Gallery's own API, so it adds no behaviour.
 */
public class GalleryFlow extends Gallery {

	public GalleryFlow(Context context) {
		super(context);
	}

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GalleryFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
