/*
 * Broad ad categories; getAdType gives lower-case names such as "banner" or "special".
 */
package com.lt.sdk.base.model;

/**
 * 广告类型
 */
public enum AdType {
    Banner,
    Inters,
    Video,
    Float,
    Special;

    /**
     * The lower-case name, as the reports carry it.
     */
    public String getAdType() {
        return name().toLowerCase();
    }
}
