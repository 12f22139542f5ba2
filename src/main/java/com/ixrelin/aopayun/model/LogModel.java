/*
 * Holds one user log entry and also parses a list of them. getLogModelList takes the userlogList
 * array from a response and turns each element into a new LogModel through decode. The instance
 * that runs getLogModelList gathers the results in its own loglist field and returns that same
 * list.
 */
package com.ixrelin.aopayun.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogModel {
	private String userid;  // 用户ID, and key
	private String userlogid;  //用户日志ID
	private int logtype; //日志类型
	private String logcontent; //日志内容
	/**
	 * This field and the two after it keep the ";"-separated string exactly as received. Splitting
	 * it into parts is left to the caller.
	 */
	private String imageurlgrp; //关联的图片(以";"分隔)
	private String linkcontgrp; //关联的图片链接(以";"分隔)
	private String linkidgrp; //关联的ID(以";"分隔)
	private String createtime; //创建时间
	
	/**
	 * Results of getLogModelList build up here across calls. Each decoded child has its own empty
	 * list.
	 */
	private ArrayList<LogModel> loglist =new ArrayList<LogModel>();
	
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getUserlogid() {
		return userlogid;
	}
	public void setUserlogid(String userlogid) {
		this.userlogid = userlogid;
	}
	public int getLogtype() {
		return logtype;
	}
	public void setLogtype(int logtype) {
		this.logtype = logtype;
	}
	public String getLogcontent() {
		return logcontent;
	}
	public void setLogcontent(String logcontent) {
		this.logcontent = logcontent;
	}
	
	public String getImageurlgrp() {
		return imageurlgrp;
	}
	public void setImageurlgrp(String imageurlgrp) {
		this.imageurlgrp = imageurlgrp;
	}
	public String getLinkcontgrp() {
		return linkcontgrp;
	}
	public void setLinkcontgrp(String linkcontgrp) {
		this.linkcontgrp = linkcontgrp;
	}
	public String getLinkidgrp() {
		return linkidgrp;
	}
	public void setLinkidgrp(String linkidgrp) {
		this.linkidgrp = linkidgrp;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	
	/**
	 * Missing keys become "" and logtype becomes 0, so every field is non-null after decode.
	 */
	public LogModel decode(JSONObject obj) {
    	
    	this.setUserid(obj.optString("userid", ""));
    	this.setUserlogid(obj.optString("userlogid", ""));
    	this.setLogtype(obj.optInt("logtype", 0));
    	this.setLogcontent(obj.optString("logcontent", ""));
    	this.setImageurlgrp(obj.optString("imageurlgrp", ""));
    	this.setLinkcontgrp(obj.optString("linkcontgrp", ""));
    	this.setLinkidgrp(obj.optString("linkidgrp", ""));
    	this.setCreatetime(obj.optString("createtime", ""));
    	return this;
    }
    
	
	/**
	 * A null object gives null. A missing or empty array gives back the current list unchanged.
	 * Otherwise decoded entries are appended, so two calls on the same instance return one list
	 * holding both batches.
	 */
	public ArrayList<LogModel> getLogModelList(JSONObject obj) {
    	if (obj == null) {
    		return null;
    	}
    	
    	JSONArray array = obj.optJSONArray("userlogList");
    	if (array == null || array.length() <= 0) {
    		return loglist;
    	}
    	
    	for (int i=0; i < array.length(); i++) {
    		JSONObject jobj = array.optJSONObject(i);
    		LogModel logm = new LogModel().decode(jobj);
    		loglist.add(logm);
    	}
    	
    	return loglist;
    }
}
