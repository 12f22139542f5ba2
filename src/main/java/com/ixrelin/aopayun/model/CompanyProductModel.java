/*
 * Holds one product entry as five strings. decode copies them from a JSON object through the
 * inherited fromate, and the accessors let callers read or overwrite each field afterward. No
 * field is set until decode or a setter runs, so a fresh instance returns null from every getter.
 */
package com.ixrelin.aopayun.model;

import com.ixrelin.aopayun.libs.FormateUtils;

import org.json.JSONObject;

public class CompanyProductModel extends FormateUtils {
    private String serviceDes;//产品简介详情
    private String serviceId;//产品ID
    private String serviceName;//产品的名称
    private String servicePic;//产品的图片地址
    private String serviceSummary;//产品的简要介绍
    public String getServiceDes() {
        return serviceDes;
    }

    public void setServiceDes(String serviceDes) {
        this.serviceDes = serviceDes;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServicePic() {
        return servicePic;
    }

    public void setServicePic(String servicePic) {
        this.servicePic = servicePic;
    }

    public String getServiceSummary() {
        return serviceSummary;
    }

    public void setServiceSummary(String serviceSummary) {
        this.serviceSummary = serviceSummary;
    }
    /**
     * Takes the product object itself, not a wrapper, so keys are read directly from it. Each
     * missing key becomes "" before fromate, and the instance is returned for chaining.
     */
    public CompanyProductModel decode(JSONObject product) {
        // Keys match the field names one to one, so a new field needs its own optString line here.
        // The order of these calls does not matter because each one writes only its own field.
        setServiceDes(fromate(product.optString("serviceDes","")));
        setServiceId(fromate(product.optString("serviceId","")));
        setServiceName(fromate(product.optString("serviceName","")));
        setServicePic(fromate(product.optString("servicePic","")));
        setServiceSummary(fromate(product.optString("serviceSummary","")));
        return this;
    }
}
