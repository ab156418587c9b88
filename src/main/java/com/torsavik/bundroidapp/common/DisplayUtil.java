/*
 * Converts dp to whole pixels: at density 1.5, 10.3 dp gives 15.45 + 0.5, truncated to 15.
 */
package com.torsavik.bundroidapp.common;

import android.content.Context;

public class DisplayUtil {

	/**
	 * dp 转 px，按屏幕密度四舍五入。
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
