/*
 * Walks the forgotten-password screen reached from login, against a server store holding one
 * member with a known old password. next types the account, presses commit and waits until the
 * code fields appear. The first test then asks for a fresh code, enters it with a new password,
 * and shows that only the new password logs in. The second test checks the refusals for a blank
 * account, a missing code and a missing password, none of which may close the screen.
 */
package com.ixrelin.aopayun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;

public class ForgetPwdTest extends AppTestBase {

	private static final String PHONE = "13600000001";

	@Before
	public void setUp() throws Exception {
		server.store().addMember(PHONE, "oldpass1", true);
	}

	private static Activity forgetScreen(Activity login) throws Exception {
		Screens.click(login.findViewById(R.id.findpad));
		Activity forget = Screens.follow(login);
		assertTrue(forget instanceof AppForgetPwdActivity);
		return forget;
	}

	/** Types the account and presses 下一步; returns when the code fields show. */
	private static void next(Activity forget, String account) throws Exception {
		((EditText) forget.findViewById(R.id.phone)).setText(account);
		Screens.click(forget.findViewById(R.id.commit));
		// The code layout turning visible shows the account was accepted. The wait's result is not
		// asserted, so if the layout never shows, the later assertions fail instead.
		Screens.waitUntil(() -> forget.findViewById(R.id.codeLayout).getVisibility() == View.VISIBLE);
	}

	private static void login(Activity login, String password) {
		((EditText) login.findViewById(R.id.login_phone)).setText(PHONE);
		((EditText) login.findViewById(R.id.login_pwd)).setText(password);
		Screens.click(login.findViewById(R.id.login_next));
	}

	@Test
	public void resetPasswordThenLoginWithTheNewOne() throws Exception {
		Activity login = Screens.loginScreen();
		Activity forget = forgetScreen(login);
		next(forget, PHONE);
		assertEquals(View.VISIBLE, forget.findViewById(R.id.pwdLayout).getVisibility());
		assertEquals("完成", ((Button) forget.findViewById(R.id.commit)).getText().toString());
		String first = server.store().lastCodeId(PHONE);

		// Pressing the code field asks for another code, which must replace the one issued by 下一步.
		Screens.click(forget.findViewById(R.id.code));
		assertEquals("验证码已发送至" + PHONE, Screens.toast("验证码已发送至" + PHONE));
		assertNotEquals(first, server.store().lastCodeId(PHONE));

		((EditText) forget.findViewById(R.id.vcode)).setText(server.store().lastCode(PHONE));
		((EditText) forget.findViewById(R.id.pwd)).setText("newpass1");
		Screens.click(forget.findViewById(R.id.commit));
		assertEquals("找回密码成功!", Screens.toast("找回密码成功!"));
		assertTrue(forget.isFinishing());

		// The login screen stays under the finished reset screen, so both tries reuse it.
		login(login, "oldpass1");
		assertEquals("密码错误", Screens.toast("密码错误"));
		login(login, "newpass1");
		assertEquals(MainTabActivity.class.getName(), Screens.waitStarted(login));
	}

	@Test
	public void emptyAccountOrCodeIsRefused() throws Exception {
		Activity forget = forgetScreen(Screens.loginScreen());
		assertFalse("no account, no button", forget.findViewById(R.id.commit).isEnabled());
		((EditText) forget.findViewById(R.id.phone)).setText(" ");
		// A single space counts as no account: the button is enabled, but the press only toasts
		// and no code is issued.
		Screens.click(forget.findViewById(R.id.commit));
		assertEquals("请输入手机号或邮箱", Screens.lastToast());
		assertNull(server.store().lastCodeId(PHONE));

		next(forget, PHONE);
		((EditText) forget.findViewById(R.id.pwd)).setText("newpass1");
		Screens.click(forget.findViewById(R.id.commit));
		assertEquals("验证码不能为空", Screens.lastToast());
		assertFalse(forget.isFinishing());

		((EditText) forget.findViewById(R.id.vcode)).setText(server.store().lastCode(PHONE));
		((EditText) forget.findViewById(R.id.pwd)).setText("");
		Screens.click(forget.findViewById(R.id.commit));
		Screens.settle(500);
		assertEquals("请输入密码", Screens.lastToast());
		assertFalse(forget.isFinishing());
	}
}
