/*
 * Tests the phone verification screen. Registering leads to it, tapping the code button sends a
 * fresh code, and entering the right code marks the member verified and closes the screen, after
 * which the login succeeds. An empty code and a wrong code are both refused, and the member stays
 * unverified.
 */
package com.ixrelin.aopayun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

public class PhoneConfirmTest extends AppTestBase {

	private static final String PHONE = "13700000001";

	/**
	 * Types the code and taps commit.
	 */
	private static void submit(Activity confirm, String code) {
		((EditText) confirm.findViewById(R.id.register_code)).setText(code);
		Screens.click(confirm.findViewById(R.id.commit));
	}

	@Test
	public void theRightCodeVerifiesThePhoneAndLoginThenSucceeds() throws Exception {
		Activity login = Screens.loginScreen();
		Screens.click(login.findViewById(R.id.register));
		Activity register = Screens.follow(login);
		Screens.register(register, PHONE, "flying1", "flying1", true);
		Screens.waitStarted(register);
		Activity confirm = Screens.follow(register);
		assertTrue(confirm instanceof AppPhoneConfrimActivity);
		assertTrue(Screens.texts(confirm).contains(PHONE));

		// The id of the code sent at registration. A different id after the tap proves that a new
		// code was issued.
		String first = server.store().lastCodeId(PHONE);
		Screens.click(confirm.findViewById(R.id.code));
		assertEquals("验证码已发送至" + PHONE, Screens.toast("验证码已发送至" + PHONE));
		assertNotEquals(first, server.store().lastCodeId(PHONE));

		// Reads the latest issued code from the store.
		submit(confirm, server.store().lastCode(PHONE));
		assertEquals("验证成功!", Screens.toast("验证成功!"));
		assertTrue(confirm.isFinishing());
		assertEquals(Boolean.TRUE, server.store().member(PHONE).get("verified"));

		// back on the login screen
		((EditText) login.findViewById(R.id.login_phone)).setText(PHONE);
		((EditText) login.findViewById(R.id.login_pwd)).setText("flying1");
		Screens.click(login.findViewById(R.id.login_next));
		assertEquals(MainTabActivity.class.getName(), Screens.waitStarted(login));
	}

	@Test
	public void wrongOrEmptyCodeIsRefused() throws Exception {
		// Adds an unverified member directly and opens the screen with only the phoneNum extra.
		server.store().addMember(PHONE, "flying1", false);
		Intent intent = new Intent().putExtra("phoneNum", PHONE);
		Activity confirm = Screens.start(AppPhoneConfrimActivity.class, intent);
		Screens.click(confirm.findViewById(R.id.code));
		Screens.toast("验证码已发送至" + PHONE);
		String code = server.store().lastCode(PHONE);

		submit(confirm, "");
		assertEquals("验证码不能为空", Screens.lastToast());
		// Uses 654321 when the real code is 123456, and 123456 otherwise, so the submitted code is
		// always wrong.
		submit(confirm, code.equals("123456") ? "654321" : "123456");
		assertEquals("验证码错误或已过期", Screens.toast("验证码错误或已过期"));
		assertFalse(confirm.isFinishing());
		assertEquals(Boolean.FALSE, server.store().member(PHONE).get("verified"));
	}
}
