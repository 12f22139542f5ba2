/*
 * Holds one post and its author, filled from a JSON object by decode. decode returns the same
 * instance, so a caller can write new FlyMemberModel().decode(obj). The images field keeps the raw
 * JSON-array text, and getImages splits it again on each call.
 */
package com.ixrelin.aopayun.model;

import android.text.TextUtils;

import org.json.JSONObject;

public class FlyMemberModel {
	private String userid;//	用户id	
	private String username;//	用户名	
	private String imageurl;//	用户头像	
	private int usertype;
	public String title;
	public String createtime;
	public String content;
	public String groupname;
	public int commnum;
	public String cover;
	public String images;
	
	public String[] getImages(){
		String[] tempArray=null;
		if(TextUtils.isEmpty(this.images)){
			return null;
		}
		// Drops the two leading and two trailing characters, the [" and "] around a JSON string
		// array, so a non-empty value needs at least four characters. For example,
		// ["a.jpg","b.jpg"] becomes a.jpg","b.jpg, which the split turns into {a.jpg, b.jpg}.
		String imgsStr=this.images.substring(2, this.images.length()-2);
		if(imgsStr.contains(",")){
			tempArray=imgsStr.split("\",\"");
		}else{
			tempArray=new String[]{imgsStr};
		}
		return tempArray;
	}
	
	
	
	
	public int getUsertype() {
		return usertype;
	}
	public void setUsertype(int usertype) {
		this.usertype = usertype;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getImageurl() {
		return imageurl;
	}
	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	
	public FlyMemberModel decode(JSONObject jobj){
		setUserid(jobj.optString("kid", ""));
		setUsername(jobj.optString("username", ""));
		// The user id comes from the kid key, and a missing type counts as 1. Absent string keys
		// become empty strings rather than null.
		setUsertype(jobj.optInt("type", 1));
		setImageurl(jobj.optString("headimageurl", ""));
		
		title=jobj.optString("title","");
		content=jobj.optString("content","");
		createtime=jobj.optString("create_time","");
		groupname=jobj.optString("group_name","");
		commnum=jobj.optInt("commnum", 0);
		cover=jobj.optString("cover", "");
		images=jobj.optString("images","");
		
		return this;
		
	}
}
