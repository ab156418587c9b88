/*
 * A ViewPager with only its two constructors, the attribute one letting layout XML inflate it;
 * paging is unchanged.
 */
package com.torsavik.bundroidapp.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The home banner pager; HomePage wraps the index round itself.
 */
public class LoopViewPager extends ViewPager {

	public LoopViewPager(Context context) {
		super(context);
	}

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
