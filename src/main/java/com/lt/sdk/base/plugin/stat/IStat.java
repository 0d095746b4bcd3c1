/*
 * StatManager passes each ad report to every plug-in implementing this.
 */
package com.lt.sdk.base.plugin.stat;

/**
 * A statistics plug-in that gets the ad reports.
 */
public interface IStat {
    void report(String adType, String action);
}
