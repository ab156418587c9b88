/*
 * Implements the pull-down header views that PullDownScrollView drives: it inflates one layout,
 * keeps its arrow, progress bar and two texts, and changes them on request. The scroll view
 * measures the header before asking its height, and calls changeElasticState on each state change,
 * which chooses between arrow and spinner.
 */
package com.torsavik.bundroidapp.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torsavik.bundroidapp.R;

/**
 * 下拉刷新的头部：箭头、进度圈、提示和最后更新时间。
 */
public class PullDownElasticImp implements IPullDownElastic {

	private View mElasticLayout;
	private ImageView mArrowImageView;
	private ProgressBar mProgressBar;
	private TextView mTipsTextView;
	private TextView mLastUpdateTextView;

	public PullDownElasticImp(Context context) {
		// Inflated without a parent, so it has no layout params until PullDownScrollView adds it
		// with its own.
		mElasticLayout = LayoutInflater.from(context).inflate(R.layout.refresh_top_item, null);
		mArrowImageView = (ImageView) mElasticLayout.findViewById(R.id.head_arrowImageView);
		mProgressBar = (ProgressBar) mElasticLayout.findViewById(R.id.head_progressBar);
		mTipsTextView = (TextView) mElasticLayout.findViewById(R.id.refresh_hint);
		mLastUpdateTextView = (TextView) mElasticLayout.findViewById(R.id.refresh_time);
	}

	@Override
	public int getElasticHeight() {
		// Stays 0 until the layout has been measured.
		return mElasticLayout.getMeasuredHeight();
	}

	@Override
	public void setTips(String tips) {
		mTipsTextView.setText(tips);
	}

	@Override
	public void setLastUpdateText(String text) {
		mLastUpdateTextView.setText(text);
	}

	@Override
	public void startAnimation(Animation animation) {
		mArrowImageView.startAnimation(animation);
	}

	@Override
	public void clearAnimation() {
		mArrowImageView.clearAnimation();
	}

	@Override
	public void changeElasticState(int iNewState, boolean isBackOfRotate) {
		// REFRESHING shows the spinner in place of the arrow; every other state shows the arrow,
		// and isBackOfRotate is not used here.
		boolean refreshing = iNewState == REFRESHING;
		showArrow(refreshing ? View.GONE : View.VISIBLE);
		showProgressBar(refreshing ? View.VISIBLE : View.GONE);
	}

	@Override
	public void showArrow(int nVisibility) {
		mArrowImageView.setVisibility(nVisibility);
	}

	@Override
	public void showLastUpdate(int nVisibility) {
		mLastUpdateTextView.setVisibility(nVisibility);
	}

	@Override
	public void showProgressBar(int nVisibility) {
		mProgressBar.setVisibility(nVisibility);
	}

	@Override
	public View getElasticLayout() {
		return mElasticLayout;
	}
}
