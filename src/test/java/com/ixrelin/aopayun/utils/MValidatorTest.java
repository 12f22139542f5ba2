/*
 * Plain JUnit checks of what MValidator.checkMobileNumber and checkPassword return, and of the
 * message each leaves in the static MValidator.errorMessage.
 */
package com.ixrelin.aopayun.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * MValidator 只用 java.util.regex，不需要 Robolectric
 */
public class MValidatorTest {

	@Before
	public void reset() {
		// errorMessage is static and outlives each test, so it is cleared here; otherwise an
		// earlier message could break the assertNull checks.
		MValidator.errorMessage = null;
	}

	@Test
	public void checkMobileNumberTellsAccountKind() {
		assertEquals("phone", MValidator.checkMobileNumber("13800138000"));
		assertEquals("email", MValidator.checkMobileNumber("pilot@aopa.org.cn"));
		// 成功时不写 errorMessage
		assertNull(MValidator.errorMessage);

		assertEquals("empty", MValidator.checkMobileNumber(""));
		assertEquals("请输入手机号或邮箱", MValidator.errorMessage);
		assertEquals("empty", MValidator.checkMobileNumber(null));
		// null and whitespace-only input are classed as "empty", like "".
		assertEquals("empty", MValidator.checkMobileNumber("   "));

		// Cleared so the final assertion proves that the rejected inputs wrote the message.
		MValidator.errorMessage = null;
		// 10 位、12 位、非 1 开头、带字母、不完整的邮箱
		for (String bad : new String[] { "1380013800", "138001380001", "23800138000", "1380013800a",
				"pilot@", "pilot@aopa", "@aopa.org.cn", "pilot aopa.org.cn" }) {
			// bad is the assertion message, so a failure names the input that slipped through.
			assertEquals(bad, "notLaw", MValidator.checkMobileNumber(bad));
		}
		assertEquals("请输入正确的手机号或邮箱", MValidator.errorMessage);
	}

	@Test
	public void checkPasswordWantsSixToSixteenCharacters() {
		assertTrue(MValidator.checkPassword("123456"));
		// Exactly 6 and exactly 16 characters both pass, so both bounds are inclusive.
		assertTrue(MValidator.checkPassword("abcdefgh12345678"));
		assertNull(MValidator.errorMessage);

		assertFalse(MValidator.checkPassword(""));
		assertEquals("请输入密码", MValidator.errorMessage);
		assertFalse(MValidator.checkPassword(null));
		assertEquals("请输入密码", MValidator.errorMessage);

		assertFalse(MValidator.checkPassword("12345"));
		assertEquals("密码长度为6-16位", MValidator.errorMessage);
		MValidator.errorMessage = null;
		// 17 characters fail with the same length message as 5.
		assertFalse(MValidator.checkPassword("abcdefgh123456789"));
		assertEquals("密码长度为6-16位", MValidator.errorMessage);
	}
}
