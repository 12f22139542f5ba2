/*
 * Null-safe emptiness check; a string of spaces is not empty here.
 */
package com.ixrelin.aopayun.utils;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * null 或长度为 0 时为空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
