/*
 * Vertical scroll view that handles each touch event itself and also passes it straight to its
 * first child's onTouchEvent, returning true so it receives the whole gesture; onTouchEvent adds
 * nothing to ScrollView's own handling.
 */
package com.seldenia.mmhatchforimg6486.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class DispatchTouchScrollView extends ScrollView {

	public DispatchTouchScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public DispatchTouchScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    public DispatchTouchScrollView(Context context) {
    	super(context);
	}

    @Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
    	this.onTouchEvent(ev);
		if(null != this.getChildAt(0)){
			this.getChildAt(0).onTouchEvent(ev);
		}
		
		return true;
	}
    
    @Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}
}
