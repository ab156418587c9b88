/*
 * Runs one background thread with its own Looper that carries out network and parsing requests for
 * the screens. A sender posts to HandlerShare.gClientThreadHandler with a request code from
 * HandlerShare in arg1 and a Bundle holding "URL" and any other fields. handleMessage calls the
 * matching JsonParser method, then posts a reply to the target screen's handler. That reply holds
 * either just a code or a "status" string from the parser. The handler field stays null until run
 * reaches its assignment. destroyThread quits the loop and clears the instance so a new thread can
 * be made.
 */
package com.torsavik.bundroidapp.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.torsavik.bundroidapp.data.JsonParser;

public class ClientThread extends Thread {

	/**
	 * The shared instance, created lazily by getInstance and cleared by destroyThread.
	 */
	static ClientThread mInstance = null;
	
	private ClientThread(){};
	
	/**
	 * Returns the existing instance or constructs one. Constructing does not start the thread, so
	 * the caller must still call start().
	 */
	public static ClientThread getInstance(){
		if(mInstance == null) {
			mInstance = new ClientThread();
		}
		return mInstance;
	}
	
	/**
	 * Quitting the looper behind gClientThreadHandler makes Looper.loop in run return. The handler
	 * must already exist, so call this only after run has created it. Clearing mInstance matters
	 * because a Thread cannot be started twice.
	 */
	public void destroyThread() {
		HandlerShare.gClientThreadHandler.getLooper().quit();
		mInstance = null;
	}
	
