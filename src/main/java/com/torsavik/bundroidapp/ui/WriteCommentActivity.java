/*
 * Screen for writing a comment on the article named by the "article_id" Intent extra. Submitting
 * non-blank text calls JsonFromServer.writeComment. The result comes back as a Message on the
 * Handler stored in HandlerShare.gWriteCommentActivityHandler. On status "0" it tells the comment
 * list screen, through HandlerShare.gCommentActivityHandler, to refresh, then closes itself. A
 * one-shot Timer toggles the soft keyboard shortly after creation.
 */
package com.torsavik.bundroidapp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.torsavik.bundroidapp.R;
import com.torsavik.bundroidapp.common.CommonLib;
import com.torsavik.bundroidapp.common.HandlerShare;
import com.torsavik.bundroidapp.net.JsonFromServer;

import java.util.Timer;
import java.util.TimerTask;

public class WriteCommentActivity extends Activity{

	EditText etContent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_write_comment);
		
		HandlerShare.gWriteCommentActivityHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch(msg.arg1) {
				case HandlerShare.WRITE_COMMENT_MSG:{ //评论提交结果
					// Only codes "0" to "4" produce a tip; other values show nothing.
					String status = msg.getData().getString("status");
					
					if(status.equalsIgnoreCase("0")){ //提交成功
						CommonLib.showTips(WriteCommentActivity.this, "提交成功");
						// gCommentActivityHandler must already have been set by the comment list
						// screen, or obtainMessage throws a NullPointerException.
						Message send_msg = HandlerShare.gCommentActivityHandler.obtainMessage();
					    send_msg.arg1 = HandlerShare.SUBMIT_COMMENT_SUCCESS_MSG; //通知评论列表刷新
					    HandlerShare.gCommentActivityHandler.sendMessage(send_msg);
					    
					    // Finishing comes after the refresh message is queued, so the list
					    // refreshes even though this screen closes at once.
					    WriteCommentActivity.this.finish();
					}else if(status.equalsIgnoreCase("1")){ //key格式不正确
						CommonLib.showTips(WriteCommentActivity.this, "key格式不正确");
					}else if(status.equals("2")){ //文章id不正确
						CommonLib.showTips(WriteCommentActivity.this, "文章id不正确");
					}else if(status.equals("3")){  //提交不成功
						CommonLib.showTips(WriteCommentActivity.this, "提交不成功");
					}else if(status.equals("4")){ //key无效						
						CommonLib.showTips(WriteCommentActivity.this, "key无效");
					}					
					break;
				}
				
				
				}
			}
			
		};
		
		// Read once and captured by the click listener, so every submit targets the same article.
		final String article_id = this.getIntent().getStringExtra("article_id");
		
		etContent = (EditText)findViewById(R.id.write_comment_edt);
		
		Button btnSubmit = (Button)findViewById(R.id.submit_comment_btn);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				String strContent = etContent.getText().toString().trim();
				
				// Blank or whitespace-only text sends nothing and shows no tip.
				if(strContent.isEmpty()){
					
				}else{
					JsonFromServer.writeComment(article_id, strContent);
				}
				
			}
		});
		
		// The Timer runs its task once, 100 ms later, on its own background thread rather than the
		// UI thread.
		final Timer timer = new Timer();  
        timer.schedule(new TimerTask() {  
            @Override  
            public void run() {  
                //切换输入法
                 InputMethodManager inputManager =  
                                      (InputMethodManager)getSystemService(
                                	   Context.INPUT_METHOD_SERVICE);
                 // toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown;
                 // the flag affects only the hide case.
                 inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                 Log.d("ghy","启动软键盘");
                 // Cancelling inside the task ends the Timer's thread after this single run.
                 timer.cancel(); // 只用一次：结束计时器的线程
            }  
        }, 100);
	}
	
	/**
	 * Uses the focused view's window token to show the keyboard. It does nothing when there is no
	 * input service or no focused view, and any exception is swallowed.
	 */
	public static void showKeyBoard(Activity activity) { 
	    try { 
	        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	        if (imm != null) {
	            View view = activity.getCurrentFocus();
	            if (view != null) {
	                imm.showSoftInputFromInputMethod(view.getWindowToken(), 0);
	                imm.toggleSoftInputFromWindow(view.getWindowToken(), 0, InputMethodManager.HIDE_NOT_ALWAYS);
	            }
	        }
	    } catch (Exception e) { 
	    }
	}
}
