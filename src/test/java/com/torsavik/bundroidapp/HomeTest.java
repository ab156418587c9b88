/*
 * Exercises the home tab: the post feed and its rows, the banner pager and its dots, appending the
 * next page when a drag ends at the bottom, pull-down refresh, the tab bar fading on drags, and
 * the activities a row or banner tap starts. homeList is the common entry point and waits until
 * the first page is parsed and rows exist. Touch input is fed as synthetic MotionEvents or through
 * App.drag. The shadow of the main Looper is idled so that posted work and timed delays run
 * deterministically. RulesTest reuses alphaAtEnd to read a fade animation's final alpha.
 */
package com.torsavik.bundroidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torsavik.bundroidapp.adapter.HomeListAdapter;
import com.torsavik.bundroidapp.common.DateString;
import com.torsavik.bundroidapp.common.DisplayUtil;
import com.torsavik.bundroidapp.data.BundEntity;
import com.torsavik.bundroidapp.data.JsonParser;
import com.torsavik.bundroidapp.data.LocalCached;
import com.torsavik.bundroidapp.ui.ArticleActivity;
import com.torsavik.bundroidapp.ui.HtmlActivity;
import com.torsavik.bundroidapp.ui.LoopViewPager;
import com.torsavik.bundroidapp.ui.MainActivity;
import com.torsavik.bundroidapp.ui.PullDownScrollView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * The three conditions together mean at least ten posts are in the adapter and the ListView
	 * has created child views, so getChildAt(0) in callers is not null.
	 */
	static ListView homeList(MainActivity main) {
		ListView list = main.findViewById(R.id.home_listview);
		App.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 10 && list.getChildCount() > 0);
		return list;
	}

	/**
	 * Returns the resource id that Robolectric recorded for the view's background drawable.
	 */
	static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void homeFeedShowsBannersDateAndTheFirstTenPosts() {
		MainActivity main = App.main();
		ListView list = homeList(main);
		assertEquals(10, list.getAdapter().getCount());
		// post 5 has no thumbnail (null) but a picture link: it stays, with that picture
		assertEquals("http://www.pics.example/upload/p5.png",
				((com.torsavik.bundroidapp.data.BundEntity.PostEntity) list.getAdapter().getItem(4)).post_img_url);
		// The first row shows the title, the nickname and the post date formatted as MM-dd HH:mm.
		View row = list.getChildAt(0);
		assertEquals("外滩晨光里的老建筑", ((TextView) row.findViewById(R.id.home_post_title_txt)).getText().toString());
		assertEquals("东方晨报", ((TextView) row.findViewById(R.id.home_user_nickname_txt)).getText().toString());
		assertEquals("12-16 22:00", ((TextView) row.findViewById(R.id.home_post_date_txt)).getText().toString());
		ImageView picture = row.findViewById(R.id.home_post_img);
		App.await(() -> App.loaded(picture));
		// The header date is compared with DateString.getHomeDate() evaluated at assert time, not
		// with a fixed string.
		assertEquals(DateString.getHomeDate(), ((TextView) main.findViewById(R.id.home_date_text)).getText().toString());

		LoopViewPager banners = main.findViewById(R.id.bannerSwitcher);
		LinearLayout dots = main.findViewById(R.id.viewGroup);
		App.await(() -> banners.getAdapter() != null);
		assertEquals(3, banners.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		// Three banners give three dots. The dot of the shown banner uses pif and the others use
		// piuf.
		assertEquals(R.drawable.pif, background(dots.getChildAt(0)));
		assertEquals(R.drawable.piuf, background(dots.getChildAt(1)));
		// the timer switches the banner and its dot
		App.await(() -> banners.getCurrentItem() != 0);
		// Whichever page the timer moved to, its dot takes pif and dot 0 goes back to piuf.
		int shown = banners.getCurrentItem();
		assertEquals(R.drawable.pif, background(dots.getChildAt(shown)));
		assertEquals(R.drawable.piuf, background(dots.getChildAt(0)));
	}

	@Test
	public void aRecycledRowShowsItsOwnPostsPictureOrNone() {
		MainActivity main = App.main();
		ListView list = homeList(main);
		View row = list.getChildAt(0);
		ImageView picture = row.findViewById(R.id.home_post_img);
		App.await(() -> App.loaded(picture));
		// The third child of home_list_layout is used here as the row's picture-loading indicator.
		View spinner = ((ViewGroup) row.findViewById(R.id.home_list_layout)).getChildAt(2);
		// A second adapter binds its items into the first list's row as convertView. A post with
		// no picture URL must clear the picture left by the old post. A post with a URL shows the
		// indicator until the load of that URL ends, and then hides it.
		HomeListAdapter other = new HomeListAdapter(main);
		BundEntity.PostEntity none = new BundEntity.PostEntity();
		BundEntity.PostEntity missing = new BundEntity.PostEntity();
		missing.post_img_url = "http://www.newsfeed.example/upload/missing.png";
		other.addItem(none);
		other.addItem(missing);
		other.getView(0, row, list);
		assertNull(picture.getDrawable());
		other.getView(1, row, list);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		App.await(() -> spinner.getVisibility() == View.INVISIBLE);
	}

	@Test
	public void releasingAtTheBottomAppendsTheNextPage() {
		MainActivity main = App.main();
		ListView list = homeList(main);
		ScrollView scroll = main.findViewById(R.id.home_scroll_view);
		LinearLayout progress = main.findViewById(R.id.home_progress_layout);
		// Scrolls to the bottom and idles the main Looper so the scroll position is applied before
		// the drag.
		scroll.fullScroll(View.FOCUS_DOWN);
		shadowOf(Looper.getMainLooper()).idle();
		// An upward drag at the bottom opens the progress strip to 30dp while the next page loads.
		// The strip closes to height 0 once 20 posts are listed.
		App.drag(scroll, 300, 100);
		assertEquals(DisplayUtil.dip2px(main, 30), progress.getLayoutParams().height);
		App.await(() -> list.getAdapter().getCount() == 20);
		assertEquals(0, progress.getLayoutParams().height);
		// Index 10 is the first post of page 2.
		String eleventh = ((com.torsavik.bundroidapp.data.BundEntity.PostEntity) list.getAdapter().getItem(10)).post_title;
		assertEquals("冬季特卖：百货店折扣", eleventh);
	}

	@Test
	public void pullingDownRefreshesTheFeed() {
		MainActivity main = App.main();
		homeList(main);
		PullDownScrollView pull = main.findViewById(R.id.refresh_root);
		TextView hint = main.findViewById(R.id.refresh_hint);
		// The hint's grandparent is the refresh header, which is hidden by a negative top margin
		// equal to its height.
		View header = (View) hint.getParent().getParent();
		int height = header.getLayoutParams().height;
		assertTrue(height > 0);
		// Clearing the home cache lets the last await prove that the refresh reloaded ten posts.
		LocalCached.mHomePostList.clear();

		// Down at y 10, then moves to 20 and 30, keep the pull label. A move to 20 + 2*height (for
		// height 60, y 140) passes the release threshold and shows the release label. Lifting
		// there starts the refresh, shows the header progress bar and opens the header to a top
		// margin of 0.
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 20, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, 30, 0));
		assertEquals(main.getString(R.string.pull_to_refresh_pull_label), hint.getText().toString());
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_MOVE, 100, 20 + 2 * height, 0));
		assertEquals(main.getString(R.string.pull_to_refresh_release_label), hint.getText().toString());
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 100, 20 + 2 * height, 0));
		assertEquals(main.getString(R.string.pull_to_refresh_refreshing_label), hint.getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.head_progressBar).getVisibility());
		assertEquals(0, ((ViewGroup.MarginLayoutParams) header.getLayoutParams()).topMargin);

		// Two seconds of looper time finish the refresh: the refresh time text is set and the
		// header goes back to a top margin of -height.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("刷啊刷~", ((TextView) main.findViewById(R.id.refresh_time)).getText().toString());
		assertEquals(-height, ((ViewGroup.MarginLayoutParams) header.getLayoutParams()).topMargin);
		App.await(() -> LocalCached.mHomePostList.size() == 10);
	}

	@Test
	public void aShortPullRefreshesNothing() {
		MainActivity main = App.main();
		homeList(main);
		PullDownScrollView pull = main.findViewById(R.id.refresh_root);
		View header = (View) main.findViewById(R.id.refresh_hint).getParent().getParent();
		int height = header.getLayoutParams().height;
		// A pull of exactly height pixels from the down point stays below the release threshold.
		// The header snaps back to -height, the hint keeps the pull label, and even after three
		// seconds no refresh time is written.
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 20, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, 10 + height, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 100, 10 + height, 0));
		assertEquals(-height, ((ViewGroup.MarginLayoutParams) header.getLayoutParams()).topMargin);
		assertEquals(main.getString(R.string.pull_to_refresh_pull_label),
				((TextView) main.findViewById(R.id.refresh_hint)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("", ((TextView) main.findViewById(R.id.refresh_time)).getText().toString());
	}

	/**
	 * If the animation has not started, the first getTransformation call sets its start time. The
	 * second call, 10 s later, lands past its end, so t ends up holding the alpha the animation
	 * finishes at.
	 */
	static float alphaAtEnd(Animation animation) {
		Transformation t = new Transformation();
		long when = System.currentTimeMillis() + 100000;
		animation.getTransformation(when, t);
		animation.getTransformation(when + 10000, t);
		return t.getAlpha();
	}

	@Test
	public void theTabBarFadesOutOnAnUpwardDragAndBackOnADownwardOne() {
		MainActivity main = App.main();
		homeList(main);
		ScrollView scroll = main.findViewById(R.id.home_scroll_view);
		View bar = main.findViewById(R.id.main_bottom);
		// The view is scrolled away from the top first. An upward drag then fades the bar to alpha
		// 0, and a downward drag fades it back to 1. The drag on the hot ListView shows that list
		// touches drive the bar too.
		scroll.scrollTo(0, 200);
		App.drag(scroll, 400, 0);
		assertEquals(0f, alphaAtEnd(bar.getAnimation()), 0.01);
		App.drag(scroll, 0, 400);
		assertEquals(1f, alphaAtEnd(bar.getAnimation()), 0.01);

		main.findViewById(R.id.img_tab_hot).performClick();
		ListView hot = main.findViewById(R.id.hot_listview);
		App.await(() -> hot.getChildCount() > 0);
		App.drag(hot, 400, 0);
		assertEquals(0f, alphaAtEnd(bar.getAnimation()), 0.01);
	}

	@Test
	public void aRowOpensItsArticleAndAnAdRowItsPage() {
		MainActivity main = App.main();
		ListView list = homeList(main);
		// Row 1 starts ArticleActivity with the post's id, title and picture URL as extras. Row 3
		// is an ad and starts HtmlActivity with its page URL.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent article = shadowOf(main).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("2", article.getStringExtra("article_id"));
		assertEquals("城市画廊开启冬季大展", article.getStringExtra("title"));
		assertEquals("http://www.newsfeed.example/upload/p2.png", article.getStringExtra("img_url"));

		list.performItemClick(list.getChildAt(3), 3, 3);
		Intent ad = shadowOf(main).getNextStartedActivity();
		assertEquals(HtmlActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals("http://www.pics.example/page/ad-4", ad.getStringExtra("html_url"));
		assertNotNull(ad);
		assertNotEquals(article, ad);

		// a tap on the first banner: its click count, then its article
		LoopViewPager banners = main.findViewById(R.id.bannerSwitcher);
		App.await(() -> banners.getAdapter() != null && banners.getChildCount() > 0);
		// The banner's click counter is read from the server before the tap and compared after it.
		String clickCount = "http://www.appserver.example/count/banner1-click";
		int clickedBefore = Integer.parseInt(JsonParser.getJsonFromServer(clickCount));
		banners.setCurrentItem(0, false); // the timer may have switched it
		float x = banners.getWidth() / 2f, y = banners.getHeight() / 2f;
		// DOWN and UP at the pager's centre, 50 ms apart, form a tap. The article opens
		// asynchronously, so the test waits with peekNextStartedActivity before consuming the
		// intent.
		banners.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		banners.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		App.await(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent banner = shadowOf(main).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), banner.getComponent().getClassName());
		assertEquals("2", banner.getStringExtra("article_id"));
		assertEquals("冬季大展", banner.getStringExtra("title"));
		assertEquals(clickedBefore + 2, Integer.parseInt(JsonParser.getJsonFromServer(clickCount)));
	}
}
