/*
 * WebView subclass that turns on JavaScript, DOM storage, databases and wide-viewport scaling, and
 * overlays a small centred ProgressBar. The ProgressBar sits in a RelativeLayout added as a child
 * of the WebView itself. All three constructors funnel into init, which builds that overlay,
 * applies settings on newer APIs and installs a WebChromeClient and a plain WebViewClient. Callers
 * drive the spinner by calling onLoadPageStart and onLoadPageComplete themselves. The chrome
 * client copies page titles into the host and refuses geolocation. The context is cast to Activity
 * in several places, so it must be an Activity.
 */
package com.torsavik.bundroidapp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.torsavik.bundroidapp.R;

public class StartWebView extends WebView {
    static final String LOGTAG = "HTML5WebView";
    
    /**
     * Shared static params that fill the parent in both directions; the single instance is reused
     * wherever they are applied.
     */
    static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = 
    	new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.FILL_PARENT,
        ViewGroup.LayoutParams.FILL_PARENT
    );
	
    /**
     * Kept from init and later cast to Activity for titles and page completion; a non-Activity
     * context makes those casts throw ClassCastException.
     */
    private Context mContext;
    private MyWebChromeClient mWebChromeClient;
    private ProgressBar progressbar;
    
    /**
     * NewApi is suppressed because setDisplayZoomControls needs API 11; the only caller guards
     * with an API 15 check.
     */
    @SuppressLint("NewApi")
	private void setSettings(android.webkit.WebSettings setting) {
    	setting.setJavaScriptEnabled(true);
    	setting.setDisplayZoomControls(false);
    	setting.setPluginState(WebSettings.PluginState.ON);
    	setting.setDefaultTextEncodingName("UTF-8");
    	setting.setDomStorageEnabled(true);
    	setting.setDatabaseEnabled(true);
    	// Overview mode together with a wide viewport lays pages out at their declared width and
    	// then zooms out so the whole page fits the view.
    	setting.setLoadWithOverviewMode(true);     
    	setting.setUseWideViewPort(true);
    }
    
    private RelativeLayout mLayout;	// the layout holding the progress bar
    
    private void init(Context context) {
        mContext = context;

        setVerticalScrollBarEnabled(false);
        
        // The overlay fills the WebView, so a progress bar centred in it is centred over the page.
        mLayout = new RelativeLayout(context);
        ViewGroup.LayoutParams mLayoutParam = 
        new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, 
                ViewGroup.LayoutParams.FILL_PARENT       
            );
        mLayout.setLayoutParams(mLayoutParam);
        
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        RelativeLayout.LayoutParams progLayout = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, 
            ViewGroup.LayoutParams.WRAP_CONTENT);
        progLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressbar.setLayoutParams(progLayout);
        // Starts INVISIBLE; onLoadPageStart makes it VISIBLE and onLoadPageComplete makes it GONE.
        progressbar.setVisibility(INVISIBLE);
        mLayout.addView(progressbar);
        
        // Settings are applied only on API 15 and up; older devices keep WebView defaults,
        // including JavaScript off.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
	       android.webkit.WebSettings setting = getSettings();
	       setSettings(setting);
        }
        mWebChromeClient = new MyWebChromeClient();
        setWebChromeClient(mWebChromeClient);
        // Installing a plain WebViewClient keeps link navigation inside this view instead of
        // handing URLs to an external browser.
        setWebViewClient(new WebViewClient());
        // Added last, so the overlay is a child drawn on top of the web content.
        addView(mLayout);
    }

    /**
     * Constructor called from code.
     */
    public StartWebView(Context context) {
        super(context);
        init(context);
    }
    /**
     * Constructor called from XML.
     */
    public StartWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StartWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle); 
        init(context);
    }
    
    public void onLoadPageStart(){
        progressbar.setVisibility(VISIBLE);
    }
    
    public void onLoadPageComplete(){
        progressbar.setVisibility(GONE);
        
        Activity activity = (Activity) mContext;
        if(activity instanceof StartupActivity) {
        }
    }
    
    private class MyWebChromeClient extends WebChromeClient {
        private View mVideoProgressView;
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Only defers to super; the spinner is not tied to numeric progress, only to the two
            // onLoadPage methods.
            super.onProgressChanged(view, newProgress);
        }

        
        @Override
        public View getVideoLoadingProgressView() {
            // Inflated once on first request and reused for later video loads.
            if (mVideoProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                mVideoProgressView = inflater.inflate(R.layout.video_loading_progress, null);
            }
            return mVideoProgressView;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) { 
            ((Activity) mContext).setTitle(title);
        }        
        
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                GeolocationPermissions.Callback callback) {
            // Passing false, false denies location access and does not remember the answer, so
            // each later request from the origin is denied again.
            callback.invoke(origin, false, false);
        }
    }
    
}
