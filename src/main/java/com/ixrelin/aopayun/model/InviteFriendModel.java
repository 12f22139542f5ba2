/*
 * Plain bean for one friend who can be invited into a tribe, set and read field by field with no
 * checks. invitests equal to 1 marks the friend as already invited; no other value is given a
 * meaning here.
 */
package com.ixrelin.aopayun.model;

/**
 * 可邀请加入部落的好友
 */
public class InviteFriendModel {
	private String userid;
	private String username;
	private String imageurl;
	private String usersign;
	// 1 表示已邀请
	private int invitests;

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

	public String getUsersign() {
		return usersign;
	}

	public void setUsersign(String usersign) {
		this.usersign = usersign;
	}

	public int getInvitests() {
		return invitests;
	}

	public void setInvitests(int invitests) {
		this.invitests = invitests;
	}
}
