/*
 * Supplies comment rows built from maps keyed "content", "nick_name", "date" and "head_img". Maps
 * are appended with addItem and wiped with init. getView inflates a row once, caches its views in
 * a ViewHolder kept as the view tag, and rebinds from the position's map on each call.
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

public class CommentListAdapter extends BaseAdapter{
	private Context mContext;
	private	List<Map<String, Object>>	mDataList;
	
	public CommentListAdapter(Context context){
		mContext = context;
		mDataList	= new ArrayList<Map<String, Object>>();
	}
	
	public void	init(){
		// Empties the backing list so the adapter can be refilled. On an already empty list
		// nothing happens.
		if ( mDataList.size() > 0 )		mDataList.clear();
	}
	
	public void addItem(Map<String, Object> item){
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
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.comment_list_item, null);
			
			ViewHolder holder = new ViewHolder();
			holder.txtCommentContent	= (TextView) convertView.findViewById(R.id.comment_content_txt);
			holder.txtCommentUser    	= (TextView) convertView.findViewById(R.id.comment_nickname_txt);
			holder.txtCommentDate		= (TextView) convertView.findViewById(R.id.comment_date_txt);
			holder.imgUser          	= (ImageView) convertView.findViewById(R.id.comment_user_head_img);
			convertView.setTag(holder);
			
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		
		// Each text value goes through toString, so any object type stored under the key can be
		// shown.
		String value = mDataList.get(position).get("content").toString();
		if (value != null) {
			holder.txtCommentContent.setText(value);
		}
		
		value = mDataList.get(position).get("nick_name").toString();
		if (value != null) {
			holder.txtCommentUser.setText(value);
		}
		
		value = mDataList.get(position).get("date").toString();
		if (value != null) {
			holder.txtCommentDate.setText(value);
		}
		
		Object objValue = mDataList.get(position).get("head_img");
		if (objValue != null) {
			// head_img holds a drawable resource id, stored either as an Integer or as a numeric
			// string. A value such as "abc" makes parseInt throw NumberFormatException.
			holder.imgUser.setImageResource(Integer.parseInt(objValue.toString()));
		} else {
			// Clearing the image keeps a recycled row from showing the previous comment's avatar.
			holder.imgUser.setImageDrawable(null);
		}
		
		return convertView;
	}
	
	public static class ViewHolder {
		public TextView txtCommentContent;
		public TextView txtCommentUser;
		public TextView txtCommentDate;
		public ImageView imgUser;
	}
}
