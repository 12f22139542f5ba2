/*
 * Keeps a chat account name and password in a private SharedPreferences file through a single
 * shared instance. defaultChat creates that instance with the Context of its first call, and later
 * calls return it and ignore their own Context.
 */
package com.ixrelin.aopayun.model;

import android.content.Context;
import android.content.SharedPreferences;

public class ChatModel {
	private static Context mContext;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;

	public static ChatModel singleton = null;

	private ChatModel(Context context) {
		mContext = context;
		init();
	}

	public static ChatModel defaultChat(Context context) {
		if (singleton == null) {
			singleton = new ChatModel(context);
		}
		return singleton;
	}

	public void init() {
		pref = mContext.getSharedPreferences("com.ixrelin.aopayun.baichuan",Context.MODE_PRIVATE);
		editor = pref.edit();
	}

	public void saveChatInfo(String bcAdmin,String bcPwd) {
		editor.putString("bcAdmin", bcAdmin);
		editor.putString("bcPwd", bcPwd);
		editor.commit();
	}

	/**
	 * Each loader returns a fixed default while nothing has been saved under its key.
	 */
	public String loadChatAdmin() {
		return pref.getString("bcAdmin", "test2");
	}
	public String loadChatPwd() {
		return pref.getString("bcPwd", "CHAT_PASSWORD_PLACEHOLDER");
	}
}
