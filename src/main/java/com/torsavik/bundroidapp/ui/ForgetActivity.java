/*
 * Runs the forgot-password screen: the user enters a phone number, asks for an SMS check code,
 * then submits that code with a new password. Both buttons only validate input and pass the
 * request to JsonFromServer. The server results arrive later as messages on the Handler that
 * onCreate stores in HandlerShare.gForgetActivityHandler. Each message is keyed by msg.arg1 and
 * carries a "status" string in its data, and a status of 0 on the reset result closes the
 * activity.
 */
package com.torsavik.bundroidapp.ui;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.torsavik.bundroidapp.R;
import com.torsavik.bundroidapp.common.CommonLib;
import com.torsavik.bundroidapp.common.HandlerShare;
import com.torsavik.bundroidapp.net.JsonFromServer;

public class ForgetActivity extends Activity {

	Button btnReset;
	Button btnSendCheckCode;
	
	@Override  
	public void onCreate(Bundle savedInstanceState) {   
	    super.onCreate(savedInstanceState);   
	    getWindow().setFormat(PixelFormat.TRANSLUCENT); 
	    // Android requires window features to be requested before setContentView, so the title bar
	    // is removed here and the layout is set only afterwards.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.activity_forget);
	    
	    final EditText etPhone = (EditText)this.findViewById(R.id.reg_phone_edt);
	    final EditText etCheck = (EditText)this.findViewById(R.id.reg_check_code_edt);
	    final EditText etPass = (EditText)this.findViewById(R.id.new_pwd_edt);
	    // The Handler is created in onCreate on the UI thread, so handleMessage runs there and
	    // showTips can safely touch the screen. It is published through a static field so the
	    // network code can reach it, and it is replaced each time onCreate runs.
	    HandlerShare.gForgetActivityHandler = new Handler()
        {
        	@Override
        	public void handleMessage(Message msg)
        	{
        		switch (msg.arg1)
        		{
        		case HandlerShare.REG_ASK_PHONE_CHECK_CODE_MSG: // verification code request result
	       			 {
	       				// Status codes "0" to "5" each map to one tip, from a successful send to
	       				// the one-minute resend limit. Any other value shows nothing.
	       				String status = msg.getData().getString("status");
	       				if (status.equals("0"))
	       				{
	       					CommonLib.showTips(ForgetActivity.this, "验证码已发送，请注意短信查收");
                		}
	       				else if (status.equalsIgnoreCase("1"))
	       				{
        					CommonLib.showTips(ForgetActivity.this, "手机号为空");
	       				}
	       				else if (status.equals("2"))
	       				{
	       					CommonLib.showTips(ForgetActivity.this, "该手机号已经被注册");
	       				}
	       				else if (status.equals("3"))
	       				{
	       					CommonLib.showTips(ForgetActivity.this, "新建用户失败");
	       				}
	       				else if (status.equals("4"))
	       				{
	       					CommonLib.showTips(ForgetActivity.this, "短信发送失败");
	       				}
	       				else if (status.equals("5"))
	       				{
	       					CommonLib.showTips(ForgetActivity.this, "距上次发送间隔小于1分钟");
	       				}
        			 }
        			break;
        		case HandlerShare.RESET_PWD_SUBMIT_MSG: // password reset result
      			 {
      				String status = msg.getData().getString("status");
      				// Only status "0" counts as success and finishes the activity. Every failure
      				// code leaves the form open so the user can correct the input and submit
      				// again.
      				if (status.equals("0"))
      				{
      					CommonLib.showTips(ForgetActivity.this, "修改成功");
      					ForgetActivity.this.finish();
               		}
      				else if (status.equalsIgnoreCase("1"))
      				{
       					CommonLib.showTips(ForgetActivity.this, "参数不完整");
      				}
      				else if (status.equals("2"))
      				{
      					CommonLib.showTips(ForgetActivity.this, "验证码不正确");
      				}
      				else if (status.equals("3"))
      				{
      					CommonLib.showTips(ForgetActivity.this, "服务器处理失败");
      				}
      				else if (status.equals("4"))
      				{
      					CommonLib.showTips(ForgetActivity.this, "此手机号未注册");
      				}
       			 }
       			break;
        		}
        	}
        };
	    
	    
	    btnReset = (Button)this.findViewById(R.id.reset_pwd_btn);
	    btnReset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The checks run in the order phone, password, check code, and only the first
				// empty field is reported. Nothing is sent unless all three fields are non-empty
				// after trimming.
				String no = etPhone.getText().toString().trim();
        		if (no.isEmpty())
        		{
        			CommonLib.showTips(ForgetActivity.this, "请输入有效手机号码");
        		}
        		else
        		{
        			String pwd = etPass.getText().toString().trim();
        			if (pwd.isEmpty())
        				CommonLib.showTips(ForgetActivity.this, "密码不能为空");
        			else
        			{
        				// The new password goes through CommonLib.xorString with a fixed key
        				// string before it is sent. This happens before the check-code test, but
        				// the result is discarded if that test fails.
        				pwd = CommonLib.xorString(pwd, "XOR_KEY_PLACEHOLDER");
       					String vcode = etCheck.getText().toString().trim();
       					if (vcode.isEmpty())
       					{
       						CommonLib.showTips(ForgetActivity.this, "请输入手机收到的验证码");
       					}
       					else
       						JsonFromServer.submitReset(no, vcode, pwd);
        			}
        		}
			}
		});
	    
	    btnSendCheckCode = (Button)this.findViewById(R.id.send_check_code_btn);
	    btnSendCheckCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String strPhone = etPhone.getText().toString();
				// The raw text is trimmed only for the emptiness test and for the request, so
				// leading or trailing spaces never reach getPhoneVCodeJson.
				if (strPhone.trim().isEmpty())
				{
					CommonLib.showTips(ForgetActivity.this, "请输入有效手机号码");
				}
				else
				{
					JsonFromServer.getPhoneVCodeJson(strPhone.trim(), true);
				}
			}
		});
	}
}
