/*
 * Holds one comment decoded from a JSON object whose fields sit one level down, under the key
 * commintary. decode passes each text value through the inherited fromate, formats the long
 * createTime with fromateDate into dateStr, and keeps the nested list as a raw JSONArray. The
 * fields are public and also have accessors, so both routes read and write the same values.
 */
package com.ixrelin.aopayun.model;

import com.ixrelin.aopayun.libs.FormateUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentModel extends FormateUtils {
	public String commentaryContext;
	public String commentaryId;
	public String commentaryType;
	public String createTime;
	public String dateStr;
	public String headimageurl;
	public String state;
	public String toTitle;
	public String toid;
	public String uid;
	public String uname;
	public JSONArray list;

	public JSONArray getList() {
		return list;
	}

	public void setList(JSONArray list) {
		this.list = list;
	}

	public String getCommentaryContext() {
		return commentaryContext;
	}

	public void setCommentaryContext(String commentaryContext) {
		this.commentaryContext = commentaryContext;
	}

	public String getCommentaryId() {
		return commentaryId;
	}

	public void setCommentaryId(String commentaryId) {
		this.commentaryId = commentaryId;
	}

	public String getCommentaryType() {
		return commentaryType;
	}

	public void setCommentaryType(String commentaryType) {
		this.commentaryType = commentaryType;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getDateStr() {
		return dateStr;
	}

	public void setDateStr(String dateStr) {
		this.dateStr = dateStr;
	}

	public String getHeadimageurl() {
		return headimageurl;
	}

	public void setHeadimageurl(String headimageurl) {
		this.headimageurl = headimageurl;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getToTitle() {
		return toTitle;
	}

	public void setToTitle(String toTitle) {
		this.toTitle = toTitle;
	}

	public String getToid() {
		return toid;
	}

	public void setToid(String toid) {
		this.toid = toid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public CommentModel decode(JSONObject obj) {
		// The wrapper key is spelled commintary. If it is absent, optJSONObject returns null and
		// the next line throws NullPointerException.
		JSONObject commentary = obj.optJSONObject("commintary");
		this.commentaryContext = fromate(commentary.optString("commentaryContext", ""));
		this.commentaryId = fromate(commentary.optString("commentaryId", ""));
		this.commentaryType = fromate(commentary.optString("commentaryType", ""));
		// The timestamp lands in dateStr, while the createTime field is left as it was. A missing
		// value reaches fromateDate as 0.
		this.dateStr = fromateDate(commentary.optLong("createTime"));
		this.headimageurl = fromate(commentary.optString("headimageurl", ""));
		this.state = fromate(commentary.optString("state", ""));
		this.toTitle = fromate(commentary.optString("toTitle", ""));
		this.toid = fromate(commentary.optString("toid", ""));
		this.uid = fromate(commentary.optString("uid", ""));
		this.uname = fromate(commentary.optString("uname", ""));
		// list stays null when the key is absent or is not an array, and its items are not decoded
		// into CommentModel objects here.
		this.list = commentary.optJSONArray("list");
		return this;
	}
}
