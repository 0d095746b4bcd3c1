/*
 * Keeps per-ad-type trigger rates and an interstitial delay window from a JSON config, in one
 * shared instance from getInstance. initCtrl runs two separate parsers on the same object. The
 * rates are gated by "status", while the delay settings are read whenever their keys appear.
 * resetAllRate restores the default rates without touching the delay settings or the status flag.
 */
package com.lt.sdk.base.control.ctrl;

import com.lt.sdk.base.common.log.Log;

import org.json.JSONObject;

/**
 * @description 多个插屏广告控制
 */
public class IntersMultipleCtrl {

    private static IntersMultipleCtrl instance;

    public static IntersMultipleCtrl getInstance() {
        if (instance == null) {
            instance = new IntersMultipleCtrl();
        }
        return instance;
    }

    /**
     * Gates the rate keys only; it persists between calls and has no getter.
     */
    private boolean isOpen = false;
    //system插屏广告触发几率
    private int intersRate = 100;
    //自渲染插屏广告触发几率
    private int nativeIntersRate = 0;
    //自渲染插屏广告触发几率2
    private int nativeIntersRate2 = 0;
    //模板插屏广告触发几率
    private int templateIntersRate = 0;
    //视频插屏广告触发几率
    private int intersVideoRate = 0;
    //视频广告触发几率
    private int videoRate = 0;
    //开屏广告触发几率
    private int splashRate = 0;
    //是否开启插屏广告延时广告
    private boolean isDelay = false;
    //延时广告生效初始时间
    private int delayBeginTime = 0;
    //延时广告生效结束时间
    private int delayEndTime = 0;
    //延时广告点击插屏广告重置间隔时间
    private int delayIntervalTimes = 0;
    //是否开启一般广告相同延时
    private boolean isCommon = false;

    /**
     * The two parsers write disjoint fields, so their order does not change the result.
     */
    public void initCtrl(JSONObject jo) {
        initIntersRate(jo);
        initIntersDelay(jo);
    }

    /**
     * When "status" is absent, an earlier true still applies; "status": false keeps the current
     * rates. Example: {"status":true,"screenRate":60,"nativeScreenRate":40} makes getIntersRate
     * return 60 and getNativeIntersRate return 40.
     */
    private void initIntersRate(JSONObject jo) {
        if (jo.has("status")) {
            isOpen = jo.optBoolean("status");
        }
        if (isOpen) {
            Log.i("IntersMultipleCtrl:" + jo.toString());
            if (jo.has("screenRate")) {
                intersRate = jo.optInt("screenRate");
            }
            if (jo.has("nativeScreenRate")) {
                nativeIntersRate = jo.optInt("nativeScreenRate");
            }
            if (jo.has("nativeScreenRate2")) {
                nativeIntersRate2 = jo.optInt("nativeScreenRate2");
            }
            if (jo.has("templateScreenRate")) {
                templateIntersRate = jo.optInt("templateScreenRate");
            }
            if (jo.has("videoScreenRate")) {
                intersVideoRate = jo.optInt("videoScreenRate");
            }
            if (jo.has("videoRate")) {
                videoRate = jo.optInt("videoRate");
            }
            if (jo.has("splashRate")) {
                splashRate = jo.optInt("splashRate");
            }
        }
    }


    /**
     * No status check: "delayStatus" only sets isDelay, and the popup times and interval count are
     * stored even when it is false.
     */
    private void initIntersDelay(JSONObject jo) {
        if (jo.has("delayStatus")) {
            isDelay = jo.optBoolean("delayStatus");
        }
        if (jo.has("popupBeginTime")) {
            delayBeginTime = jo.optInt("popupBeginTime");
        }
        if (jo.has("popupEndTime")) {
            delayEndTime = jo.optInt("popupEndTime");
        }
        if (jo.has("popupIntervalQuantity")) {
            delayIntervalTimes = jo.optInt("popupIntervalQuantity");
        }
        if (jo.has("commonStatus")) {
            isCommon = jo.optBoolean("commonStatus");
        }
    }

    /**
     * Restores the field defaults, 100 for the system interstitial rate and 0 for every other
     * rate. A later open initCtrl overrides each rate whose key it carries.
     */
    public void resetAllRate(){
        intersRate = 100;
        nativeIntersRate = 0;
        nativeIntersRate2 = 0;
        templateIntersRate = 0;
        intersVideoRate = 0;
        videoRate = 0;
        splashRate = 0;
    }

    public int getIntersRate() {
        return intersRate;
    }

    public int getNativeIntersRate() {
        return nativeIntersRate;
    }

    public int getNativeIntersRate2() {
        return nativeIntersRate2;
    }

    public int getTemplateIntersRate() {
        return templateIntersRate;
    }

    public int getIntersVideoRate() {
        return intersVideoRate;
    }

    public int getVideoRate() {
        return videoRate;
    }

    public int getSplashRate() {
        return splashRate;
    }

    public boolean isDelay() {
        return isDelay;
    }

    public boolean isCommon() {
        return isCommon;
    }

    public int getDelayBeginTime() {
        return delayBeginTime;
    }

    public int getDelayEndTime() {
        return delayEndTime;
    }

    public int getDelayIntervalTimes() {
        return delayIntervalTimes;
    }

}
