/*
 * Registers an email account from the login screen and checks the confirmation screen that
 * follows. Pressing its commit button must toast the send and store a new code for the address on
 * the test server. It must also turn the button into an unclickable countdown.
 */
package com.ixrelin.aopayun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import org.junit.Test;

public class EmailConfirmTest extends AppTestBase {

	private static final String EMAIL = "pilot@aopa.example.com";

	@Test
	public void registeringAnEmailOpensItsConfirmationWhoseResendIssuesANewCode() throws Exception {
		Activity login = Screens.loginScreen();
		Screens.click(login.findViewById(R.id.register));
		Activity register = Screens.follow(login);
		Screens.register(register, EMAIL, "flying1", "flying1", true);
		assertEquals(AppEmailConfrimActivity.class.getName(), Screens.waitStarted(register));
		Activity confirm = Screens.follow(register);
		assertTrue(Screens.texts(confirm).contains("验证邮件已发送到您的邮箱"));
		// The code id issued at registration, which the resend must replace.
		String first = server.store().lastCodeId(EMAIL);

		Button resend = (Button) confirm.findViewById(R.id.commit);
		Screens.click(resend);
		assertEquals("验证码已发送至" + EMAIL, Screens.toast("验证码已发送至" + EMAIL));
		assertNotEquals(first, server.store().lastCodeId(EMAIL));
		assertTrue(resend.getText().toString().endsWith("秒后重新获取"));
		assertFalse(resend.isClickable());
	}
}
