/*
 * Shows the page given in the "html_url" extra, which HotPage sends for posts that have an ad URL,
 * in a StartWebView without a title bar.
 */
package com.torsavik.bundroidapp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Window;

import com.torsavik.bundroidapp.R;

@SuppressLint("NewApi")
public class HtmlActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//取消win的背景色
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// This must come before setContentView, or Android throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_html);
		Intent intent = getIntent();
		String url = intent.getStringExtra("html_url");
		
	    StartWebView web = (StartWebView)findViewById(R.id.html_web_view);
	    // If the url is missing or empty, the view stays blank.
	    if(url != null && !url.isEmpty()){
		    web.loadUrl(url);
	    }
	}

}
