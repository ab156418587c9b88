/*
 * Lists posts for a category. onCreate installs a Handler in HandlerShare.gTagActivityHandler and
 * then requests tag posts using the "category" Intent extra. When TAG_POST_MSG arrives, the
 * Handler reads LocalCached.mTagPostList, refills the adapter from it and attaches it. Item clicks
 * index the same cached list by position and open ArticleActivity. List rows and that list must
 * stay in the same order for clicks to open the right post.
 */
package com.torsavik.bundroidapp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torsavik.bundroidapp.R;
import com.torsavik.bundroidapp.adapter.HomeListAdapter;
import com.torsavik.bundroidapp.common.HandlerShare;
import com.torsavik.bundroidapp.data.BundEntity;
import com.torsavik.bundroidapp.data.LocalCached;
import com.torsavik.bundroidapp.net.JsonFromServer;

public class TagActivity extends Activity{

	ListView mListView;
	HomeListAdapter mAdapter;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tag);

		mListView = (ListView)findViewById(R.id.tag_post_listview);

		mAdapter = new HomeListAdapter(this);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Position indexes straight into the cached list; posts whose id is null or empty
				// are ignored.
				String art_id = LocalCached.mTagPostList.get(position).id;
				if(art_id != null && !art_id.isEmpty()) {
					Intent intent=new Intent(TagActivity.this,ArticleActivity.class);				   
					// The id, title and image URL are passed as the extras "article_id", "title"
					// and "img_url".
					intent.putExtra("article_id",LocalCached.mTagPostList.get(position).id);
					intent.putExtra("title",LocalCached.mTagPostList.get(position).post_title);
					intent.putExtra("img_url",LocalCached.mTagPostList.get(position).post_img_url);	
					TagActivity.this.startActivity(intent);
				}
				
			}
		});

		HandlerShare.gTagActivityHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch(msg.arg1) {
				case HandlerShare.TAG_POST_MSG:{ //标签文章列表已加载
					
					int nSize = LocalCached.mTagPostList.size();
					// An empty result leaves whatever adapter the list already shows.
					if(nSize > 0) {
						mAdapter.init();
						for(int i = 0; i < nSize; i++) {
							BundEntity.PostEntity ent = LocalCached.mTagPostList.get(i);							
							mAdapter.addItem(ent);
						}
						// The adapter is re-attached after every reload so the list reflects the
						// refilled items.
						mListView.setAdapter(mAdapter);
					}
										
					break;
				
				}
				default:
					break;
				}
			}



		};

		String category = this.getIntent().getStringExtra("category");

		// The Handler is assigned above before this request is made, so the reply has a receiver.
		// category is null if the extra is absent.
		JsonFromServer.getTagPostListJson("10", "1", category);
	}
}
