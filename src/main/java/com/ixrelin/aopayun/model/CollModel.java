/*
 * Decodes one saved-item record from a flat JSON object into public fields and returns the same
 * instance.
 */
package com.ixrelin.aopayun.model;

import com.ixrelin.aopayun.libs.FormateUtils;

import org.json.JSONObject;

/**
 * 收藏data bean
 */

public class CollModel extends FormateUtils {
    public String createTime;
    public String newsPic;
    public String newsSummary;
    public String newsTitle;
    public String toid;

    public CollModel decode(JSONObject obj) {
        // Only createTime skips fromate and is stored as read.
        this.createTime = obj.optString("createTime", "");
        this.newsPic = fromate(obj.optString("newsPic", ""));
        this.newsSummary = fromate(obj.optString("newsSummary", ""));
        this.newsTitle = fromate(obj.optString("newsTitle", ""));
        // toid comes from the newsId key.
        this.toid = fromate(obj.optString("newsId", ""));
        return this;
    }
}
