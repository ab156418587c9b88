/*
 * Tests the article screen end to end: the page cache on disk, the network fallback, the tag rows
 * and tag screen, comments and their count, praise and collect. Each test starts fresh through
 * App, opens an article from a home row or an intent, and waits on the main looper for replies;
 * several need a logged-in user from App.login.
 */
package com.torsavik.bundroidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torsavik.bundroidapp.adapter.ArticleTagListAdapter;
import com.torsavik.bundroidapp.data.BundEntity;
import com.torsavik.bundroidapp.ui.ArticleActivity;
import com.torsavik.bundroidapp.ui.CommentActivity;
import com.torsavik.bundroidapp.ui.MainActivity;
import com.torsavik.bundroidapp.ui.TagActivity;
import com.torsavik.bundroidapp.ui.WriteCommentActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

	/** Opens the article of the home row with that post id (1 to 10). */
	static ArticleActivity open(MainActivity main, int postId) {
		ListView list = HomeTest.homeList(main);
		// Post postId sits at position postId - 1 and must be laid out, since getChildAt only
		// returns rows on screen.
		list.performItemClick(list.getChildAt(postId - 1), postId - 1, postId - 1);
		return App.next(main);
	}

	static String webUrl(ArticleActivity article) {
		// Null until the WebView has loaded something, which the tests await.
		return shadowOf((WebView) article.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	@Test
	public void theArticleIsFetchedCachedAndShownThenReadFromTheCache() throws Exception {
		MainActivity main = App.main();
		// the app's own folder, which other apps cannot write; its Bund parent is made too
		File dir = new File(main.getCacheDir(), "Bund/post");
		// The page must not be cached before the first open, or the test would not see a fetch.
		assertFalse(new File(dir, "5.html").exists());
		ArticleActivity article = open(main, 5);
		App.await(() -> webUrl(article) != null);
		File page = new File(dir, "5.html");
		// A cached page is loaded as a file URL, not from the server.
		assertEquals("file://" + page.getPath(), webUrl(article));
		String html = new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
		assertTrue(html.contains("周末骑行沿江路线"));
		assertTrue("the page's line break stays a space", html.contains("东方晨报 2026-12-15T22:28:00"));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Bund").exists());
		// The page's image is rewritten to a path next to the page and saved there with content.
		assertTrue(html.contains("src=\"./p5.png\""));
		assertTrue(new File(dir, "p5.png").length() > 0);

		// A marker appended to the cached file must survive a second open, proving the page was
		// read from disk and not fetched and written again.
		Files.write(page.toPath(), "<!-- cached -->".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
		ArticleActivity again = open(main, 5);
		App.await(() -> webUrl(again) != null);
		assertEquals("file://" + page.getPath(), webUrl(again));
		assertTrue(new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8).endsWith("<!-- cached -->"));
	}

	@Test
	public void aPageThatCannotBeCachedIsLoadedFromTheNetwork() {
		Intent intent = new Intent().putExtra("article_id", "99");
		// Only resets state; the article is built straight from an intent with id 99, which cannot
		// be cached.
		App.startup();
		ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
		App.await(() -> webUrl(article) != null);
		// The same URL ArticleActivity builds from the id, loaded directly.
		assertEquals("http://www.pics.example/mpost/99", webUrl(article));
		// The first child of the web view's first child, the progress view, is hidden once loading
		// ends.
		View progress = ((ViewGroup) ((ViewGroup) article.findViewById(R.id.webView)).getChildAt(0)).getChildAt(0);
		assertEquals(View.GONE, progress.getVisibility());

		// a page asking for the location is refused
		boolean[] allowed = { true };
		// allowed starts true, so only a callback with allow false makes the assertion pass.
		shadowOf((WebView) article.findViewById(R.id.webView)).getWebChromeClient()
				.onGeolocationPermissionsShowPrompt("http://www.pics.example", (origin, allow, retain) -> allowed[0] = allow);
		assertFalse(allowed[0]);
	}

	@Test
	public void tagsComeInRowsOfFiveAndATagListsItsPosts() {
		ArticleActivity article = open(App.main(), 1);
		ListView tags = article.findViewById(R.id.article_tag_layout);
		// Two rows mean six to ten tags when grouped by five; the assertions pin six, with the
		// second row holding only tag1.
		App.await(() -> tags.getAdapter() != null && tags.getChildCount() == 2);
		View second = tags.getChildAt(1);
		assertEquals("城市", ((TextView) tags.getChildAt(0).findViewById(R.id.article_tag1)).getText().toString());
		assertEquals("音乐", ((TextView) second.findViewById(R.id.article_tag1)).getText().toString());
		assertEquals(View.INVISIBLE, second.findViewById(R.id.article_tag2).getVisibility());
		assertEquals(View.INVISIBLE, second.findViewById(R.id.article_tag5).getVisibility());
		// a row reused for another position shows that position's tags
		ArticleTagListAdapter adapter = (ArticleTagListAdapter) tags.getAdapter();
		// Row 0's view passed back as convertView must show row 1's single tag and hide tag2, and
		// returning it to row 0 must show tag2 again, so the adapter sets visibility both ways.
		View reused = adapter.getView(1, adapter.getView(0, null, tags), tags);
		assertEquals("音乐", ((TextView) reused.findViewById(R.id.article_tag1)).getText().toString());
		assertEquals(View.INVISIBLE, reused.findViewById(R.id.article_tag2).getVisibility());
		adapter.getView(0, reused, tags);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.article_tag2).getVisibility());

		// The click opens TagActivity with the matched tag's category, art here.
		tags.getChildAt(0).findViewById(R.id.article_tag2).performClick();
		TagActivity tag = App.next(article);
		assertEquals("art", tag.getIntent().getStringExtra("category"));
		ListView posts = tag.findViewById(R.id.tag_post_listview);
		App.await(() -> posts.getAdapter() != null && posts.getChildCount() > 1);
		assertEquals("城市画廊开启冬季大展", ((BundEntity.PostEntity) posts.getAdapter().getItem(1)).post_title);
		// Opening a tag list row starts ArticleActivity with the post id as a string.
		posts.performItemClick(posts.getChildAt(1), 1, 1);
		Intent intent = shadowOf(tag).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("2", intent.getStringExtra("article_id"));
	}

	static CommentActivity comments(ArticleActivity article) {
		TextView count = article.findViewById(R.id.img_comment_num_article);
		// Filled count text means the comment number reply has been shown.
		App.await(() -> count.getText().length() > 0);
		article.findViewById(R.id.comment_layout).performClick();
		return App.next(article);
	}

	@Test
	public void theCommentCountAndTheCommentList() {
		ArticleActivity article = open(App.main(), 1);
		CommentActivity comments = comments(article);
		assertEquals("2", ((TextView) article.findViewById(R.id.img_comment_num_article)).getText().toString());
		// the comment button and its count, wholly on the host's 320 dp wide screen
		View button = article.findViewById(R.id.comment_layout);
		Rect shown = new Rect();
		assertTrue(button.getWidth() > 0 && button.getGlobalVisibleRect(shown));
		// Equal sizes mean no part of the button is clipped off screen.
		assertEquals(button.getWidth() + "x" + button.getHeight(), shown.width() + "x" + shown.height());
		assertEquals("2条评论", ((TextView) comments.findViewById(R.id.comment_count_txt)).getText().toString());
		ListView list = comments.findViewById(R.id.comment_listview);
		App.await(() -> list.getChildCount() == 2);
		View first = list.getChildAt(0);
		assertEquals("visitor", ((TextView) first.findViewById(R.id.comment_nickname_txt)).getText().toString());
		// The date is in the month-day hour:minute form that getBundDate gives.
		assertEquals("12-16 10:20", ((TextView) first.findViewById(R.id.comment_date_txt)).getText().toString());
		assertEquals("想去拍照", ((TextView) first.findViewById(R.id.comment_content_txt)).getText().toString());
	}

	static WriteCommentActivity write(CommentActivity comments, String text) {
		comments.findViewById(R.id.comment_write_btn).performClick();
		WriteCommentActivity write = App.next(comments);
		((EditText) write.findViewById(R.id.write_comment_edt)).setText(text);
		write.findViewById(R.id.submit_comment_btn).performClick();
		return write;
	}

	@Test
	public void aWrittenCommentRaisesTheCountAndComesFirst() {
		MainActivity main = App.main();
		App.login(main, "13800000000", "secret");
		CommentActivity comments = comments(open(main, 3));
		ListView list = comments.findViewById(R.id.comment_listview);
		App.await(() -> list.getAdapter() != null);
		// Counted before writing, so the check holds whatever comments the server already has.
		int before = list.getAdapter().getCount();
		WriteCommentActivity write = write(comments, "早餐铺的豆浆很好喝");
		App.await(() -> "提交成功".equals(App.tip()));
		assertTrue(write.isFinishing());
		TextView count = comments.findViewById(R.id.comment_count_txt);
		// The header count is checked right after the tip; the list's new row is awaited
		// separately and must come first.
		assertEquals((before + 1) + "条评论", count.getText().toString());
		App.await(() -> list.getAdapter().getCount() == before + 1 && list.getChildCount() > 0);
		assertEquals("早餐铺的豆浆很好喝",
				((TextView) list.getChildAt(0).findViewById(R.id.comment_content_txt)).getText().toString());
		assertEquals("reader", ((TextView) list.getChildAt(0).findViewById(R.id.comment_nickname_txt)).getText().toString());
	}

	@Test
	public void anEmptyCommentSendsNothingAndLoggedOutGetsTheKeyTip() {
		CommentActivity comments = comments(open(App.main(), 8));
		WriteCommentActivity empty = write(comments, "   ");
		// Blank text gets no reply: the screen stays open and no toast has been shown at all.
		App.await(() -> true);
		assertFalse(empty.isFinishing());
		assertEquals(null, App.tip());
		write(comments, "没登录");
		// Logged out, real text ends in the key-format tip.
		App.await(() -> "key格式不正确".equals(App.tip()));
	}

	@Test
	public void praiseOnceThenAgainAndLoggedOut() {
		MainActivity main = App.main();
		ArticleActivity article = open(main, 9);
		View praise = article.findViewById(R.id.img_praise_article);
		// In showStatusTip terms: logged out gives status 4, then 0 for the first praise and 5 for
		// the repeat.
		AccountTest.tapAndAwaitTip(praise, "key无效");
		App.login(main, "13800000000", "secret");
		AccountTest.tapAndAwaitTip(praise, "点赞成功");
		AccountTest.tapAndAwaitTip(praise, "请勿重复点赞");
	}

	static int picture(ImageView v) {
		// The resource id the drawable was made from, for comparing with R.drawable ids.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	static boolean inFavourites(MainActivity main, String title) {
		// Leaving and reopening the Mine tab, then settling, lets whatever that switch requests
		// arrive before the list is searched; a null adapter counts as empty.
		main.findViewById(R.id.img_tab_home).performClick();
		main.findViewById(R.id.img_tab_mine).performClick();
		ListView list = main.findViewById(R.id.mine_listview);
		App.settle();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (title.equals(((BundEntity.PostEntity) list.getAdapter().getItem(i)).post_title)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void collectThenUncollectFromTheFavourites() {
		MainActivity main = App.main();
		App.login(main, "13800000000", "secret");
		ArticleActivity article = open(main, 10);
		ImageView toggle = article.findViewById(R.id.img_collect_article);
		// Not yet collected, so the image is R.drawable.collect; after success showCollectTip
		// flips mCollected and shows uncollect.
		assertEquals(R.drawable.collect, picture(toggle));
		AccountTest.tapAndAwaitTip(toggle, "收藏成功");
		assertEquals(R.drawable.uncollect, picture(toggle));
		assertTrue(inFavourites(main, "本周影院排片指南"));

		ListView list = main.findViewById(R.id.mine_listview);
		// The newly collected post is expected first in the favourites list.
		list.performItemClick(list.getChildAt(0), 0, 0);
		ArticleActivity fromMine = App.next(main);
		assertEquals("10", fromMine.getIntent().getStringExtra("article_id"));
		ImageView again = fromMine.findViewById(R.id.img_collect_article);
		// Opened from the favourites, the article already counts as collected through its
		// collected extra, so a tap sends the cancel request.
		assertEquals(R.drawable.uncollect, picture(again));
		AccountTest.tapAndAwaitTip(again, "取消收藏成功");
		assertEquals(R.drawable.collect, picture(again));
		assertFalse(inFavourites(main, "本周影院排片指南"));
	}
}
