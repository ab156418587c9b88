/*
 * Fades a bottom LinearLayout out when the user drags content up and back in when they drag it
 * down. It has two entry points. onScrollViewTouchEvent measures raw Y changes between successive
 * MOVE events. onTouchEvent instead feeds a GestureDetector, whose onScroll supplies the distance.
 * Both paths share mLayoutBottomShow, so an animation starts only when the bar's state actually
 * flips, and both use the same 30-pixel threshold and 300 ms duration.
 */
package com.torsavik.bundroidapp.common;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class BottomBar {

	LinearLayout mLayoutBottom;
	boolean mLayoutBottomShow = true;
	ShowHideView mHideShow;
	/**
	 * A zero mPreScrollY means no baseline has been recorded yet, so an event whose real Y is
	 * exactly 0 is also read as having no baseline.
	 */
	float mPreScrollY = 0, mDeltaY = 0;
	GestureDetector mGesture = null;
	
	int mDuration = 300;
	/**
	 * Movement per event must be strictly greater than this value, in event pixels, before the bar
	 * reacts.
	 */
	int mAbsDeltaY = 30;
	
	public BottomBar(Context c, LinearLayout ll) {
		mLayoutBottom = ll;
		mGesture = new GestureDetector(c, new GestureListener());
		mLayoutBottomShow = true;
		mHideShow = new ShowHideView();
	}
	
	public boolean onScrollViewTouchEvent(MotionEvent event) {
		switch(event.getAction()){ 
        case MotionEvent.ACTION_DOWN: 
        	break; 
        case MotionEvent.ACTION_MOVE: 
             // The first MOVE after a reset only records a baseline. It then falls through into
             // the ACTION_UP case below.
             if (mPreScrollY == 0) { 
                mPreScrollY = event.getY(); 
             } else { 
                // For example, a baseline of 500 and a current Y of 460 give -40, which is
                // negative with a magnitude above 30, so the bar hides. A delta of +20 does
                // nothing.
                mDeltaY = event.getY() - mPreScrollY; 
                if (mDeltaY < 0 && Math.abs(mDeltaY) > mAbsDeltaY) { // 向上滚动 
                   if (mLayoutBottomShow) {
                	   mHideShow.setHideAnimation(mLayoutBottom, mDuration);
                	   mLayoutBottomShow = false;
                   }
                } else if (mDeltaY > mAbsDeltaY) { // 向下滚动
                   if (!mLayoutBottomShow) {
                	   mHideShow.setShowAnimation(mLayoutBottom, mDuration);
                	   mLayoutBottomShow = true;
                   } 
                } 
                // The baseline moves with every event, so each delta covers one event rather than
                // the whole drag. A slow drag of under 30 pixels per event therefore never toggles
                // the bar.
                mPreScrollY = event.getY(); 
                return(true); 
             } 
             // first move event: fall through and reset any pending delta
       
        case MotionEvent.ACTION_UP: 
        // ACTION_UP always clears both values. On a first MOVE, a leftover nonzero delta also
        // clears the baseline just set.
        if (mDeltaY != 0 || event.getAction() == MotionEvent.ACTION_UP) { 
           mPreScrollY = 0; 
           mDeltaY = 0; 
        } 
       } 

       // Every event is reported as consumed, whatever its action.
       return (true); 
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		return mGesture.onTouchEvent(event);
	}
	
	class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			Log.i("TEST", "onDown");
			return super.onDown(e);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			Log.i("TEST", "onDoubleTap");
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			Log.i("ghy", "onScroll:distanceX = " + distanceX + " distanceY = " + distanceY);
			// The detector reports distanceY as previous Y minus current Y. Its sign is therefore
			// the opposite of mDeltaY above, and a positive value here means the finger moved up.
			if (distanceY > mAbsDeltaY) { // 向上滚动
				if (mLayoutBottomShow) {
					mHideShow.setHideAnimation(mLayoutBottom, mDuration);
					mLayoutBottomShow = false;
				}
				Log.d("ghy", "向上滚动");
			} else if (distanceY < 0 && Math.abs(distanceY) > mAbsDeltaY) { // 向下滚动
				if (!mLayoutBottomShow) {
					mHideShow.setShowAnimation(mLayoutBottom, mDuration);
					mLayoutBottomShow = true;
				}
				Log.d("ghy", "向下滚动");
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public void onLongPress(MotionEvent e) {
			Log.i("TEST", "onLongPress");
			super.onLongPress(e);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Log.i("TEST", "onSingleTapUp");
			return super.onSingleTapUp(e);
		}
		
	}
	
	/**
	 * Only sets visibility, with no animation. The alpha and mLayoutBottomShow are left as they
	 * are.
	 */
	public void show() {
		mLayoutBottom.setVisibility(View.VISIBLE);
		Log.d("ghy", "BottomBar.show()++++++++++"); 
	}

}
