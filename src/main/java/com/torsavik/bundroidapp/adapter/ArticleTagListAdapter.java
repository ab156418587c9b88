/*
 * Feeds a list whose rows each show up to five tag labels, read from a map under the keys "tag1"
 * through "tag5". Callers append maps with addItem. getView inflates a row once, caches its five
 * TextViews in a ViewHolder stored as the view tag, and binds that row's map on every call. The
 * hosting context is also the click listener for every tag, so the adapter only works when built
 * with an ArticleActivity. Rows themselves are disabled, and only the individual tag labels
 * respond to taps.
 */
package com.torsavik.bundroidapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torsavik.bundroidapp.R;
import com.torsavik.bundroidapp.ui.ArticleActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ArticleTagListAdapter extends BaseAdapter{
	private Context mContext;
	private	List<Map<String, String>> mDataList;


	public ArticleTagListAdapter(Context context){
		mContext = context;
		mDataList	= new ArrayList<Map<String, String>>();
	}
	
	public void addItem(Map<String, String> item){
		// Null maps are dropped rather than stored, so getCount counts only real items and getView
		// never reads a null map.
		if ( item != null )		mDataList.add(item);
	}	
	
	/**
	 * Together with isEnabled returning false, this tells the list that no row is selectable as a
	 * whole, which leaves clicks to the tag labels' own listeners.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever items are inserted ahead of
		// others.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.article_tag_list_item, null);
			
			ViewHolder holder = new ViewHolder();
			holder.tag1 = (TextView) convertView.findViewById(R.id.article_tag1);
			// This cast throws ClassCastException unless the adapter was constructed with an
			// ArticleActivity as its context.
			holder.tag1.setOnClickListener((ArticleActivity)mContext);
			holder.tag2 = (TextView) convertView.findViewById(R.id.article_tag2);
			holder.tag2.setOnClickListener((ArticleActivity)mContext);
			holder.tag3 = (TextView) convertView.findViewById(R.id.article_tag3);
			holder.tag3.setOnClickListener((ArticleActivity)mContext);
			holder.tag4 = (TextView) convertView.findViewById(R.id.article_tag4);
			holder.tag4.setOnClickListener((ArticleActivity)mContext);
			holder.tag5 = (TextView) convertView.findViewById(R.id.article_tag5);
			holder.tag5.setOnClickListener((ArticleActivity)mContext);
			
			convertView.setTag(holder);
			
		}
		// Bound for fresh and recycled rows alike, so a reused row shows its own position's tags.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		
		String value = mDataList.get(position).get("tag1");
		if (value != null) {
			holder.tag1.setText(value);
			holder.tag1.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE keeps the missing tag's space reserved, unlike GONE, and it also hides any
			// text left from a recycled row.
			holder.tag1.setVisibility(View.INVISIBLE);
		}
		
		value = mDataList.get(position).get("tag2");
		if (value != null) {
			holder.tag2.setText(value);
			holder.tag2.setVisibility(View.VISIBLE);
		}else{
			holder.tag2.setVisibility(View.INVISIBLE);
		}
		
		value = mDataList.get(position).get("tag3");
		if (value != null) {
			holder.tag3.setText(value);
			holder.tag3.setVisibility(View.VISIBLE);
		}else{
			holder.tag3.setVisibility(View.INVISIBLE);
		}
		
		value = mDataList.get(position).get("tag4");
		if (value != null) {
			holder.tag4.setText(value);
			holder.tag4.setVisibility(View.VISIBLE);
		}else{
			holder.tag4.setVisibility(View.INVISIBLE);
		}
		
		value = mDataList.get(position).get("tag5");
		if (value != null) {
			holder.tag5.setText(value);
			holder.tag5.setVisibility(View.VISIBLE);
		}else{
			holder.tag5.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}


	public static class ViewHolder {
		public TextView tag1;
		public TextView tag2;
		public TextView tag3;
		public TextView tag4;
		public TextView tag5;
	}
}
