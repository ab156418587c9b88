/*
 * Drives a discover page inside a given view. It holds a scrolling grid of category icons built
 * from LocalCached.mFindList, and a search mode that swaps that grid for a result list from
 * LocalCached.mSearchPostList. loadData requests the categories, onFindData builds the grid from
 * the cached list, and onSearchResult shows search results. onKeyBack and onResume serve the
 * hosting screen's back key and resume. isInSearch tracks which of the two layouts is visible, and
 * every switch toggles search_layout and scroll_layout together.
 */
package com.torsavik.bundroidapp.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torsavik.bundroidapp.R;
import com.torsavik.bundroidapp.adapter.HomeListAdapter;
import com.torsavik.bundroidapp.common.BottomBar;
import com.torsavik.bundroidapp.common.FindIcon;
import com.torsavik.bundroidapp.common.PicUtil;
import com.torsavik.bundroidapp.common.UIController;
import com.torsavik.bundroidapp.data.BundEntity;
import com.torsavik.bundroidapp.data.LocalCached;
import com.torsavik.bundroidapp.net.JsonFromServer;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class FindPage {

	private View viewFind = null;
	private Context mContext;
	/**
	 * Set only at the end of onFindData; once it is true, loadData skips the category request.
	 */
	boolean isDataLoaded = false;
	BottomBar mBottomBar = null;
	
	int mLayoutBottomHeight = 0;
	boolean mLayoutBottomShow = true;
	
	float mPreScrollY = 0;
	LinearLayout scroll_layout;
	LinearLayout search_layout;
	EditText edtSearch;
	ListView mSearchListView = null;
	HomeListAdapter mSearchListAdapter = null;
	TextView txtSearchTip;
	ImageView btnSearch;
	/**
	 * True while the search result layout is shown in place of the icon grid.
	 */
	boolean isInSearch = false;
	int mScreenWidth;
	
	/**
	 * Records one grid icon: its list index, the view id it was given (100 plus the index) and the
	 * view itself, so a later row can be placed below it.
	 */
	private class ScrollItem {
		public int i;
		public int iv_id;
		public String key;
		public View v;
	}
	static ArrayList<ScrollItem> mScrollItemList = null;
	
    private ScrollView mScrollView;
    
    // 获得所有发现图标
	FindIcon mFindIcon;
    
    /**
     * Builds the bottom bar, the icon lookup and all listeners, with the search layout starting
     * hidden. The grid stays empty until onFindData runs.
     */
    public FindPage(Context c, View vPage, LinearLayout llBottom) {
    	mScrollItemList = new ArrayList<ScrollItem>();
    	
    	viewFind = vPage;
    	mContext = c;
    	mPreScrollY = 0;
    	
    	mBottomBar = new BottomBar(c, llBottom);
    	
    	mFindIcon = new FindIcon();
    	mFindIcon.init();
    	
    	scroll_layout = (LinearLayout) viewFind.findViewById(R.id.scroll_layout);
    	search_layout = (LinearLayout) viewFind.findViewById(R.id.search_layout);
    	
    	edtSearch = (EditText) viewFind.findViewById(R.id.find_search_edt);
    	edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action with a non-empty trimmed keyword starts a search; focus is
				// then cleared and the keyboard hidden. Returning false leaves the action to
				// default handling as well.
				if(actionId==EditorInfo.IME_ACTION_DONE) {
					String keyword = edtSearch.getText().toString().trim();
					if(!keyword.isEmpty()) {
						JsonFromServer.search("10", keyword);
						edtSearch.clearFocus();  //添加这条语句，实现EditText失去焦点事件
						// 隐藏软键盘
		    			InputMethodManager inputmanger = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		    			inputmanger.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
					}
				}
				return false;
			}
		});
    	
    	mSearchListView = (ListView) viewFind.findViewById(R.id.find_search_listview);
		mSearchListAdapter = new HomeListAdapter(mContext);
		mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions index LocalCached.mSearchPostList, which onSearchResult copies into
				// the adapter in the same order. Rows with no id open nothing, ad rows open
				// HtmlActivity, and all others open ArticleActivity.
				String art_id = LocalCached.mSearchPostList.get(position).id;
				if(art_id == null || art_id.isEmpty()) {
					return;
				}
				
				if(view != null) {
					ImageView iv = (ImageView)view.findViewById(R.id.home_post_img);
					UIController.instance().mArticleBmp = PicUtil.convertViewToBitmap(iv);
				}
				
				String ad_url = LocalCached.mSearchPostList.get(position).ad_url;
				if(ad_url != null && !ad_url.isEmpty()) {
					Intent intent = new Intent(mContext, HtmlActivity.class);
					intent.putExtra("html_url", ad_url);
					mContext.startActivity(intent);
				}
				else {
					Intent intent = new Intent(mContext, ArticleActivity.class);
					intent.putExtra("article_id", LocalCached.mSearchPostList.get(position).id);
					intent.putExtra("title", LocalCached.mSearchPostList.get(position).post_title);
					intent.putExtra("img_url", LocalCached.mSearchPostList.get(position).post_img_url);
					mContext.startActivity(intent);
				}
			}
		});
    	
		txtSearchTip = (TextView) viewFind.findViewById(R.id.search_tip_txt);
		search_layout.setVisibility(View.INVISIBLE);
		isInSearch = false;
		
		btnSearch = (ImageView) viewFind.findViewById(R.id.find_search_btn);
		btnSearch.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Same rule as the Done action: blank or whitespace-only text sends no search.
				String keyword = edtSearch.getText().toString().trim();
				if(!keyword.isEmpty()) {
					JsonFromServer.search("10", keyword);
					edtSearch.clearFocus();  //添加这条语句，实现EditText失去焦点事件
					// 隐藏软键盘
	    			InputMethodManager inputmanger = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	    			inputmanger.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
				}
			}
		});
		
    	edtSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only an empty box leaves search mode; deleting one letter of "abc" does not.
				if(s.length() == 0) {
					search_layout.setVisibility(View.INVISIBLE);
					scroll_layout.setVisibility(View.VISIBLE);
					isInSearch = false;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
    	edtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {	
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!edtSearch.hasFocus()){
				}		 
			}
		});
    	
    	mScrollView = (ScrollView) viewFind.findViewById(R.id.find_scroll_view);
    	mScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches are passed to the bottom bar, and returning false lets the ScrollView
				// still scroll.
				if(mBottomBar != null) {
					mBottomBar.onScrollViewTouchEvent(event);
				}
				return false;
			}
		});
		
    	// 获取屏幕宽度
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		mScreenWidth = wm.getDefaultDisplay().getWidth();

    }
	
    /**
     * Returns true only when it closed the search results and restored the grid; false means this
     * page did not use the back press.
     */
    public boolean onKeyBack() {
    	boolean isProcOK = false;
    	if(isInSearch) {
    		search_layout.setVisibility(View.INVISIBLE);
    		scroll_layout.setVisibility(View.VISIBLE);
			isInSearch = false;
			isProcOK = true;
    	}
    	return isProcOK;
    }
    
    /**
     * Search mode is entered even for zero results, in which case the not-found tip shows above a
     * reset, empty adapter. Otherwise the adapter is refilled in list order and the tip names the
     * trimmed keyword.
     */
    void onSearchResult() {
    	search_layout.setVisibility(View.VISIBLE);
		scroll_layout.setVisibility(View.INVISIBLE);
		isInSearch = true;
		
		int nSize = LocalCached.mSearchPostList.size();
		if(nSize <= 0) {
			txtSearchTip.setText("没找到您想要的结果");
			mSearchListAdapter.init();
			mSearchListView.setAdapter(mSearchListAdapter);
		}
		else {
			mSearchListAdapter.init();
			for (int i=0; i<nSize; i++) {
				BundEntity.PostEntity ent = LocalCached.mSearchPostList.get(i);
				mSearchListAdapter.addItem(ent);
			}
			mSearchListView.setAdapter(mSearchListAdapter);
			
			String keyword = edtSearch.getText().toString().trim();
			txtSearchTip.setText("以下是搜索" + keyword + "的结果");
		}
    }
    
    
    void onFindData() {
    	// 动态扩展滚动控件
    	RelativeLayout rlLayout = (RelativeLayout) viewFind.findViewById(R.id.find_icon_view);
    	int nSize = LocalCached.mFindList.size();
    	// Icons are laid out two per row, each a square one third of the screen wide. The left
    	// icon sits below the left icon two indices back, or at the top when i is 0, and the right
    	// icon sits beside it with a gap of one ninth of the width. On a 1080-pixel screen each
    	// icon is 360 pixels with a 120-pixel gap; with five items, rows start at 0, 2 and 4.
    	for(int i=0; i<nSize; i+=2) {
    		ImageView left_iv = new ImageView(mContext);
    		left_iv.setScaleType(ImageView.ScaleType.FIT_XY);   //显示图片的ScaleType参数值列表
    		// A positive resource id from FindIcon selects a bundled picture; otherwise the item's
    		// pic_url is loaded into the view.
    		int picture_id = mFindIcon.getIcon(LocalCached.mFindList.get(i).category);
    		if(picture_id > 0) {
    			left_iv.setBackgroundResource(picture_id);
    		}
    		else {
    			ImageLoader.getInstance().displayImage(LocalCached.mFindList.get(i).pic_url, left_iv, UIController.instance().options);
    		}
    		// Ids are 100 plus the list index, so the RelativeLayout rules below can refer to each
    		// icon.
    		left_iv.setId(100 + i);
    		// The index is copied into a final local so the click listener opens this icon's own
    		// category.
    		final int index = i;
    		left_iv.setOnClickListener(new View.OnClickListener() {	
    			@Override
    			public void onClick(View v) {
    				Intent intent = new Intent(mContext, CategoryActivity.class);
    				intent.putExtra("category", LocalCached.mFindList.get(index).category);
    				intent.putExtra("pic_url", LocalCached.mFindList.get(index).pic_url);
    				intent.putExtra("pic_focus", LocalCached.mFindList.get(index).pic_focus);
    				intent.putExtra("title_focus", LocalCached.mFindList.get(index).title_focus);
    				intent.putExtra("focus_article_url", LocalCached.mFindList.get(index).focus_article_url);
    				mContext.startActivity(intent);
    			}
    		});
    		ScrollItem item = new ScrollItem();
    		item.i = i;
    		item.iv_id = i + 100;
    		item.v = left_iv;
    		mScrollItemList.add(item);
    		
    		RelativeLayout.LayoutParams lp_left = new RelativeLayout.LayoutParams(mScreenWidth/3, mScreenWidth/3);
    		if(i == 0) {
    			lp_left.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    		}
    		else {
    			// mScrollItemList entry i-2 is the previous row's left icon, as long as this loop
    			// filled the list from empty in index order.
    			lp_left.addRule(RelativeLayout.BELOW, mScrollItemList.get(i-2).iv_id);
    		}
    		lp_left.setMargins(0, 20, 0, 0);
    		rlLayout.addView(left_iv, lp_left);
    		
    		// An odd count ends after the last left icon, with no right partner; five items leave
    		// index 4 alone in its row.
    		if(i + 1 >= nSize) {
    			break;
    		}
    		
    		ImageView right_iv = new ImageView(mContext);
    		right_iv.setScaleType(ImageView.ScaleType.FIT_XY);   //显示图片的ScaleType参数值列表
    		int picture_id_r = mFindIcon.getIcon(LocalCached.mFindList.get(i+1).category);
    		if(picture_id_r > 0) {
    			right_iv.setBackgroundResource(picture_id_r);
    		}
    		else {
    			ImageLoader.getInstance().displayImage(LocalCached.mFindList.get(i+1).pic_url, right_iv, UIController.instance().options);
    		}
    		right_iv.setId(100 + i + 1);

    		final int index_r = i + 1;
    		right_iv.setOnClickListener(new View.OnClickListener() {	
    			@Override
    			public void onClick(View v) {
    				Intent intent = new Intent(mContext, CategoryActivity.class);
    				intent.putExtra("category", LocalCached.mFindList.get(index_r).category);
    				intent.putExtra("pic_url", LocalCached.mFindList.get(index_r).pic_url);
    				intent.putExtra("pic_focus", LocalCached.mFindList.get(index_r).pic_focus);
    				intent.putExtra("title_focus", LocalCached.mFindList.get(index_r).title_focus);
    				intent.putExtra("focus_article_url", LocalCached.mFindList.get(index_r).focus_article_url);
    				mContext.startActivity(intent);
    			}
    		});
    		
    		ScrollItem item_r = new ScrollItem();
    		item_r.i = i + 1;
    		item_r.iv_id = i + 1 + 100;
    		item_r.v = right_iv;
    		mScrollItemList.add(item_r);
    		
    		RelativeLayout.LayoutParams lp_right = new RelativeLayout.LayoutParams(mScreenWidth/3, mScreenWidth/3);
    		// The right icon also lines up with the top of its left partner.
    		lp_right.addRule(RelativeLayout.RIGHT_OF, left_iv.getId());
    		lp_right.addRule(RelativeLayout.ALIGN_TOP, left_iv.getId());
    		lp_right.setMargins(mScreenWidth/9, 0, 0, 0);
    		rlLayout.addView(right_iv, lp_right);
    	}
    	
    	
    	isDataLoaded = true;
    }
    
	/**
	 * Skips the request once a grid has been built.
	 */
	void loadData() {
		if(!isDataLoaded) {
			// get categories
			JsonFromServer.getPostCategoryJson();
		}
	}
	
	public void onPause() {
		
	}
	
	/**
	 * Shows the bottom bar again each time the page resumes.
	 */
	public void onResume() {
		if(mBottomBar != null) {
			mBottomBar.show();
		}
	}
}
