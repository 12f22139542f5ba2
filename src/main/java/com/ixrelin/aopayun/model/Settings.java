/*
 * Keeps the app's on/off options as public boolean fields mirrored from one private
 * SharedPreferences file, and getSettings hands out one lazily created shared instance. init reads
 * each flag under a fixed key with its own default, and save writes the same keys back. Callers
 * change the fields directly and then call save. Because the constructor is public, a separately
 * built Settings has its own copy of the fields, and the shared instance does not see changes
 * saved through it until it is rebuilt.
 */
package com.ixrelin.aopayun.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Loads every flag from the "com.ixrelin.aopayun.SETTINGS" preferences at construction. Fields are
 * edited in place and are persisted only when save() is called.
 */
public class Settings {
	private Context mContext;
	private static Settings instance;

	public static Settings getSettings(Context context) {
		// Only the Context of the first call is kept; contexts passed on later calls are ignored
		// once the instance exists.
		if (instance == null) {
			instance = new Settings(context);
		}
		return instance;
	}

	/******************** paras **********************/
	public boolean nicknameAvaliable;
	public boolean phoneAvaliable;
	public boolean imageAvaliable;
	public boolean positionAvaliable;
	public boolean discussionAvaliable;
	public boolean rankAvaliable;
	public boolean messageFollowOnly;
	public boolean openNotification;
	public boolean sound;
	public boolean vibrate;
	public boolean newMessageNotification;
	public boolean newFansNotification;
	public boolean starActionNotification;
	public boolean nonWifiAutoDownload;
	public boolean openSysCamera;
	public boolean isSpeaker;
	public boolean isMyMessageDestroy;

	/**************************************************/

	public Settings(Context context) {
		mContext = context;
		init();
	}

	private void init() {
		SharedPreferences pref = mContext.getSharedPreferences("com.ixrelin.aopayun.SETTINGS", Context.MODE_PRIVATE);
		nicknameAvaliable = pref.getBoolean("nickname_available", true);
		phoneAvaliable = pref.getBoolean("phone_available", true);
		imageAvaliable = pref.getBoolean("image_available", true);
		positionAvaliable = pref.getBoolean("position_available", true);
		// The key text here must match the one in save character for character, including its
		// spelling, or the saved value would never be read back and the flag would fall back to
		// its default.
		discussionAvaliable = pref.getBoolean("discusstion_available", true);
		messageFollowOnly = pref.getBoolean("message_follow_only", false);
		openNotification = pref.getBoolean("open_notification", true);
		sound = pref.getBoolean("sound", true);
		vibrate = pref.getBoolean("vibrate", true);
		newMessageNotification = pref.getBoolean("new_message_notification", true);
		newFansNotification = pref.getBoolean("new_fans_notification", true);
		starActionNotification = pref.getBoolean("star_action_notification", true);
		nonWifiAutoDownload = pref.getBoolean("non_wifi_auto_download", true);
		openSysCamera = pref.getBoolean("open_camera", false);
		isSpeaker = pref.getBoolean("is_speaker", false);
		isMyMessageDestroy = pref.getBoolean("is_my_msg_destroy", true);
		// This flag is stored under the plain key "rank" rather than a "_available" key, and save
		// uses the same key.
		rankAvaliable = pref.getBoolean("rank", true);
	}

	public void save() {
		SharedPreferences pref = mContext.getSharedPreferences("com.ixrelin.aopayun.SETTINGS", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("nickname_available", nicknameAvaliable);
		edit.putBoolean("phone_available", phoneAvaliable);
		edit.putBoolean("image_available", imageAvaliable);
		edit.putBoolean("position_available", positionAvaliable);
		edit.putBoolean("discusstion_available", discussionAvaliable);
		edit.putBoolean("message_follow_only", messageFollowOnly);
		edit.putBoolean("open_notification", openNotification);
		edit.putBoolean("sound", sound);
		edit.putBoolean("vibrate", vibrate);
		edit.putBoolean("new_message_notification", newMessageNotification);
		edit.putBoolean("new_fans_notification", newFansNotification);
		edit.putBoolean("star_action_notification", starActionNotification);
		edit.putBoolean("non_wifi_auto_download", nonWifiAutoDownload);
		edit.putBoolean("open_camera", openSysCamera);
		edit.putBoolean("is_speaker", isSpeaker);
		edit.putBoolean("is_my_msg_destroy", isMyMessageDestroy);
		edit.putBoolean("rank", rankAvaliable);
		// commit writes to disk synchronously, so save blocks the calling thread until the
		// preferences file is written.
		edit.commit();
	}
}
