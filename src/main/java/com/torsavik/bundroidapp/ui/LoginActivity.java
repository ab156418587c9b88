/*
 * Shows a login form, prefilling the phone number last saved in the private "theBund" preferences,
 * and checks the input. It then submits the user name with an XOR-transformed password through
 * JsonFromServer.submitLogin. Replies are handled by a Handler published in
 * HandlerShare.gLoginActivityHandler: a LOGIN_SUBMIT_MSG carries a "status" string that either
 * shows an error tip or, for "100", returns LOGIN_RESULT_OK to the caller and closes the screen.
 * Two image buttons open the registration and password-recovery screens.
 */
package com.torsavik.bundroidapp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.torsavik.bundroidapp.R;
import com.torsavik.bundroidapp.common.CommonLib;
import com.torsavik.bundroidapp.common.HandlerShare;
import com.torsavik.bundroidapp.net.JsonFromServer;

@SuppressLint("NewApi")
public class LoginActivity extends Activity {
	Button btnLogin;	
	private SharedPreferences sharedPreferences = null;


	public  void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);		
		// requestWindowFeature has to run before setContentView, because window features cannot be
		// requested once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 

		setContentView(R.layout.activity_login);		
		
		// The same private file is written by the login button, so the phone typed on one attempt
		// is prefilled the next time this screen opens.
		sharedPreferences = getSharedPreferences("theBund", Context.MODE_PRIVATE);
		
		final EditText etUser = (EditText)findViewById(R.id.login_user_edt);
		final EditText etPass = (EditText)findViewById(R.id.login_user_pass);
		
		// The empty default leaves the field blank when no phone has been saved yet.
		String strUser = sharedPreferences.getString("phone", "");
		
		etUser.setText(strUser);
		
		///////////////////////////////////////////////////////////
		// init handler
		///////////////////////////////////////////////////////////
		HandlerShare.gLoginActivityHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.arg1) {
				case HandlerShare.LOGIN_SUBMIT_MSG: // json for login
					
					String status = msg.getData().getString("status");

					// Status "0" means empty credentials, "1" a lockout of five minutes after
					// three wrong passwords, "2" a wrong password, "3" an unknown user and "4" a
					// server error; any other value except "100" is ignored.
					if ( status.equalsIgnoreCase("0")) {
						CommonLib.showTips(LoginActivity.this,"用户名或密码为空");
					}
					else if (status.equalsIgnoreCase("1") ) {
						CommonLib.showTips(LoginActivity.this,"密码已经连续错误3次，5分钟内不允许登陆");
					}
					else if (status.equals("2") ) {
						CommonLib.showTips(LoginActivity.this,"密码错误");
					}
					else if (status.equals("3") ) {
						CommonLib.showTips(LoginActivity.this,"用户不存在");
					}
					else if (status.equals("4") ) {
						CommonLib.showTips(LoginActivity.this,"服务器错误");
					}
					else if (status.equals("100") ) {			
				
						// Success passes LOGIN_RESULT_OK back to a caller that used
						// startActivityForResult; MainActivity then switches to the Mine tab.
						Intent i = new Intent();
						setResult(HandlerShare.LOGIN_RESULT_OK, i);
						
						finish();
					}
					break;
				}
			}
		};

		btnLogin = (Button) findViewById(R.id.login_btn);

		btnLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String strUser = etUser.getText().toString().trim();
				String strPass = etPass.getText().toString().trim();
				
				// Both fields are trimmed first, so a field holding only spaces counts as empty
				// and nothing is submitted.
				if (strUser.isEmpty()) {
					CommonLib.showTips(LoginActivity.this,"用户名不能为空");
					return;
				}
				
				if (strPass.isEmpty()) {
					CommonLib.showTips(LoginActivity.this, "密码不能为空");
					return;
				}
				
				// The password is passed through CommonLib.xorString with a fixed key, and only
				// that result goes to the network call.
				String pass_secret = CommonLib.xorString(strPass, "XOR_KEY_PLACEHOLDER");
			
				
				JsonFromServer.submitLogin(strUser, pass_secret);//密码
				
				// The phone is saved right after submitting and before any reply, so it is
				// remembered even when the login then fails.
				SharedPreferences.Editor localEditor= sharedPreferences.edit();
				if (strUser.length() != 0){
					localEditor.putString("phone",strUser);
				}
				// commit writes synchronously on the UI thread.
				localEditor.commit();
			}
		});
		
		//reg button setup
		
		ImageView regBtn = (ImageView)findViewById(R.id.reg_img);
		regBtn.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				Intent i = new Intent( LoginActivity.this,RegActivity.class );
				startActivity(i);
			}
		});
		
		//forget button setup
		ImageView forgetBtn = (ImageView)findViewById(R.id.forget_img);
		forgetBtn.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				Intent i = new Intent( LoginActivity.this,ForgetActivity.class );
				startActivity(i);
			}
		});
	
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
	}

	
}
