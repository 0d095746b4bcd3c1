/*
 * Holds the ad and login on/off switches set from a JSON config object, as one shared instance
 * reached through getInstance. initCtrl first reads the master "status" flag. Only when that flag
 * is true does it copy the individual switches from their keys, and it writes each one only if its
 * key is present, so absent keys keep their current value. The is... getters report the switches.
 * A few setters let other code flip interstitial switches after loading, until the next open
 * initCtrl that carries that key overwrites them.
 */
package com.lt.sdk.base.control.ctrl;

import com.lt.sdk.base.common.log.Log;

import org.json.JSONObject;

/**
 * @description 广告开关控制
 */
public class AdSwitchCtrl {

    /**
     * Held statically so every caller reads the same switches.
     */
    private static AdSwitchCtrl instance;

    /**
     * Lazily builds the instance on the first call; every later call returns that same object, so
     * switches set through initCtrl are visible to all callers.
     */
    public static AdSwitchCtrl getInstance() {
        if (instance == null) {
            instance = new AdSwitchCtrl();
        }
        return instance;
    }

    /**
     * Master switch from "status". It has no getter and only gates initCtrl. Once true it stays
     * true across calls unless a later object carries "status": false.
     */
    private boolean isOpen = false;
    //是否开启停用实名认证开关
    private boolean disableRealNameSwitch = false;
    //是否开启跳过实名认证开关
    private boolean skipRealNameSwitch = false;
    //是否开启重启跳过登陆开关
    private boolean rebootSkipLoginSwitch = false;
    //是否开启banner开关
    private boolean bannerSwitch = false;
    //是否开启插屏开关
    private boolean intersSwitch = false;
    //是否开启开屏开关
    private boolean splashSwitch = false;
    //是否开启激励视频开关
    private boolean videoSwitch = false;
    //是否开启全屏视频开关
    private boolean intersVideoSwitch = false;
    //是否开启自渲染banner开关
    private boolean nativeBannerSwitch = false;
    //是否开启模板渲染banner开关
    private boolean templateBannerSwitch = false;
    //是否开启自渲染插屏开关
    private boolean nativeIntersSwitch = false;
    //是否开启模板插屏开关
    private boolean templateIntersSwitch = false;
    //是否开启自渲染大图开关
    private boolean nativeBigSwitch = false;
    //是否显示浮动图标开关
    private boolean floatIconSwitch = false;
    //是否显示浮动banner广告开关
    private boolean floatBannerSwitch = false;
    //是否显示自渲染透传开关
    private boolean nativeTransparentSwitch = false;
    //是否显示自渲染开屏开关
    private boolean nativeSplashSwitch = false;
    //是否显示自定义开关1
    private boolean customizeSwitch1 = false;

