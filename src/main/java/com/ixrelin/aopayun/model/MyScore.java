package com.ixrelin.aopayun.model;

/**
 * Score record; scoreNum is a string, so parse it before doing arithmetic.
 */
public class MyScore {
	public String getway; // 获取途径
	public String scoreNum;   // 积分
	public String createtime; // 获取时间

}
