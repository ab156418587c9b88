/*
 * Drives the home tab inside an existing view: an auto-rotating banner pager with dot indicators,
 * a post list, pull-down refresh, and paging when the scroll view is released at its bottom.
 * loadData fires the network requests, while onBannerData and onHomeListData rebuild the screen
 * from LocalCached. Both methods rely on the LocalCached collections staying in step with the
 * views built from them. A java.util.Timer posts BANNER_SWITCH_MSG to the main activity handler,
 * and onBannerSwitch advances the pager only while isShow is true. Shared views and the tapped
 * item's bitmap are handed over through the UIController singleton.
 */
package com.torsavik.bundroidapp.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torsavik.bundroidapp.R;
import com.torsavik.bundroidapp.adapter.HomeListAdapter;
import com.torsavik.bundroidapp.common.BottomBar;
import com.torsavik.bundroidapp.common.CommonLib;
import com.torsavik.bundroidapp.common.DateString;
import com.torsavik.bundroidapp.common.DisplayUtil;
import com.torsavik.bundroidapp.common.HandlerShare;
import com.torsavik.bundroidapp.common.PicUtil;
import com.torsavik.bundroidapp.common.UIController;
import com.torsavik.bundroidapp.data.BundEntity;
import com.torsavik.bundroidapp.data.JsonParser;
import com.torsavik.bundroidapp.data.LocalCached;
import com.torsavik.bundroidapp.net.AsynHtmlLoader;
import com.torsavik.bundroidapp.net.JsonFromServer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class HomePage implements PullDownScrollView.RefreshListener
{
	private LoopViewPager mBannerPager = null;
	Timer timerBanner = null;
	/**
	 * Holds the next banner index to show; onBannerSwitch uses it and then post-increments it, and
	 * onBannerData resets it to 0.
	 */
	int mCurrentBannerIndex = 0;
	private Context mContext;
	private View viewHome = null; // home_page
	private ListView mHomeListView = null;
	private HomeListAdapter mHomeListAdapter = null;
	private ImageView logoBar = null;
	private ScrollView mScrollView;
	/**
	 * Banner page views, in the same order as LocalCached.mBannerList. Banner indexes into views
	 * and mBannerList are assumed to match.
	 */
	final ArrayList<View> views = new ArrayList<View>();
	private PullDownScrollView mPullDownScrollView;
	AsynHtmlLoader mHtmlLoader = null;
	/**
	 * Last page requested for the post list. It starts at 1, the page that loadData asks for, and
	 * grows by one per bottom release.
	 */
	int mMaxPage = 1; // 当前最大分页
	BottomBar mBottomBar;
	LinearLayout mNextPageProgress; //小圈圈
	int testProgress = 0;
	/**
	 * Gates banner switching and is toggled by onResume and onPause, so a hidden home tab does not
	 * rotate or send show counts.
	 */
	boolean isShow = false;
	/**
	 * Becomes true on the first scroll move and is never cleared in this class. From then on,
	 * every banner switch also clears the pager's focus.
	 */
	boolean beginScroll = false;
	
	public HomePage(Context c, View v, LinearLayout llBottom)
	{
		mContext=c;
		mBottomBar = new BottomBar(c, llBottom);
		viewHome = v;
		mNextPageProgress = (LinearLayout)viewHome.findViewById(R.id.home_progress_layout);
		logoBar = (ImageView)viewHome.findViewById(R.id.logobar);
		logoBar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the logo scrolls back to the top and brings the bottom bar back, but
				// only once the scroll view has been looked up.
				if (null != mScrollView)
				{
					mScrollView.fullScroll(ScrollView.FOCUS_UP);
					mBottomBar.show();
				}
			}
		});
		
		mHomeListView = (ListView)viewHome.findViewById(R.id.home_listview);
		mHomeListAdapter = new HomeListAdapter(c);
		mHomeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The bitmap is reset first so a stale image from an earlier tap never carries
				// over when the row view is null.
				UIController.instance().mArticleBmp = null;
				if (view != null) {
					ImageView iv = (ImageView) view
							.findViewById(R.id.home_post_img);
					UIController.instance().mArticleBmp = PicUtil
							.convertViewToBitmap(iv);
				}
				int i = 0;
				String art_id = null;
				String title = "";
				String img_url = "";
				String ad_url = "";
				// The row position is matched by walking the keySet to the same index. This works
				// because onHomeListData fills the adapter in that same keySet order, but only as
				// long as the map is not changed between the fill and the tap.
				for (String k : LocalCached.mHomePostList.keySet()) {
					if (i != position) {
						i++;
						continue;
					} else {
						art_id = LocalCached.mHomePostList.get(k).id;
						title = LocalCached.mHomePostList.get(k).post_title;
						img_url = LocalCached.mHomePostList.get(k).post_img_url;
						ad_url = LocalCached.mHomePostList.get(k).ad_url;
						break;
					}
				}
				
				// An ad link takes priority over the article. If no key matched the position,
				// art_id stays null and nothing opens.
				if (ad_url != null && !ad_url.isEmpty()) {
					Intent intent = new Intent(mContext, HtmlActivity.class);
					intent.putExtra("html_url", ad_url);
					mContext.startActivity(intent);
				} else if (art_id != null) {
					Intent intent = new Intent(mContext, ArticleActivity.class);
					intent.putExtra("article_id", art_id);
					intent.putExtra("title", title);
					intent.putExtra("img_url", img_url);
					mContext.startActivity(intent);
				}
			}
		});
		
		//scrolleview
		mScrollView= (ScrollView)viewHome.findViewById(R.id.home_scroll_view) ;
		UIController.instance().home_scroll = mScrollView;
		mScrollView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (null != mBottomBar)
				{
					// The bottom bar sees every touch first. Returning false at the end lets the
					// ScrollView still handle the scroll itself.
					mBottomBar.onScrollViewTouchEvent(event);
				}
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					// moveCount counts MOVE events since the last qualifying UP. A move also
					// clears stopBannerTimer, which re-enables the timer's switch messages.
					moveCount++;
					{
						beginScroll = true;
						UIController.instance().stopBannerTimer = false;
					}
					break;
				case MotionEvent.ACTION_UP:
					break;
				}
				
				// released at the bottom after scrolling: load the next page
				if (event.getAction() == MotionEvent.ACTION_UP && moveCount > 0)
	            {
					moveCount = 0;
					View view = ((ScrollView) v).getChildAt(0);
		            // Bottom test: with a 3000 px child, a 1000 px tall view and scrollY 2000,
		            // 3000 <= 2000 + 1000 holds, so page mMaxPage + 1 is requested ten posts at a
		            // time and the spinner row is shown.
		            if (view.getMeasuredHeight() <= v.getScrollY() + v.getHeight()) {
		            	mMaxPage++;
		            	JsonFromServer.getPostListJson("10", Integer.toString(mMaxPage));
		            	showBottomProgress(true);
		            }
	            }
				return false;
			}
		});
		
		TextView tvDate = (TextView)viewHome.findViewById(R.id.home_date_text); 
		tvDate.setText(DateString.getHomeDate());
        
		//bannerpager
		mBannerPager   = (LoopViewPager)viewHome.findViewById(R.id.bannerSwitcher); 
		WindowManager wm=(WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
    	int width=wm.getDefaultDisplay().getWidth();
    	ViewGroup.LayoutParams bp = mBannerPager.getLayoutParams();
    	// The banner keeps a 4:3 shape based on the screen width; for example, a 1080 px width
    	// gives an 810 px height.
    	bp.height= width*3/4;
    	mBannerPager.setLayoutParams(bp);
    	
    	mBannerPager.setOnPageChangeListener(new MyOnPageChangeListener());
		
    	UIController.instance().child_cvp = mBannerPager;
    	
    	tvDate.setFocusable(true);  
    	tvDate.setFocusableInTouchMode(true);  
    	// The date text takes the initial focus, which keeps focus off the banner pager and the
    	// list when the page opens.
    	tvDate.requestFocus();
    	    	
    	//pull down lis
		mPullDownScrollView = (PullDownScrollView) viewHome.findViewById(R.id.refresh_root);
		UIController.instance().pull_scroll = mPullDownScrollView;
		mPullDownScrollView.setRefreshListener(this);
		mPullDownScrollView.setPullDownElastic(new PullDownElasticImp(mContext)); 
	}
	
	public void onBannerSwitch()
	{
		if (isShow)
		{
			if (LocalCached.mBannerList != null && LocalCached.mBannerList.size() > 0)
			{
		    	// The index wraps to 0 once it reaches the number of views. With three banners,
		    	// the pages shown are 0, 1, 2, then 0 again.
		    	if (mCurrentBannerIndex == views.size())
		    	{
		    		mCurrentBannerIndex = 0;
		    	}
		    	final BundEntity.BannerEntity entity = LocalCached.mBannerList.get(mCurrentBannerIndex);
		    	// The show-count request runs on its own thread so the network call stays off the
		    	// UI thread that runs this switch.
		    	if (entity.show_count_url != null && !entity.show_count_url.isEmpty() && isShow)
		    	{
		    		Thread reqThread = new Thread()
		    		{
		    			@Override
		    			public void run()
		    			{
		    				super.run();
		    				JsonParser.requestCountUrl(entity.show_count_url);
		    			}
		    		};
		    		reqThread.start();
		    	}
		    	// The post-increment shows the current index and then leaves the next one ready
		    	// for the following tick.
		    	mBannerPager.setCurrentItem(mCurrentBannerIndex++);
		    	if (beginScroll)
		    	{
		    		mBannerPager.clearFocus();
		    	}
			}
		}
	}
	
	public void onBannerData(String[] urlArr)
	{
		// Each call rebuilds the views, the indicator dots and the adapter from scratch, and it
		// starts a new Timer.
		mHtmlLoader = new AsynHtmlLoader();
    	mCurrentBannerIndex = 0;
    	
    	int nBannerCount = urlArr.length;
    	views.clear();
    	
    	LinearLayout linearLayout = (LinearLayout)viewHome.findViewById(R.id.viewGroup);
    	linearLayout.removeAllViews();
    	tips = new ImageView[nBannerCount];   
		for (int i = 0;i < nBannerCount ; i++)
		{
    		ImageView imageView = new ImageView(mContext);
    		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    		imageView.setLayoutParams(layoutParams);
    		ImageLoader.getInstance().displayImage(urlArr[i], imageView);
    		// Each banner reads mBannerList at the same index i, so urlArr must not be longer than
    		// mBannerList.
    		final String link = LocalCached.mBannerList.get(i).html_url;
    		imageView.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				// Clicks hand the link to openUrl on a new thread, which keeps the count
    				// request inside openUrl off the UI thread.
    				new Thread() {
    					@Override
    					public void run() {
    						new JavaScriptInterface(mContext).openUrl(link, null);
    					}
    				}.start();
    			}
    		});
    		views.add(imageView);
    		
    		ImageView imageView2 = new ImageView(mContext);
    		tips[i] = imageView2;
    
    		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    		layoutParams2.rightMargin = 3;
    		layoutParams2.leftMargin = 3;
    		imageView2.setBackgroundResource(R.drawable.piuf);
    		linearLayout.addView(imageView2, layoutParams2);
		}
		
		PagerAdapter mPagerAdapter = new PagerAdapter()
		{
			@Override
			public int getCount()
			{
				return views.size();
			}
			
			@Override
			public boolean isViewFromObject(View view, Object object)
			{
				return view == object;
			}
	
			// destroyItem does nothing, so page views stay attached to the pager once they have
			// been added.
			@Override
			public void destroyItem(View container, int position, Object object)
			{
			}
	
			@Override
			public Object instantiateItem(View container, int position)
			{
				// Any exception from addView is ignored, so a page whose view is already attached
				// still returns that same view. isViewFromObject then matches it by identity.
				try
				{
					ViewPager viewPage = ((ViewPager) container);
					viewPage.addView(views.get(position));
				} catch (Exception e)
				{
				}
				
				return views.get(position);
			}
		};
		
		mBannerPager.setAdapter(mPagerAdapter);
		// The dots must be built before this call, because setTipBackground walks tips.
		setTipBackground(0);
		timerBanner = new Timer();
    	final TimerTask task = new TimerTask()
		{
			@Override
			public void run() {
				// The timer runs on its own thread, so it only posts a message. The switch then
				// happens wherever the main activity's handler runs it.
				if (!UIController.instance().stopBannerTimer)
				{
					Message msg = HandlerShare.gMainActivityHandler.obtainMessage();
					msg.arg1 = HandlerShare.BANNER_SWITCH_MSG;
					HandlerShare.gMainActivityHandler.sendMessage(msg);
				}
			}
    	};
    	// The first switch comes after 15 seconds, and later switches come every 5 seconds.
    	timerBanner.schedule(task, 15000, 5000);
	}
	
	public void onHomeListData()
	{
		// The spinner row is hidden on every list result, even an empty one; the adapter is left
		// as it was when the map is empty.
		showBottomProgress(false);
		int nSize = LocalCached.mHomePostList.size();
		if (nSize > 0)
		{
			mHomeListAdapter.init();
			for (String k : LocalCached.mHomePostList.keySet())
			{	
				BundEntity.PostEntity ent = LocalCached.mHomePostList.get(k);
				mHomeListAdapter.addItem(ent);
			}
			
			mHomeListView.setAdapter(mHomeListAdapter);
			// The list sits inside a ScrollView, so its height is set explicitly from the new
			// items after each fill.
			CommonLib.setListViewHeight(mHomeListView);
		}
	}
	
	public void onResume()
	{
		mBottomBar.show();
		isShow = true;
	}
	
	public void onPause()
	{
	    isShow = false;
	}
	
	public class JavaScriptInterface 
	{
	    private Context mCtx;
	    public JavaScriptInterface(Context c) 
	    {
	        mCtx = c;
	    }
	    
	    public void openUrl(String link, String hideTitle) 
	    {
	        Log.d("webjs", "javascript call my java--------------link=" + link + ",    hideTitle ="+hideTitle);
	        // Links under the article path open the native article screen. Every other link opens
	        // in HtmlActivity.
	        if (link.contains("http://www.pics.example/mpost"))
	        {
	        	Intent intent = new Intent(mContext, ArticleActivity.class);
	        	
	        	// The offset 6 is the length of "mpost/", so a link ending in "mpost/123" yields
	        	// the id "123".
	        	String aid = link.substring(link.indexOf("mpost/") + 6);
	        	int s = LocalCached.mBannerList.size();
	        	int i;
	        	String title = "";
	        	String img_url = "";
	        	String click_count_url = "";
	        	for (i = 0; i < s; i ++)
	        	{
	        		if (LocalCached.mBannerList.get(i).id != null && !LocalCached.mBannerList.get(i).id.isEmpty() && LocalCached.mBannerList.get(i).id.equals(aid))
	        		{
	        			title = LocalCached.mBannerList.get(i).pic_text;
	        			img_url = LocalCached.mBannerList.get(i).pic_url;
	        			click_count_url = LocalCached.mBannerList.get(i).click_count_url;
	        			break;
	        		}
	        	}	        	        	
	        	if (click_count_url != null && !click_count_url.isEmpty())
	        		JsonParser.requestCountUrl(click_count_url);

	        	UIController.instance().mArticleBmp = null;
				// If no banner id matched, i ends equal to the list size, so no bitmap is taken
				// and mArticleBmp stays null.
				if (i < LocalCached.mBannerList.size()) {
					UIController.instance().mArticleBmp = PicUtil
							.convertViewToBitmap(views.get(i));
				}
	        	intent.putExtra("article_id", aid);
	        	intent.putExtra("title", title);
	        	intent.putExtra("img_url", img_url);
				mContext.startActivity(intent);
	        }
	        else
	        {
	        	Intent intent = new Intent(mContext, HtmlActivity.class);
	        	intent.putExtra("html_url", link);
	        	mContext.startActivity(intent);
	        }
	    }
	}
	
	public void loadData()
	{
		// This requests the banners and the first page of ten posts; the results come back through
		// onBannerData and onHomeListData.
		JsonFromServer.getHomeBannerPictures();
		JsonFromServer.getPostListJson("10", "1");
	}

	//top slide
	private ImageView[] tips;
	int moveCount;
	//设置顶部图片指示器的小圆点
	private void setTipBackground(int selectItems)
	{
		// Exactly one dot, at selectItems, gets the selected drawable; all the others are reset.
		for(int i = 0;i< tips.length; i++)
		{    
			if (i == selectItems) 
			{
				tips[i].setBackgroundResource(R.drawable.pif);
			}
			else
			{
				tips[i].setBackgroundResource(R.drawable.piuf);
			}
		}
	}
		
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrollStateChanged(int state)
		{
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}
		@Override
		public void onPageSelected(int position)
		{
			// The dot follows both automatic switches and swipes, since both change the selected
			// page.
			setTipBackground(position);
		}
	}

	public void onStop()
	{
		if(timerBanner != null) 
		{
			// A cancelled java.util.Timer cannot be rescheduled, which is why onBannerData always
			// creates a new one.
			timerBanner.cancel();
		}
	}
	
	//显示下一页加载进度
	private void showBottomProgress(boolean isShow)
	{
		// The spinner row is shown or hidden by setting its height to 30 dp, converted with
		// DisplayUtil.dip2px, or to 0, not by changing its visibility.
		if (null != mNextPageProgress)
		{
			if (isShow)
			{
				ViewGroup.LayoutParams bp = mNextPageProgress.getLayoutParams();
				bp.height = DisplayUtil.dip2px(mContext, 30);
				mNextPageProgress.setLayoutParams(bp);
			}
			else
			{
				ViewGroup.LayoutParams bp = mNextPageProgress.getLayoutParams();
				bp.height = 0;
				mNextPageProgress.setLayoutParams(bp);
			}
		}
	}
	
	AutoLoadListener.AutoLoadCallBack callBack = new AutoLoadListener.AutoLoadCallBack() {
		@Override
		public void execute(String url) {
			// Shows the url passed to execute as a toast.
			Toast.makeText(mContext, url, 500).show();
		}
	};
	
	@Override
	public void onRefresh(PullDownScrollView view) {
		// The banner timer stops during a refresh; the reload started by loadData leads to
		// onBannerData, which creates a new one.
		if(timerBanner != null)
			timerBanner.cancel();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// After a fixed 2 second delay, the pull header is closed first and then both
				// requests are sent again.
				mPullDownScrollView.finishRefresh("刷啊刷~");
				loadData();
			}
		}, 2000);
	}
}
