/*
 * Holds one news item for sharing, filled by decode from a JSON object and returned as the same
 * instance for chaining. Every string value passes through the inherited fromate, and the numeric
 * createTime passes through fromateDate. The stored values are therefore whatever those helpers
 * return, not the raw JSON.
 */
package com.ixrelin.aopayun.model;

import com.ixrelin.aopayun.libs.FormateUtils;

import org.json.JSONObject;

public class FlyShareModel extends FormateUtils{
	
	private String create_time;
	private String newsClassName;
	private String newId;
	private String newsPic;
	private String newsSunmmary;
	private String newsTitle;
	private String newType;
	private String newCount;
	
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
	
	public FlyShareModel decode(JSONObject jobj){
		// optLong gives 0 when createTime is absent or not numeric, and fromateDate then receives
		// that 0.
		setCreate_time(fromateDate(jobj.optLong("createTime")));
		// JSON keys differ from field names: newsId goes to newId, newsSummary to newsSunmmary,
		// newsType to newType and readCount to newCount. Renaming either side must keep this
		// mapping.
		setNewId(fromate(jobj.optString("newsId", "")));
		setNewsClassName(fromate(jobj.optString("newsClassName", "")));
		setNewsPic(fromate(jobj.optString("newsPic", "")));
		setNewsSunmmary(fromate(jobj.optString("newsSummary", "")));
		setNewsTitle(fromate(jobj.optString("newsTitle", "")));
		setNewType(fromate(jobj.optString("newsType", "")));
		setNewCount(fromate(jobj.optString("readCount", "")));
		return this;
		
	}
	

}
