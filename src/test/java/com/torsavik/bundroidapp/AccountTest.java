/*
 * Drives the login, registration and password reset screens and the Mine tab through the UI,
 * checking each tip the app shows. Screens come from App, whose main() resets cached state so each
 * flow starts logged out; verification codes are read from target/sms.log, which the test server
 * writes.
 */
package com.torsavik.bundroidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torsavik.bundroidapp.data.BundEntity;
import com.torsavik.bundroidapp.data.LocalCached;
import com.torsavik.bundroidapp.ui.ForgetActivity;
import com.torsavik.bundroidapp.ui.LoginActivity;
import com.torsavik.bundroidapp.ui.MainActivity;
import com.torsavik.bundroidapp.ui.RegActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	static LoginActivity loginScreen() {
		MainActivity main = App.main();
		// Logged out, the Mine tab opens LoginActivity.
		main.findViewById(R.id.img_tab_mine).performClick();
		return App.next(main);
	}

	static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void tapAndAwaitTip(View button, String tip) {
		button.performClick();
		// Polls until the newest toast text equals tip, failing after 15 s; a toast already
		// showing the same text satisfies it at once.
		App.await(() -> tip.equals(App.tip()));
	}

	/** The last code the stand-in sent to the phone, as the phone shows it. */
	static String smsCode(String phone) throws Exception {
		List<String> lines = Files.readAllLines(Path.of("target", "sms.log"), StandardCharsets.UTF_8);
		String code = null;
		for (String line : lines) {
			// A later matching line overrides earlier ones; for "13900000001 123456" the code is
			// "123456".
			if (line.startsWith(phone + " ")) {
				code = line.substring(phone.length() + 1);
			}
		}
		assertNotNull(code);
		return code;
	}

	@Test
	public void logInKeepsTheTokenRemembersThePhoneAndOpensMine() {
		MainActivity main = App.main();
		App.login(main, "13800000000", "secret");
		assertEquals("reader", LocalCached.mUserName);
		assertTrue(LocalCached.mUserToken.length() > 0);
		// Index 3 of the tab pager is the Mine tab, where login returns.
		assertEquals(3, ((ViewPager) main.findViewById(R.id.tabpager)).getCurrentItem());
		assertEquals("13800000000", main.getSharedPreferences("theBund", Context.MODE_PRIVATE).getString("phone", ""));
		// App.main() inside loginScreen clears LocalCached but not SharedPreferences, so the
		// remembered phone prefills the new login form.
		LoginActivity again = loginScreen();
		assertEquals("13800000000", ((EditText) again.findViewById(R.id.login_user_edt)).getText().toString());
	}

	@Test
	public void logInTips() {
		LoginActivity login = loginScreen();
		View button = login.findViewById(R.id.login_btn);
		type(login, R.id.login_user_edt, "");
		tapAndAwaitTip(button, "用户名不能为空");
		type(login, R.id.login_user_edt, "13800000002");
		type(login, R.id.login_user_pass, "");
		tapAndAwaitTip(button, "密码不能为空");
		type(login, R.id.login_user_pass, "wrong");
		tapAndAwaitTip(button, "密码错误");
		// The second wrong try repeats the previous tip, so there is nothing new to await; one
		// idle pass is enough before the third try brings the lockout tip.
		button.performClick();
		App.await(() -> true);
		tapAndAwaitTip(button, "密码已经连续错误3次，5分钟内不允许登陆");
		// Another phone is not locked out, so it reaches the unknown-user check.
		type(login, R.id.login_user_edt, "13700000000");
		tapAndAwaitTip(button, "用户不存在");
		assertTrue(!login.isFinishing());
	}

	static ListView favourites(MainActivity main) {
		return main.findViewById(R.id.mine_listview);
	}

	@Test
	public void mineShowsTheNicknameAndTheFavouritesOrTheNotCollectedLayout() {
		MainActivity main = App.main();
		App.login(main, "13800000000", "secret");
		ListView list = favourites(main);
		App.await(() -> list.getAdapter() != null);
		assertEquals("reader", ((TextView) main.findViewById(R.id.nick_name_txt)).getText().toString());
		boolean found = false;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			found |= "城市书店地图".equals(((BundEntity.PostEntity) list.getAdapter().getItem(i)).post_title);
		}
		assertTrue(found);
		assertEquals(View.VISIBLE, main.findViewById(R.id.collect_list_layout).getVisibility());

		// A second fresh start logs in another account, whose empty favourites show the
		// not-collected layout and hide the list.
		MainActivity other = App.main();
		App.login(other, "13800000001", "secret");
		App.await(() -> "visitor".equals(((TextView) other.findViewById(R.id.nick_name_txt)).getText().toString()));
		assertEquals(View.VISIBLE, other.findViewById(R.id.not_collect_layout).getVisibility());
		assertEquals(View.INVISIBLE, other.findViewById(R.id.collect_list_layout).getVisibility());
	}

	static RegActivity regScreen() {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.reg_img).performClick();
		return App.next(login);
	}

	@Test
	public void registerWithTheTextedCodeOpensHomeLoggedIn() throws Exception {
		RegActivity reg = regScreen();
		type(reg, R.id.reg_phone_edt, "13900000001");
		tapAndAwaitTip(reg.findViewById(R.id.send_check_code_btn), "验证码已发送，请注意查收短信");
		type(reg, R.id.reg_user_edt, "newcomer");
		type(reg, R.id.reg_pass_edt, "pass1");
		// The code is read only after the send tip, once the server has logged it.
		type(reg, R.id.reg_check_code_edt, smsCode("13900000001"));
		reg.findViewById(R.id.reg_btn).performClick();
		App.await(() -> shadowOf(reg).peekNextStartedActivity() != null);
		MainActivity main = App.next(reg);
		assertEquals("newcomer", LocalCached.mUserName);
		// Logging in again from a fresh start proves the account was stored with that password.
		App.login(App.main(), "13900000001", "pass1");
		assertEquals("newcomer", LocalCached.mUserName);
		assertNotNull(main);
	}

	@Test
	public void registerTips() throws Exception {
		RegActivity reg = regScreen();
		View send = reg.findViewById(R.id.send_check_code_btn);
		View submit = reg.findViewById(R.id.reg_btn);
		type(reg, R.id.reg_phone_edt, "13900000002");
		type(reg, R.id.reg_pass_edt, "pass2");
		type(reg, R.id.reg_check_code_edt, "123456");
		// Order of checks: the missing user name is reported before the code not yet sent, though
		// phone, password and code are filled.
		tapAndAwaitTip(submit, "请输入用户名");
		type(reg, R.id.reg_user_edt, "second");
		tapAndAwaitTip(submit, "还没有获取验证码");
		tapAndAwaitTip(send, "验证码已发送，请注意查收短信");
		// A second send inside a minute is refused.
		tapAndAwaitTip(send, "距上次发送间隔小于1分钟");
		String code = smsCode("13900000002");
		// Picks a six-digit code certain to differ from the real one.
		type(reg, R.id.reg_check_code_edt, code.equals("000000") ? "000001" : "000000");
		tapAndAwaitTip(submit, "验证码不正确");
		// A phone already registered is rejected with its own tip.
		type(reg, R.id.reg_phone_edt, "13800000000");
		tapAndAwaitTip(submit, "该手机号已经被注册");

		ConnectivityManager cm = (ConnectivityManager) reg.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With the active network cleared, the submit shows the no-network tip.
		shadowOf(cm).setActiveNetworkInfo(null);
		tapAndAwaitTip(submit, "当前无网络，请检查网络后重新再试！");
	}

	@Test
	public void resetPasswordWithTheTextedCode() throws Exception {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.forget_img).performClick();
		ForgetActivity forget = App.next(login);
		type(forget, R.id.reg_phone_edt, "13800000003");
		tapAndAwaitTip(forget.findViewById(R.id.send_check_code_btn), "验证码已发送，请注意短信查收");
		type(forget, R.id.new_pwd_edt, "newpass");
		type(forget, R.id.reg_check_code_edt, smsCode("13800000003"));
		tapAndAwaitTip(forget.findViewById(R.id.reset_pwd_btn), "修改成功");
		// A successful reset closes ForgetActivity.
		assertTrue(forget.isFinishing());

		LoginActivity old = loginScreen();
		type(old, R.id.login_user_edt, "13800000003");
		type(old, R.id.login_user_pass, "secret");
		// The old password now fails, and the new one logs in as the same user.
		tapAndAwaitTip(old.findViewById(R.id.login_btn), "密码错误");
		App.login(App.main(), "13800000003", "newpass");
		assertEquals("resetme", LocalCached.mUserName);
	}

	@Test
	public void resetPasswordTips() {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.forget_img).performClick();
		ForgetActivity forget = App.next(login);
		View submit = forget.findViewById(R.id.reset_pwd_btn);
		// An empty form stops at the phone check first, then password, then code, each tip shown
		// in turn as fields are filled.
		tapAndAwaitTip(submit, "请输入有效手机号码");
		type(forget, R.id.reg_phone_edt, "13700000009");
		tapAndAwaitTip(submit, "密码不能为空");
		type(forget, R.id.new_pwd_edt, "x");
		tapAndAwaitTip(submit, "请输入手机收到的验证码");
		type(forget, R.id.reg_check_code_edt, "123456");
		// A well-formed but unregistered phone is rejected before the code is checked; a
		// registered one reaches the code check.
		tapAndAwaitTip(submit, "此手机号未注册");
		type(forget, R.id.reg_phone_edt, "13800000001");
		tapAndAwaitTip(submit, "验证码不正确");
	}
}
