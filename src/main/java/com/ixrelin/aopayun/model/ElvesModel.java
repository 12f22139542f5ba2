/*
 * Holds one advert recommended by the helper. decode fills it from a JSON object: each field goes
 * through the inherited fromate, and advertUrl is split at its first slash into kinds and ids. The
 * getters only read what decode stored.
 */
package com.ixrelin.aopayun.model;

import com.ixrelin.aopayun.libs.FormateUtils;

import org.json.JSONObject;

/**
 * 小助手推荐的一条广告：advertUrl 为 "kinds/id"
 */
public class ElvesModel extends FormateUtils {
	private String title;
	private String summary;
	// 3 机构, 4 资讯, 5 活动
	private String kinds;
	private String ids;

	public ElvesModel decode(JSONObject obj) {
		this.title = fromate(obj.optString("advertTitle", ""));
		this.summary = fromate(obj.optString("advertSummary", ""));
		String url = fromate(obj.optString("advertUrl", ""));
		// Only the first slash splits, so "4/12/3" gives kinds "4" and ids "12/3". With no slash
		// the whole string becomes kinds and ids is empty.
		int index = url.indexOf("/");
		if (index >= 0) {
			this.kinds = url.substring(0, index);
			this.ids = url.substring(index + 1);
		} else {
			this.kinds = url;
			this.ids = "";
		}
		return this;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String getKinds() {
		return kinds;
	}

	public String getIds() {
		return ids;
	}
}
