/*
 * Holds the current user's profile as public fields mirrored from a private "USER_INFO"
 * preferences file. defaultUser returns a lazily created singleton whose constructor runs init.
 * init loads the stored fields and sets status from whether a kid is stored. save writes most
 * fields back, and clear wipes the file and builds a fresh singleton. signature, height, userType,
 * praiseCount, follow_count, fans_count and mBitmap are never loaded or saved, so they exist only
 * in memory.
 */
package com.ixrelin.aopayun.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * 获取和保持当前用户的基本信息
 */
public class User implements Serializable {

	public Context mContext;
	public Bitmap mBitmap;

	// 基本信息
	public String aid;
	public String kid;
	public String username;
	public String avatar;
	public String birth_date;
	public String phone;
	public String country;
	public String province;
	public String city;
	public String county;
	public String token;
	public String signature;

	public int gender;
	public int age;
	public int userType;
	public int height;
	public int verifystatus;
	public int verifytype;

	public int total_score;// 总积分
	public int curr_score;// 可用积分
	public int praiseCount;
	public int follow_count;
	public int fans_count;

	// 用户的当前状态
	public enum Status {
		USER_OK,
		USER_NOT_INITIALED,
		USER_NEW,
	}

	public Status status;

	/**
	 * clear replaces this reference, so any code still holding the old object keeps its stale
	 * fields.
	 */
	public static User singleton = null;

	public static User defaultUser(Context context) {
		if (singleton == null) {
			singleton = new User(context);
		}
		return singleton;
	}

	private User(Context context) {
		mContext = context;
		init();
	}

	public String getAddress() {
		// A null part is written as the text "null". After init all three parts are at least "",
		// so an empty address comes out as two spaces.
		return new StringBuilder(String.valueOf(province)).append(" ").append(city).append(" ").append(county)
				.toString();
	}

	/**
	 * Expects at least three space-separated parts; "A B C" fills province, city and county in
	 * order, and empty parts (getAddress() of an empty address gives "  ") stay empty. An empty or
	 * null value leaves them unchanged.
	 */
	public void setAddress(String address) {
		if (!TextUtils.isEmpty(address)) {
			// A limit of -1 keeps trailing empty parts, so "A B " still yields three entries.
			// Fewer than two spaces would make adr[1] or adr[2] out of range.
			String[] adr = address.split(" ", -1);
			province = adr[0];
			city = adr[1];
			county = adr[2];
		}
	}

	public void init() {
		SharedPreferences pref = mContext.getSharedPreferences("com.ixrelin.aopayun.USER_INFO",
				Context.MODE_PRIVATE);
		String userId = pref.getString("kid", "");
		if (!TextUtils.isEmpty(userId)) {
			status = Status.USER_OK;
		} else {
			status = Status.USER_NOT_INITIALED;
		}
		kid = userId;
		aid = pref.getString("aid", "");
		username = pref.getString("username", "");
		avatar = pref.getString("avatar", "");
		birth_date = pref.getString("birth_date", "");
		phone = pref.getString("phone", "");
		country = pref.getString("country", "");
		province = pref.getString("province", "");
		city = pref.getString("city", "");
		county = pref.getString("county", "");
		token = pref.getString("token", "");
		gender = pref.getInt("gender", 0);
		age = pref.getInt("age", 0);
		// Both verification values default to 1, not 0, when nothing is stored.
		verifystatus = pref.getInt("verifystatus", 1);
		verifytype = pref.getInt("verifytype", 1);
		total_score = pref.getInt("total_score", 0);
		curr_score = pref.getInt("curr_score", 0);
	}

	public String getUserId() {
		// The stored kid is read again only when the cached value is empty, so a non-empty cached
		// kid is returned without touching preferences.
		if (TextUtils.isEmpty(kid)) {
			SharedPreferences pref = mContext.getSharedPreferences("com.ixrelin.aopayun.USER_INFO",
					Context.MODE_PRIVATE);
			kid = pref.getString("kid", "");
		}
		return kid;
	}

	public void clear() {
		SharedPreferences pref = mContext.getSharedPreferences("com.ixrelin.aopayun.USER_INFO",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		editor.commit();
		// The singleton is reset before defaultUser runs, so a new User is built whose init reads
		// the emptied file and sets status to USER_NOT_INITIALED. This object keeps its old field
		// values.
		singleton = null;
		defaultUser(mContext);
	}

	public String getGenderString() {
		String[] arr = { "未知", "男", "女" };
		// gender indexes this array, so only 0, 1 and 2 work, and any other value throws
		// ArrayIndexOutOfBoundsException.
		return arr[gender];
	}

	public String getSignature() {
		return TextUtils.isEmpty(signature) ? "" : signature;
	}

	public void save() {
		SharedPreferences pref = mContext.getSharedPreferences("com.ixrelin.aopayun.USER_INFO",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("aid", aid);
		editor.putString("kid", kid);
		editor.putString("username", username);
		editor.putString("avatar", avatar);
		editor.putString("phone", phone);
		editor.putString("birth_date", birth_date);
		editor.putString("country", country);
		editor.putString("province", province);
		editor.putString("city", city);
		editor.putString("county", county);
		editor.putString("token", token);
		editor.putInt("gender", gender);
		editor.putInt("age", age);
		editor.putInt("verifystatus", verifystatus);
		editor.putInt("verifytype", verifytype);
		editor.putInt("total_score", total_score);
		editor.putInt("curr_score", curr_score);
		// commit writes synchronously, so save blocks the caller until the file is written.
		editor.commit();
	}

	/**
	 * <p>
	 * 说明：该方法的作用是使收到的数据转化成正确的格式,解决编码问题。
	 */
	protected String fromate(String str) {
		String s = null;
		try {
			// Encodes the text back to ISO-8859-1 bytes and decodes those bytes as UTF-8,
			// recovering UTF-8 text that was earlier read as ISO-8859-1. A null str throws
			// NullPointerException before the try can help.
			s = new String(str.getBytes("ISO-8859-1"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return s;
	}

}
