/*
 * Holds one activity record as nine strings decoded from a JSON object. decode reads each key of
 * that object, sends text values through the inherited fromate and the two long timestamps through
 * fromateDate, and stores every result through the matching setter. It returns the same instance,
 * so a caller can construct and decode in one expression. Text keys missing from the JSON become
 * empty strings before fromate sees them.
 */
package com.ixrelin.aopayun.model;

import com.ixrelin.aopayun.libs.FormateUtils;

import org.json.JSONObject;

public class ActivityModel extends FormateUtils{
    private String activitysCity;//活动所在地编号
    private String activitysCityName;//活动所在地名称
    private String activitysId;//活动id
    private String activitysPic;//活动图片地址
    private String activitysSummary;//活动简介
    private String activitysTitle;//活动标题
    private String endTime;//活动结束时间
    private String enterNum;//活动参与花费
    private String startTime;//活动开始时间

    public String getActivitysCity() {
        return activitysCity;
    }

    public void setActivitysCity(String activitysCity) {
        this.activitysCity = activitysCity;
    }

    public String getActivitysCityName() {
        return activitysCityName;
    }

    public void setActivitysCityName(String activitysCityName) {
        this.activitysCityName = activitysCityName;
    }

    public String getActivitysId() {
        return activitysId;
    }

    public void setActivitysId(String activitysId) {
        this.activitysId = activitysId;
    }

    public String getActivitysPic() {
        return activitysPic;
    }

    public void setActivitysPic(String activitysPic) {
        this.activitysPic = activitysPic;
    }

    public String getActivitysSummary() {
        return activitysSummary;
    }

    public void setActivitysSummary(String activitysSummary) {
        this.activitysSummary = activitysSummary;
    }

    public String getActivitysTitle() {
        return activitysTitle;
    }

    public void setActivitysTitle(String activitysTitle) {
        this.activitysTitle = activitysTitle;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEnterNum() {
        return enterNum;
    }

    public void setEnterNum(String enterNum) {
        this.enterNum = enterNum;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
    /**
     * Reads the keys straight from obj, not from a nested object, and calling it again overwrites
     * every field.
     */
    public ActivityModel decode(JSONObject obj) {
        setActivitysCity(fromate(obj.optString("activitysCity","")));
        setActivitysCityName(fromate(obj.optString("activitysCityName","")));
        setActivitysId(fromate(obj.optString("activitysId","")));
        setActivitysPic(fromate(obj.optString("activitysPic","")));
        setActivitysSummary(fromate(obj.optString("activitysSummary","")));
        setActivitysTitle(fromate(obj.optString("activitysTitle","")));
        // optLong yields 0 when endTime is missing or unreadable, and that 0 still goes through
        // fromateDate. Every '-' becomes '.', then only the first ten characters are kept, so text
        // beginning xxxx-xx-xx ends up as xxxx.xx.xx. Formatted text shorter than ten characters
        // makes substring throw StringIndexOutOfBoundsException.
        setEndTime(fromateDate(obj.optLong("endTime")).replace("-",".").substring(0,10));
        setEnterNum(fromate(obj.optString("enterNum","")));
        // startTime gets the same treatment as endTime, so the same ten-character limit applies.
        setStartTime(fromateDate(obj.optLong("startTime")).replace("-",".").substring(0,10));
        return this;
    }
}
