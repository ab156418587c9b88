/*
 * Article screen: loads the page through HtmlCacheLoad, asks the server for the comment count and
 * the tags, and sends praise and collect requests. Replies come back as messages on one handler,
 * kept both in HandlerShare.gArticleActivityHandler and in mHandler, and are told apart by
 * msg.arg1; the data itself is read from LocalCached. mCollected, seeded from the intent, picks
 * between collect and cancel and flips only on a status of 0.
 */
package com.torsavik.bundroidapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torsavik.bundroidapp.R;
import com.torsavik.bundroidapp.adapter.ArticleTagListAdapter;
import com.torsavik.bundroidapp.common.BundHandler;
import com.torsavik.bundroidapp.common.CommonLib;
import com.torsavik.bundroidapp.common.HandlerShare;
import com.torsavik.bundroidapp.data.BundEntity;
import com.torsavik.bundroidapp.data.LocalCached;
import com.torsavik.bundroidapp.net.JsonFromServer;

import java.util.HashMap;
import java.util.Map;

/**
 * 文章页：网页正文、标签、评论数、点赞和收藏。
 */
public class ArticleActivity extends BundActivity implements View.OnClickListener {

	private String mArticleId;
	/**
	 * True when the post is in the user's favourites; starts from the collected extra, false if
	 * that is absent.
	 */
	private boolean mCollected;
	private ImageView mCollectImg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_article);

		mArticleId = getIntent().getStringExtra("article_id");
		mCollected = getIntent().getBooleanExtra("collected", false);
		final TextView tvCommentNum = (TextView) findViewById(R.id.img_comment_num_article);
		final ListView tagListView = (ListView) findViewById(R.id.article_tag_layout);

		// Installed before the requests below are sent, so their replies find a handler.
		HandlerShare.gArticleActivityHandler = new BundHandler() {
			private static final long serialVersionUID = 3L;

			@Override
			public void handleMessage(Message msg) {
				switch (msg.arg1) {
				case HandlerShare.RES_COMMENT_NUMBER_MSG:
					tvCommentNum.setText(LocalCached.mCommentNumber);
					break;
				case HandlerShare.RES_ARTICLE_TAG_LIST_MSG:
					tagListView.setAdapter(buildTagAdapter());
					break;
				case HandlerShare.PRAISE_ARTICLE_MSG:
					showStatusTip(msg.getData().getString("status"), "点赞成功", "请勿重复点赞");
					break;
				case HandlerShare.COLLECT_ARTICLE_MSG:
					showCollectTip(msg.getData().getString("status"), "收藏成功");
					break;
				case HandlerShare.CANCEL_COLLECT_ARTICLE_MSG:
					showCollectTip(msg.getData().getString("status"), "取消收藏成功");
					break;
				}
			}
		};
		// Passed to the collect calls; the praise call takes no handler.
		mHandler = HandlerShare.gArticleActivityHandler;

		StartWebView webView = (StartWebView) findViewById(R.id.webView);
		new HtmlCacheLoad(webView, "http://www.pics.example/mpost/" + mArticleId, "post", this).loadPage();
		JsonFromServer.getCommentNumberJson(mArticleId);
		JsonFromServer.getArticleTagJson(mArticleId);

		findViewById(R.id.img_back_article).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.comment_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ArticleActivity.this, CommentActivity.class);
				intent.putExtra("article_id", mArticleId);
				startActivity(intent);
			}
		});
		findViewById(R.id.img_praise_article).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JsonFromServer.praiseArticle("1", mArticleId);
			}
		});
		mCollectImg = (ImageView) findViewById(R.id.img_collect_article);
		showCollected();
		mCollectImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request is chosen from mCollected at tap time; it changes only when a reply
				// with status 0 arrives.
				if (mCollected) {
					JsonFromServer.cancelCollectArticle(mArticleId, mHandler);
				} else {
					JsonFromServer.collectArticle(mArticleId, mHandler);
				}
			}
		});
	}

	/**
	 * 标签每行最多五个，键为 "tag1".."tag5"。
	 */
	private ArticleTagListAdapter buildTagAdapter() {
		ArticleTagListAdapter adapter = new ArticleTagListAdapter(this);
		Map<String, String> row = null;
		for (int i = 0; i < LocalCached.mTagList.size(); i++) {
			// Every fifth tag starts a new map; seven tags give rows {tag1..tag5} and {tag1,
			// tag2}.
			if (i % 5 == 0) {
				row = new HashMap<String, String>();
				adapter.addItem(row);
			}
			row.put("tag" + (i % 5 + 1), LocalCached.mTagList.get(i).chn_tag);
		}
		return adapter;
	}

	/**
	 * 点赞、收藏的状态提示：0 成功，5 重复。
	 */
	private void showStatusTip(String status, String successTip, String repeatTip) {
		// The status string indexes this array: "0" is success, "3" the server-failure tip, "5"
		// the repeat tip; any other value, such as "6", shows nothing.
		String[] tips = { successTip, "缺少key", "缺少文章id", "服务器处理失败", "key无效", repeatTip };
		for (int i = 0; i < tips.length; i++) {
			if (status.equals(String.valueOf(i))) {
				CommonLib.showTips(this, tips[i]);
			}
		}
	}

	private void showCollectTip(String status, String successTip) {
		showStatusTip(status, successTip, "请勿重复收藏");
		if (status.equals("0")) {
			// Only success flips the state, so a failed or repeated request leaves the icon as it
			// was.
			mCollected = !mCollected;
			showCollected();
		}
	}

	private void showCollected() {
		// A collected post shows R.drawable.uncollect, otherwise R.drawable.collect.
		mCollectImg.setImageResource(mCollected ? R.drawable.uncollect : R.drawable.collect);
	}

	/**
	 * 点击标签：打开该标签的文章列表。
	 */
	@Override
	public void onClick(View v) {
		String text = ((TextView) v).getText().toString();
		// The first tag whose chn_tag equals the tapped text wins; a text with no match does
		// nothing.
		for (BundEntity.ArticleTagEntity tag : LocalCached.mTagList) {
			if (text.equals(tag.chn_tag)) {
				Intent intent = new Intent(this, TagActivity.class);
				intent.putExtra("category", tag.category);
				startActivity(intent);
				break;
			}
		}
	}
}
