/*
 * Plain bean holding a game's id, name, image, two counts, creator and start time, each behind a
 * getter and setter. Nothing here parses, checks or defaults a value, so every String stays null
 * and each count stays 0 until a setter runs.
 */
package com.ixrelin.aopayun.model;

public class GroupBaseModel {

	private String gameid;
	private String gamename;
	private String imageurl;
	/**
	 * Set and read only through the accessors below, with no rule here tying it to totalnumpeo.
	 */
	private int totalnumdis;
	private int totalnumpeo;
	private String gameAuthor;//组织创建人
	private String gameStartTime;// 战役开始时间
	
	public String getGameid() {
		return gameid;
	}
	public void setGameid(String gameid) {
		this.gameid = gameid;
	}
	public String getGamename() {
		return gamename;
	}
	public void setGamename(String gamename) {
		this.gamename = gamename;
	}
	public String getImageurl() {
		return imageurl;
	}
	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
	public int getTotalnumdis() {
		return totalnumdis;
	}
	public void setTotalnumdis(int totalnumdis) {
		this.totalnumdis = totalnumdis;
	}
	public int getTotalnumpeo() {
		return totalnumpeo;
	}
	public void setTotalnumpeo(int totalnumpeo) {
		this.totalnumpeo = totalnumpeo;
	}
	public String getGameAuthor() {
		return gameAuthor;
	}
	public void setGameAuthor(String gameAuthor) {
		this.gameAuthor = gameAuthor;
	}
	public String getGameStartTime() {
		return gameStartTime;
	}
	public void setGameStartTime(String gameStartTime) {
		this.gameStartTime = gameStartTime;
	}
	
	
}
