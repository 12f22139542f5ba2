/*
 * Holds one redeemable item that decode reads from the keys pid, name, score, num and desc. images
 * is kept as raw JSON-array text, and getImages splits it the same way as FlyMemberModel: null
 * when empty, otherwise the outer [" and "] are stripped and the rest is split on ",".
 */
package com.ixrelin.aopayun.model;

import android.text.TextUtils;

import org.json.JSONObject;

public class GoodsModel {
	public String goodsid;
	public String gsname;
	public int exchscore;
	public int inventory;
	public String gsintro;
	public String images;

	public String[] getImages() {
		String[] tempArray = null;
		if (TextUtils.isEmpty(images)) {
			return null;
		}
		String tempImgStr = images.substring(2, images.length() - 2);
		if (tempImgStr.contains(",")) {
			tempArray = tempImgStr.split("\",\"");
		} else {
			tempArray = new String[] { tempImgStr };

		}

		return tempArray;
	}

	public GoodsModel decode(JSONObject jobj) {
		goodsid = jobj.optString("pid", "");
		gsname = jobj.optString("name", "");
		exchscore = jobj.optInt("score", 0);
		inventory = jobj.optInt("num", 0);
		gsintro = jobj.optString("desc", "");

		images = jobj.optString("images", "");

		return this;
	}
}
