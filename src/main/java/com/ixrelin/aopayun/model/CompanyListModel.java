/*
 * Holds one merchant list entry built from a JSON object. The nested merchant object fills the
 * five text fields, and each item in the sibling list array adds its labelName to cardList. Every
 * value passes through the inherited fromate, and decode returns the same instance for chaining.
 */
package com.ixrelin.aopayun.model;

import com.ixrelin.aopayun.libs.FormateUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyListModel extends FormateUtils {
    private String merchantId;//商户的ID
    private String merchanPic;//图片路径
    private String merchanName;//商户名称
    private String merchanSummary;//商户简介
    private String merchantPopularity;//商户的数据指数
    private ArrayList<String> cardList;//商户的list

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getMerchanPic() {
        return merchanPic;
    }

    public void setMerchanPic(String merchanPic) {
        this.merchanPic = merchanPic;
    }

    public String getMerchanName() {
        return merchanName;
    }

    public void setMerchanName(String merchanName) {
        this.merchanName = merchanName;
    }

    public String getMerchanSummary() {
        return merchanSummary;
    }

    public void setMerchanSummary(String merchanSummary) {
        this.merchanSummary = merchanSummary;
    }

    public String getMerchantPopularity() {
        return merchantPopularity;
    }

    public void setMerchantPopularity(String merchantPopularity) {
        this.merchantPopularity = merchantPopularity;
    }

    public ArrayList<String> getCardList() {
        return cardList;
    }

    public void setCardList(ArrayList<String> cardList) {
        this.cardList = cardList;
    }

    public CompanyListModel decode(JSONObject obj) {
        // A new list replaces any earlier one, so a second decode keeps only the labels from its
        // own payload.
        cardList=new ArrayList<>();
        // A missing merchant key makes optJSONObject return null and the next line throw
        // NullPointerException. A missing list fails the same way at objList.length().
        JSONObject merchant=obj.optJSONObject("merchant");
        setMerchantId(fromate(merchant.optString("merchantId","")));
        setMerchanPic(fromate(merchant.optString("merchanPic","")));
        setMerchanName(fromate(merchant.optString("merchanName","")));
        setMerchanSummary(fromate(merchant.optString("merchanSummary","")));
        setMerchantPopularity(fromate(merchant.optString("merchantPopularity","")));
        JSONArray objList=obj.optJSONArray("list");
        for(int i=0;i<objList.length();i++){
            JSONObject label=objList.optJSONObject(i);
            // Labels are added in array order with duplicates kept; items a, b, a yield three
            // entries. An item without labelName adds fromate of an empty string, and a non-object
            // item leaves label null and throws.
            cardList.add(fromate(label.optString("labelName")));
        }
        return this;
    }
}
