/*
 * Holds one merchant news item decoded from a flat JSON object. decode sends every value through
 * the inherited fromate, stores it with the matching setter and returns the same instance. Several
 * JSON keys differ from the field names, so renaming a field or a key needs care on both sides.
 */
package com.ixrelin.aopayun.model;

import com.ixrelin.aopayun.libs.FormateUtils;

import org.json.JSONObject;

public class CompanyActivityModel extends FormateUtils {
    private String create_time;//时间
    private String newsClassName;//新闻的名称
    private String newId;//新闻的ID
    private String newsPic;//新闻的图片的地址
    private String newsSunmmary;//新闻的简介
    private String newsTitle;//新闻的标题
    private String newType;//新闻的类型
    private String newCount;//新闻阅读量

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getNewsClassName() {
        return newsClassName;
    }

    public void setNewsClassName(String newsClassName) {
        this.newsClassName = newsClassName;
    }

    public String getNewId() {
        return newId;
    }

    public void setNewId(String newId) {
        this.newId = newId;
    }

    public String getNewsPic() {
        return newsPic;
    }

    public void setNewsPic(String newsPic) {
        this.newsPic = newsPic;
    }

    public String getNewsSunmmary() {
        return newsSunmmary;
    }

    public void setNewsSunmmary(String newsSunmmary) {
        this.newsSunmmary = newsSunmmary;
    }

    public String getNewsTitle() {
        return newsTitle;
    }

    public void setNewsTitle(String newsTitle) {
        this.newsTitle = newsTitle;
    }

    public String getNewType() {
        return newType;
    }

    public void setNewType(String newType) {
        this.newType = newType;
    }

    public String getNewCount() {
        return newCount;
    }

    public void setNewCount(String newCount) {
        this.newCount = newCount;
    }

    public CompanyActivityModel decode(JSONObject obj) {
        // These key-to-field pairs differ: createTime to create_time, newsId to newId, newsSummary
        // to newsSunmmary, newsType to newType, and readCount to newCount.
        setCreate_time(fromate(obj.optString("createTime", "")));
        setNewId(fromate(obj.optString("newsId", "")));
        setNewsClassName(fromate(obj.optString("newsClassName", "")));
        setNewsPic(fromate(obj.optString("newsPic", "")));
        setNewsSunmmary(fromate(obj.optString("newsSummary", "")));
        setNewsTitle(fromate(obj.optString("newsTitle", "")));
        setNewType(fromate(obj.optString("newsType", "")));
        // optString gives the read count as text, so a number 12 in the JSON is stored as "12"
        // before fromate, and a missing key is stored as an empty string.
        setNewCount(fromate(obj.optString("readCount", "")));
        return this;
    }
}
