/*
 * Horizontal scroll view that handles each touch event itself, also hands it to its first child,
 * and turns two-finger moves into pinch distance changes for an IMultiplePointListener.
 * onTouchEvent stores finger positions on down events and, on a two-finger move, reports how much
 * the gap between the fingers changed since the previous report. While no pinch is active, events
 * also go to a GestureDetector the owner supplies through setGestureDetector; the scroll view's
 * own scrolling runs on every event.
 */
package com.seldenia.mmhatchforimg6486.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.seldenia.mmhatchforimg6486.net.listener.IMultiplePointListener;

/**
 * 横向ScrollView，自行分发Touch事件，并回调两指缩放的距离变化
 * 
 */
public class DispatchTouchHorizontalScrollView extends HorizontalScrollView {

	// 两个手指原始的坐标位置
	private float point_1_Down_X;
	private float point_1_Down_Y;
	private float point_2_Down_X;
	private float point_2_Down_Y;

	// 两个手指移动的坐标位置
	private float point_1_Move_X;
	private float point_1_Move_Y;
	private float point_2_Move_X;
	private float point_2_Move_Y;

	// 一个手指的触控，并且为click
	private boolean mClick;
	// 是否多点触控状态
	private boolean mMultiplePointDown = false;
	// 多点按下触发对象
	private IMultiplePointListener multiplePointListener;
	// 手势识别
	private GestureDetector mGestureDetector;

	public DispatchTouchHorizontalScrollView(Context context) {
		super(context);
	}

	public DispatchTouchHorizontalScrollView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DispatchTouchHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Skips normal dispatch and interception: this view and its first child both get the event
	 * through onTouchEvent, and returning true claims every event of the gesture whatever either
	 * of them returns.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 自己处理事件，同时交给子View
		this.onTouchEvent(ev);
		if(null != this.getChildAt(0)){
			this.getChildAt(0).onTouchEvent(ev);
		}
		return true;
	}

	public void setMultiplePointListener(IMultiplePointListener multiplePointListener) {
		this.multiplePointListener = multiplePointListener;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 获取触摸点的个数
		int pointCount = event.getPointerCount();
		// 当前事件
		switch (event.getAction()) {
		// 第一个手指按下
		case MotionEvent.ACTION_DOWN:
			if (pointCount >= 2) {
				point_1_Down_X = event.getX(0);
				point_1_Down_Y = event.getY(0);
				point_2_Down_X = event.getX(1);
				point_2_Down_Y = event.getY(1);
			} else if (pointCount == 1) {
				point_1_Down_X = event.getX(0);
				point_1_Down_Y = event.getY(0);
				mClick = true;
			}

			point_1_Move_X = event.getX(0);
			point_1_Move_Y = event.getY(0);
			break;
		// 多点按下
		case MotionEvent.ACTION_POINTER_DOWN:
			// getAction is not masked here, so this value is matched only when the pointer at
			// index 0 goes down; a second finger at index 1 arrives as ACTION_POINTER_2_DOWN
			// below.
			if (pointCount >= 2) {
				point_1_Down_X = event.getX(0);
				point_1_Down_Y = event.getY(0);
				point_2_Down_X = event.getX(1);
				point_2_Down_Y = event.getY(1);
			} else if (pointCount == 1) {
				point_1_Down_X = event.getX(0);
				point_1_Down_Y = event.getY(0);
			}

			break;

		// 第二个手指按下
		case MotionEvent.ACTION_POINTER_2_DOWN:
			if (pointCount >= 2) {
				point_1_Down_X = event.getX(0);
				point_1_Down_Y = event.getY(0);
				point_2_Down_X = event.getX(1);
				point_2_Down_Y = event.getY(1);
				// Only this case turns on pinch mode, which keeps events from the gesture detector
				// until the last finger lifts.
				mClick = false;
				mMultiplePointDown = true;
			} else if (pointCount == 1) {
				point_1_Down_X = event.getX(0);
				point_1_Down_Y = event.getY(0);
			}

			break;

		case MotionEvent.ACTION_POINTER_UP:
			if (pointCount >= 2) {
				point_1_Move_X = event.getX(0);
				point_1_Move_Y = event.getY(0);
				point_2_Move_X = event.getX(1);
				point_2_Move_Y = event.getY(1);
			}
			point_1_Move_X = event.getX(0);
			point_1_Move_Y = event.getY(0);
			break;

		case MotionEvent.ACTION_POINTER_2_UP:
			point_1_Move_X = event.getX(0);
			point_1_Move_Y = event.getY(0);
			break;

		// 最后一个手指离开
		case MotionEvent.ACTION_UP:
			// The detector check follows the switch, so this UP event itself already reaches the
			// detector again.
			mMultiplePointDown = false;
			if (pointCount == 1 && mClick) {
				mClick = false;
				point_1_Move_X = event.getX(0);
				point_1_Move_Y = event.getY(0);
			}
			
	    break;
			// 滑动
		case MotionEvent.ACTION_MOVE:
			if (pointCount >= 2) {
				// A pinch is reported only when either finger has moved more than 5 px
				// horizontally since the last report, or a stored move X is still exactly 0.
				if (Math.abs(point_1_Move_X - event.getX(0)) > 5
						|| Math.abs(point_2_Move_X - event.getX(1)) > 5
						|| point_1_Move_X == 0 || point_2_Move_X == 0) {
					point_1_Move_X = event.getX(0);
					point_1_Move_Y = event.getY(0);
					point_2_Move_X = event.getX(1);
					point_2_Move_Y = event.getY(1);

					float oldDist = (float) Math.sqrt((float) Math.pow(
							Math.abs(point_2_Down_X - point_1_Down_X), 2)
							+ (float) Math.pow(
									Math.abs(point_2_Down_Y - point_1_Down_Y), 2));
					// Example: fingers down at (100,200) and (160,280) are 100 px apart; moving to
					// (90,200) and (180,320) makes them 150 px apart, so distDelta is +50; fingers
					// closing give a negative value.
					float distDelta = (float) Math.sqrt((float) Math.pow(
							Math.abs(point_2_Move_X - point_1_Move_X), 2)
							+ (float) Math.pow(
									Math.abs(point_2_Move_Y - point_1_Move_Y), 2))
							- oldDist;

					if (null != multiplePointListener) {
						multiplePointListener.onMultiplePointListener(distDelta);
					}

					// Resetting the down points makes the next report measure only the change
					// since this one, not since the pinch began.
					point_1_Down_X = event.getX(0);
					point_1_Down_Y = event.getY(0);
					point_2_Down_X = event.getX(1);
					point_2_Down_Y = event.getY(1);

					mClick = false;
				}

			} else if (pointCount == 1) {
				if (!mMultiplePointDown) {
					if (Math.abs(point_1_Move_X - event.getX(0)) > 3
							|| Math.abs(point_1_Move_Y - event.getY(0)) > 3
							|| point_1_Move_X == 0 || point_1_Move_Y == 0) {
						point_1_Move_X = event.getX(0);
						point_1_Move_Y = event.getY(0);
					}
				}
			}
			break;
		}
		
		// setGestureDetector must have been called before touches arrive, as the detector is used
		// without a null check.
		if (!mMultiplePointDown) {
			mGestureDetector.onTouchEvent(event);
		}
		
		return super.onTouchEvent(event);
	}

	public void setGestureDetector(GestureDetector gestureDetector) {
		this.mGestureDetector = gestureDetector;
	}
}
