/*
 * Formats server time strings for the different lists, checks expiry and maps a score to a level
 * icon. Every formatter goes through parse, which builds a fresh SimpleDateFormat in the default
 * locale and time zone and turns null or unparsable input into null. In that case each public
 * method returns the input unchanged. Day comparisons use year plus day-of-year via isSameDay.
 */
package com.ixrelin.aopayun.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.text.format.DateFormat;

import com.ixrelin.aopayun.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间格式化等杂项工具
 */
public class MUtil {

	// 服务器返回的时间格式
	private static final String SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;

	// 等级对应的积分下限，下标 0 为 1 级
	private static final int[] LEVEL_SCORES = { 0, 100, 500, 1000, 2000, 5000 };
	private static final int[] LEVEL_ICONS = { R.drawable.level_1, R.drawable.level_2, R.drawable.level_3,
			R.drawable.level_4, R.drawable.level_5, R.drawable.level_6 };

	/**
	 * 当前时间，用于"最后更新时间"，按系统设置显示 24 或 12 小时制
	 */
	public static String getSysTime(Context context) {
		String pattern = DateFormat.is24HourFormat(context) ? "MM-dd HH:mm" : "MM-dd hh:mm a";
		return new SimpleDateFormat(pattern).format(new Date());
	}

	private static Date parse(String time, String pattern) {
		if (time == null) {
			return null;
		}
		try {
			// SimpleDateFormat is lenient by default, so out-of-range fields such as month 13 roll
			// over instead of failing.
			return new SimpleDateFormat(pattern).parse(time);
		} catch (ParseException e) {
			return null;
		}
	}

	private static boolean isSameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * 消息列表时间：刚刚 / N分钟前 / N小时前（当天）/ 昨天 HH:mm / yyyy-MM-dd
	 * 无法解析时原样返回
	 */
	public static String getFormattedTime(String time) {
		Date date = parse(time, SERVER_PATTERN);
		if (date == null) {
			return time;
		}
		long now = System.currentTimeMillis();
		long diff = now - date.getTime();
		Calendar today = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Future times (negative diff) skip every relative label and fall through to the yesterday
		// and date checks.
		if (diff >= 0 && diff < MINUTE) {
			return "刚刚";
		}
		if (diff >= 0 && diff < HOUR) {
			// Integer division floors: 59 min 59 s shows "59分钟前".
			return diff / MINUTE + "分钟前";
		}
		// Example: at 15:30, a time of 09:10 the same day is 6 h 20 min old and shows "6小时前". At
		// 00:30, 23:50 of the day before is 40 min old and still shows "40分钟前", because the minute
		// check comes first.
		if (diff >= 0 && isSameDay(today, cal)) {
			return diff / HOUR + "小时前";
		}
		Calendar yesterday = Calendar.getInstance();
		// Subtracting one day of year lets Calendar cross the year boundary, so on Jan 1 this
		// matches Dec 31.
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		if (isSameDay(yesterday, cal)) {
			return "昨天 " + new SimpleDateFormat("HH:mm").format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/**
	 * 话题/动态列表时间：MM-dd HH:mm，不是今年的带年份
	 * 无法解析时原样返回
	 */
	public static String getFmatTime(String time) {
		Date date = parse(time, SERVER_PATTERN);
		if (date == null) {
			return time;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Only the year is compared, so a time from last December 31 shows with its year even when
		// viewed on Jan 1.
		if (cal.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
			return new SimpleDateFormat("MM-dd HH:mm").format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}

	/**
	 * 聊天时间：今天 HH:mm / 昨天 HH:mm / 今年 MM-dd HH:mm / yyyy-MM-dd HH:mm
	 * 无法解析时原样返回
	 */
	public static String getFormatChatTime(String time) {
		Date date = parse(time, SERVER_PATTERN);
		if (date == null) {
			return time;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		Calendar today = Calendar.getInstance();
		// No difference is computed here, so a later time on today's date also shows as plain
		// HH:mm.
		if (isSameDay(today, cal)) {
			return new SimpleDateFormat("HH:mm").format(date);
		}
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		if (isSameDay(yesterday, cal)) {
			return "昨天 " + new SimpleDateFormat("HH:mm").format(date);
		}
		if (cal.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
			return new SimpleDateFormat("MM-dd HH:mm").format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}

	/**
	 * 活动日期 yyyy.MM.dd 显示为 MM.dd，不是今年的原样返回
	 * 无法解析时原样返回
	 */
	public static String getFormatActivityTime(String time) {
		Date date = parse(time, "yyyy.MM.dd");
		if (date == null) {
			return time;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		if (cal.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
			return new SimpleDateFormat("MM.dd").format(date);
		}
		// For other years the raw input is returned, not a reformatted date.
		return time;
	}

	/**
	 * "yyyy.MM.dd HH:mm:ss" 的时间是否已过去，无法解析时算未过期
	 */
	public static boolean isOverdue(String time) {
		// This pattern uses dots, not the dashes of SERVER_PATTERN, so a string in server format
		// fails to parse and counts as not overdue.
		Date date = parse(time, "yyyy.MM.dd HH:mm:ss");
		if (date == null) {
			return false;
		}
		return date.getTime() < System.currentTimeMillis();
	}

	/**
	 * 毫秒转为 yyyy-MM-dd HH:mm:ss，与评论列表的时间一致
	 */
	public static String getStringTime(long millis) {
		// Output matches SERVER_PATTERN, so it can be passed back into getFormattedTime and the
		// other formatters.
		return new SimpleDateFormat(SERVER_PATTERN).format(new Date(millis));
	}

	/**
	 * 按积分取等级图标
	 */
	public static int getLevelIcon(int score) {
		// Example: score 750 reaches thresholds 0, 100 and 500, so level ends at index 2 and the
		// third icon is returned. A negative score stays at index 0.
		int level = 0;
		for (int i = 0; i < LEVEL_SCORES.length; i++) {
			if (score >= LEVEL_SCORES[i]) {
				level = i;
			}
		}
		return LEVEL_ICONS[level];
	}

	public static Point getScreenSize(Activity activity) {
		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		return size;
	}
}
