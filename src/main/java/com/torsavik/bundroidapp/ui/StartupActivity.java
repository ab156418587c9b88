/*
 * Entry screen: makes sure the request thread runs and its handler is set, initialises the image
 * loader once, then asks for the startup info. The reply arrives as a message on
 * gStartupActivityHandler, installed before the request, which shows the ad.
 */
package com.torsavik.bundroidapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.torsavik.bundroidapp.R;
import com.torsavik.bundroidapp.common.ClientThread;
import com.torsavik.bundroidapp.common.HandlerShare;
import com.torsavik.bundroidapp.common.UIController;
import com.torsavik.bundroidapp.data.BundEntity;
import com.torsavik.bundroidapp.data.JsonParser;
import com.torsavik.bundroidapp.data.LocalCached;
import com.torsavik.bundroidapp.net.JsonFromServer;

/**
 * 启动页：程序的入口。启动请求线程和图片加载器，显示启动广告，点 Enter 进入首页。
 */
public class StartupActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 每个 JsonFromServer 请求都要用到请求线程的 handler，等它就绪
		if (ClientThread.getInstance().getState() == Thread.State.NEW) {
			// Thread.start throws if called twice, so the thread is started only while still NEW,
			// as when this screen is created again.
			ClientThread.getInstance().start();
		}
		// Polls every 10 ms on the calling thread; an interrupt ends the wait even if the handler
		// is still null.
		while (HandlerShare.gClientThreadHandler == null) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}

		// requestWindowFeature must come before setContentView, which Android enforces.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_startup);

		HandlerShare.gStartupActivityHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.arg1 == HandlerShare.GET_STARTUP_INFO_MSG) {
					showStartupAd(LocalCached.mStartupAd);
				}
			}
		};
		JsonFromServer.getStartupInfo();

		ImageView enter = (ImageView) findViewById(R.id.wt_enter);
		enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(StartupActivity.this, MainActivity.class));
				// finish removes this screen, so Back from home does not return here.
				finish();
			}
		});
	}

	private void showStartupAd(final BundEntity.BannerEntity ad) {
		ImageLoader.getInstance().displayImage(ad.pic_url, (ImageView) findViewById(R.id.ad_bottom),
				UIController.instance().options);
		if (ad.html_url != null && !ad.html_url.isEmpty()) {
			((StartWebView) findViewById(R.id.ad_web)).loadUrl(ad.html_url);
		}
		// The count request runs on its own thread so the main thread does not wait on it.
		if (ad.show_count_url != null && !ad.show_count_url.isEmpty()) {
			new Thread() {
				@Override
				public void run() {
					JsonParser.requestCountUrl(ad.show_count_url);
				}
			}.start();
		}
	}
}
