/*
 * Shows one category's page: a header with an icon, a focus image and a title taken from the
 * launching intent's extras, above a list of that category's posts. onCreate stores a handler in
 * HandlerShare and only then requests the post list with JsonFromServer. The handler refills the
 * adapter from LocalCached.mCategoryPostList and shows tips for collect replies. Row taps read
 * that same cached list, and focus-image taps read the focus URL; both then open HtmlActivity or
 * ArticleActivity.
 */
package com.torsavik.bundroidapp.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.torsavik.bundroidapp.R;
import com.torsavik.bundroidapp.adapter.HomeListAdapter;
import com.torsavik.bundroidapp.common.BundHandler;
import com.torsavik.bundroidapp.common.CommonLib;
import com.torsavik.bundroidapp.common.HandlerShare;
import com.torsavik.bundroidapp.common.PicUtil;
import com.torsavik.bundroidapp.common.UIController;
import com.torsavik.bundroidapp.data.BundEntity;
import com.torsavik.bundroidapp.data.LocalCached;
import com.torsavik.bundroidapp.net.JsonFromServer;

public class CategoryActivity extends BundActivity {

	RelativeLayout topBg;
	ImageView focusImg;
	ProgressBar bg_load_pb;
	
	HomeListAdapter mAdapter;
	ListView mListView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    getWindow().setFormat(PixelFormat.TRANSLUCENT);   
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.activity_category);

	    topBg = (RelativeLayout)findViewById(R.id.category_top_bg);
	    focusImg = (ImageView)findViewById(R.id.category_bg);
	    bg_load_pb = (ProgressBar)findViewById(R.id.bg_load_pb);
	    
	    WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth(); //屏幕宽度
		ViewGroup.LayoutParams bp = topBg.getLayoutParams();
		// The header height is three quarters of the screen width, so a 1080-pixel-wide screen
		// gives an 810-pixel header.
		bp.height = width*3/4;
		topBg.setLayoutParams(bp);
		
	    mListView = (ListView) findViewById(R.id.category_listview);
		
		mAdapter = new HomeListAdapter(this);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Click positions index LocalCached.mCategoryPostList directly, so the adapter
				// must hold the same posts in the same order, which the handler below guarantees
				// by filling it in list order. A row whose id is null or empty opens nothing.
				String art_id = LocalCached.mCategoryPostList.get(position).id;
				if(art_id == null || art_id.isEmpty()) {
					return;
				}
				
				// The row's image is captured as a bitmap into UIController before the next screen
				// starts. When view is null no capture happens, and the previous bitmap stays.
				if(view != null) {
					ImageView iv = (ImageView)view.findViewById(R.id.home_post_img);
					UIController.instance().mArticleBmp = PicUtil.convertViewToBitmap(iv);
				}
				
				String ad_url = LocalCached.mCategoryPostList.get(position).ad_url;
				// A non-empty ad_url marks an ad row, which opens in HtmlActivity. Every other row
				// opens ArticleActivity with id, title and image URL extras.
				if(ad_url != null && !ad_url.isEmpty()) {
					Intent intent = new Intent(CategoryActivity.this, HtmlActivity.class);
					intent.putExtra("html_url", ad_url);
					CategoryActivity.this.startActivity(intent);
				}
				else {
					Intent intent = new Intent(CategoryActivity.this, ArticleActivity.class);
					intent.putExtra("article_id", LocalCached.mCategoryPostList.get(position).id);
					intent.putExtra("title", LocalCached.mCategoryPostList.get(position).post_title);
					intent.putExtra("img_url", LocalCached.mCategoryPostList.get(position).post_img_url);
					CategoryActivity.this.startActivity(intent);
				}
			}
		});
		
		// The handler dispatches on msg.arg1 rather than msg.what. It is stored in HandlerShare
		// before the post list is requested further down.
		HandlerShare.gCategoryActivityHandler = new BundHandler() {
			private static final long serialVersionUID = 1L;
			@Override
			public void handleMessage(Message msg) {
				
				switch (msg.arg1) {
				case HandlerShare.RES_CATEGORY_POST_LIST_MSG: {
						// An empty cached list leaves the current adapter and list untouched.
						// Otherwise the adapter is reset, refilled in list order and reattached,
						// and setListViewHeight runs only after setAdapter, once the new rows are
						// attached.
						int nSize = LocalCached.mCategoryPostList.size();
						if (nSize > 0) {
							mAdapter.init();
							for (int i=0; i<nSize; i++) {
								BundEntity.PostEntity ent = LocalCached.mCategoryPostList.get(i);
								mAdapter.addItem(ent);
							}
							
							mListView.setAdapter(mAdapter);
							CommonLib.setListViewHeight(mListView);
						}
					}
					break;
				case HandlerShare.COLLECT_ARTICLE_MSG:
					// The collect reply carries its status as a string in the message bundle. "0"
					// shows the success tip, "1" to "5" each show their own error tip, and any
					// other value shows nothing.
					String status = msg.getData().getString("status");
					if(status.equalsIgnoreCase("0")) {
						CommonLib.showTips(CategoryActivity.this, "收藏成功");
					}
					else if(status.equalsIgnoreCase("1")) {
						CommonLib.showTips(CategoryActivity.this, "缺少key");
					}
					else if(status.equals("2")) {
						CommonLib.showTips(CategoryActivity.this, "缺少文章id");
					}
					else if(status.equals("3")) {
						CommonLib.showTips(CategoryActivity.this, "服务器处理失败");
					}
					else if(status.equals("4")) {
						CommonLib.showTips(CategoryActivity.this, "key无效");
					}
					else if(status.equals("5")) {
						CommonLib.showTips(CategoryActivity.this, "请勿重复收藏");
					}
					break;
				}
			}
		};
		// The same handler is also kept in the inherited mHandler field.
		mHandler = HandlerShare.gCategoryActivityHandler;
		
		// 获取分类信息，并替换显示
		Intent i = this.getIntent();
		String category = i.getStringExtra("category");
		String pic_url = i.getStringExtra("pic_url");
		String pic_focus = i.getStringExtra("pic_focus");
		String title_focus = i.getStringExtra("title_focus");
		// Declared final so the focus image's click listener can read it later.
		final String focus_article_url = i.getStringExtra("focus_article_url");
		
		ImageView focus_bg = (ImageView)findViewById(R.id.category_bg);
		ImageView category_icon = (ImageView)findViewById(R.id.category_icon);
		TextView focus_title = (TextView) findViewById(R.id.category_bg_text);

		// Each header part is set only when its extra is non-empty; otherwise the layout's own
		// content stays.
		if(pic_url != null && !pic_url.isEmpty()) {
			ImageLoader.getInstance().displayImage(pic_url, category_icon, UIController.instance().options);
		}
		if(pic_focus != null && !pic_focus.isEmpty()) {
			// The progress bar is visible only between the start of the focus image load and its
			// success or failure.
			ImageLoader.getInstance().displayImage(pic_focus, focus_bg, UIController.instance().options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					bg_load_pb.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					bg_load_pb.setVisibility(View.INVISIBLE);
				}

				@TargetApi(9)
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// The progress bar is hidden when loading completes or fails.
					bg_load_pb.setVisibility(View.INVISIBLE);
				}
			});
		}
		if(title_focus != null && !title_focus.isEmpty()) {
			focus_title.setText(title_focus);
		}

		//get category posts list
		JsonFromServer.getCategoryPostListJson("10", "1", category);
		
		focusImg.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// A missing or empty focus URL makes the tap do nothing. A URL containing the
				// article-site prefix opens ArticleActivity, with the text after its last slash as
				// the article id and empty title and image extras; for example, a URL ending in
				// "/123" gives id "123". Any other URL opens in HtmlActivity.
				if(focus_article_url != null && !focus_article_url.isEmpty()) {
					if(focus_article_url.contains("http://www.articles.example")) {
						String aid = focus_article_url.substring(focus_article_url.lastIndexOf("/")+1);
						String title = "";
						String img_url = "";
						
						Intent intent = new Intent(CategoryActivity.this, ArticleActivity.class);
						intent.putExtra("article_id", aid);
						intent.putExtra("title", title);
						intent.putExtra("img_url", img_url);
						CategoryActivity.this.startActivity(intent);
					}
					else {  // external html page
						Intent intent = new Intent(CategoryActivity.this, HtmlActivity.class);
						intent.putExtra("html_url", focus_article_url);
						CategoryActivity.this.startActivity(intent);
					}
				}
			}
		});
	}

}
