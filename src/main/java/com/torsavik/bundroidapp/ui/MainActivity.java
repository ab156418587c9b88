/*
 * Hosts the four-tab main screen: a ViewPager over four inflated page layouts (home, hot, find,
 * mine), with a bottom row of tab icons and labels, and a page object built here for each tab. A
 * Handler published in HandlerShare.gMainActivityHandler routes incoming messages by msg.arg1 to
 * the matching page's data callback. Tab taps and swipes both end in onPageSelected, which
 * recolours the tabs, pauses or resumes pages and starts loading. The Mine tab needs a non-empty
 * LocalCached.mUserToken; without one, LoginActivity is started for a result, and a successful
 * login switches to tab 3.
 */
package com.torsavik.bundroidapp.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsavik.bundroidapp.R;
import com.torsavik.bundroidapp.common.BundHandler;
import com.torsavik.bundroidapp.common.CommonLib;
import com.torsavik.bundroidapp.common.HandlerShare;
import com.torsavik.bundroidapp.common.UIController;
import com.torsavik.bundroidapp.data.LocalCached;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class MainActivity extends BundActivity {
	
	private ViewPager mTabPager;
	
	private ImageView mTabHome;
	private ImageView mTabHot;
	private ImageView mTabFind;
	private ImageView mTabMine;
	
	private TextView mTabHomeTxt ;
	private TextView mTabHotTxt;
	private TextView mTabFindTxt;
	private TextView mTabMineTxt;
	
	View viewFind, viewHome, viewHot, viewMine;

	/**
	 * Request code that onActivityResult uses to recognise a return from the login started for the
	 * Mine tab.
	 */
	final int ENTER_MINE_PAGE_REQUEST = 0;
			
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);	
		 // This must come before setContentView, because window features cannot be requested once
		 // content has been set.
		 requestWindowFeature(Window.FEATURE_NO_TITLE); //hide the title bar
 
	     
	     setContentView(R.layout.activity_main);	
	     
	     getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN); //pan the window when the keyboard shows up
	           
		 // InitViewPager inflates viewHome, viewHot, viewFind and viewMine, so it has to run
		 // before the page objects below are built with those views.
		 InitViewPager();
		
		 // init handler
		 mLayoutBottom = (LinearLayout)findViewById(R.id.main_bottom);
		 // The handler is created on the UI thread, so its messages run there too. They cannot be
		 // processed until onCreate returns, and by then every page field it uses has been set.
		 HandlerShare.gMainActivityHandler = new BundHandler() {
				private static final long serialVersionUID = 2L;

				@Override
				public void handleMessage(Message msg) {
					switch (msg.arg1) {
					case HandlerShare.RES_BANNER_PIC_HOME_PAGE_MSG:	//banner
						// Each banner URL is a fixed base prefix plus the cached pic_url; three
						// cached banners give a three-element array in list order. With no
						// banners, the home page is not notified.
						int bannerCount = LocalCached.mBannerList.size();
						
						if ( bannerCount > 0 )	{
							String[] arrUrl = new String[bannerCount];
							
							for ( int i = 0; i < bannerCount; i++) {
								arrUrl[i] = "http://www.pics.example/upload/" + LocalCached.mBannerList.get(i).pic_url;
							}
							
							mHomePage.onBannerData(arrUrl);
						}
						
						break;
					case HandlerShare.RES_POST_LIST_MSG: //Home article list data 
						mHomePage.onHomeListData();
						break;
					// The request constant and the response constant both refresh the hot page in
					// the same way.
					case HandlerShare.REQ_HOT_POST_LIST_MSG:	//Hot list data
						mHotPage.onHotData();
						break;
					case HandlerShare.RES_HOT_POST_LIST_MSG: //Hot list data
						mHotPage.onHotData();
						break;
					case HandlerShare.RES_FIND_CATEGORY_LIST_MSG: //find data
						mFindPage.onFindData();
						break;
					 case HandlerShare.REQ_COLLECTION_LIST_MSG: // mine data	
						 mMinePage.onData();
						 
						 break;	
						 
					 case HandlerShare.COLLECT_ARTICLE_MSG: //add to collection
						 // Status "0" means the article was collected, "1" a missing key, "2" a
						 // missing article id, "3" a server failure, "4" an invalid key and "5" an
						 // article already collected; other values show nothing.
						 String status = msg.getData().getString("status");			 
						 if ( status.equalsIgnoreCase("0")) {
								CommonLib.showTips(MainActivity.this,"收藏成功");
							}
							else if (status.equalsIgnoreCase("1") ) {
								CommonLib.showTips(MainActivity.this,"缺少key");
							}
							else if (status.equals("2") ) {
								CommonLib.showTips(MainActivity.this,"缺少文章id");
							}
							else if (status.equals("3") ) {
								CommonLib.showTips(MainActivity.this,"服务器处理失败");
							}		
							else if (status.equals("4") ) {
								CommonLib.showTips(MainActivity.this,"key无效");
							}	
							else if (status.equals("5") ) {
								CommonLib.showTips(MainActivity.this,"请勿重复收藏");
							}	
						break;
					 case HandlerShare.FIND_SEARCH_MSG: //search
						 mFindPage.onSearchResult();
						 
						 break;
					case HandlerShare.BANNER_SWITCH_MSG: //banner switch
										
						mHomePage.onBannerSwitch();
						
						break;
						
					}
				}
		 };
		 
		 mHandler =  HandlerShare.gMainActivityHandler;
	     //init all page
		 mHomePage = new HomePage(MainActivity.this, viewHome, mLayoutBottom);
		  
		 // Hot and Mine need initPage to wire their views before any data arrives; the home page
		 // gets no initPage call here.
		 mHotPage = new HotPage(MainActivity.this, viewHot, mLayoutBottom);
		 mHotPage.initPage();
		 
		 mFindPage = new FindPage(MainActivity.this, viewFind, mLayoutBottom);
		
		 mMinePage = new MinePage(MainActivity.this, viewMine, mLayoutBottom);
		 mMinePage.initPage();
		 
		 // Only the home page starts loading at creation; the other tabs load when they are
		 // selected in onPageSelected.
		 mHomePage.loadData();
	    
	}
	
	/**
	 * Wires each tab icon to a MyOnClickListener holding its pager index. It then serves the four
	 * inflated layouts through an adapter whose order (0 home, 1 hot, 2 find, 3 mine) matches
	 * those indices and the cases in onPageSelected.
	 */
	private void InitViewPager() {
		mTabPager = (ViewPager) findViewById(R.id.tabpager);
		mTabPager.setOnPageChangeListener(new MyOnPageChangeListener());
		
		mTabHome = (ImageView) findViewById(R.id.img_tab_home);
		mTabHot = (ImageView) findViewById(R.id.img_tab_hot);
		mTabFind = (ImageView) findViewById(R.id.img_tab_find);
		mTabMine = (ImageView) findViewById(R.id.img_tab_mine);
		
		mTabHomeTxt = (TextView)findViewById(R.id.text_tab_home);
		mTabHotTxt = (TextView)findViewById(R.id.text_tab_hot);
		mTabFindTxt = (TextView)findViewById(R.id.text_tab_find);
		mTabMineTxt = (TextView)findViewById(R.id.text_tab_mine);
		
	
		mTabHome.setOnClickListener(new MyOnClickListener(0));
		mTabHot.setOnClickListener(new MyOnClickListener(1));
		mTabFind.setOnClickListener(new MyOnClickListener(2));
		mTabMine.setOnClickListener(new MyOnClickListener(3));


		LayoutInflater mLi = LayoutInflater.from(this);
		viewHome = mLi.inflate(R.layout.home_page, null);
		viewHot = mLi.inflate(R.layout.hot_page, null);
		viewFind = mLi.inflate(R.layout.find_page, null);
		viewMine = mLi.inflate(R.layout.mine_page, null);

		
		final ArrayList<View> views = new ArrayList<View>();
	
		views.add(viewHome); 
		views.add(viewHot); 
		views.add(viewFind);		
		views.add(viewMine);
	
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			
			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as its key, so an identity
				// comparison is enough.
				return view == object;
			}
			
			@Override
			public int getCount() {
				return views.size();
			}	
			
			// Removes the same view that instantiateItem added at that position; the four views
			// stay in the list and are re-added later, never inflated again.
			public void destroyItem(View container, int position,
					Object object) {			
				((ViewPager) container).removeView(views.get(position));
			}			
			
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}			
		
		};

		mTabPager.setAdapter(mPagerAdapter);
		// The pager is also stored in UIController, so code holding that instance can reach it.
		UIController.instance().cvp = mTabPager;
	
	}
	
	public class MyOnClickListener implements View.OnClickListener { //@click listener
		/**
		 * Pager position that this tab selects.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override 
		public void onClick(View v) {
	
			// Tapping Mine without a token opens login instead of switching tabs; onActivityResult
			// later switches to tab 3 if the login succeeds.
			if (index == 3 && (LocalCached.mUserToken == null || LocalCached.mUserToken.isEmpty()) ) {
				Intent login = new Intent(MainActivity.this,LoginActivity.class);
				startActivityForResult(login,ENTER_MINE_PAGE_REQUEST);	
			}
			else {				
				mTabPager.setCurrentItem(index);
			}
		}		 
	}

	
	public class MyOnPageChangeListener implements OnPageChangeListener {		

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
	
		}		

		@Override
		public void onPageSelected(int index) {
			if (index == 3 && (LocalCached.mUserToken == null || LocalCached.mUserToken.isEmpty())) {
				mTabPager.setCurrentItem(mPageSelectedIndex); // swiped to Mine logged out: back, and log in as a tap does
				mTabMine.performClick();
				return;
			}
			if (index != 2) { //pause the find page when leaving it
				mFindPage.onPause();
			}
			
			// All four tabs are first reset to the off icon and a white label, and then only the
			// selected tab is lit in red. This keeps exactly one tab looking active.
			mTabHome.setImageDrawable(getResources().getDrawable(R.drawable.home_off));
			mTabHot.setImageDrawable(getResources().getDrawable(R.drawable.hot_off));
			mTabFind.setImageDrawable(getResources().getDrawable(R.drawable.find_off));
			mTabMine.setImageDrawable(getResources().getDrawable(R.drawable.mine_off));
					
			mTabHomeTxt.setTextColor(Color.rgb(255, 255, 255));
			mTabHotTxt.setTextColor(Color.rgb(255, 255, 255));
			mTabFindTxt.setTextColor(Color.rgb(255, 255, 255));
			mTabMineTxt.setTextColor(Color.rgb(255, 255, 255));
			
			// Recorded before the page callbacks run, so onKeyDown, onResume and the logged-out
			// snap-back all use the new current tab.
			mPageSelectedIndex = index;
			
			switch (index) {
			case 0:
				mTabHome.setImageDrawable(getResources().getDrawable(R.drawable.home_on));
				mTabHomeTxt.setTextColor(Color.rgb(233, 64, 73));
			
				mHomePage.onResume();
				break;
			case 1:
				mTabHot.setImageDrawable(getResources().getDrawable(R.drawable.hot_on));
				mTabHotTxt.setTextColor(Color.rgb(233, 64, 73));
		
				mHotPage.onResume();
				// Hot, Find and Mine reload on every selection, while Home only resumes, because
				// it loaded once in onCreate.
				mHotPage.loadData();
				break;
			case 2:				
				mTabFind.setImageDrawable(getResources().getDrawable(R.drawable.find_on));
				mTabFindTxt.setTextColor(Color.rgb(233, 64, 73));
			
				mFindPage.onResume();
				mFindPage.loadData();
				break;
			case 3:
				mTabMine.setImageDrawable(getResources().getDrawable(R.drawable.mine_on));	
				mTabMineTxt.setTextColor(Color.rgb(233, 64, 73));
		
				mMinePage.onResume();				
				mMinePage.loadData();
				break;			
				
			}
	
		}

	}	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retVal = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (mPageSelectedIndex == 2) {
				boolean b = mFindPage.onKeyBack();
				if (!b) {
					retVal = super.onKeyDown(keyCode, event);
				}
				else
					retVal = true;
			}
			else {
				retVal = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			retVal = super.onKeyDown(keyCode, event);
			break;
		}

		return retVal;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data ) {		
		super.onActivityResult(requestCode, resultCode, data);
		
		switch( requestCode) {
		case  ENTER_MINE_PAGE_REQUEST: 
			// Any other result, such as backing out of the login screen, leaves the current tab as
			// it was.
			if( resultCode == HandlerShare.LOGIN_RESULT_OK)
				mTabPager.setCurrentItem(3);
		break;			
		}			
	}	
	
	///////////////////////////////////////////////////////////
	// All page objects
	///////////////////////////////////////////////////////////
    FindPage mFindPage = null;
    
    HomePage mHomePage = null;
    
    HotPage mHotPage = null;
    
    MinePage mMinePage = null;
    
    /**
     * Pager position last accepted by onPageSelected; it stays 0 until the first tab change.
     */
    private int mPageSelectedIndex = 0; //by default home page is loaded
    
    LinearLayout mLayoutBottom=null;
    
    @Override
    public void onResume() {
    
    	super.onResume();
    	
    	// Only the home page is resumed along with the activity, and only when it is the current
    	// tab.
    	if(mPageSelectedIndex == 0) 
    		mHomePage.onResume();
    
    }
    
    @Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// The home page is stopped and paused on destroy; the other pages get no teardown here.
		mHomePage.onStop();	
        mHomePage.onPause();
	}	

}
