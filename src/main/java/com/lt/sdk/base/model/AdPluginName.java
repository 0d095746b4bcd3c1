/*
 * Lists the ad plugin kinds, each constant holding a lowercase string that getName returns. That
 * string can differ from the constant name: for example, MI gives "xiaomi" and VOTEST gives
 * "vivotest".
 */
package com.lt.sdk.base.model;

/**
 * 广告插件名称枚举
 */
public enum AdPluginName {
    OPPO("oppo"),
    OPBD("opbd"),
    TPOP("tpop"),
    OPPOV2("oppov2"),
    OPPOV3("oppov3"),
    OPWF("opwf"),
    VIVO("vivo"),
    TPVO("tpvo"),
    TPVOTEST("tpvotest"),
    VOTEST("vivotest"),
    MI("xiaomi"),
    MI222("xiaomi222"),
    MI250("xiaomi250"),
    MI1460("xiaomi1460"),
    TPMI("tpmi"),
    MITEST("xiaomitest"),
    HUAWEI("huawei"),
    HWTEST("huaweitest"),
    SHUAWEI("shuawei"),
    HONOR("honor"),
    TPHONOR("tphonor"),
    HR530("honor530");

    private final String name;

    AdPluginName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
