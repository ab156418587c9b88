/*
 * Base screen holding one mHandler field, null until a subclass such as ArticleActivity assigns
 * it.
 */
package com.torsavik.bundroidapp.ui;

import android.app.Activity;

import com.torsavik.bundroidapp.common.BundHandler;

/**
 * Base of the screens that get replies through their own BundHandler, which each one sets.
 */
public class BundActivity extends Activity {

	protected BundHandler mHandler = null;
}
