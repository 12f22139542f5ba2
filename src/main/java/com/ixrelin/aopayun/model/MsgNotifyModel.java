/*
 * Public-field holder for a message notification record. Every field, including the times, is kept
 * as a String.
 */
package com.ixrelin.aopayun.model;

public class MsgNotifyModel {
	public String msgtype;
	public String msgmode;	
	public String userid;
	public String gameid;
	public String content;
	public String imageurl;
	public String procsts;
	public String createdate;
	public String createtime;
	public String updatetime;
}
