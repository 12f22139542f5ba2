/*
 * Holds one merchant entry decoded from a JSON object with two parts. A merchant object supplies
 * the five text fields, and a sibling list array adds one labelName per item to cardList. Every
 * value goes through the inherited fromate, and decode returns the same instance.
 */
package com.ixrelin.aopayun.model;

import com.ixrelin.aopayun.libs.FormateUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyAttationModel extends FormateUtils {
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

    public CompanyAttationModel decode(JSONObject obj) {
        // decode starts a fresh list on each call, so decoding twice does not pile labels from
        // both payloads into one list.
        cardList=new ArrayList<>();
        // If merchant is absent, optJSONObject returns null and the reads that follow throw
        // NullPointerException. A missing list throws the same way when the loop runs.
        JSONObject merchant=obj.optJSONObject("merchant");
        setMerchantId(fromate(merchant.optString("merchantId","")));
        setMerchanPic(fromate(merchant.optString("merchanPic","")));
        setMerchanName(fromate(merchant.optString("merchanName","")));
        setMerchanSummary(fromate(merchant.optString("merchanSummary","")));
        setMerchantPopularity(fromate(merchant.optString("merchantPopularity","")));
        JSONArray objList=obj.optJSONArray("list");
        for(int i=0;i<objList.length();i++){
            JSONObject label=objList.optJSONObject(i);
            // Labels keep array order and duplicates, so items with labelName a, b, a give three
            // entries in that order. A missing labelName reads as an empty string, while an item
            // that is not an object makes label null and throws.
            cardList.add(fromate(label.optString("labelName")));
        }
        return this;
    }
}
