/*
 * Holds one coach profile decoded from a flat JSON object. decode copies each key through the
 * setters with no formatting step, turns two integer status flags into booleans and returns the
 * same instance for chaining. Counts default to 0 and text fields to an empty string when their
 * keys are absent.
 */
package com.ixrelin.aopayun.model;

import org.json.JSONObject;

public class CoachModel {
    private String userid;
    private String imageurl;
    private String username;
    private String usersign;
    private int usertype;
    private boolean flwstatus;
    private int fanscount;

    public int getUsertype() {
        return usertype;
    }

    public void setUsertype(int usertype) {
        this.usertype = usertype;
    }

    public int getFanscount() {
        return fanscount;
    }

    public void setFanscount(int fanscount) {
        this.fanscount = fanscount;
    }

    public int getFlwcount() {
        return flwcount;
    }

    public void setFlwcount(int flwcount) {
        this.flwcount = flwcount;
    }

    public int getPraisecount() {
        return praisecount;
    }

    public void setPraisecount(int praisecount) {
        this.praisecount = praisecount;
    }

    public boolean isPraisestatus() {
        return praisestatus;
    }

    public void setPraisestatus(boolean praisestatus) {
        this.praisestatus = praisestatus;
    }

    /**
     * These fields are declared below the accessors that use them; Java allows that, and they
     * behave like the fields declared above.
     */
    private int flwcount;
    private int praisecount;
    private boolean praisestatus;
    private String totaloseweg;
    private String helploseweg;

    public String getTotaloseweg() {
        return totaloseweg;
    }

    public void setTotaloseweg(String totaloseweg) {
        this.totaloseweg = totaloseweg;
    }

    public String getHelploseweg() {
        return helploseweg;
    }

    public void setHelploseweg(String helploseweg) {
        this.helploseweg = helploseweg;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsersign() {
        return usersign;
    }

    public void setUsersign(String usersign) {
        this.usersign = usersign;
    }

    public boolean isFlwstatus() {
        return flwstatus;
    }

    public void setFlwstatus(boolean flwstatus) {
        this.flwstatus = flwstatus;
    }

    /**
     * A key whose value cannot be read as an int gets the default passed to optInt rather than an
     * exception.
     */
    public CoachModel decode(JSONObject obj) {
        setUserid(obj.optString("userid", ""));
        setUsername(obj.optString("username", ""));
        setUsersign(obj.optString("usersign", ""));
        setUsertype(obj.optInt("usertype", 0));
        setImageurl(obj.optString("imageurl", ""));
        // The flag is true for any value other than 1. A missing key defaults to 1 and gives
        // false, 0 gives true, and 2 also gives true.
        setFlwstatus(obj.optInt("flwstatus", 1) != 1);
        setFanscount(obj.optInt("fanscount", 0));
        setFlwcount(obj.optInt("flwcount", 0));
        setPraisecount(obj.optInt("praisecount", 0));
        // praisestatus follows the same rule as flwstatus, so only the value 1 or a missing key
        // yields false.
        setPraisestatus(obj.optInt("praisestatus", 1) != 1);
        setTotaloseweg(obj.optString("totaloseweg", ""));
        setHelploseweg(obj.optString("helploseweg", ""));
        return this;
    }
}
