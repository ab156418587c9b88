package com.torsavik.bundroidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torsavik.bundroidapp.common.ClientThread;
import com.torsavik.bundroidapp.data.JsonParser;
import com.torsavik.bundroidapp.data.LocalCached;
import com.torsavik.bundroidapp.ui.MainActivity;
import com.torsavik.bundroidapp.ui.StartupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startShowsTheLaunchEntryAndEnterOpensHome() throws InterruptedException {
		String showCount = "http://www.appserver.example/count/launch-show";
		int shownBefore = Integer.parseInt(JsonParser.getJsonFromServer(showCount));
		StartupActivity startup = App.startup();
		assertTrue(ClientThread.getInstance().isAlive());
		assertTrue(ImageLoader.getInstance().isInited());

		WebView page = startup.findViewById(R.id.ad_web);
		App.await(() -> shadowOf(page).getLastLoadedUrl() != null);
		assertEquals("http://www.pics.example/page/launch", shadowOf(page).getLastLoadedUrl());
		assertEquals("http://www.newsfeed.example/upload/launch.png", LocalCached.mStartupAd.pic_url);
		App.await(() -> App.loaded(startup.findViewById(R.id.ad_bottom)));
		assertEquals(showCount, LocalCached.mStartupAd.show_count_url);
		Thread.sleep(1000);
		// one show sent by the app, then this test's own request
		assertEquals(shownBefore + 2, Integer.parseInt(JsonParser.getJsonFromServer(showCount)));

		startup.findViewById(R.id.wt_enter).performClick();
		assertTrue(startup.isFinishing());
		MainActivity main = App.next(startup);
		ViewPager tabs = main.findViewById(R.id.tabpager);
		assertEquals(4, tabs.getAdapter().getCount());
		assertNotNull(main.findViewById(R.id.home_listview));
	}
}
