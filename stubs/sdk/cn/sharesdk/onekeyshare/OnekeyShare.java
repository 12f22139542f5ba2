/*
 * Stand-in for ShareSDK's one-key share sheet (cn.sharesdk.onekeyshare). It does no network
 * work and shows no UI: it keeps what is set, and show(Context) records a copy of it as the
 * last share shown, readable through getLastShown().
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

public class OnekeyShare {

    private static OnekeyShare sLastShown;

    private String title;
    private String titleUrl;
    private String text;
    private String url;
    private String imageUrl;
    private String site;
    private String siteUrl;
    private boolean ssoDisabled;

    /** the share that show(Context) was last called for (a copy taken at that moment), or null */
    public static OnekeyShare getLastShown() {
        return sLastShown;
    }

    public void disableSSOWhenAuthorize() {
        ssoDisabled = true;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    /**
     * ShareSDK's show opens a sheet for choosing a platform. This one stores a snapshot instead,
     * so setter calls made after show do not change getLastShown().
     */
    public void show(Context context) {
        OnekeyShare shown = new OnekeyShare();
        shown.title = title;
        shown.titleUrl = titleUrl;
        shown.text = text;
        shown.url = url;
        shown.imageUrl = imageUrl;
        shown.site = site;
        shown.siteUrl = siteUrl;
        shown.ssoDisabled = ssoDisabled;
        sLastShown = shown;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleUrl() {
        return titleUrl;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSite() {
        return site;
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    public boolean isSSODisabled() {
        return ssoDisabled;
    }
}
