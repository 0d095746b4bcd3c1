/*
 * Stores counts, intervals, per-ad-type rates and interstitial pass-through and auto-close flags
 * parsed from a JSON config, in one shared instance from getInstance. initCtrl reads "status"
 * first. Only when that flag is true does it read the other keys, each overwriting its field only
 * when present. The getters, including isOpen, expose the flag alongside values that otherwise
 * stay at 0 or false.
 */
package com.lt.sdk.base.control.ctrl;

import com.lt.sdk.base.common.log.Log;

import org.json.JSONObject;

/**
 * @description 入水修复
 */
public class InoutCtrl {

    private static InoutCtrl instance;

    /**
     * Returns the one lazily created instance, so every caller sees the same parsed settings.
     */
    public static InoutCtrl getInstance() {
        if (instance == null) {
            instance = new InoutCtrl();
        }
        return instance;
    }

    //是否开启入水修复
    private boolean isOpen = false;
    //入水修复插屏开始生效次数
    private int inoutBeginTimes = 0;
    //入水修复激活时间
    private int inoutIntervalTime = 0;
    //入水修复插屏频次开启
    private int inoutIntervalTimes = 0;
    //自渲染插屏优先级
    private int nativeIntersRate = 0;
    //自渲染开屏优先级
    private int nativeSplashRate = 0;
    //system插屏优先级
    private int intersRate = 0;
    //system开屏优先级
    private int splashRate = 0;
    //模板插屏优先级
    private int templateIntersRate = 0;
    //全屏视频插屏优先级
    private int intersVideoRate = 0;
    //插屏广告事件透传开关
    private boolean intersTrsp = false;
    //插屏广告主动关闭开关
    private boolean intersAtc = false;
    //多长时间在请求广告时主动关闭广告
    private int intersAtcTime = 0;

    /**
     * jo must not be null. Because isOpen is a field, a later call without "status" still reads
     * the keys if an earlier call opened the feature. A call with "status": false leaves every
     * value from earlier calls untouched.
     */
    public void initCtrl(JSONObject jo) {
        if (jo.has("status")) {
            isOpen = jo.optBoolean("status");
        }
        if (isOpen) {
            Log.i("InoutCtrl:" + jo.toString());
            if(jo.has("beginQuantity")) {
                inoutBeginTimes = jo.optInt("beginQuantity");
            }
            if(jo.has("intervalSeconds")) {
                inoutIntervalTime = jo.optInt("intervalSeconds");
            }
            if(jo.has("intervalQuantity")) {
                inoutIntervalTimes = jo.optInt("intervalQuantity");
            }
            // JSON keys use "screen" for interstitial: "nativeScreenRate" sets the native
            // interstitial rate and "screenVideoRate" the full-screen video rate.
            if(jo.has("nativeScreenRate")) {
                nativeIntersRate = jo.optInt("nativeScreenRate");
            }
            if(jo.has("nativeSplashRate")) {
                nativeSplashRate = jo.optInt("nativeSplashRate");
            }
            if(jo.has("screenRate")) {
                intersRate = jo.optInt("screenRate");
            }
            if(jo.has("splashRate")) {
                splashRate = jo.optInt("splashRate");
            }
            if(jo.has("templateScreenRate")) {
                templateIntersRate = jo.optInt("templateScreenRate");
            }
            if(jo.has("screenVideoRate")) {
                intersVideoRate = jo.optInt("screenVideoRate");
            }
            if(jo.has("trsp")) {
                intersTrsp = jo.optBoolean("trsp");
            }
            if(jo.has("atc")) {
                intersAtc = jo.optBoolean("atc");
            }
            // Stored as sent, with no unit conversion; like every int here, a non-numeric value
            // reads as 0.
            if(jo.has("atcTime")) {
                intersAtcTime = jo.optInt("atcTime");
            }
        }
    }

    public boolean isOpen() {
        return isOpen;
    }

    public int getInoutBeginTimes() {
        return inoutBeginTimes;
    }

    public int getInoutIntervalTime() {
        return inoutIntervalTime;
    }

    public int getInoutIntervalTimes() {
        return inoutIntervalTimes;
    }

    public int getNativeIntersRate() {
        return nativeIntersRate;
    }

    public int getNativeSplashRate() {
        return nativeSplashRate;
    }

    public int getIntersRate() {
        return intersRate;
    }

    public int getSplashRate() {
        return splashRate;
    }

    public int getTemplateIntersRate() {
        return templateIntersRate;
    }

    public int getIntersVideoRate() {
        return intersVideoRate;
    }

    public boolean isIntersTrsp() {
        return intersTrsp;
    }

    public boolean isIntersAtc() {
        return intersAtc;
    }

    public int getIntersAtcTime() {
        return intersAtcTime;
    }
}
