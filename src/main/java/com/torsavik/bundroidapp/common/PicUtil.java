/*
 * Renders a laid-out view into a new ARGB_8888 bitmap of its current size by drawing it onto a
 * Canvas backed by that bitmap.
 */
package com.torsavik.bundroidapp.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class PicUtil {

	/**
	 * A bitmap of what the view shows now; null when the view has no size yet.
	 */
	public static Bitmap convertViewToBitmap(View view) {
		if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
