/*
 * Lists distribution channel identifiers, each constant holding the lowercase string getName
 * returns, such as M4399 giving "m4399".
 */
package com.lt.sdk.base.model;

public enum ChannelName {
    APK("apk"),
    XIAOMI("xiaomi"),
    M4399("m4399"),
    OPPO("oppo"),
    VIVO("vivo"),
    HUAWEI("huawei"),
    ALI("ali"),
    M233("m233"),
    AD("ad"),
    AD_233("ad_233"),
    XSDK_TODAY("xsdk_today"),
    XSDK_233("xsdk_233"),
    HONOR("honor");

    private final String name;

    ChannelName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
