/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk). It does no network work:
 * WeChat is reported as not installed and nothing is sent.
 */
package com.tencent.mm.sdk.modelmsg;

/** 网页类型的消息内容 */
public class WXWebpageObject {

    public String webpageUrl;
}
