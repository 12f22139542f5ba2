/*
 * Public-field holder for one exchange record, with every value, scores and times included, kept
 * as a String.
 */
package com.ixrelin.aopayun.model;

public class ExchangeRecordModel {

	public String gsname;
	public String imgUrl;
	public String isExpire;
	public String exchScore;
	public String endTime;
	public String orderId;
	public String ticket;
	public String goodsId;
}
