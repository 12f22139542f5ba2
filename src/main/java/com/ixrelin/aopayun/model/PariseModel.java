/*
 * Public-field holder for a praise (like) record, with sender, receiver, content, type, status and
 * time as Strings.
 */
package com.ixrelin.aopayun.model;

public class PariseModel {

	public String snduserid;

	public String sndusername;

	public String receiveid;
	public String rcvgamename;

	public String talkcontent;
	public String praisetype;

	public String praiseid;

	public String praisestatus;

	public String createtime;

	public String imageurl;

}
