/*
 * Helpers for subclasses: re-decoding server strings whose bytes were read as ISO-8859-1, and
 * formatting epoch milliseconds as date-time text.
 */
package com.ixrelin.aopayun.libs;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;

/**
 * 数据格式化基类：解决服务器返回数据的编码问题，以及时间格式化
 */
public class FormateUtils {

	/**
	 * 按 ISO-8859-1 取字节，再按 UTF-8 重新解码；"" 返回 ""，失败时返回 null
	 */
	protected String fromate(String string) {
		try {
			string = new String(string.getBytes("ISO-8859-1"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		return string;
	}

	/**
	 * 毫秒时间转为 yyyy-MM-dd HH:mm:ss
	 */
	protected String fromateDate(long time) {
		// Formats in the device's default time zone and locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sdf.format(time);
		return date;
	}
}
