/*
 * Drives the hot, find, search and category screens of the main activity under Robolectric and
 * checks what each shows and which activity each tap starts. Every test starts from App.main(),
 * switches tab by clicking its tab image, and waits with App.await until an adapter or child views
 * appear before asserting. The shared helpers read a post title from a list adapter, click a row
 * and check the ArticleActivity intent it started, open the find tab's category grid, and read a
 * RelativeLayout rule of a grid tile. The tests also read and change the static lists in
 * LocalCached (mHotPostList, mFindList, mSearchPostList). Trimming or nulling those lists is how a
 * test controls what later messages render, or detects whether a fetch happened.
 */
package com.torsavik.bundroidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavik.bundroidapp.common.FindIcon;
import com.torsavik.bundroidapp.common.HandlerShare;
import com.torsavik.bundroidapp.data.BundEntity;
import com.torsavik.bundroidapp.data.LocalCached;
import com.torsavik.bundroidapp.ui.ArticleActivity;
import com.torsavik.bundroidapp.ui.CategoryActivity;
import com.torsavik.bundroidapp.ui.HtmlActivity;
import com.torsavik.bundroidapp.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class FindTest {

	/**
	 * Casts the adapter item to BundEntity.PostEntity, so this only works on lists whose adapter
	 * holds posts. The position is an adapter index, not a child-view index.
	 */
	static String title(ListView list, int position) {
		return ((BundEntity.PostEntity) list.getAdapter().getItem(position)).post_title;
	}

	@Test
	public void hotShowsTodayThenTheWeeksRanking() {
		MainActivity main = App.main();
		main.findViewById(R.id.img_tab_hot).performClick();
		ListView list = main.findViewById(R.id.hot_listview);
		App.await(() -> list.getAdapter() != null);
		// Before the week button is pressed, the first row must not be the week's top post, which
		// shows that the list opens on today's ranking.
		assertTrue(!"一位街头画家的十年".equals(title(list, 0)));

		ImageView today = main.findViewById(R.id.hot_today_btn);
		ImageView week = main.findViewById(R.id.hot_week_btn);
		week.performClick();
		// The week click swaps both images: today goes to its normal drawable and week to its
		// focused one. Each is checked through the resource id the drawable was created from.
		assertEquals(R.drawable.today_normal, shadowOf(today.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.week_focus, shadowOf(week.getDrawable()).getCreatedFromResId());
		// post 7 was praised twice three days ago: first of the week, not of today
		App.await(() -> "一位街头画家的十年".equals(title(list, 0)));

		// This second click hits the already active week button. The cache is cleared and the
		// looper settled so the next assert can prove that nothing refilled it.
		week.performClick();
		LocalCached.mHotPostList.clear();
		App.settle();
		assertTrue("tapping the active button fetches nothing", LocalCached.mHotPostList.isEmpty());

		today.performClick();
		// Waits on both the rows and the cache, because row 0's expected id is read from
		// mHotPostList.get(0).
		App.await(() -> list.getChildCount() > 0 && !LocalCached.mHotPostList.isEmpty());
		opensArticle(main, list, 0, LocalCached.mHotPostList.get(0).id);
	}

	/**
	 * Passes the row's child view and the row number as both position and id.
	 * getNextStartedActivity consumes the recorded intent, so each call checks only the activity
	 * started by this click. getChildAt(row) matches adapter position row only while the list is
	 * scrolled to its top.
	 */
	static void opensArticle(android.app.Activity from, ListView list, int row, String id) {
		list.performItemClick(list.getChildAt(row), row, row);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(id, intent.getStringExtra("article_id"));
	}

	/**
	 * Opens the find tab and returns its tile grid once at least one tile has been added.
	 */
	static RelativeLayout grid(MainActivity main) {
		main.findViewById(R.id.img_tab_find).performClick();
		RelativeLayout grid = main.findViewById(R.id.find_icon_view);
		App.await(() -> grid.getChildCount() > 0);
		return grid;
	}

	/**
	 * getRules() is indexed by a verb such as RIGHT_OF or BELOW. Each entry holds the anchor
	 * view's id, or 0 when that rule is not set.
	 */
	static int rule(View v, int verb) {
		return ((RelativeLayout.LayoutParams) v.getLayoutParams()).getRules()[verb];
	}

	@Test
	public void findShowsTheCategoryGridAndATileOpensItsCategory() {
		MainActivity main = App.main();
		RelativeLayout grid = grid(main);
		// Six categories are laid out two per row: tile 1 sits right of tile 0, and tile 2 sits
		// below it.
		assertEquals(6, grid.getChildCount());
		View art = grid.getChildAt(0);
		assertEquals(R.drawable.art, shadowOf(art.getBackground()).getCreatedFromResId());
		assertEquals(art.getId(), rule(grid.getChildAt(1), RelativeLayout.RIGHT_OF));
		assertEquals(art.getId(), rule(grid.getChildAt(2), RelativeLayout.BELOW));
		// The sixth tile has no bundled icon (FindIcon returns -1 for "city" below). Its
		// background therefore stays null, and the test waits for its image to be loaded into the
		// ImageView.
		ImageView city = (ImageView) grid.getChildAt(5);
		assertNull(city.getBackground());
		App.await(() -> App.loaded(city));

		// The art tile starts CategoryActivity with the category key and that category's focus
		// title, picture and article URL as extras.
		art.performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("art", intent.getStringExtra("category"));
		assertEquals("城市画廊的冬季大展", intent.getStringExtra("title_focus"));
		assertEquals("http://www.newsfeed.example/upload/focus-art.png", intent.getStringExtra("pic_focus"));
		assertEquals("http://www.articles.example/a/2", intent.getStringExtra("focus_article_url"));
	}

	@Test
	public void anOddCountLeavesTheLastTileAloneAndAnUnknownCategoryHasNoIcon() {
		MainActivity main = App.main();
		RelativeLayout grid = grid(main);
		// Drops the sixth category and empties the grid, then sends RES_FIND_CATEGORY_LIST_MSG to
		// the main handler so the grid is rebuilt from the five remaining entries.
		LocalCached.mFindList.remove(5);
		grid.removeAllViews();
		Message msg = HandlerShare.gMainActivityHandler.obtainMessage();
		msg.arg1 = HandlerShare.RES_FIND_CATEGORY_LIST_MSG;
		msg.sendToTarget();
		App.await(() -> grid.getChildCount() == 5);
		View last = grid.getChildAt(4);
		// With five tiles, tile 4 starts a third row. It is anchored below tile 2, the left tile
		// of the row above, and has no RIGHT_OF rule (0).
		assertEquals(grid.getChildAt(2).getId(), rule(last, RelativeLayout.BELOW));
		assertEquals(0, rule(last, RelativeLayout.RIGHT_OF));

		// getIcon maps a category key to a drawable id and returns -1 for an unknown key or for
		// null.
		FindIcon icons = new FindIcon();
		icons.init();
		assertEquals(-1, icons.getIcon("city"));
		assertEquals(-1, icons.getIcon(null));
		assertEquals(R.drawable.travel, icons.getIcon("travel"));
	}

	@Test
	public void searchShowsResultsFromTheButtonAndFromDone() {
		MainActivity main = App.main();
		grid(main);
		EditText keyword = main.findViewById(R.id.find_search_edt);
		TextView tip = main.findViewById(R.id.search_tip_txt);
		ListView results = main.findViewById(R.id.find_search_listview);

		// The search button with a keyword that matches one post fills the result list and sets
		// the tip text to the "results for <keyword>" message.
		keyword.setText("江城往事");
		main.findViewById(R.id.find_search_btn).performClick();
		App.await(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
		assertEquals("新片上映：江城往事", title(results, 0));
		assertEquals("以下是搜索江城往事的结果", tip.getText().toString());
		App.await(() -> results.getChildCount() == 1);
		opensArticle(main, results, 0, "6");
		// The search layout is still shown after a result has opened its article.
		assertEquals(View.VISIBLE, main.findViewById(R.id.search_layout).getVisibility());

		keyword.setText("Jazz Night");
		// IME_ACTION_DONE on the edit text runs the same search as the button.
		keyword.onEditorAction(EditorInfo.IME_ACTION_DONE);
		App.await(() -> "以下是搜索Jazz Night的结果".equals(tip.getText().toString()));
		assertEquals("老洋房里的爵士夜", title(results, 0));

		// Back is consumed (returns true) while the search layout is shown: it hides the search
		// layout and shows the scroll layout again.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.search_layout).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.scroll_layout).getVisibility());
	}

	@Test
	public void searchTipsForNoResultAndABlankKeyword() {
		MainActivity main = App.main();
		grid(main);
		EditText keyword = main.findViewById(R.id.find_search_edt);
		TextView tip = main.findViewById(R.id.search_tip_txt);
		keyword.setText("没有这篇");
		main.findViewById(R.id.find_search_btn).performClick();
		// A keyword with no match sets the tip to the no-result message.
		App.await(() -> "没找到您想要的结果".equals(tip.getText().toString()));

		// Nulling the cache lets the final assert detect any search response. A whitespace-only
		// keyword sent through both the button and Done must leave it null.
		LocalCached.mSearchPostList = null;
		keyword.setText("   ");
		main.findViewById(R.id.find_search_btn).performClick();
		keyword.onEditorAction(EditorInfo.IME_ACTION_DONE);
		App.await(() -> true);
		assertNull("a blank keyword sends nothing", LocalCached.mSearchPostList);
	}

	/**
	 * Clicks the tile at every index whose mFindList entry has the given key, which relies on tile
	 * i being built from entry i. App.next(main) supplies the CategoryActivity that click started.
	 */
	static CategoryActivity category(String key) {
		MainActivity main = App.main();
		RelativeLayout grid = grid(main);
		for (int i = 0; i < LocalCached.mFindList.size(); i++) {
			if (LocalCached.mFindList.get(i).category.equals(key)) {
				grid.getChildAt(i).performClick();
			}
		}
		return App.next(main);
	}

	@Test
	public void categoryScreenShowsItsHeaderAndPostsAndOpensItsFocusArticle() {
		CategoryActivity art = category("art");
		ImageView header = art.findViewById(R.id.category_bg);
		ImageView icon = art.findViewById(R.id.category_icon);
		assertEquals("城市画廊的冬季大展", ((TextView) art.findViewById(R.id.category_bg_text)).getText().toString());
		ListView list = art.findViewById(R.id.category_listview);
		// Waits for the list and both header images before checking that the header's progress bar
		// has been hidden.
		App.await(() -> list.getAdapter() != null && App.loaded(header) && App.loaded(icon));
		assertEquals(View.INVISIBLE, art.findViewById(R.id.bg_load_pb).getVisibility());
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("外滩晨光里的老建筑", title(list, 0));
		assertEquals("城市画廊开启冬季大展", title(list, 1));

		// Row 1 and the header both open article 2, which is the art category's focus article.
		opensArticle(art, list, 1, "2");
		header.performClick();
		Intent intent = shadowOf(art).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("2", intent.getStringExtra("article_id"));

		// travel's focus link is an HTML page, so its header starts HtmlActivity with that URL
		// instead of ArticleActivity.
		CategoryActivity travel = category("travel");
		travel.findViewById(R.id.category_bg).performClick();
		intent = shadowOf(travel).getNextStartedActivity();
		assertEquals(HtmlActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://www.pics.example/page/travel-guide", intent.getStringExtra("html_url"));
	}

	@Test
	public void anAdPageLoadsInTheWebView() {
		MainActivity main = App.main();
		ListView list = HomeTest.homeList(main);
		// Home row 3 is an ad row. The HtmlActivity it starts loads the ad page into its WebView.
		list.performItemClick(list.getChildAt(3), 3, 3);
		HtmlActivity html = App.next(main);
		ShadowWebView web = shadowOf((android.webkit.WebView) html.findViewById(R.id.html_web_view));
		assertEquals("http://www.pics.example/page/ad-4", web.getLastLoadedUrl());
		assertNotNull(html);
	}
}
