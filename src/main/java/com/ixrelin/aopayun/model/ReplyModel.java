/*
 * Holds one reply to a talk, together with its author's id, name and avatar. decode fills the
 * reply fields from the top level and the author fields from a nested userinfo object.
 * getReplyModelList decodes each element of a response's replyList into a new ReplyModel and
 * gathers them in the calling instance's replylist.
 */
package com.ixrelin.aopayun.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReplyModel {
	private String replyid;  //回复帖子Id
	private String talkid;  //帖子Id
	private String rpycontent; //回复内容
	private int replylevel; //回复层级，0：直接评论，其他：二级评论
	private String replyuser; //二级评论用户
	private String rpyusername; //二级评论用户名
	private String createtime; //回复时间
	
	private String userid;  // 用户Id
	private String username;  // 用户名
	private String imageurl; //用户头像
	
	/**
	 * Results of getReplyModelList build up here across calls and are returned as this live list.
	 */
	private ArrayList<ReplyModel> replylist =new ArrayList<ReplyModel>();
	
	public String getReplyid() {
		return replyid;
	}
	public void setReplyid(String replyid) {
		this.replyid = replyid;
	}
	public String getTalkid() {
		return talkid;
	}
	public void setTalkid(String talkid) {
		this.talkid = talkid;
	}
	public String getRpycontent() {
		return rpycontent;
	}
	public void setRpycontent(String rpycontent) {
		this.rpycontent = rpycontent;
	}
	public int getReplylevel() {
		return replylevel;
	}
	public void setReplylevel(int replylevel) {
		this.replylevel = replylevel;
	}
	public String getReplyuser() {
		return replyuser;
	}
	public void setReplyuser(String replyuser) {
		this.replyuser = replyuser;
	}
	public String getRpyusername() {
		return rpyusername;
	}
	public void setRpyusername(String rpyusername) {
		this.rpyusername = rpyusername;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getImageurl() {
		return imageurl;
	}
	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
	
	/**
	 * Missing text keys become "" and a missing replylevel becomes 0, which the field comment
	 * reads as a direct comment.
	 */
	public ReplyModel decode(JSONObject obj) {
    	this.setTalkid(obj.optString("talkid", ""));
    	this.setReplyid(obj.optString("replyid", ""));
    	this.setRpycontent(obj.optString("rpycontent", ""));
    	this.setReplylevel(obj.optInt("replylevel", 0));
    	this.setReplyuser(obj.optString("replyuser", ""));
    	this.setRpyusername(obj.optString("rpyusername", ""));
    	this.setCreatetime(obj.optString("createtime", ""));
    	// The input must contain a userinfo object, since the next three lines read from it
    	// without a null check.
    	JSONObject user = obj.optJSONObject("userinfo");
    	this.setUserid(user.optString("userid", ""));
    	this.setUsername(user.optString("username", ""));
    	this.setImageurl(user.optString("imageurl", ""));
    	return this;
    }
	
	/**
	 * A null object gives null, and a missing or empty replyList gives back the list unchanged.
	 * New replies are appended in array order, so repeated calls on one instance accumulate.
	 */
	public ArrayList<ReplyModel> getReplyModelList(JSONObject obj) {
    	if (obj == null) {
    		return null;
    	}
    	
    	JSONArray array = obj.optJSONArray("replyList");
    	if (array == null || array.length() <= 0) {
    		return replylist;
    	}
    	
    	for (int i=0; i < array.length(); i++) {
    		JSONObject jobj = array.optJSONObject(i);
    		ReplyModel reply = new ReplyModel().decode(jobj);
    		replylist.add(reply);
    	}
    	
    	return replylist;
    }
   
	
}
