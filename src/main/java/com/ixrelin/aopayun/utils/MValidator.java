/*
 * Validates login input. checkMobileNumber classifies an account as empty, phone, email or notLaw,
 * and checkPassword requires 6 to 16 characters. Both write a user-facing message into the shared
 * static errorMessage only on failure, so a success leaves the previous message in place and
 * callers must read it right after a failing call.
 */
package com.ixrelin.aopayun.utils;

import java.util.regex.Pattern;

/**
 * 输入校验：账号（手机号或邮箱）和密码
 * 校验不通过时，把提示语放在 errorMessage 里
 */
public class MValidator {

	// 中国大陆手机号：1 开头的 11 位数字
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	private static final int PWD_MIN_LENGTH = 6;
	private static final int PWD_MAX_LENGTH = 16;

	public static String errorMessage;

	/**
	 * 判断账号类型
	 *
	 * @return "empty" 为空, "phone" 手机号, "email" 邮箱, "notLaw" 格式不对
	 */
	public static String checkMobileNumber(String account) {
		// Whitespace-only input counts as empty, but the matching below uses the untrimmed string,
		// so a phone number with a leading space is notLaw.
		if (account == null || account.trim().length() == 0) {
			errorMessage = "请输入手机号或邮箱";
			return "empty";
		}
		if (PHONE.matcher(account).matches()) {
			return "phone";
		}
		if (EMAIL.matcher(account).matches()) {
			return "email";
		}
		errorMessage = "请输入正确的手机号或邮箱";
		return "notLaw";
	}

	/**
	 * 密码不能为空，长度 6-16 位
	 */
	public static boolean checkPassword(String password) {
		if (password == null || password.length() == 0) {
			errorMessage = "请输入密码";
			return false;
		}
		// Both bounds are inclusive and count UTF-16 chars: 6 and 16 pass, 5 and 17 fail.
		if (password.length() < PWD_MIN_LENGTH || password.length() > PWD_MAX_LENGTH) {
			errorMessage = "密码长度为" + PWD_MIN_LENGTH + "-" + PWD_MAX_LENGTH + "位";
			return false;
		}
		return true;
	}
}
