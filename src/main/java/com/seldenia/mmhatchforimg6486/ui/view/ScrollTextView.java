/*
 * TextView that always reports itself as focused, so a marquee ellipsize on it keeps scrolling
 * even while another view has focus.
 */
package com.seldenia.mmhatchforimg6486.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 滚动TextView，始终视为已获得焦点，使文字可以持续滚动显示
 */
public class ScrollTextView extends TextView {


    public ScrollTextView(Context context) {
        super(context);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isFocused() {
        return true;
    }


}
