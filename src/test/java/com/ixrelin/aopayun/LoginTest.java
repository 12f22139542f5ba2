/*
 * Covers the login screen against the test server. A member is added to the store, the account and
 * password fields are filled and the login button is clicked, and the screen's next move is
 * checked. A verified member reaches the main tabs and is kept in two SharedPreferences files, so
 * a later cold start skips login. A wrong password or an invalid account gets a toast and starts
 * nothing. An unverified phone or email account is sent to its confirmation screen and nothing is
 * stored.
 */
package com.ixrelin.aopayun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

public class LoginTest extends AppTestBase {

	/**
	 * The button is clicked after both fields are set, and the result arrives asynchronously.
	 */
	private static void login(Activity login, String account, String password) {
		((EditText) login.findViewById(R.id.login_phone)).setText(account);
		((EditText) login.findViewById(R.id.login_pwd)).setText(password);
		Screens.click(login.findViewById(R.id.login_next));
	}

	private static SharedPreferences prefs(String name) {
		// The preference file names used in the tests are the ones the app writes the member and
		// chat credentials to.
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@Test
	public void loginOpensMainTabsAndKeepsTheMember() throws Exception {
		// The true argument makes the member verified, which lets login go straight to the main
		// tabs.
		String kid = server.store().addMember("13800000001", "flying1", true);
		Map<String, Object> member = server.store().member(kid);

		Activity login = Screens.loginScreen();
		login(login, "13800000001", "flying1");
		// waitStarted waits for the login screen to start another activity and returns that
		// activity's class name.
		assertEquals(MainTabActivity.class.getName(), Screens.waitStarted(login));
		assertTrue(login.isFinishing());

		SharedPreferences user = prefs("com.ixrelin.aopayun.USER_INFO");
		assertEquals(kid, user.getString("kid", ""));
		assertEquals("13800000001", user.getString("phone", ""));
		SharedPreferences im = prefs("com.ixrelin.aopayun.baichuan");
		// The chat account and password come from the member's store record.
		assertEquals(member.get("imAccount"), im.getString("bcAdmin", ""));
		assertEquals(member.get("imAccountPwd"), im.getString("bcPwd", ""));

		// the next cold start goes straight to the main screen
		Screens.startedBy(login);
		Screens.reset();
		// Screens.reset clears the running screens, so AppEntryActivity starts as on a cold
		// launch. It only has the stored member to decide from.
		Activity entry = Screens.start(AppEntryActivity.class);
		// Idling 1100 ms lets the entry screen's delay pass before the started Intent is read.
		Screens.idleFor(1100);
		assertEquals(MainTabActivity.class.getName(), Screens.startedBy(entry).getComponent().getClassName());
	}

	@Test
	public void wrongPasswordAndBadAccountsAreRefused() throws Exception {
		server.store().addMember("13800000001", "flying1", true);
		Activity login = Screens.loginScreen();
		// With the account field empty, the button starts out disabled.
		assertFalse("no account, no login button", login.findViewById(R.id.login_next).isEnabled());

		login(login, "13800000001", "wrong12");
		// A wrong password is refused by the server's reply, so nothing is started and the screen
		// stays open.
		assertEquals("密码错误", Screens.toast("密码错误"));
		assertNull(Screens.startedBy(login));
		assertFalse(login.isFinishing());

		// refused on the device: no answer comes, so the toast is the screen's own
		login(login, "  ", "flying1");
		assertEquals("请输入手机号或邮箱", Screens.lastToast());
		login(login, "1380000", "flying1");
		assertEquals("请输入正确的手机号或邮箱", Screens.lastToast());
		// After a further 500 ms the toast is unchanged, which shows no later server answer
		// replaced the screen's own message.
		Screens.settle(500);
		assertEquals("请输入正确的手机号或邮箱", Screens.lastToast());
		assertNull(Screens.startedBy(login));
	}

	@Test
	public void unverifiedAccountOpensItsConfirmationScreen() throws Exception {
		server.store().addMember("13800000002", "flying2", false);
		server.store().addMember("pilot@aopa.example.com", "flying3", false);
		Activity login = Screens.loginScreen();

		login(login, "13800000002", "flying2");
		// An unverified phone account opens the phone confirmation screen with the number in
		// "phoneNum". An email account uses "emailNum".
		assertEquals(AppPhoneConfrimActivity.class.getName(), Screens.waitStarted(login));
		Intent phone = Screens.startedBy(login);
		assertEquals("13800000002", phone.getStringExtra("phoneNum"));

		login(login, "pilot@aopa.example.com", "flying3");
		assertEquals(AppEmailConfrimActivity.class.getName(), Screens.waitStarted(login));
		assertEquals("pilot@aopa.example.com", Screens.startedBy(login).getStringExtra("emailNum"));
		// An empty kid shows that neither unverified login stored a member.
		assertEquals("", prefs("com.ixrelin.aopayun.USER_INFO").getString("kid", ""));
	}
}
