package com.torsavik.bundroidapp;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.torsavik.bundroidapp.data.LocalCached;
import com.torsavik.bundroidapp.ui.MainActivity;
import com.torsavik.bundroidapp.ui.StartupActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command of the README (not part of the default test run): the app from its launcher,
 * StartupActivity, through Enter to the home feed, with a PNG of each screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void run() throws Exception {
		StartupActivity startup = App.startup();
		App.await(() -> LocalCached.mStartupAd != null && LocalCached.mStartupAd.pic_url != null);
		settle();
		save(startup, "startup");

		startup.findViewById(R.id.wt_enter).performClick();
		MainActivity main = App.next(startup);
		ListView list = main.findViewById(R.id.home_listview);
		App.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 10);
		settle();
		save(main, "home");
		for (String title : LocalCached.mHomePostList.keySet()) {
			System.out.println(title);
		}
	}

	/** Lets the image loader's pictures arrive. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			App.await(() -> true);
			Thread.sleep(100);
		}
	}

	private static void save(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		assertTrue(dir.isDirectory() || dir.mkdirs());
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/screens/" + name + ".png");
	}
}
