/*
 * Public-field holder for one reminder record; nothing here parses or validates values.
 */
package com.ixrelin.aopayun.model;

public class DailyReminderModel {
	public String userid;
	public String username;
	public String procsts;
	public String content;
	public String imageurl;
	public String createtime;
	public String gamename;
	public String gameid;
}
