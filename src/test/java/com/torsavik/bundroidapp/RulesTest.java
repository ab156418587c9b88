/*
 * Checks small rules in isolation by calling the classes directly instead of driving an activity.
 * They cover CommonLib's list-date format and its XOR-to-hex password encoding, BottomBar's
 * 30-pixel threshold between moves, and how JsonParser.parsePostList merges pages into
 * LocalCached.mHomePostList. Only the merge test calls App.startup first.
 */
package com.torsavik.bundroidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.torsavik.bundroidapp.common.BottomBar;
import com.torsavik.bundroidapp.common.CommonLib;
import com.torsavik.bundroidapp.data.JsonParser;
import com.torsavik.bundroidapp.data.LocalCached;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void listDatesShowMonthDayHourMinute() {
		// A timestamp becomes MM-dd HH:mm. Seconds, fractions and the Z suffix are dropped without
		// a time-zone shift, so 23:59 stays 23:59. Text that is not a timestamp comes back
		// unchanged.
		assertEquals("12-16 08:05", CommonLib.getBundDate("2026-12-16T08:05:00"));
		assertEquals("01-02 23:59", CommonLib.getBundDate("2027-01-02T23:59:59.000Z"));
		assertEquals("昨天", CommonLib.getBundDate("昨天"));
	}

	@Test
	public void passwordsLeaveAsHexOfTheBytesXorTheRepeatedKey() {
		// Each byte becomes two lowercase hex digits, and the key repeats from its start. Example:
		// "abc" with key "ab" gives 61^61=00, 62^62=00, then 63^61=02, which is "000002". The two
		// Chinese characters take 3 bytes each in UTF-8, so 6 bytes give 12 digits.
		assertEquals("2b2a312d2e31", CommonLib.xorString("secret", "XOR_KEY_PLACEHOLDER"));
		String chinese = CommonLib.xorString("密码", "k");
		assertEquals(12, chinese.length());
		assertTrue(chinese.matches("[0-9a-f]+"));
		// the key repeats: the third byte meets the key's first byte again
		assertEquals("000002", CommonLib.xorString("abc", "ab"));
	}

	/**
	 * Only y matters to BottomBar here; x and both times are 0.
	 */
	static MotionEvent move(float y) {
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, y, 0);
	}

	@Test
	public void theTabBarHidesOnlyPastThirtyPixelsBetweenMoves() {
		LinearLayout bar = new LinearLayout(RuntimeEnvironment.getApplication());
		BottomBar bottom = new BottomBar(RuntimeEnvironment.getApplication(), bar);
		// From 400 to 370 is exactly 30 pixels up, so no animation starts. From 370 to 339 is 31
		// up and fades the bar out. From 339 to 369 is only 30 down, so the bar stays hidden. From
		// 369 to 400 is 31 down and fades it back in.
		bottom.onScrollViewTouchEvent(move(400));
		bottom.onScrollViewTouchEvent(move(370));
		assertNull(bar.getAnimation());
		bottom.onScrollViewTouchEvent(move(339));
		assertNotNull(bar.getAnimation());
		assertEquals(0f, HomeTest.alphaAtEnd(bar.getAnimation()), 0.01);
		bottom.onScrollViewTouchEvent(move(369));
		assertEquals(0f, HomeTest.alphaAtEnd(bar.getAnimation()), 0.01);
		bottom.onScrollViewTouchEvent(move(400));
		assertEquals(1f, HomeTest.alphaAtEnd(bar.getAnimation()), 0.01);
	}

	/**
	 * mHomePostList is keyed by post title. Its key order is the feed order these assertions
	 * check.
	 */
	static List<String> homeTitles() {
		return new ArrayList<String>(LocalCached.mHomePostList.keySet());
	}

	@Test
	public void aFirstPageGoesBeforeTheListAndNoTitleTwice() {
		App.startup();
		// Page 2 parsed alone becomes the whole list. Parsing page 1 afterwards puts its ten
		// titles ahead of page 2's, moving page 2's first title to index 10.
		JsonParser.parsePostList("http://www.appserver.example/app-post?n=10&p=2", 2);
		assertEquals("冬季特卖：百货店折扣", homeTitles().get(0));
		JsonParser.parsePostList("http://www.appserver.example/app-post?n=10&p=1", 1);
		List<String> titles = homeTitles();
		assertEquals(20, titles.size());
		assertEquals("外滩晨光里的老建筑", titles.get(0));
		assertEquals("冬季特卖：百货店折扣", titles.get(10));
		// A 12-post first page leaves the list equal, so titles that are already present are
		// neither added again nor moved.
		JsonParser.parsePostList("http://www.appserver.example/app-post?n=12&p=1", 1);
		assertEquals(titles, homeTitles());
	}
}
