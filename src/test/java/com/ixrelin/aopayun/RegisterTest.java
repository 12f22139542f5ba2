/*
 * Drives the register screen, reached from the login screen, and checks what the server store
 * holds afterwards. The first test registers a valid account. It expects an unverified member
 * whose stored password is the MD5 of what was typed, the success toast, and a phone confirmation
 * screen that carries the account and the latest code id. The second test refuses each invalid
 * input with its own toast, and refuses an account that is already taken, leaving the store with
 * one member.
 */
package com.ixrelin.aopayun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ixrelin.aopayun.libs.MD5;

import org.junit.Test;

import java.util.Map;

public class RegisterTest extends AppTestBase {

	/** The register screen, opened from the login screen that the launcher shows. */
	private static Activity registerScreen() throws Exception {
		Activity login = Screens.loginScreen();
		Screens.click(login.findViewById(R.id.register));
		// follow only finds the screen if the click has already run, and click idles the looper
		// for that.
		return Screens.follow(login);
	}

	@Test
	public void registerCreatesAnUnverifiedMemberAndOpensPhoneConfirmation() throws Exception {
		Activity register = registerScreen();
		Screens.register(register, "13900000001", "flying1", "flying1", true);
		assertEquals(AppPhoneConfrimActivity.class.getName(), Screens.waitStarted(register));
		assertEquals("注册成功!", Screens.lastToast());
		assertTrue(register.isFinishing());

		Map<String, Object> member = server.store().member("13900000001");
		assertEquals(MD5.getMD5("flying1"), member.get("password"));
		assertEquals(Boolean.FALSE, member.get("verified"));
		Intent confirm = Screens.startedBy(register);
		assertEquals("13900000001", confirm.getStringExtra("phoneNum"));
		// The intent carries codeId as an int, but the store reports it as a string, so the int is
		// compared through String.valueOf; a missing extra would read as 0.
		assertEquals(server.store().lastCodeId("13900000001"), String.valueOf(confirm.getIntExtra("codeId", 0)));
	}

	@Test
	public void everyMistakeIsRefusedWithItsMessage() throws Exception {
		server.store().addMember("13900000002", "flying2", true);
		Activity register = registerScreen();
		assertFalse("no account, no register button", register.findViewById(R.id.commit).isEnabled());

		String[][] cases = {
				{" ", "flying1", "flying1", "请输入手机号或邮箱"},
				{"1390000", "flying1", "flying1", "请输入正确的手机号或邮箱"},
				{"13900000001", "", "", "请输入密码"},
				{"13900000001", "fly", "fly", "密码长度为6-16位"},
				{"13900000001", "flying1", "", "确认密码不能为空"},
				{"13900000001", "flying1", "flying2", "两次密码输入不一致"},
		};
		// Every case is typed into the same register screen in turn, and the assertion message
		// names the three inputs, so a failing case shows which row it was.
		for (String[] c : cases) {
			Screens.register(register, c[0], c[1], c[2], true);
			assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[3], Screens.lastToast());
		}
		Screens.register(register, "13900000001", "flying1", "flying1", false);
		assertEquals("请您确定您已阅读《AOPA云平台》协议", Screens.lastToast());
		// Only the member added at the start exists, so no refused case and no unchecked agreement
		// box reached the store.
		assertEquals(1, server.store().members().size());

		Screens.register(register, "13900000002", "flying1", "flying1", true);
		// The duplicate refusal comes back from the server, so toast waits for it instead of
		// reading the latest toast at once.
		assertEquals("该账号已注册", Screens.toast("该账号已注册"));
		assertNull(Screens.startedBy(register));
		assertFalse(register.isFinishing());
		assertEquals(1, server.store().members().size());
	}
}
