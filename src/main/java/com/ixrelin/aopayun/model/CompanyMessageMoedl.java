/*
 * Holds one merchant message decoded from a flat JSON object. decode fills seven fields through
 * their setters: the long createTime is formatted by fromateDate, the text keys go through
 * fromate, and app_action is cut from a slash-separated path. It returns the same instance for
 * chaining.
 */
package com.ixrelin.aopayun.model;

import com.ixrelin.aopayun.libs.FormateUtils;

import org.json.JSONObject;

public class CompanyMessageMoedl extends FormateUtils {
    private String createTime;//消息创建的时间
    private String merchantTitle;//商户名称
    private String messageContent;//消息内容
    private String messageId;//消息ID
    private String messagePic;//消息图片
    private String messageTitle;//消息标题
    private String app_action;//消息的type
    private String fromAccountId;//消息发送人id
    private String fromAccountName;//消息发送人姓名
    private String fromAccountHeadimageurl;//消息发送人头像
    private String fromAccountType;//消息发送人类型 0 普通用户1商户2管理员
    private String isRead;//是否已读(0=未读,1=已读)
    private String merchantId;//商户id
    private String merchantLogo;//商户logo
    private String messageExt3;//消息扩展字段3
    private String messageExt2;//消息扩展字段2
    private String messageExt1;//消息扩展字段1
    private String messageType;//消息类型(1=点赞,2=评论,3=分享,4=订阅)
    private String messageUrl;//消息url

    public String getApp_action() {
        return app_action;
    }

    public void setApp_action(String app_action) {
        this.app_action = app_action;
    }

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

    /**
     * decode reads keys from obj itself and overwrites those seven fields on each call.
     */
    public CompanyMessageMoedl decode(JSONObject obj) {
        // A missing createTime reaches fromateDate as 0 rather than being skipped.
        setCreateTime(fromateDate(obj.optLong("createTime")));
        setMerchantTitle(fromate(obj.optString("merchantTitle","")));
        setMessageContent(fromate(obj.optString("messageContent","")));
        setMessageId(fromate(obj.optString("messageId","")));
        setMessagePic(fromate(obj.optString("messagePic","")));
        setMessageTitle(fromate(obj.optString("messageTitle","")));
        // app_action 取 "/" 后的第二段，缺失时为空
        String[] actionParts = obj.optString("app_action","").split("/");
        // split drops trailing empty segments but keeps leading ones. "a/b/c" gives a, b, c and
        // keeps b, and "/b" gives an empty segment then b and keeps b. "abc", "" and "x/" each
        // give one element, so the stored value is fromate of an empty string.
        setApp_action(fromate(actionParts.length > 1 ? actionParts[1] : ""));

        return this;
    }
}
