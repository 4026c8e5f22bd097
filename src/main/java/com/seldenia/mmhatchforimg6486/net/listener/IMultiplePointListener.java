package com.seldenia.mmhatchforimg6486.net.listener;

/**
 * Callback that receives a single float value, distanceChange, per notification.
 */
public interface IMultiplePointListener {
	public void onMultiplePointListener(float distanceChange);
}
