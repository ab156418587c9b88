/*
 * Registration screen that collects a phone number, user name, password and SMS verification code,
 * sends requests through JsonFromServer and reacts to the replies. Replies arrive as Messages on
 * the Handler stored in HandlerShare.gRegActivityHandler: arg1 says which request answered, and
 * the Bundle's "status" string picks the tip to show. The send-code button needs only the phone
 * number. The register button checks the network first, then each field in turn, stopping at the
 * first empty one. The Handler is assigned before either button is wired, so it already exists
 * whenever a request can be sent.
 */
package com.torsavik.bundroidapp.ui;

import android.app.Activity;
import android.content.Intent;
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
import com.torsavik.bundroidapp.util.NetworkUtils;

public class RegActivity extends Activity {

	Button btnSendCheckCode;
	Button btnReg;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// requestWindowFeature must run before setContentView, because Android rejects feature
		// requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reg);
		
		final EditText etPhone = (EditText)findViewById(R.id.reg_phone_edt);
		final EditText etUser = (EditText)findViewById(R.id.reg_user_edt);
		final EditText etPass = (EditText)findViewById(R.id.reg_pass_edt);
		final EditText etCheck = (EditText)findViewById(R.id.reg_check_code_edt);
		
		// The static field is overwritten on every onCreate, so only the most recently created
		// RegActivity receives replies.
		HandlerShare.gRegActivityHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// arg1, not msg.what, carries the reply kind.
				switch(msg.arg1) {
				case HandlerShare.REG_ASK_PHONE_CHECK_CODE_MSG:{ //验证码请求结果
					// Only the codes "0" to "5" produce a tip; any other status string is silently
					// ignored.
					String status = msg.getData().getString("status");
					if(status.equalsIgnoreCase("0")) { //短信发送成功
						CommonLib.showTips(RegActivity.this, "验证码已发送，请注意查收短信");
					}else if(status.equalsIgnoreCase("1")){ //手机号为空
						CommonLib.showTips(RegActivity.this, "手机号为空");
					}else if(status.equals("2")){ //该手机号已经被注册
						CommonLib.showTips(RegActivity.this, "该手机号已经被注册");
					}else if(status.equals("3")){  //新建用户失败
						CommonLib.showTips(RegActivity.this, "新建用户失败");
					}else if(status.equals("4")){//短信发送失败
						CommonLib.showTips(RegActivity.this, "短信发送失败");
					}else if(status.equals("5")){//距上次发送间隔小于1分钟
						CommonLib.showTips(RegActivity.this, "距上次发送间隔小于1分钟");
					}
					break;
				}
				case HandlerShare.REG_SUBMIT_MSG:{ //注册提交结果
					String status = msg.getData().getString("status");
					
					// MainActivity is started without finishing this activity, so Back returns to
					// the filled-in form.
					if(status.equals("0")) { //注册成功
						Intent i = new Intent(RegActivity.this, MainActivity.class);				   
						RegActivity.this.startActivity(i);
					}else if(status.equalsIgnoreCase("1")){ //输入信息不完整
						CommonLib.showTips(RegActivity.this, "输入信息不完整");
					}else if(status.equals("2")){ //该手机号已经被注册
						CommonLib.showTips(RegActivity.this, "该手机号已经被注册");
					}else if(status.equals("3")){  //验证码不正确
						CommonLib.showTips(RegActivity.this, "验证码不正确");
					}else if(status.equals("4")){//注册用户失败
						CommonLib.showTips(RegActivity.this, "注册用户失败");
					}else if(status.equals("5")){//还没有获取验证码
						CommonLib.showTips(RegActivity.this, "还没有获取验证码");
					}
					break;
				}
				
				}
			}
			
		};
		
		btnReg = (Button)findViewById(R.id.reg_btn);
		btnReg.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				//判断网络连接是否正常
				if(NetworkUtils.isNetWorkConnected(RegActivity.this) == false) {
					CommonLib.showTips(RegActivity.this, "当前无网络，请检查网络后重新再试！");
					return;
				}
								
				String no = etPhone.getText().toString();
				// The trimmed value is what gets sent, so " 138 " is submitted as "138".
				no = no.trim();
				if(no.isEmpty()){					
					CommonLib.showTips(RegActivity.this, "请输入有效手机号码");
					return;
				}
				
				String uname = etUser.getText().toString();
				uname = uname.trim();
				if(uname.isEmpty()){
					CommonLib.showTips(RegActivity.this, "请输入用户名");
					return;
				}
				
				String pwd = etPass.getText().toString();
				pwd = pwd.trim();
				if(pwd.isEmpty()){
					CommonLib.showTips(RegActivity.this, "密码不能为空");
					return;
				}
				// Trimming happens before the transform, so surrounding spaces never reach the
				// server, and only the transformed password is passed to submitReg.
				pwd = CommonLib.xorString(pwd, "XOR_KEY_PLACEHOLDER");
				
				String vcode = etCheck.getText().toString();
				vcode = vcode.trim();
				if(vcode.isEmpty()){
					CommonLib.showTips(RegActivity.this, "请输入手机收到的验证码");
					return;
				}
								
				// The argument order is phone, user name, code, password, which differs from the
				// order in which the fields are checked.
				JsonFromServer.submitReg(no, uname , vcode, pwd);
			}
		});
		
		btnSendCheckCode = (Button)findViewById(R.id.send_check_code_btn);
		btnSendCheckCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String strPhone = etPhone.getText().toString();
				if(strPhone.trim().isEmpty()){
					CommonLib.showTips(RegActivity.this, "请输入有效手机号码");
				}else{
					// The trimmed number is sent. Unlike registration, this path does no network
					// check and no user name or password check.
					JsonFromServer.getPhoneVCodeJson(strPhone.trim(),false);
				}
			}
		});
	}

}
