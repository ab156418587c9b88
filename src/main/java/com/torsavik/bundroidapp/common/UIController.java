/*
 * A lazily created singleton that holds UI references shared across screens. It also holds one set
 * of Universal Image Loader display options so every screen loads images the same way.
 */
package com.torsavik.bundroidapp.common;

import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.widget.ScrollView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.torsavik.bundroidapp.R;
import com.torsavik.bundroidapp.ui.PullDownScrollView;

public class UIController {
	private static UIController mInstance = null;
	
	public ViewPager cvp = null;
	public ViewPager child_cvp = null;
	public ScrollView home_scroll;
	public PullDownScrollView pull_scroll;
	public boolean stopBannerTimer = false;
	public Bitmap mArticleBmp = null;
	/**
	 * Shows the gradient drawable while an image loads and caches images in memory and on disk.
	 * RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, halving bitmap memory at the cost of
	 * alpha.
	 */
	public DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.gradient)
	.showImageForEmptyUri(0)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.imageScaleType(ImageScaleType.EXACTLY)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();
	
	private UIController() {}
	
	/**
	 * Creates the instance on the first call and returns the same one after that.
	 */
	public static UIController instance() {
		if (mInstance == null) {
			mInstance = new UIController();
		}
		return mInstance;
	}
}
