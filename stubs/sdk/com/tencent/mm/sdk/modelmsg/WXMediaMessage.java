/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk). It does no network work:
 * WeChat is reported as not installed and nothing is sent.
 */
package com.tencent.mm.sdk.modelmsg;

/** 微信消息：标题、描述、缩略图和媒体对象 */
public class WXMediaMessage {

    public String title;
    public String description;
    public byte[] thumbData;
    /**
     * In the WeChat SDK this field is an IMediaObject; here only web pages fit.
     */
    public WXWebpageObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
