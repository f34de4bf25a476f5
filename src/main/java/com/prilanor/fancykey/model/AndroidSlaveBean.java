package com.prilanor.fancykey.model;

/**
 * One promotion banner, a row of the Parse class "android_slave": the banner image and its
 * target, either an app package name or a redirect name.
 */
public class AndroidSlaveBean {

    private String imageUrl;
    private String packageName;
    private String redirectUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }
}
