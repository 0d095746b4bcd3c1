/*
 * UmengManager passes each ad report to every plug-in implementing this.
 */
package com.lt.sdk.base.plugin.umg;

/**
 * A statistics plug-in that gets the ad reports.
 */
public interface IUmeng {
    void report(String adType, String action);
}
