/*
 * Fades a view out or in with an AlphaAnimation. Because fillAfter is set, the final alpha stays
 * after the animation ends, but visibility is not changed. Each direction keeps its own last
 * animation.
 */
package com.torsavik.bundroidapp.common;

import android.view.View;
import android.view.animation.AlphaAnimation;

public class ShowHideView {
	
    private AlphaAnimation mHideAnimation = null;
    
    private AlphaAnimation mShowAnimation = null;
	
	public void setHideAnimation(View view, int duration) {
		// A null view or a negative duration does nothing.
		if(view != null && duration >=0){
			if (mHideAnimation != null) {
				// Cancels the previous hide animation before replacing it.
				mHideAnimation.cancel();
			}
			mHideAnimation = new AlphaAnimation(1.0f, 0.0f);
			mHideAnimation.setDuration(duration);
			mHideAnimation.setFillAfter(true);
			view.startAnimation(mHideAnimation);
		}
	}
	
	public void setShowAnimation(View view, int duration) {
		if(view != null && duration >=0){
			if (mShowAnimation != null) {
				mShowAnimation.cancel();
			}
			mShowAnimation = new AlphaAnimation(0.0f, 1.0f);
			mShowAnimation.setDuration(duration);
			mShowAnimation.setFillAfter(true);
			view.startAnimation(mShowAnimation);
		}
	}
	
}
