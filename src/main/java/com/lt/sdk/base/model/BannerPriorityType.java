/*
 * Names the three banner sources that a display order can rank.
 */
package com.lt.sdk.base.model;

/**
 * banner展示的广告顺序
 */
public enum BannerPriorityType {
    SYSTEM,
    TEMPLATE,
    NATIVE
}
