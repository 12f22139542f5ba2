/*
 * Holds one system message built from a JSON object. decode fills six fields, sends each string
 * value through fromate and the numeric createTime through fromateDate, both inherited from
 * FormateUtils. It then returns the same object so it can be chained after construction. Fields
 * without setters here are never filled by decode and stay null.
 */
package com.ixrelin.aopayun.model;

import com.ixrelin.aopayun.libs.FormateUtils;

import org.json.JSONObject;

public class SystemMessageModel extends FormateUtils {
	private String createTime;
	private String fromAccountHeadimageurl;
	private String fromAccountId;
	private String fromAccountName;
	private String fromAccountType;
	private String isRead;
	private String merchantId;
	private String merchantLogo;
	private String merchantTitle;
	private String messageContent;
	private String messageExt1;
	private String messageExt2;
	private String messageExt3;
	private String messageId;
	private String messagePic;
	private String messageTitle;
	private String messageType;
	private String messageUrl;

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getMerchantTitle() {
		return merchantTitle;
	}

	public void setMerchantTitle(String merchantTitle) {
		this.merchantTitle = merchantTitle;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getMessagePic() {
		return messagePic;
	}

	public void setMessagePic(String messagePic) {
		this.messagePic = messagePic;
	}

	public String getMessageTitle() {
		return messageTitle;
	}

	public void setMessageTitle(String messageTitle) {
		this.messageTitle = messageTitle;
	}

	public SystemMessageModel decode(JSONObject obj) {
		// optLong gives 0 when createTime is absent or not a number, so fromateDate then receives
		// 0.
		setCreateTime(fromateDate(obj.optLong("createTime")));
		// A missing key yields the empty-string fallback, which is still passed through fromate.
		setMerchantTitle(fromate(obj.optString("merchantTitle", "")));
		setMessageContent(fromate(obj.optString("messageContent", "")));
		setMessageId(fromate(obj.optString("messageId", "")));
		setMessagePic(fromate(obj.optString("messagePic", "")));
		setMessageTitle(fromate(obj.optString("messageTitle", "")));
		return this;
	}

}
