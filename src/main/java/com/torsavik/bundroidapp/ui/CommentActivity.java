/*
 * Lists the comments of the article whose id arrives in the intent, under a header showing the
 * count from LocalCached.mCommentNumber. A handler stored in HandlerShare rebuilds the list from
 * LocalCached.mCommentList whenever RES_COMMENT_LIST_MSG arrives. After a successful submit, that
 * handler bumps the count and requests the list again through loadData, which onCreate also calls
 * once at its end.
 */
package com.torsavik.bundroidapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torsavik.bundroidapp.R;
import com.torsavik.bundroidapp.adapter.CommentListAdapter;
import com.torsavik.bundroidapp.common.HandlerShare;
import com.torsavik.bundroidapp.data.LocalCached;
import com.torsavik.bundroidapp.net.JsonFromServer;

import java.util.HashMap;
import java.util.Map;

public class CommentActivity extends Activity {

	private CommentListAdapter mAdpt = null;
	private ListView mListView = null;
	private String article_id;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    getWindow().setFormat(PixelFormat.TRANSLUCENT);                
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.activity_comment);
	    
	    article_id = getIntent().getStringExtra("article_id");
	    
	    final TextView tv = (TextView) this.findViewById(R.id.comment_count_txt);
	    tv.setText(LocalCached.mCommentNumber + "条评论");
	    
	    mListView = (ListView)findViewById(R.id.comment_listview);
		
	    mAdpt = new CommentListAdapter(this);

		HandlerShare.gCommentActivityHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.arg1) {
				case HandlerShare.RES_COMMENT_LIST_MSG:
					// Each list reply replaces the whole list: the adapter is reset, and every
					// cached comment becomes a map with content, nick_name and date keys.
					mAdpt.init();
					int s = LocalCached.mCommentList.size();
					for (int i = 0; i < s; i++) {
						Map<String, Object> m = new HashMap<String, Object>();
						m.put("content", LocalCached.mCommentList.get(i).comment_content);
						m.put("nick_name", LocalCached.mCommentList.get(i).comment_user);
						m.put("date", LocalCached.mCommentList.get(i).comment_date);
						mAdpt.addItem(m);
					}
					mListView.setAdapter(mAdpt);
					break;
				case HandlerShare.SUBMIT_COMMENT_SUCCESS_MSG:
					// The count is kept as a string, so it is parsed, incremented and written
					// back. For example, "7" becomes "8" in both the cache and the label, and then
					// the list is fetched again.
					int comment_count = Integer.parseInt(LocalCached.mCommentNumber);
					comment_count++;
					LocalCached.mCommentNumber = Integer.toString(comment_count);
					tv.setText(Integer.toString(comment_count) + "条评论");
					loadData();
					break;
				default:
					break;
				}
			}
		};
		
		ImageView btnWrite = (ImageView) this.findViewById(R.id.comment_write_btn);
		btnWrite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The write screen receives the same article id as this one.
				Intent i = new Intent(CommentActivity.this, WriteCommentActivity.class);
				i.putExtra("article_id", article_id);
				CommentActivity.this.startActivity(i);
			}
		});
		
		ImageView btnBack = (ImageView) this.findViewById(R.id.comment_back_btn);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommentActivity.this.finish();
			}
		});
		
		loadData();
	}
	
	/**
	 * Requests comments for the current article with the fixed arguments "10" and "1". The handler
	 * above reads LocalCached.mCommentList when RES_COMMENT_LIST_MSG arrives.
	 */
	private void loadData() {
		JsonFromServer.getCommentListJson(article_id, "10", "1");
	}
}
