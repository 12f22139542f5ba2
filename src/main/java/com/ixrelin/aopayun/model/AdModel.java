/*
 * Holds one advertisement entry in eleven private fields, each with a getter that returns it and a
 * setter that stores it unchanged. There is no decode method and no validation, so whatever code
 * fills an instance decides what every field contains. An instance built without calling setters
 * returns null for the strings and 0 for the ints.
 */
package com.ixrelin.aopayun.model;

public class AdModel {
    private String adid;
    private String adlink;
    /**
     * adtype, linktype, roworder and status are ints, so a 0 read back looks the same as a field
     * that was never set.
     */
    private int adtype;
    private String adurl;
    /**
     * Both time fields are plain strings, and nothing here parses or formats them.
     */
    private String createtime;
    private int linktype;
    private int roworder;
    private int status;
    private String updatetime;
    private String upduserid;
    private String imgurl;

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getAdid() {
        return adid;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public String getAdlink() {
        return adlink;
    }

    public void setAdlink(String adlink) {
        this.adlink = adlink;
    }

    public int getAdtype() {
        return adtype;
    }

    public void setAdtype(int adtype) {
        this.adtype = adtype;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public int getLinktype() {
        return linktype;
    }

    public void setLinktype(int linktype) {
        this.linktype = linktype;
    }

    public int getRoworder() {
        return roworder;
    }

    public void setRoworder(int roworder) {
        this.roworder = roworder;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getUpduserid() {
        return upduserid;
    }

    public void setUpduserid(String upduserid) {
        this.upduserid = upduserid;
    }

    public String getAdurl() {
        return adurl;
    }

    public void setAdurl(String adurl) {
        this.adurl = adurl;
    }
}
