/*
 * Parses a talk list response. decode reads three counters and then turns each entry of the
 * talkList array into a Talk, copying its user fields out of the nested userinfo object.
 */
package com.ixrelin.aopayun.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 瞬间话题
 * 
 */
public class TalkModel {

	/**
	 * decode appends to this list and never clears it, so decoding twice into one model
	 * accumulates entries.
	 */
	public ArrayList<Talk> talkList = new ArrayList<TalkModel.Talk>();
	public int topcount;
	public int topupper;
	public int gameangle = -1;

	public TalkModel decode(JSONObject obj) {
		topcount = obj.optInt("topcount", 0);
		topupper = obj.optInt("topupper", 0);
		gameangle = obj.optInt("gameangle", -1);
		JSONArray talkArray = obj.optJSONArray("talkList");
		if (talkArray == null || talkArray.length() <= 0) {
			return this;
		}
		for (int i = 0; i < talkArray.length(); i++) {
			JSONObject jobj = talkArray.optJSONObject(i);
			Talk talk = new Talk();
			talk.talkid = jobj.optString("talkid", "");
			talk.talkcontent = jobj.optString("talkcontent", "");
			talk.createtime = jobj.optString("createtime", "");
			talk.imageurl = jobj.optString("imageurl", "");
			talk.istop = jobj.optInt("istop", 0) != 0;
			// The test is inverted: praisestatus is true for any value other than 1. A missing
			// value defaults to 1, which gives false.
			talk.praisestatus = jobj.optInt("praisestatus", 1) != 1;
			talk.replycount = jobj.optInt("replycount", 0);
			talk.praisecount = jobj.optInt("praisecount", 0);

			// Every entry must carry a userinfo object, because user is dereferenced without a
			// null check.
			JSONObject user = jobj.optJSONObject("userinfo");
			talk.userid = user.optString("userid", "");
			talk.username = user.optString("username", "");
			talk.userimageurl = user.optString("imageurl", "");

			talkList.add(talk);
		}
		return this;
	}

	public class Talk {
		public String talkid;
		public String talkcontent;
		public String createtime;
		public String imageurl;
		public boolean istop;
		public boolean praisestatus;
		public int replycount;
		public int praisecount;

		public String userid;
		public String username;
		public String userimageurl;
	}

}
