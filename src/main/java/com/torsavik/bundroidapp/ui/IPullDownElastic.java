/*
 * Defines the header of a pull-down refresh: its height, its tip and last-update texts, its
 * animation, its state changes and the visibility of its arrow, last-update text and progress bar.
 */
package com.torsavik.bundroidapp.ui;

import android.view.View;
import android.view.animation.Animation;

public interface IPullDownElastic {
	
	/**
	 * State codes run from 0 to 3, and each must stay distinct.
	 */
	int RELEASE_To_REFRESH = 0;
	int PULL_To_REFRESH = 1;
	int REFRESHING = 2;
	int DONE = 3;
	
	int getElasticHeight();
	
	void setTips(String tips);
	void setLastUpdateText(String text);
	
	void startAnimation(Animation animation);
	void clearAnimation();
	
	void changeElasticState(int iNewState, boolean isBackOfRotate);
	
	void showArrow(int nVisibility);
	void showLastUpdate(int nVisibility);
	void showProgressBar(int nVisibility);
	
	View getElasticLayout();
}
