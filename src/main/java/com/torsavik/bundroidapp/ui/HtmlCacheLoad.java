package com.torsavik.bundroidapp.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlCacheLoad extends AsyncTask<Void, Void, String> {

	private static final String TAG = "HtmlParser";
	private WebView webView;
	private String mUrl;
	private String mDir;
	private String mRemoteImgUrl = "";
	private String mLocalHtmlUri = "";
	private String mLocalHtmlFile = "";
	public HtmlCacheLoad(WebView webView, String url, String dir, Context context) {
		this.webView = webView;
		mUrl = url;
		// Ends with "/" so file names can be appended directly. For example, dir "post" gives
		// ".../Bund/post/" in the app's own cache folder, which other apps cannot write.
		mDir = context.getCacheDir()+"/Bund/"+dir+"/";
	}
	
	public void loadPage(){
		((StartWebView)webView).onLoadPageStart();
		// An AsyncTask instance runs only once, so a second loadPage on the same object throws
		// IllegalStateException.
		this.execute((Void) null);
		
	}

	@SuppressLint("NewApi")
	@Override
	protected String doInBackground(Void... params) {		
		BufferedReader br;
		InputStream inputStream;
		HttpURLConnection urlCon = null;		
		try {
			//先检查有否目录,没有就建立			
	    	File dir = new File(mDir);
	    	if(dir.exists()==false){
	    		dir.mkdirs();
	    	}
			//检查本地缓存html文件
			int index = mUrl.lastIndexOf("/");
			// Uses the text after the last "/" as the name. For example, ".../a/123" becomes
			// "123.html", while "page.htm" stays as it is.
			String fileName = mUrl.substring(index + 1, mUrl.length());
			if(!fileName.contains("htm") && !fileName.contains("html")){
				fileName += ".html";
			}
			
			String localHtmlFile = mDir + fileName;
			mLocalHtmlFile = localHtmlFile;
			File file = new File(localHtmlFile);
			
			// An existing cached file is returned with no network access and is not refreshed.
			if(file.exists()){
				return "file://"+localHtmlFile;
			}
						
			//加载网络资源
			URL url = new URL(mUrl);			
			urlCon = (HttpURLConnection) url.openConnection();
			if(urlCon == null){
				return "";
			}			
			urlCon.setRequestMethod("GET");
			urlCon.setDoInput(true);
			urlCon.connect();
			int statusCode = urlCon.getResponseCode();	
			// Only status 200 writes the cache. Any other code falls through to "", and the page is
			// then loaded from the network as it is.
			if(statusCode == 200)
			{
				inputStream = urlCon.getInputStream();
				if (inputStream == null) {
					return "";
				}
				br = new BufferedReader(new InputStreamReader(inputStream));
				String inputLine = "";
				String htmlStr = "";
				while(inputLine!=null){
					inputLine = br.readLine();
					if(inputLine!=null){
						// readLine drops line breaks, so each line gets its own back.
						htmlStr += inputLine + "\n";
					}
				}
				inputStream.close();
				urlCon.disconnect();
				// Rewrites the first non-gif img src to "./name" so it resolves next to the cached
				// HTML in mDir.
				Document doc = Jsoup.parse(htmlStr);		
				
				//将文件中第一张非gif图片的url替换为本地路径
				replaceImgUrlByLocal(doc);
				
				if(mLocalHtmlFile.isEmpty()){
					Log.d("ghy", "mLocalHtmlFile.isEmpty()");
					return "";
				}
				
				FileWriter fw = new FileWriter(mLocalHtmlFile);
				try {
					String  strHtml = doc.html();
					fw.write(strHtml, 0, strHtml.length());
					fw.flush();
				} finally {
					fw.close();
				}
				
				mLocalHtmlUri = "file://"+localHtmlFile;
				// Downloads the image on this background thread before returning, so the page
				// loads with the image already on disk.
				downloadImg(mRemoteImgUrl);
				
				return "file://"+mLocalHtmlFile;		
			}			
		} 
		catch (MalformedURLException e) {
			e.printStackTrace();			
		}		
		catch (IOException e){
			e.printStackTrace();
		}		
		catch (Exception e){
			Log.d("ghy", String.valueOf(e));
		}
		finally{
			if(urlCon != null) urlCon.disconnect();
		}
		return "";
	}
	
	/**
	 * Walks img tags in document order. Gif tags are removed, and the first other tag is rewritten
	 * before the loop stops. mRemoteImgUrl keeps the last src examined. Returns the local path, or
	 * "" if no tag was rewritten.
	 */
	private String replaceImgUrlByLocal(Document doc){
		Elements es = doc.getElementsByTag("img");
		String locImg = "";
		for (Element e : es) {
			mRemoteImgUrl = e.attr("src");
			File file = new File(mRemoteImgUrl);
			String imgName = file.getName();
			//过滤去掉gif
			if(imgName.endsWith(".gif")){
				e.remove();
				continue;
			}

			locImg = mDir + imgName;
			e.attr("src", "./"+imgName);	
			break;
		}
		return locImg;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPostExecute(String result) {
		// On an empty result nothing was cached: the page itself is loaded from the network.
		if(!result.isEmpty()){
			webView.loadUrl(result);
			((StartWebView)webView).onLoadPageComplete();
			Log.d("ghy", "HtmlCacheLoad onPostExecute");
		}else{
			webView.loadUrl(mUrl);
			((StartWebView)webView).onLoadPageComplete();
		}
		super.onPostExecute(result);
	}
	
	@SuppressLint("NewApi")
	//异步下载
	public class DownloadWebImgTask extends AsyncTask<Void, Void, String> {

		@SuppressLint("NewApi")
		@Override
		protected String doInBackground(Void... params) {	
			downloadImg(mRemoteImgUrl);
			return mRemoteImgUrl;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(!mLocalHtmlUri.isEmpty()){
				webView.loadUrl(mLocalHtmlUri);
				((StartWebView)webView).onLoadPageComplete();
			}			
		}
	}
	
	/**
	 * Returns imgUrl when the file is downloaded or already present. Returns "" for an empty url
	 * or null stream, and null after an exception, which deletes the file it had begun.
	 */
	private String downloadImg(String imgUrl){
		if(imgUrl.isEmpty()){
			return "";
		}
		InputStream inputStream = null;
		OutputStream outputStream = null;
		HttpURLConnection urlCon = null;		
		File dir = new File(mDir);
    	if(dir.exists()==false){
    		dir.mkdirs();
    	}
		//检查本地缓存图片
		try{
			int index = imgUrl.lastIndexOf("/");
			String fileName = imgUrl.substring(index + 1, imgUrl.length());
			
			String localImgFile = mDir + fileName;

			File file = new File(localImgFile);
			
			if(file.exists()){
				return imgUrl;
			}else {
				try {
					// The file is created before downloading, and any existing file counts as
					// cached, whatever its size; a download that fails deletes it again.
					file.createNewFile(); 
					} catch (IOException e2) {					
					e2.printStackTrace();
				}
			}
						
			//加载网络资源
			URL url = new URL(imgUrl);			
			urlCon = (HttpURLConnection) url.openConnection();
			if(urlCon == null){
				return "";
			}			
			urlCon.setRequestMethod("GET");
			urlCon.setDoInput(true);
			urlCon.connect();

			inputStream = urlCon.getInputStream();
			if (inputStream == null) {
				return "";
			}
			
			outputStream = new FileOutputStream(file);
			if(outputStream==null){
				return "";
			}
			
			byte buffer[] = new byte[1024];  
            int length = 0;  	      
            // Copies in 1024-byte chunks until read returns -1.
            while((length = inputStream.read(buffer)) > 0) {  
            	outputStream.write(buffer, 0, length);  
            }					
			outputStream.flush();
			outputStream.close();
			// Nulling each reference stops the finally block from closing it a second time.
			outputStream = null;
			inputStream.close();
			inputStream = null;
			urlCon.disconnect();
			urlCon = null;
			return imgUrl;
		} 
		catch (MalformedURLException e) {
			e.printStackTrace();			
		}		
		catch (IOException e){
			e.printStackTrace();
		}
		finally{
			try{
				if(inputStream != null) inputStream.close();
				if(outputStream != null) outputStream.close();
				if(urlCon != null) urlCon.disconnect();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		new File(mDir + imgUrl.substring(imgUrl.lastIndexOf("/") + 1)).delete();
		return null;
	}
	
}
