/*
 * Holds one community record decoded from a server JSON object. decode reads each field with
 * optString or optInt and a fallback, so a missing key gives a default instead of an exception.
 * Each element of a nested topiclist array is decoded into a TopicModel and appended to topicList.
 * The accessors only read and write fields, except getCreate_time, which shortens the stored
 * creation time to its date part.
 */
package com.ixrelin.aopayun.model;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupModel {
	private String gid;        //社区id
	private String name;       //社区名称
	private String coverurl;    //背景
	private String iconurl;    //头像
	private String desc;       //描述
	private String label;      //标签
	private String bbs;      //bbs管理员信息
	private int member;       //成员数
	private int topic;      //帖子个数
	private int discuss;   //讨论
	private int score;   //贡献值
	private String create_time;   // 创建时间
	private String update_time;   // 更新时间
	private String adminkid;   // 创建者Id
	private String adminname;   // 创建者名称
	/**
	 * Has no JSON boolean of its own: decode fills it from the integer isJoin key, so any value
	 * other than 0 counts as joined.
	 */
	private boolean isJoin;   // 是否已加入社区(默认为false)

	/**
	 * Only decode fills this list, and it only appends and never clears, so decoding twice into
	 * one instance yields both sets of topics.
	 */
	public ArrayList<TopicModel> topicList = new ArrayList<TopicModel>();

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCoverurl() {
		return coverurl;
	}

	public void setCoverurl(String coverurl) {
		this.coverurl = coverurl;
	}

	public String getIconurl() {
		return iconurl;
	}

	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getBbs() {
		return bbs;
	}

	public void setBbs(String bbs) {
		this.bbs = bbs;
	}

	public int getMember() {
		return member;
	}

	public void setMember(int member) {
		this.member = member;
	}

	public int getTopic() {
		return topic;
	}

	public void setTopic(int topic) {
		this.topic = topic;
	}

	public int getDiscuss() {
		return discuss;
	}

	public void setDiscuss(int discuss) {
		this.discuss = discuss;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getCreate_time() {
		// A non-empty value needs at least ten characters, or substring throws. The field is
		// overwritten with the shorter string, so later calls return the trimmed value. For
		// example, "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd".
		if(!TextUtils.isEmpty(create_time)){
			// 只保留日期部分
			create_time = create_time.substring(0, 10);
		}
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getAdminkid() {
		return adminkid;
	}

	public void setAdminkid(String adminkid) {
		this.adminkid = adminkid;
	}

	public String getAdminname() {
		return adminname;
	}

	public void setAdminname(String adminname) {
		this.adminname = adminname;
	}

	public boolean isJoin() {
		return isJoin;
	}

	public void setJoin(boolean isJoin) {
		this.isJoin = isJoin;
	}

	public GroupModel decode(JSONObject obj) {
		// The id falls back to "0", not to the empty string used for the other text fields.
		this.setGid(obj.optString("gid", "0"));
		this.setName(obj.optString("group_name", ""));
		this.setCoverurl(obj.optString("group_cover", ""));
		this.setIconurl(obj.optString("group_icon", ""));
		this.setDesc(obj.optString("desc", ""));
		this.setLabel(obj.optString("label", ""));
		this.setBbs(obj.optString("bbs", ""));
		this.setMember(obj.optInt("member", 0));
		this.setTopic(obj.optInt("topic", 0));
		this.setDiscuss(obj.optInt("discuss", 0));
		// Score falls back to 10, while member, topic and discuss fall back to 0.
		this.setScore(obj.optInt("score", 10));
		this.setCreate_time(obj.optString("create_time", ""));
		this.setUpdate_time(obj.optString("update_time", ""));
		this.setAdminkid(obj.optString("adminkid", ""));
		this.setAdminname(obj.optString("adminname", ""));
		// optInt also turns a numeric string into a number. So "1" or 2 gives true, and a missing
		// or non-numeric value gives 0 and therefore false.
		this.setJoin((obj.optInt("isJoin", 0)==0?false:true));
		JSONArray array = obj.optJSONArray("topiclist");
		// With no topiclist, or an empty one, the object is returned with its scalar fields set
		// and topicList unchanged.
		if(array == null || array.length() <=0){
			return this;
		} else {
			// Each element becomes a new TopicModel, and elements are appended in array order.
			for (int i = 0; i < array.length(); i++) {
				JSONObject jobj = array.optJSONObject(i);
				TopicModel topic = new TopicModel().decode(jobj);
				topicList.add(topic);
			}
			return this;
		}
	}
	
}
