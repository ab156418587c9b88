/*
 * A vertical LinearLayout whose first child becomes the header from setPullDownElastic and whose
 * last child is the scrolling content. onInterceptTouchEvent takes a gesture over, onTouchEvent
 * moves the header's top margin and picks the state, and changeState alone updates mState together
 * with the header's arrow, tips and margin. After onRefresh the caller must call finishRefresh,
 * since all touches are ignored while the state is REFRESHING.
 */
package com.torsavik.bundroidapp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;

import com.torsavik.bundroidapp.R;

/**
 * 下拉刷新：头部放在 ScrollView 上方并隐藏。ScrollView 在顶部时向下拖动把头部拉出，拉满后松开即刷新。
 */
public class PullDownScrollView extends LinearLayout {

	public interface RefreshListener {
		void onRefresh(PullDownScrollView view);
	}

	/** 手指移动距离与头部移动距离之比 */
	private static final int RATIO = 2;

	private RefreshListener mRefreshListener;
	private IPullDownElastic mElastic;
	private View mHeader;
	private int mHeaderHeight;
	/**
	 * DONE, PULL_To_REFRESH, RELEASE_To_REFRESH or REFRESHING; written only in changeState.
	 */
	private int mState = IPullDownElastic.DONE;
	private float mStartY;
	private RotateAnimation mAnimation;
	private RotateAnimation mReverseAnimation;

	public PullDownScrollView(Context context) {
		super(context);
		init();
	}

	public PullDownScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		// Turns the arrow half round about its centre in 250 ms; setFillAfter keeps it turned
		// until clearAnimation, and the reverse one turns it back.
		mAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mAnimation.setInterpolator(new LinearInterpolator());
		mAnimation.setDuration(250);
		mAnimation.setFillAfter(true);
		mReverseAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mReverseAnimation.setInterpolator(new LinearInterpolator());
		mReverseAnimation.setDuration(250);
		mReverseAnimation.setFillAfter(true);
	}

	public void setRefreshListener(RefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setPullDownElastic(IPullDownElastic elastic) {
		mElastic = elastic;
		mHeader = elastic.getElasticLayout();
		// getElasticHeight reads the measured height, which is 0 before this measure call.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mHeader.measure(unspecified, unspecified);
		mHeaderHeight = elastic.getElasticHeight();
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		// A negative top margin of the full height keeps the header just above the visible area.
		lp.topMargin = -mHeaderHeight;
		addView(mHeader, 0, lp);
		elastic.changeElasticState(IPullDownElastic.DONE, false);
		elastic.setTips(getContext().getString(R.string.pull_to_refresh_pull_label));
	}

	/**
	 * 刷新结束：显示更新时间，收起头部。
	 */
	public void finishRefresh(String text) {
		mElastic.setLastUpdateText(text);
		changeState(IPullDownElastic.DONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning false on ACTION_DOWN lets the child still receive the press; mStartY is
			// kept for the moves that follow.
			mStartY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 只在内容位于顶部并向下拖动时接管触摸，其余的照常交给 ScrollView
			View content = getChildAt(getChildCount() - 1);
			return mElastic != null && mState != IPullDownElastic.REFRESHING
					&& ev.getY() > mStartY && content.getScrollY() == 0;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mElastic == null || mState == IPullDownElastic.REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// The int cast comes before the division; with a 120 px header a 300 px drag gives
			// 150, the margin clamps to 0 and the state is RELEASE_To_REFRESH, while 100 px gives
			// 50 and margin -70.
			int offset = Math.max(0, (int) (ev.getY() - mStartY) / RATIO);
			setHeaderTopMargin(Math.min(offset, mHeaderHeight) - mHeaderHeight);
			changeState(offset >= mHeaderHeight ? IPullDownElastic.RELEASE_To_REFRESH : IPullDownElastic.PULL_To_REFRESH);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release past the full height starts refreshing and calls the listener once;
			// anything shorter springs back to DONE.
			if (mState == IPullDownElastic.RELEASE_To_REFRESH) {
				changeState(IPullDownElastic.REFRESHING);
				if (mRefreshListener != null) {
					mRefreshListener.onRefresh(this);
				}
			} else {
				changeState(IPullDownElastic.DONE);
			}
			break;
		}
		return true;
	}

	private void changeState(int state) {
		// Repeated move events in the same state stop here, so the arrow animation is not
		// restarted each time.
		if (state == mState) {
			return;
		}
		// Computed before mState is overwritten: only a drag back from release to pull plays the
		// reverse turn.
		boolean isBack = mState == IPullDownElastic.RELEASE_To_REFRESH && state == IPullDownElastic.PULL_To_REFRESH;
		mState = state;
		mElastic.changeElasticState(state, isBack);
		mElastic.clearAnimation();
		switch (state) {
		case IPullDownElastic.RELEASE_To_REFRESH:
			mElastic.startAnimation(mAnimation);
			mElastic.setTips(getContext().getString(R.string.pull_to_refresh_release_label));
			break;
		case IPullDownElastic.PULL_To_REFRESH:
			if (isBack) {
				mElastic.startAnimation(mReverseAnimation);
			}
			mElastic.setTips(getContext().getString(R.string.pull_to_refresh_pull_label));
			break;
		case IPullDownElastic.REFRESHING:
			setHeaderTopMargin(0);
			mElastic.setTips(getContext().getString(R.string.pull_to_refresh_refreshing_label));
			break;
		case IPullDownElastic.DONE:
			setHeaderTopMargin(-mHeaderHeight);
			mElastic.setTips(getContext().getString(R.string.pull_to_refresh_pull_label));
			break;
		}
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
		lp.topMargin = topMargin;
		mHeader.setLayoutParams(lp);
	}
}
