/*
 * Test harness that runs the app under Robolectric against a running server. Threads are the crux:
 * requests run on the app's client thread while replies are handled on the main looper, which only
 * advances when await, settle or startup idle it.
 */
package com.torsavik.bundroidapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.torsavik.bundroidapp.common.HandlerShare;
import com.torsavik.bundroidapp.data.LocalCached;
import com.torsavik.bundroidapp.ui.LoginActivity;
import com.torsavik.bundroidapp.ui.MainActivity;
import com.torsavik.bundroidapp.ui.StartupActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the app as a user would: from StartupActivity, with the stand-in server (stubs/run) up.
 */
public final class App {

	private App() {
	}

	/** Runs the main looper until the condition holds; the client thread answers meanwhile. */
	public static void await(BooleanSupplier condition) {
		// A 15 s deadline; the condition is checked after each idle, so await(() -> true) idles
		// exactly once.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				// The 20 ms pause gives the client thread time to finish a request between idles.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	/** A fresh start, as of a new process: nothing cached, nobody logged in. */
	public static StartupActivity startup() {
		// an earlier test's requests finish first: the client thread reads what is cleared here
		if (HandlerShare.gClientThreadHandler != null) {
			java.util.concurrent.CountDownLatch drained = new java.util.concurrent.CountDownLatch(1);
			// The client thread's queue runs in order, so this runnable counts down only after
			// every request queued before it; the idle that follows delivers their replies.
			HandlerShare.gClientThreadHandler.post(drained::countDown);
			try {
				drained.await();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Sets every public field of LocalCached to null, so the user name, token and cached lists
		// of a previous test are gone.
		for (java.lang.reflect.Field f : LocalCached.class.getFields()) {
			try {
				f.set(null, null);
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		// setup() takes the activity through create, start and resume, so its onCreate has run and
		// its requests are sent.
		return Robolectric.buildActivity(StartupActivity.class).setup().get();
	}

	/** Lets the client thread and the main looper run a while, for a request that should not come. */
	public static void settle() {
		await(() -> true);
		try {
			// Gives an unexpected request time to arrive, so a following check that nothing
			// changed means something.
			Thread.sleep(300);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		await(() -> true);
	}

	/** Starts the activity the given one asked for last, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			fail("no activity started");
		}
		try {
			// The class comes from the intent's component, and the activity is built with that
			// intent so its extras reach it; the caller's T must match.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The start, then Enter: the home screen. */
	public static MainActivity main() {
		StartupActivity startup = startup();
		startup.findViewById(R.id.wt_enter).performClick();
		return next(startup);
	}

	/** Logs in from the Mine tab as a user would, and comes back to the Mine tab. */
	public static void login(MainActivity main, String phone, String password) {
		main.findViewById(R.id.img_tab_mine).performClick();
		LoginActivity login = next(main);
		((EditText) login.findViewById(R.id.login_user_edt)).setText(phone);
		((EditText) login.findViewById(R.id.login_user_pass)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		await(login::isFinishing);
		// Robolectric does not return activity results by itself, so the login's result is handed
		// to MainActivity here.
		shadowOf(main).receiveResult(login.getIntent(), shadowOf(login).getResultCode(),
				shadowOf(login).getResultIntent());
		await(() -> true);
	}

	/** The text of the last tip shown. */
	public static String tip() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The picture came from the image loader, not a placeholder resource. */
	public static boolean loaded(android.widget.ImageView view) {
		// -1 means the drawable was not made from a resource id.
		return view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() == -1;
	}

	/** A vertical drag on the view, from y0 to y1 in steps, then released. */
	public static void drag(View v, float y0, float y1) {
		long t = 0;
		v.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves 16 ms apart at x 100; from 0 to 400 the y values are 40, 80, and so on up
			// to 400.
			v.dispatchTouchEvent(MotionEvent.obtain(0, t += 16, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(0, t + 16, MotionEvent.ACTION_UP, 100, y1, 0));
	}
}