	public void run() {
		// In Android's nice scale, 9 is just above THREAD_PRIORITY_BACKGROUND (10), so this thread
		// runs below the default priority of 0.
		android.os.Process.setThreadPriority(9);

		// prepare must come before the Handler is built. The no-argument Handler constructor binds
		// to the current thread's Looper, which does not exist until prepare runs.
		Looper.prepare();  
		
		try{		
			HandlerShare.gClientThreadHandler = new Handler() {
				public void handleMessage(Message msg) {
					// Requests are keyed on arg1, not what, so senders must put the code there.
					// Codes with no case, such as EXIT_CLIENT_THREAD_MSG, reach default and are
					// ignored.
					switch(msg.arg1){
					// Each case follows the same pattern: parse from the URL, then obtain a reply
					// from the target screen's handler and send it back to that handler. The
					// target's static field in HandlerShare must be set before the request
					// arrives.
					case HandlerShare.REQ_BANNER_PIC_HOME_PAGE_MSG:{
						String url = msg.getData().getString("URL");
						JsonParser.parseHomePageBannerPictures(url);
						Message response_msg = HandlerShare.gMainActivityHandler.obtainMessage();
						response_msg.arg1 = HandlerShare.RES_BANNER_PIC_HOME_PAGE_MSG;
	                    HandlerShare.gMainActivityHandler.sendMessage(response_msg); 
						break;
					}
					case HandlerShare.REQ_POST_LIST_MSG:{
						String url = msg.getData().getString("URL");
						// Also reads "page". If the key is absent, Bundle.getInt returns 0.
						JsonParser.parsePostList(url, msg.getData().getInt("page"));
						Message response_msg = HandlerShare.gMainActivityHandler.obtainMessage();
						response_msg.arg1 = HandlerShare.RES_POST_LIST_MSG;
	                    HandlerShare.gMainActivityHandler.sendMessage(response_msg); 
						break;
					}
					case HandlerShare.REQ_COMMENT_LIST_MSG: {
						String url = msg.getData().getString("URL");
						JsonParser.parseCommentList(url);
						// Comment-list replies go to the comment screen's handler rather than the
						// main one.
						Message response_msg = HandlerShare.gCommentActivityHandler.obtainMessage();
						response_msg.arg1 = HandlerShare.RES_COMMENT_LIST_MSG;
                        HandlerShare.gCommentActivityHandler.sendMessage(response_msg); 
						break;
					}
					case HandlerShare.REQ_COMMENT_NUMBER_MSG: {
						String url = msg.getData().getString("URL");
						JsonParser.parseCommentNumber(url);
					    Message response_msg = HandlerShare.gArticleActivityHandler.obtainMessage();
						response_msg.arg1 = HandlerShare.RES_COMMENT_NUMBER_MSG;
	                    HandlerShare.gArticleActivityHandler.sendMessage(response_msg); 
						break;
					}
					case HandlerShare.REQ_HOT_POST_LIST_MSG: {
						String url = msg.getData().getString("URL");
						JsonParser.parseHotPostList(url);
						Message response_msg = HandlerShare.gMainActivityHandler.obtainMessage();
						response_msg.arg1 = HandlerShare.RES_HOT_POST_LIST_MSG;
	                    HandlerShare.gMainActivityHandler.sendMessage(response_msg); 
						break;
					}
					case HandlerShare.REQ_FIND_CATEGORY_LIST_MSG: {
						String url = msg.getData().getString("URL");
						JsonParser.parseFindCategoryList(url);
						Message response_msg = HandlerShare.gMainActivityHandler.obtainMessage();
						response_msg.arg1 = HandlerShare.RES_FIND_CATEGORY_LIST_MSG;
	                    HandlerShare.gMainActivityHandler.sendMessage(response_msg); 
						break;
					}
					case HandlerShare.REQ_ARTICLE_TAG_LIST_MSG: {
						String url = msg.getData().getString("URL");
						JsonParser.parsePostTagList(url);
						Message response_msg = HandlerShare.gArticleActivityHandler.obtainMessage();
						response_msg.arg1 = HandlerShare.RES_ARTICLE_TAG_LIST_MSG;
	                    HandlerShare.gArticleActivityHandler.sendMessage(response_msg); 
						break;
					}
					case HandlerShare.REQ_CATEGORY_POST_LIST_MSG: {
						String url = msg.getData().getString("URL");
						JsonParser.parseCategoryPostList(url);
						Message response_msg = HandlerShare.gCategoryActivityHandler.obtainMessage();
						response_msg.arg1 = HandlerShare.RES_CATEGORY_POST_LIST_MSG;
	                    HandlerShare.gCategoryActivityHandler.sendMessage(response_msg); 
						break;
					}
					// The same code serves as both request and reply. The "reset" flag picks the
					// destination: false, which includes a missing key, goes to the registration
					// screen, and true goes to the forgot-password screen.
					case HandlerShare.REG_ASK_PHONE_CHECK_CODE_MSG: {
						String url = msg.getData().getString("URL");
						String resCode = JsonParser.parsePhoneVCode(url);
						boolean isreset = msg.getData().getBoolean("reset");
						
						if (!isreset) {
							Message response_msg = HandlerShare.gRegActivityHandler.obtainMessage();
							response_msg.arg1 = HandlerShare.REG_ASK_PHONE_CHECK_CODE_MSG;
							Bundle bund = new Bundle();
							bund.putString("status", resCode);
							response_msg.setData(bund);
							HandlerShare.gRegActivityHandler.sendMessage(response_msg);
						} else {
							Message response_msg = HandlerShare.gForgetActivityHandler.obtainMessage();
							response_msg.arg1 = HandlerShare.REG_ASK_PHONE_CHECK_CODE_MSG; // used by forget
							Bundle bund = new Bundle();
							bund.putString("status", resCode);
							response_msg.setData(bund);
							HandlerShare.gForgetActivityHandler.sendMessage(response_msg);
						}
						break;
					}
					// All four registration fields go straight from the Bundle to the parser. The
					// parser's returned string is sent back as "status".
					case HandlerShare.REG_SUBMIT_MSG: {
						String url = msg.getData().getString("URL");
						String no = msg.getData().getString("no");
						String vcode = msg.getData().getString("vcode");
						String uname = msg.getData().getString("uname");
						String pwd = msg.getData().getString("pwd");
						
						String resCode = JsonParser.parseRegSubmit(url, no, vcode, uname, pwd);
						Message response_msg = HandlerShare.gRegActivityHandler.obtainMessage();
						response_msg.arg1 = HandlerShare.REG_SUBMIT_MSG;
						Bundle bund = new Bundle();
						bund.putString("status", resCode);
						response_msg.setData(bund);
						HandlerShare.gRegActivityHandler.sendMessage(response_msg);
						break;
					}
					case HandlerShare.LOGIN_SUBMIT_MSG: {
						String url = msg.getData().getString("URL");
						
						String resCode = JsonParser.parseLoginSubmit(url);
						Message response_msg = HandlerShare.gLoginActivityHandler.obtainMessage();
						response_msg.arg1 = HandlerShare.LOGIN_SUBMIT_MSG;
						Bundle bund = new Bundle();
						bund.putString("status", resCode);
						response_msg.setData(bund);
						HandlerShare.gLoginActivityHandler.sendMessage(response_msg);
						break;
					}
					case HandlerShare.RESET_PWD_SUBMIT_MSG: {
						String url = msg.getData().getString("URL");
						String no = msg.getData().getString("no");
						String vcode = msg.getData().getString("vcode");
						String pwd = msg.getData().getString("pwd");
						
						String resCode = JsonParser.parseResetSubmit(url, no, vcode, pwd);
						Message response_msg = HandlerShare.gForgetActivityHandler.obtainMessage();
						response_msg.arg1 = HandlerShare.RESET_PWD_SUBMIT_MSG;
						Bundle bund = new Bundle();
						bund.putString("status", resCode);
						response_msg.setData(bund);
						HandlerShare.gForgetActivityHandler.sendMessage(response_msg);
						break;
					}
					case HandlerShare.PRAISE_ARTICLE_MSG: {
						String url = msg.getData().getString("URL");
						
						String resCode = JsonParser.parsePraiseArticle(url);
						Message response_msg = HandlerShare.gArticleActivityHandler.obtainMessage();
						response_msg.arg1 = HandlerShare.PRAISE_ARTICLE_MSG;
						Bundle bund = new Bundle();
						bund.putString("status", resCode);
						response_msg.setData(bund);
						HandlerShare.gArticleActivityHandler.sendMessage(response_msg);
						break;
					}
					// There is no separate response code, so the request code itself is sent back
					// as arg1.
					case HandlerShare.REQ_COLLECTION_LIST_MSG: {
						String url = msg.getData().getString("URL");
						JsonParser.parseMinePostList(url);
						Message response_msg = HandlerShare.gMainActivityHandler.obtainMessage();
						response_msg.arg1 = HandlerShare.REQ_COLLECTION_LIST_MSG;
	                    HandlerShare.gMainActivityHandler.sendMessage(response_msg); 
						break;
					}
					case HandlerShare.COLLECT_ARTICLE_MSG: {
						String url = msg.getData().getString("URL");
						// The reply target travels inside the request, so the sending screen
						// chooses where the result goes. This is why that handler has to be a
						// Serializable BundHandler.
						BundHandler msgHandler = (BundHandler)msg.getData().getSerializable("handler");
						Log.d("ghy", "COLLECT_ARTICLE_MSG --------before parseCollectArticle");
						
						String resCode = JsonParser.parseCollectArticle(url);
						Log.d("ghy", "COLLECT_ARTICLE_MSG --------after parseCollectArticle");
						// If the request held no "handler", the result is parsed but no reply is
						// sent.
						if (msgHandler != null) {
							Message response_msg = msgHandler.obtainMessage();
							response_msg.arg1 = HandlerShare.COLLECT_ARTICLE_MSG;
							Bundle bund = new Bundle();
							bund.putString("status", resCode);
							response_msg.setData(bund);
							msgHandler.sendMessage(response_msg);
						}
						break;
					}
					// This request carries no URL: the parser gets the article id and comment
					// content directly.
					case HandlerShare.WRITE_COMMENT_MSG: {
						String article_id = msg.getData().getString("article_id");
						String content = msg.getData().getString("content");
						String resCode = JsonParser.parseWriteComment(article_id, content);
						Message response_msg = HandlerShare.gWriteCommentActivityHandler.obtainMessage();
						response_msg.arg1 = HandlerShare.WRITE_COMMENT_MSG;
						Bundle bund = new Bundle();
						bund.putString("status", resCode);
						response_msg.setData(bund);
						HandlerShare.gWriteCommentActivityHandler.sendMessage(response_msg);
						break;
					}
					case HandlerShare.FIND_SEARCH_MSG: {
						String url = msg.getData().getString("URL");
						JsonParser.parseSearchList(url);
						Message response_msg = HandlerShare.gMainActivityHandler.obtainMessage();
						response_msg.arg1 = HandlerShare.FIND_SEARCH_MSG;
	                    HandlerShare.gMainActivityHandler.sendMessage(response_msg); 
						break;
					}
					case HandlerShare.TAG_POST_MSG: {
						String url = msg.getData().getString("URL");
						JsonParser.parseTagPostList(url);
						Message response_msg = HandlerShare.gTagActivityHandler.obtainMessage();
						response_msg.arg1 = HandlerShare.TAG_POST_MSG;
	                    HandlerShare.gTagActivityHandler.sendMessage(response_msg); 
						break;
					}
					// Replies to the article screen with the parser's status, like
					// PRAISE_ARTICLE_MSG.
					case HandlerShare.CANCEL_COLLECT_ARTICLE_MSG: {
						
						String url = msg.getData().getString("URL");	
						String resCode = JsonParser.parseCancelCollectArticle(url);
						Message response_msg = HandlerShare.gArticleActivityHandler.obtainMessage();
						response_msg.arg1 = HandlerShare.CANCEL_COLLECT_ARTICLE_MSG;
						Bundle bund = new Bundle();
						bund.putString("status", resCode);
						response_msg.setData(bund);
						HandlerShare.gArticleActivityHandler.sendMessage(response_msg);
						break;
					}
					// Any exception from parsing or posting is swallowed, and then the startup
					// screen receives no reply.
					case HandlerShare.GET_STARTUP_INFO_MSG: {
						try {
							JsonParser.parseStartupInfo();
							Message response_msg = HandlerShare.gStartupActivityHandler.obtainMessage();
							response_msg.arg1 = HandlerShare.GET_STARTUP_INFO_MSG;
		                    HandlerShare.gStartupActivityHandler.sendMessage(response_msg); 
						} catch (Exception excep) {
							
						}
						
						break;
					}
					default:
						break;
					}  
				}
			};
		}
		catch(Exception ex) {
			// Only covers building the handler. handleMessage runs later inside Looper.loop, so
			// its exceptions are not caught here.
			Log.d("ghy", "ClientThread exception = " + ex.getMessage());
		}
		// Blocks here, dispatching queued requests one at a time, until the looper is quit.
		Looper.loop(); 

		// Reached only after destroyThread has quit the looper.
		Log.d("ghy", "Looper.loop() after");  /* loop ends when destroyThread() quits the looper */
	}
}
