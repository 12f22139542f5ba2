/*
 * Public-field holder for an invitation sent from one user to another, tied to a game.
 */
package com.ixrelin.aopayun.model;

public class InviteModel {

	public String inviteid;
	public String snduserid;
	public String sndusername;
	public String rcvuserid;
	public String rcvusername;
	public String gameid;
	public String gamename;
	public String content;
	public String imageurl;
	public String createtime;
	
}
