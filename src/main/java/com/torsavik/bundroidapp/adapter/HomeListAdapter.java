/*
 * Backs the home feed list with BundEntity.PostEntity items, showing each post's title, source,
 * date and remote picture. addItem records each post along with per-URL entries in two maps, and
 * init clears all three collections together. getView inflates a row once, sizes it from the
 * screen width, adds a small centered spinner, and caches the views in a ViewHolder held as the
 * view tag. Pictures are fetched through the shared ImageLoader, whose listener callbacks toggle
 * the spinner and write LOADING or LOADED into the per-URL map.
 */
package com.torsavik.bundroidapp.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.torsavik.bundroidapp.R;
import com.torsavik.bundroidapp.common.CommonLib;
import com.torsavik.bundroidapp.common.UIController;
import com.torsavik.bundroidapp.data.BundEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeListAdapter extends BaseAdapter{
	/**
	 * Int markers stored in mPicLoadedMap and in ViewHolder.loadedState.
	 */
	final int LOADING = 0;
	final int LOADED = 1;
	
	
	private Context mContext;
	private	List<BundEntity.PostEntity>	mDataList;
	/**
	 * Keyed by image URL rather than by position, so two posts that share a URL also share one
	 * entry. A null URL is still a valid HashMap key.
	 */
	private HashMap<String, Integer>	mPicLoadedMap;
	private HashMap<String, Boolean>	mIsFirstMap;
	
	public HomeListAdapter(Context context){
		mContext = context;
		mDataList	= new ArrayList<BundEntity.PostEntity>();
		mPicLoadedMap = new HashMap<String, Integer>();
		mIsFirstMap = new HashMap<String, Boolean>();
	}
	
	public void	init(){
		if ( mDataList.size() > 0 )		mDataList.clear();
		if ( mPicLoadedMap.size() > 0 )		mPicLoadedMap.clear();
		if ( mIsFirstMap.size() > 0 )		mIsFirstMap.clear();
	}
	
	/**
	 * Every added post starts with its image state at LOADING.
	 */
	public void addItem(BundEntity.PostEntity item){
		if ( item != null ){
			mDataList.add(item);
			mPicLoadedMap.put(item.post_img_url, LOADING);
			mIsFirstMap.put(item.post_img_url, true);
		}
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

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.home_list_item, null);
			
			ViewHolder holder = new ViewHolder();
			
			RelativeLayout parentLayout = (RelativeLayout) convertView.findViewById(R.id.home_list_layout );
			
			// Item height follows a 16:9 ratio of the screen width
			WindowManager wm = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
	        int width = wm.getDefaultDisplay().getWidth();
	        ViewGroup.LayoutParams bp = parentLayout.getLayoutParams();
	        // Integer arithmetic truncates the result. For example, a 1080-pixel-wide screen gives
	        // 1080*9 = 9720, and 9720 / 16 gives a row height of 607 pixels.
	        bp.height = (width * 9) / 16;
	        parentLayout.setLayoutParams(bp);
			
			
			holder.txtPostTitle = (TextView) convertView.findViewById(R.id.home_post_title_txt);
			holder.txtPostUser			= (TextView) convertView.findViewById(R.id.home_user_nickname_txt);
			holder.txtPostDate  		= (TextView) convertView.findViewById(R.id.home_post_date_txt);
			holder.imgPost          	= (ImageView) convertView.findViewById(R.id.home_post_img);
			holder.loadedState = LOADING;
			// The spinner is created in code rather than in the item layout. It is added centered
			// to the row's RelativeLayout and stays hidden until a load starts.
			holder.progressbar = new ProgressBar(mContext,null,android.R.attr.progressBarStyleSmall);
			RelativeLayout.LayoutParams progresslayout = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			progresslayout.addRule(RelativeLayout.CENTER_IN_PARENT);
			holder.progressbar.setLayoutParams(progresslayout);
			holder.progressbar.setVisibility(View.INVISIBLE);
			parentLayout.addView(holder.progressbar);
			
			
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		String value = mDataList.get(position).post_title;
		if (value != null) {
			holder.txtPostTitle.setText(value);
		}
		
		
		value = mDataList.get(position).post_src;
		if (value != null) {
			holder.txtPostUser.setText(value);
		}
		value = mDataList.get(position).post_date;
		if (value != null) {
			// The stored date is shown through CommonLib.getBundDate instead of as raw text.
			holder.txtPostDate.setText(CommonLib.getBundDate(value));
		}
		
		final String imgValue = mDataList.get(position).post_img_url;
		// Captured as finals so the anonymous listener below can still reach this row's spinner
		// and URL after getView returns.
		final ProgressBar pb = holder.progressbar;
		if (imgValue != null) {
			// ImageLoader ties the request to this ImageView and uses the display settings from
			// UIController's shared options. Its callbacks may arrive after getView has returned.
			ImageLoader.getInstance().displayImage(imgValue, holder.imgPost ,
					UIController.instance().options, new SimpleImageLoadingListener(){ 
			
	             @Override
	             public void onLoadingStarted(String imageUri, View view) {
	            	 mPicLoadedMap.put(imgValue, LOADING);
	            	 pb.setVisibility(View.VISIBLE);
	             }
	
	             // A failed load only hides the spinner. The URL's map entry keeps the LOADING
	             // value written when the load started.
	             @Override
	             public void onLoadingFailed(String imageUri, View view,
	                     FailReason failReason) {
	            	 pb.setVisibility(View.INVISIBLE);
	             }
	
	             @TargetApi(9)
				@Override
	             public void onLoadingComplete(String imageUri, View view,
	                     Bitmap loadedImage) {
	            	 // The spinner is hidden after a load, successful or failed.
	            	 mPicLoadedMap.put(imgValue, LOADED);
	            	 pb.setVisibility(View.INVISIBLE);
	             }
	         });
		} else {
			// no picture: a recycled row drops the last post's picture and spinner
			ImageLoader.getInstance().cancelDisplayTask(holder.imgPost);
			holder.imgPost.setImageDrawable(null);
			pb.setVisibility(View.INVISIBLE);
		}
		
		
		return convertView;
	}

	/**
	 * Caches one row's views so findViewById runs only at inflation. The progress bar is kept here
	 * because it is not part of the inflated layout.
	 */
	public static class ViewHolder {
		public TextView txtPostTitle;
		public TextView txtPostUser;
		public TextView txtPostDate;
		public ImageView imgPost;
		public ImageView imgPraise;
		int loadedState;
		ProgressBar progressbar;
	}
}
