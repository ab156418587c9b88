/*
 * Maps category keys to drawable resource ids for their icons.
 */
package com.torsavik.bundroidapp.common;

import com.torsavik.bundroidapp.R;

import java.util.HashMap;

public class FindIcon {
	
	private HashMap<String, Integer> mIcons;
	
	/**
	 * Must run before getIcon, because mIcons stays null until this is called. Calling it again
	 * rebuilds the map.
	 */
	public void init() {
		mIcons = new HashMap<String, Integer>();
		mIcons.put("art", R.drawable.art);
		mIcons.put("attitude", R.drawable.attitude);
		mIcons.put("auto", R.drawable.auto);
		mIcons.put("buy", R.drawable.buy);
		mIcons.put("event", R.drawable.event);
		mIcons.put("food", R.drawable.food);
		mIcons.put("life", R.drawable.life);
		mIcons.put("movie", R.drawable.movie);
		mIcons.put("music", R.drawable.music);
		mIcons.put("read", R.drawable.read);
		mIcons.put("shop", R.drawable.shop);
		mIcons.put("style", R.drawable.style);
		mIcons.put("travel", R.drawable.travel);
	}
	
	public int getIcon(String category) {
		Integer pid = mIcons.get(category);
		// For an unknown or null category, the map returns null and -1 is returned instead.
		return pid == null ? -1 : pid;
		
	}

}
