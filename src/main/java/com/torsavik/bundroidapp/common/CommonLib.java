/*
 * Static helpers shared by the screens: a short toast, the hex form of a text XORed with a
 * repeating key, the list date format, and sizing a ListView to its full height.
 */
package com.torsavik.bundroidapp.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;

public class CommonLib {

	/**
	 * 状态提示：一条短 Toast。
	 */
	public static void showTips(Context context, String tips) {
		Toast.makeText(context, tips, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The form a password leaves the app in: the text's UTF-8 bytes XOR the key's bytes (the key
	 * repeats), two lowercase hex digits a byte, so it needs no escaping in a URL.
	 */
	public static String xorString(String text, String key) {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		byte[] k = key.getBytes(StandardCharsets.UTF_8);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			// Each byte is XORed with the key byte at i mod key length, so a 3-byte key repeats
			// from data byte 3 on; & 0xff drops the sign so %02x always prints exactly two digits.
			sb.append(String.format("%02x", (data[i] ^ k[i % k.length]) & 0xff));
		}
		return sb.toString();
	}

	/**
	 * 列表的日期：服务器的 "2026-12-16T08:05:00" 显示为 "12-16 08:05"；没有 T 的原样返回。
	 */
	public static String getBundDate(String date) {
		int t = date.indexOf("T");
		if (t < 0) {
			return date;
		}
		// The month starts after the first '-' and the time is at most five characters after T;
		// with no '-' the whole part before T is kept, so "16T8:5" gives "16 8:5".
		return date.substring(date.indexOf("-") + 1, t) + " " + date.substring(t + 1, Math.min(t + 6, date.length()));
	}

	/**
	 * The list sits in a ScrollView, so its height is set to all its rows plus the dividers.
	 */
	public static void setListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// n rows have n - 1 dividers; Math.max keeps that at 0 for an empty adapter, so three 40
		// px rows with 1 px dividers give 122.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}
}
