/*
 * Holds one club topic decoded from JSON, including its nested comment list. getImages turns the
 * raw images text into an array of names.
 */
package com.ixrelin.aopayun.model;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 俱乐部帖子
 * 
 */
public class TopicModel {

	public String tid;
	public String kid;
	public String gid;
	public String title;
	public String username;
	public String content;
	public String images;
	public String createtime;
	public String updatetime;
	public String headimageurl;

	public int commnum;
	public int seenum;

	public ArrayList<CommentModel> commentList = new ArrayList<CommentModel>();

	/**
	 * Returns null for an empty value or an empty list []. Example: ["a.jpg","b.jpg"] becomes
	 * a.jpg","b.jpg, which splits into a.jpg and b.jpg.
	 */
	public String[] getImages() {
		// The length check also rejects the empty list "[]", which would otherwise leave nothing
		// to split.
		if (TextUtils.isEmpty(images) || images.length() <= 2) {
			return null;
		}
		// strip the leading [" and trailing "] of the JSON-style list
		String str = images.substring(2, images.length() - 2);
		if (str.contains(",")) {
			// The split is on the quote-comma-quote sequence, so quotes between names are removed
			// as well as the comma.
			return str.split("\",\"");
		} else {
			return new String[] { str };
		}
	}

	public TopicModel decode(JSONObject obj) {
		// The id fields default to the string "0" rather than an empty string.
		tid = obj.optString("tid", "0");
		kid = obj.optString("kid", "0");
		gid = obj.optString("gid", "0");
		title = obj.optString("title", "");
		username = obj.optString("username", "");
		content = obj.optString("content", "");
		images = obj.optString("images", "");
		// The JSON keys use underscores, unlike the field names.
		createtime = obj.optString("create_time", "");
		updatetime = obj.optString("update_time", "");
		headimageurl = obj.optString("headimageurl", "");

		commnum = obj.optInt("commnum", 0);
		seenum = obj.optInt("seenum", 0);

		// A missing or empty array leaves commentList as it was, so repeated decode calls only
		// ever add comments.
		JSONArray array = obj.optJSONArray("commentlist");
		if (array == null || array.length() <= 0) {
			return this;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject jobj = array.optJSONObject(i);
			CommentModel comment = new CommentModel().decode(jobj);
			commentList.add(comment);
		}
		return this;
	}

}
