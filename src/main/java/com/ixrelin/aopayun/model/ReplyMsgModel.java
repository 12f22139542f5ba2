/*
 * Public-field holder for a reply message: the reply, the content it answers, the users involved,
 * the game and the status, all as Strings.
 */
package com.ixrelin.aopayun.model;

public class ReplyMsgModel {

	public String byreplyid;
	public String replylevel;

	public String bycontent;
	public String status;

	public String userid;

	public String replyuser;

	public String gameid;
	public String username;

	public String rpycontent;

	public String imageurl;

	public String talkid;
	public String createtime;

}
