/*
 * Builds the hot-posts screen from an already inflated view. initPage sets up the today/week
 * toggle and the list's touch, item-click and scroll listeners, and must run before onHotData,
 * which uses the list and adapter it creates. loadData requests the hot list for today or the
 * week, depending on isToday, and onHotData rebuilds the adapter from LocalCached.mHotPostList.
 * Item clicks read that same shared list by position. Touches on the list go to the bottom bar,
 * which onResume shows again.
 */
package com.torsavik.bundroidapp.ui;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.torsavik.bundroidapp.R;
import com.torsavik.bundroidapp.adapter.HomeListAdapter;
import com.torsavik.bundroidapp.common.BottomBar;
import com.torsavik.bundroidapp.common.PicUtil;
import com.torsavik.bundroidapp.common.UIController;
import com.torsavik.bundroidapp.data.BundEntity;
import com.torsavik.bundroidapp.data.LocalCached;
import com.torsavik.bundroidapp.net.JsonFromServer;

public class HotPage{
	View viewHot = null;
	private ListView mHotListView = null;
	private HomeListAdapter mHotListAdapter = null;
	/**
	 * Starts true to match the focused "today" image that initPage sets.
	 */
	boolean isToday = true; 
	int mCurrentPage = 1;
	boolean isTodayLoaded = false;
	boolean isWeekLoaded = false;
	Context mContext = null;
	BottomBar mBottomBar = null;
	AutoLoadListener.AutoLoadCallBack callBack = new AutoLoadListener.AutoLoadCallBack(){
		@Override
		public void execute(String url) {
			Toast.makeText(mContext, url, 500).show();
		}
	};
	public HotPage(Context context,View v,LinearLayout llBottom){
		viewHot = v;
		mContext = context;
		mBottomBar = new BottomBar(context,llBottom);
	}	
	public void initPage(){
		final ImageView btnToday = (ImageView)viewHot.findViewById(R.id.hot_today_btn);
		final ImageView btnWeek = (ImageView)viewHot.findViewById(R.id.hot_week_btn);	
		btnToday.setImageResource(R.drawable.today_focus);
		btnWeek.setImageResource(R.drawable.week_normal);
		btnToday.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {		
				// A click on the tab that is already selected does nothing, so data is requested
				// only when the range actually changes.
				if (isToday==false){
					btnToday.setImageResource(R.drawable.today_focus);
					btnWeek.setImageResource(R.drawable.week_normal);
					isToday = true;
					loadData();
				}
			}
		});
		btnWeek.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (isToday==true){
					btnToday.setImageResource(R.drawable.today_normal);
					btnWeek.setImageResource(R.drawable.week_focus);
					isToday = false;		
					loadData();
				}
			}			
		});	
		// The adapter is created here but attached only in onHotData, once there is data to show.
		mHotListView = (ListView)viewHot.findViewById(R.id.hot_listview);
		mHotListAdapter = new HomeListAdapter(mContext);
		
		mHotListView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(mBottomBar != null)
					mBottomBar.onTouchEvent(event);
				// Returning false leaves the event unconsumed, so the list still scrolls and
				// receives item clicks after the bottom bar sees it.
				return false;
			}			
		});	
		
		mHotListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// position is used directly as an index into LocalCached.mHotPostList, so the
				// adapter must hold that list's items in the same order.
				String art_id = LocalCached.mHotPostList.get(position).id;
				if(art_id ==null || art_id.isEmpty()){
					return;
				}
				
				if(view!=null){//保存所选文章的图片
					ImageView iv = (ImageView )view.findViewById(R.id.home_post_img);
					// The bitmap is stored in the shared UIController before either activity
					// starts, so the next screen can read it.
					UIController.instance().mArticleBmp = PicUtil.convertViewToBitmap(iv);		
				}
				
				// A non-empty ad_url takes precedence, so such posts never open the article screen
				// even though they have an id.
				String ad_url = LocalCached.mHotPostList.get(position).ad_url;
				if(ad_url !=null && !ad_url.isEmpty()){//如果不为空，进入webview浏览
					Intent intent = new Intent(mContext,HtmlActivity.class);
					intent.putExtra("html_url", ad_url);
					mContext.startActivity(intent);	
				}else{//如果为空，进入article界面
					Intent intent = new Intent(mContext,ArticleActivity.class);
					intent.putExtra("article_id",LocalCached.mHotPostList.get(position).id);
					intent.putExtra("title", LocalCached.mHotPostList.get(position).post_title);
					intent.putExtra("img_url", LocalCached.mHotPostList.get(position).post_img_url);
					mContext.startActivity(intent);
				}
			}		
		});
		// The two true flags pause ImageLoader while the list is scrolled by touch and while it
		// flings.
		mHotListView.setOnScrollListener(
				new PauseOnScrollListener(ImageLoader.getInstance(),true,true));	
	}	
	
	public void onHotData(){
		
		int nSize = LocalCached.mHotPostList.size();
		// An empty list keeps the previous adapter contents on screen rather than clearing them.
		if(nSize > 0){
			mHotListAdapter.init();
			for (int i = 0; i < nSize; i++) {
				BundEntity.PostEntity ent = LocalCached.mHotPostList.get(i);
				mHotListAdapter.addItem(ent);
			}
			mHotListView.setAdapter(mHotListAdapter);
		}			
	}
	
	public void loadData(){
		
		// Range "1" is today and "2" is the week; both ask for "10". The loaded flags only record
		// that a request was made.
		if(isToday){
			JsonFromServer.getHotPostListJson("1", "10");//今日
			isTodayLoaded = true;
		}else{
			JsonFromServer.getHotPostListJson("2", "10");//本周	
			isWeekLoaded = true;
		}
	}
	
	/**
	 * Only the bottom bar is restored here; list data is not reloaded on resume.
	 */
	public void onResume(){
		if(mBottomBar != null)
			mBottomBar.show();		
	}
	

}
