/*
 * Pull-to-refresh list: a header inflated from scroll_refresh is measured, hidden above the top
 * through negative top padding, and revealed as the user drags down while the list is at its first
 * item. onTouchEvent runs a four-state machine (pull, release to refresh, refreshing, done) driven
 * by the drag distance from a Y recorded at the top, and changeHeaderViewByState sets the arrow,
 * progress bar, text and padding for each state. Releasing in the release state enters refreshing
 * and calls the OnRefreshListener; the owner ends it with onRefreshComplete, which hides the
 * header again. Nothing of this runs unless setRefreshAble(true) was called.
 */
package com.seldenia.mmhatchforimg6486.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldenia.mmhatchforimg6486.R;

/**
 * 可以下拉刷新的ListView
 * 
 */
public class ScrollRefreshListView extends ListView implements
		AbsListView.OnScrollListener {

	private final static String TAG = "info";

	/**
	 * 下拉刷新
	 */
	private final static int REFRESH_PULL = 0;
	/**
	 * 松开刷新
	 */
	private final static int REFRESH_PULL_RELEASE = 1;
	/**
	 * 正在刷新
	 */
	private final static int REFRESH_PULL_RELEASE_ING = 2;
	/**
	 * 完成刷新
	 */
	private final static int REFRESH_PULL_RELEASE_DONE = 3;

	/**
	 * 记录当前是否可以下拉刷新
	 */
	private boolean refreshAble;

	private LayoutInflater inflater;
	/**
	 * 刷新滚动头布局
	 */
	private LinearLayout headView;
	/**
	 * 刷新滚动头布局中的TextView
	 */
	private TextView tipsTextview;
	/**
	 * 刷新滚动头布局中的图标
	 */
	private ImageView arrowImageView;
	/**
	 * 刷新滚动头布局中旋转正在刷新的图标
	 */
	private ProgressBar progressBar;
	/**
	 * 刷新滚动头布局旋转动画
	 */
	private RotateAnimation animation;
	/**
	 * 刷新动画反转
	 */
	private RotateAnimation reverseAnimation;

	/**
	 * 用于保证startY的值在一个完整的touch事件中只被记录一次
	 */
	private boolean isRecorded;

	/**
	 * 刷新高度
	 */
	private int headContentHeight;
	/**
	 * 头刷新滚动头布局宽度
	 */
	private int headContentWidth;

	/**
	 * 开始下拉时的Y坐标
	 */
	private int startY;
	/**
	 * 当前第一个可见项的位置
	 */
	private int firstItemIndex;
	/**
	 * 向上移动标记
	 */
	private boolean isBack;

	/**
	 * 记录当前刷新的状态
	 */
	private int state;

	public ScrollRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * 初始化设置
	 * 
	 * @param context
	 */
	private void init(Context context) {
		inflater = LayoutInflater.from(context);
		headView = (LinearLayout) inflater.inflate(R.layout.scroll_refresh,
				null);

		arrowImageView = (ImageView) headView
				.findViewById(R.id.head_arrowImageView);
		arrowImageView.setMinimumWidth(50);
		arrowImageView.setMinimumHeight(50);
		progressBar = (ProgressBar) headView
				.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);

		// 测量刷新头的尺寸，并先将其隐藏在顶部之上
		measureView(headView);
		// The header is not laid out yet, so its size comes from the manual measure pass;
		// headContentHeight is also the drag distance that separates the pull state from the
		// release state.
		headContentHeight = headView.getMeasuredHeight();
		headContentWidth = headView.getMeasuredWidth();

		// Negative top padding equal to the header height pushes its content fully above the list:
		// a 60 px header gets padding -60 and shows nothing.
		headView.setPadding(0, -1 * headContentHeight, 0, 0);
		headView.invalidate();

		Log.v("size", "width:" + headContentWidth + " height:"
				+ headContentHeight);

		this.addHeaderView(headView);

		// Turns the arrow half a turn about its centre over 250 ms; fill-after keeps it flipped
		// afterwards, and reverseAnimation turns it back the same way.
		animation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(250);
		reverseAnimation.setFillAfter(true);

		// 设置滚动监听器
		this.setOnScrollListener(this);
	}

	/**
	 * 获取刷新状态
	 * 
	 * @return 是否允许刷新
	 */
	public boolean isRefreshAble() {
		return refreshAble;
	}

	/**
	 * 设置刷新状态
	 * 
	 * @param refreshAble
	 *            是否允许刷新
	 */
	public void setRefreshAble(boolean refreshAble) {
		this.refreshAble = refreshAble;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The header is position 0, so firstItemIndex is 0 only while the header row is at least
		// partly on screen, which is the condition for recording a pull start.
		firstItemIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * 下拉刷新
	 * 
	 * @see android.widget.ListView#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The list scrolls normally first; the refresh logic only changes the header and returns
		// the list's own result.
		boolean handled = super.onTouchEvent(event);

		Log.v(TAG, "列表滚动firstItemIndex=" + firstItemIndex);
		if (refreshAble) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 列表位于顶部时，记录按下的位置
				if (firstItemIndex == 0 && !isRecorded) {
					startY = (int) event.getY();
					isRecorded = true;
					Log.v(TAG, "按下事件:记录当前按下的位置");
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {

				// A release while refreshing changes nothing; the header stays until
				// onRefreshComplete.
				if (state != REFRESH_PULL_RELEASE_ING) {
					if (state == REFRESH_PULL_RELEASE_DONE) {
					}

					// 当前状态为下拉状态
					if (state == REFRESH_PULL) {
						state = REFRESH_PULL_RELEASE_DONE;
						changeHeaderViewByState();
						Log.v(TAG, "弹起事件:下拉状态>>>>>>完成刷新状态");
					}

					// 当前状态为松开状态
					if (state == REFRESH_PULL_RELEASE) {
						Log.v(TAG, "弹起事件:松开状态>>>>>>正在刷新状态");

						state = REFRESH_PULL_RELEASE_ING;
						changeHeaderViewByState();

						// 执行刷新任务
						if (firstItemIndex == 0) {
							onRefresh();
						}
					}
				}

				isRecorded = false;
				isBack = false;
			}
				break;
			case MotionEvent.ACTION_MOVE: {

				int tempY = (int) event.getY();

				// 列表位于顶部时，记录当前的Y坐标
				if (firstItemIndex == 0 && !isRecorded) {
					Log.v(TAG, "拖动事件:记录当前位置");
					isRecorded = true;
					startY = tempY;
				}

				// 当前不是正在刷新状态
				if (state != REFRESH_PULL_RELEASE_ING && isRecorded) {
					// 当前是松开状态
					if (state == REFRESH_PULL_RELEASE) {

						// Example with a 60 px header and startY 100: tempY 130 is a 30 px pull
						// and falls back from release to pull; tempY 100 or less collapses to
						// done.
						if (tempY - startY < headContentHeight
								&& tempY - startY > 0) {
							state = REFRESH_PULL;
							changeHeaderViewByState();

							Log.v(TAG, "拖动事件:松开状态>>>>>>下拉状态");
						} else if (tempY - startY <= 0) {
							state = REFRESH_PULL_RELEASE_DONE;
							changeHeaderViewByState();

							Log.v(TAG, "拖动事件:松开状态>>>>>>完成刷新状态");
						}
					}

					// 当前是下拉状态
					if (state == REFRESH_PULL) {
						// Pulling at least the header height arms the refresh; isBack makes the
						// next return to pull play the reverse arrow animation.
						if (tempY - startY >= headContentHeight) {
							state = REFRESH_PULL_RELEASE;
							isBack = true;
							changeHeaderViewByState();

							Log.v(TAG, "拖动事件:下拉状态>>>>>>松开状态");

						} else if (tempY - startY <= 0) {
							state = REFRESH_PULL_RELEASE_DONE;
							changeHeaderViewByState();

							Log.v(TAG, "拖动事件:下拉状态>>>>>>完成刷新状态");
						}
					}

					// 当前是完成刷新状态
					if (state == REFRESH_PULL_RELEASE_DONE) {
						// state starts at 0, which is REFRESH_PULL, and every release leaves it
						// done or refreshing, so the first downward move of a new gesture brings
						// the header back to pull.
						if (tempY - startY > 0) {
							Log.v(TAG, "拖动事件:完成刷新状态>>>>>>下拉状态");
							state = REFRESH_PULL;
							changeHeaderViewByState();
						}
					}

					// The transitions above run first, so the padding follows the new state; with
					// a 60 px header, a 30 px pull gives padding -30, half the header showing.
					if (state == REFRESH_PULL) {
						headView.setPadding(0, -1 * headContentHeight
								+ (tempY - startY), 0, 0);
						headView.invalidate();
					}

					// Past the header height the padding turns positive: a 90 px pull with a 60 px
					// header gives +30, leaving a gap above the header content.
					if (state == REFRESH_PULL_RELEASE) {
						headView.setPadding(0, tempY - startY
								- headContentHeight, 0, 0);
						headView.invalidate();
					}
				}
			}
				break;
			default:
			}
		}
		return handled;
	}

	/**
	 * 根据当前 state（重新加载状态），改变头滚动的界面
	 */
	private void changeHeaderViewByState() {
		switch (state) {
		case REFRESH_PULL_RELEASE:
			// 显示图片，用逆时针的动画翻转
			arrowImageView.setVisibility(View.VISIBLE);
			// 停止刷新转动
			progressBar.setVisibility(View.GONE);
			// 显示刷新的提示
			tipsTextview.setVisibility(View.VISIBLE);
			// 清除动画图片
			arrowImageView.clearAnimation();
			// 设置用逆时针的动画
			arrowImageView.startAnimation(animation);
			// 设置文字
			tipsTextview.setText("松开刷新");

			Log.v(TAG, "当前状态，松开状态");
			break;
		case REFRESH_PULL:
			// 显示刷新的界面
			arrowImageView.setVisibility(View.VISIBLE);
			// 停止刷新
			progressBar.setVisibility(View.GONE);
			// 显示刷新文字
			tipsTextview.setVisibility(View.VISIBLE);

			// 清动画
			arrowImageView.clearAnimation();
			// isBack is set only on the pull-to-release step, so the reverse animation plays only
			// when the user drags back from release, not on the first pull.
			if (isBack) {
				isBack = false;

				// 清动画
				arrowImageView.clearAnimation();
				// 设置图标反转动画
				arrowImageView.startAnimation(reverseAnimation);
				// 设置文字信息
				tipsTextview.setText("下拉刷新");
			} else {
				tipsTextview.setText("下拉刷新");
			}
			Log.v(TAG, "下拉");
			break;
		case REFRESH_PULL_RELEASE_ING:
			// Zero padding keeps the whole header in view while refreshing, however far it was
			// dragged.
			headView.setPadding(0, 0, 0, 0);
			headView.invalidate();

			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			// 隐藏刷新界面
			arrowImageView.setVisibility(View.GONE);
			// 显示文字
			tipsTextview.setVisibility(View.VISIBLE);
			// 设置文字信息
			tipsTextview.setText("正在刷新...");

			Log.v(TAG, "正在刷新");
			break;
		case REFRESH_PULL_RELEASE_DONE:
			headView.setPadding(0, -1 * headContentHeight, 0, 0);
			headView.invalidate();

			// 关闭转动图标
			progressBar.setVisibility(View.GONE);
			// 清动画
			arrowImageView.clearAnimation();
			arrowImageView.setImageResource(R.drawable.refresh);
			tipsTextview.setText("下拉刷新");

			Log.v(TAG, "完成刷新");
			break;
		}
	}

	/**
	 * 设置 onRefreshListener()
	 * 
	 * @param onRefreshListener
	 */
	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.refreshListener = onRefreshListener;

	}

	public OnRefreshListener refreshListener;

	/**
	 * 完成刷新
	 */
	public void onRefreshComplete() {
		// Until this is called the refreshing state ignores both drags and releases, so the owner
		// must call it when the refresh work ends.
		state = REFRESH_PULL_RELEASE_DONE;
		changeHeaderViewByState();
	}

	/**
	 * 刷新回调
	 */
	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/**
	 * 刷新
	 */
	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * 测量View的长度
	 * 
	 * @param child
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		// A header inflated with a null parent has no layout params, so fill-parent width and
		// wrap-content height are assumed.
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// ViewGroup.getChildMeasureSpec(int spec, int padding, int
		// childDimension)用来测量一个child的总长宽。
		// 根据padding算出结果，然后依据结果和childDimension生成一个新的measureSpec。
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;

		int childHeightSpec;
		// A fixed height is measured exactly; wrap or fill height is measured UNSPECIFIED so the
		// header reports its natural height.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	public int getFirstItemIndex() {
		return firstItemIndex;
	}

	public void setFirstItemIndex(int firstItemIndex) {
		this.firstItemIndex = firstItemIndex;
	}

}