    /**
     * jo must not be null, since jo.has is called on it. optBoolean yields false for a value it
     * cannot read as a boolean, so a present but malformed key turns its switch off. Example:
     * {"status":true,"banner":true} turns bannerSwitch on and leaves the others as they were; the
     * same object with "status":false changes nothing.
     */
    public void initCtrl(JSONObject jo) {
        if (jo.has("status")) {
            isOpen = jo.optBoolean("status");
        }
        // When closed, every individual switch keeps its previous value (false by default),
        // including values set through the setters.
        if (!isOpen) {
            Log.e("该条广告开关控制配置未打开开关");
            return;
        }
        Log.i("AdSwitchCtrl:" + jo.toString());

        if(jo.has("disableRealName")) {
            disableRealNameSwitch = jo.optBoolean("disableRealName");
        }
        if(jo.has("skipRealName")) {
            skipRealNameSwitch = jo.optBoolean("skipRealName");
        }
        if(jo.has("rebootSkipLogin")) {
            rebootSkipLoginSwitch = jo.optBoolean("rebootSkipLogin");
        }
        if(jo.has("banner")) {
            bannerSwitch = jo.optBoolean("banner");
        }
        // JSON names differ from the fields: "screen" feeds the interstitial switch, and
        // "videoScreen", "nativeScreen" and "templateScreen" below feed the full-screen video,
        // native and template interstitial switches.
        if(jo.has("screen")) {
            intersSwitch = jo.optBoolean("screen");
        }
        if(jo.has("splash")) {
            splashSwitch = jo.optBoolean("splash");
        }
        if(jo.has("video")) {
            videoSwitch = jo.optBoolean("video");
        }
        if(jo.has("videoScreen")) {
            intersVideoSwitch = jo.optBoolean("videoScreen");
        }
        if(jo.has("nativeBanner")) {
            nativeBannerSwitch = jo.optBoolean("nativeBanner");
        }
        if(jo.has("templateBanner")) {
            templateBannerSwitch = jo.optBoolean("templateBanner");
        }
        if(jo.has("nativeScreen")) {
            nativeIntersSwitch = jo.optBoolean("nativeScreen");
        }
        if(jo.has("templateScreen")) {
            templateIntersSwitch = jo.optBoolean("templateScreen");
        }
        if(jo.has("nativeBigImg")) {
            nativeBigSwitch = jo.optBoolean("nativeBigImg");
        }
        if(jo.has("floatIcon")) {
            floatIconSwitch = jo.optBoolean("floatIcon");
        }
        if(jo.has("floatBanner")) {
            floatBannerSwitch = jo.optBoolean("floatBanner");
        }
        if(jo.has("nativeTransparent")) {
            nativeTransparentSwitch = jo.optBoolean("nativeTransparent");
        }
        if(jo.has("nativeSplash")) {
            nativeSplashSwitch = jo.optBoolean("nativeSplash");
        }
        if(jo.has("customize1")) {
            customizeSwitch1 = jo.optBoolean("customize1");
        }
    }

    public boolean isDisableRealNameSwitch() {
        return disableRealNameSwitch;
    }

    public boolean isSkipRealNameSwitch() {
        return skipRealNameSwitch;
    }

    public boolean isRebootSkipLoginSwitch() {
        return rebootSkipLoginSwitch;
    }

    public boolean isBannerSwitch() {
        return bannerSwitch;
    }

    public boolean isIntersSwitch() {
        return intersSwitch;
    }

    /**
     * Runtime override that lasts until a later initCtrl with "status" true and a "screen" key
     * replaces it.
     */
    public void setIntersSwitch(boolean intersSwitch) {
        this.intersSwitch = intersSwitch;
    }

    public boolean isSplashSwitch() {
        return splashSwitch;
    }

    public boolean isVideoSwitch() {
        return videoSwitch;
    }

    public boolean isIntersVideoSwitch() {
        return intersVideoSwitch;
    }

    /**
     * Overrides the "videoScreen" switch until the next open config that carries that key.
     */
    public void setIntersVideoSwitch(boolean intersVideoSwitch) {
        this.intersVideoSwitch = intersVideoSwitch;
    }

    public boolean isNativeBannerSwitch() {
        return nativeBannerSwitch;
    }

    public boolean isTemplateBannerSwitch() {
        return templateBannerSwitch;
    }

    public boolean isNativeIntersSwitch() {
        return nativeIntersSwitch;
    }

    public void setNativeIntersSwitch(boolean nativeIntersSwitch) {
        this.nativeIntersSwitch = nativeIntersSwitch;
    }

    public boolean isTemplateIntersSwitch() {
        return templateIntersSwitch;
    }

    public void setTemplateIntersSwitch(boolean templateIntersSwitch) {
        this.templateIntersSwitch = templateIntersSwitch;
    }

    public boolean isNativeBigSwitch() {
        return nativeBigSwitch;
    }

    public boolean isFloatIconSwitch() {
        return floatIconSwitch;
    }

    public boolean isFloatBannerSwitch() {
        return floatBannerSwitch;
    }

    public boolean isNativeTransparentSwitch() {
        return nativeTransparentSwitch;
    }

    public boolean isCustomizeSwitch1() {
        return customizeSwitch1;
    }

    public boolean isNativeSplashSwitch() {
        return nativeSplashSwitch;
    }
}
