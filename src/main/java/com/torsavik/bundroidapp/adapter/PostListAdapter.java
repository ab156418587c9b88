/*
 * Feeds a post list from maps keyed "post_title", "nick_name", "post_date", "post_img" and
 * "head_img". Maps are appended through addItem. getView inflates a row once, caches its five
 * views in a ViewHolder, and rebinds every field from the position's map. Each absent text becomes
 * an empty string and each absent image a null drawable, so recycled rows never keep the previous
 * post's content.
 */
package com.torsavik.bundroidapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsavik.bundroidapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PostListAdapter extends BaseAdapter{
	private Context mContext;
	private	List<Map<String, Object>>	mDataList;
	
	public PostListAdapter(Context context){
		mContext = context;
		mDataList	= new ArrayList<Map<String, Object>>();
	}
	
	public void addItem(Map<String, Object> item){
		// Null maps are ignored rather than stored, so getView never reads a null map.
		if ( item != null )		mDataList.add(item);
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
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.post_list_item, null);
			
			ViewHolder holder = new ViewHolder();
			holder.txtPostTitle = (TextView) convertView.findViewById(R.id.post_title_txt);
			holder.txtPostUser			= (TextView) convertView.findViewById(R.id.user_nickname_txt);
			holder.txtPostDate  		= (TextView) convertView.findViewById(R.id.post_date_txt);
			holder.imgPost          	= (ImageView) convertView.findViewById(R.id.post_img);
			holder.imgUser          	= (ImageView) convertView.findViewById(R.id.user_head_img);
			convertView.setTag(holder);
			
		}
		// The holder is always read back from the tag. Binding therefore runs for
		// freshly inflated and recycled views alike.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		Object value = mDataList.get(position).get("post_title");
		if (value != null) {
			// Values are Objects, so toString lets a String or any other type be displayed.
			holder.txtPostTitle.setText(value.toString());
		} else {
			holder.txtPostTitle.setText("");
		}
		
		
		value = mDataList.get(position).get("nick_name");
		if (value != null) {
			holder.txtPostUser.setText(value.toString());
		} else {
			holder.txtPostUser.setText("");
		}
		value = mDataList.get(position).get("post_date");
		if (value != null) {
			holder.txtPostDate.setText(value.toString());
		} else {
			holder.txtPostDate.setText("");
		}
		
		
		value = mDataList.get(position).get("post_img");
		if (value != null) {
			// post_img and head_img hold local drawable resource ids, not URLs. An Integer or a
			// numeric string parses, while a non-numeric value makes parseInt throw
			// NumberFormatException.
			holder.imgPost.setImageResource(Integer.parseInt(value.toString()));
		} else {
			holder.imgPost.setImageDrawable(null);
		}
		value = mDataList.get(position).get("head_img");
		if (value != null) {
			holder.imgUser.setImageResource(Integer.parseInt(value.toString()));
		} else {
			holder.imgUser.setImageDrawable(null);
		}

		
		return convertView;
	}

	public static class ViewHolder {
		public TextView txtPostTitle;
		public TextView txtPostUser;
		public TextView txtPostDate;
		public ImageView imgPost;
		public ImageView imgUser;
	}
}
