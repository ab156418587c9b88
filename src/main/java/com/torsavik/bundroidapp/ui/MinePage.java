/*
 * Drives the Mine tab's view. initPage must be called once to find the layouts, create the list
 * adapter and attach the click and touch listeners; after that, onData fills the list from
 * LocalCached.mMinePostList. loadData only sends the collection-list request, and MainActivity's
 * handler calls onData when the data arrives. onData shows either the collected-posts list or the
 * empty-state layout, not both.
 */
package com.torsavik.bundroidapp.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavik.bundroidapp.R;
import com.torsavik.bundroidapp.adapter.HomeListAdapter;
import com.torsavik.bundroidapp.common.BottomBar;
import com.torsavik.bundroidapp.common.PicUtil;
import com.torsavik.bundroidapp.common.UIController;
import com.torsavik.bundroidapp.data.BundEntity;
import com.torsavik.bundroidapp.data.LocalCached;
import com.torsavik.bundroidapp.net.JsonFromServer;

public class MinePage {
	private View viewMine=null;
	private ListView mMineListView = null;
	private HomeListAdapter mMineListAdapter = null;	
	/**
	 * Set to true only when onData finds at least one post, and never reset here.
	 */
	boolean isLoaded = false;
    BottomBar mBottomBar = null;

	private Context mContext; 
	
	RelativeLayout collect_layout;
	LinearLayout   not_collect_layout;
		
	public MinePage(Context c, View vPage, LinearLayout llBottom) {
		viewMine = vPage;
		mContext = c;
		
		// BottomBar wraps the bottom layout shared by all pages; list touches and onResume drive
		// it.
		mBottomBar = new BottomBar(c, llBottom);
	} 
	
	public void initPage() {
		final TextView tvMineDate = (TextView)viewMine.findViewById(R.id.mine_date_text);	
		tvMineDate.setText("收藏过的内容");

		collect_layout = ((RelativeLayout) viewMine.findViewById(R.id.collect_list_layout));
		// The page starts in the empty state until onData reports posts.
		collect_layout.setVisibility(View.INVISIBLE);
		not_collect_layout = (LinearLayout) viewMine.findViewById(R.id.not_collect_layout);
		not_collect_layout.setVisibility(View.VISIBLE);
		
		mMineListView = (ListView)viewMine.findViewById(R.id.mine_listview);
		mMineListAdapter = new HomeListAdapter(mContext);
	
		mMineListView.setOnItemClickListener(new OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes LocalCached.mMinePostList directly. This matches the rows
				// because onData adds the entities to the adapter in the same order.
				String art_id = LocalCached.mMinePostList.get(position).id; 
				
				if ( art_id != null && !art_id.isEmpty() ) {
					
					if ( view != null ) {
						ImageView iv = (ImageView)view.findViewById(R.id.home_post_img);
						
						// The row's thumbnail is captured as a bitmap into UIController before the
						// next screen is launched.
						UIController.instance().mArticleBmp = PicUtil.convertViewToBitmap (iv);
					}
					
					String ad_url = LocalCached.mMinePostList.get(position).ad_url;
					
					// A non-empty ad_url opens in HtmlActivity; otherwise the post opens in
					// ArticleActivity, marked as already collected.
					if ( ad_url != null && !ad_url.isEmpty() ) {	
							Intent intent = new Intent(mContext, HtmlActivity.class);        
							
							intent.putExtra("html_url", ad_url);
							mContext.startActivity(intent);
					}
					else {
						Intent intent = new Intent(mContext, ArticleActivity.class);
						
						intent.putExtra("collected", true);
						intent.putExtra("article_id", LocalCached.mMinePostList.get(position).id);						
						intent.putExtra("title", LocalCached.mMinePostList.get(position).post_title);
						
						intent.putExtra("img_url", LocalCached.mMinePostList.get(position).post_img_url);
						
						mContext.startActivity(intent);
					}
				}
			}			
		});
		 
		mMineListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if ( mBottomBar != null)
				   mBottomBar.onTouchEvent(event);
				
				// Returning false leaves the touch unconsumed, so the list still scrolls and
				// delivers item clicks after the bottom bar sees the event.
				return false;
			}});

	}
	
	public void onData() {
		final TextView tvNick = (TextView)viewMine.findViewById(R.id.nick_name_txt);		
		tvNick.setText(LocalCached.mUserName);
	
		int nSize = LocalCached.mMinePostList.size();
		
		// With zero posts, only the layout visibility changes; the adapter contents and isLoaded
		// keep their earlier state.
		if ( nSize <= 0) {
			collect_layout.setVisibility(View.INVISIBLE);
			not_collect_layout.setVisibility(View.VISIBLE);	
		}
		else {			
			collect_layout.setVisibility(View.VISIBLE);
			not_collect_layout.setVisibility(View.INVISIBLE);
					
			// The adapter is reset with init before each refill and attached to the list again
			// afterwards.
			mMineListAdapter.init();
			
			for ( int i = 0; i < nSize; i++) {
				BundEntity.PostEntity ent = LocalCached.mMinePostList.get(i);
				
				mMineListAdapter.addItem(ent);
			}
			
			mMineListView.setAdapter(mMineListAdapter);
			
			isLoaded = true;
		}
	}
	
	public void loadData() {
		// Only the request is sent here; nothing changes on screen until onData runs.
		JsonFromServer.getCollectionListJson();
	}
	
	/**
	 * Shows the shared bottom bar each time the Mine tab becomes current.
	 */
	public void onResume() {
		if (mBottomBar != null)
		   mBottomBar.show();		
	}
		
}
