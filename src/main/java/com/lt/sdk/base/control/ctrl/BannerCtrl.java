/*
 * Holds banner timing and ordering settings read from a JSON config, as one shared instance from
 * getInstance. initCtrl reads three separately gated groups from the same object. The main banner
 * settings sit under "status", the floating banner refresh under "floatBannerStatus", and the
 * template banner timings under "nativeTemplateStatus". Within each group a key overwrites its
 * field only when present, so absent keys keep the defaults or earlier values.
 */
package com.lt.sdk.base.control.ctrl;

import com.lt.sdk.base.common.log.Log;
import com.lt.sdk.base.model.BannerPriorityType;

import org.json.JSONObject;

/**
 * @description banner广告控制
 */
public class BannerCtrl {

    private static BannerCtrl instance;

    /**
     * Lazily creates the single instance on the first call; later calls return the same object.
     */
    public static BannerCtrl getInstance() {
        if (instance == null) {
            instance = new BannerCtrl();
        }
        return instance;
    }


    //Banner刷新时间
    private int bannerRefreshTime = 30;
    //banner加载间隔时间
    private int loadIntervalTime = 0;
    //banner单日关闭次数
    private int maxCloseTimes = 0;
    //banner展示的广告顺序（模板、原生、系统）
    private BannerPriorityType bannerPriorityType = BannerPriorityType.SYSTEM;
    //浮动banner刷新频率
    private int floatBannerRefreshTime = 30;
    //是否开启模板渲染
    private boolean isOpenTemplateBanner = false;
    //模板渲染banner首次显示秒数
    private int templateBannerBeginTime = 0;
    //模板渲染banner刷新秒数
    private int templateBannerRefreshTime = 0;
    //模板渲染banner一次关闭时间范围（开始）
    private int templateBannerACBeginTime = 0;
    //模板渲染banner一次关闭时间范围（结束）
    private int templateBannerACEndTime = 0;


    /**
     * Here the main "status" flag is a local, so a call without "status" skips the main group even
     * if an earlier call opened it. The whole object is logged whatever the flags say.
     */
    public void initCtrl(JSONObject jo) {
        boolean isOpen = false;
        if (jo.has("status")) {
            isOpen = jo.optBoolean("status");
        }
        Log.i("BannerCtrl:" + jo.toString());
        if (isOpen) {
            if (jo.has("refreshIntervalSeconds")) {
                // Zero, which optInt also returns for a non-numeric value, is then replaced by 30:
                // 0 gives 30, while 45 stays 45.
                bannerRefreshTime = jo.optInt("refreshIntervalSeconds");
                //默认30秒刷新时间
                bannerRefreshTime = bannerRefreshTime == 0 ? 30 : bannerRefreshTime;
            }
            if (jo.has("loadIntervalSeconds")) {
                loadIntervalTime = jo.optInt("loadIntervalSeconds");
            }
            if (jo.has("maxCloseQuantity")) {
                maxCloseTimes = jo.optInt("maxCloseQuantity");
            }
            // The text must equal an enum constant name exactly, case included. "TEMPLATE" or
            // "NATIVE" switch the order; any other string leaves the current type (SYSTEM by
            // default) in place.
            if (jo.has("priorityType")) {
                String tempType = jo.optString("priorityType");
                if (BannerPriorityType.TEMPLATE.name().equals(tempType)) {
                    bannerPriorityType = BannerPriorityType.TEMPLATE;
                } else if (BannerPriorityType.NATIVE.name().equals(tempType)) {
                    bannerPriorityType = BannerPriorityType.NATIVE;
                }
            }
        }

        //浮动banner刷新频率
        boolean floatBannerStatus = false;
        if (jo.has("floatBannerStatus")) {
            floatBannerStatus = jo.optBoolean("floatBannerStatus");
        }
        // The floating banner refresh is read only when "floatBannerStatus" is true in this same
        // object. It does not depend on the main "status" flag.
        if (floatBannerStatus && jo.has("floatBannerRefreshIntervalSeconds")) {
            floatBannerRefreshTime = jo.optInt("floatBannerRefreshIntervalSeconds");
        }

        // This flag is a field, so when the key is absent the template timings below are still
        // read if an earlier call enabled it.
        if (jo.has("nativeTemplateStatus")) {
            isOpenTemplateBanner = jo.optBoolean("nativeTemplateStatus");
        }
        if (isOpenTemplateBanner) {
            if (jo.has("nativeTemplateBeginSec")) {
                templateBannerBeginTime = jo.optInt("nativeTemplateBeginSec");
            }
            if (jo.has("nativeTemplateIntervalSec")) {
                templateBannerRefreshTime = jo.optInt("nativeTemplateIntervalSec");
            }
            if (jo.has("nativeTemplateCloseBeginSec")) {
                templateBannerACBeginTime = jo.optInt("nativeTemplateCloseBeginSec");
            }
            if (jo.has("nativeTemplateCloseEndSec")) {
                templateBannerACEndTime = jo.optInt("nativeTemplateCloseEndSec");
            }
        }

    }

    public int getBannerRefreshTime() {
        return bannerRefreshTime;
    }

    public int getLoadIntervalTime() {
        return loadIntervalTime;
    }

    public int getMaxCloseTimes() {
        return maxCloseTimes;
    }

    public BannerPriorityType getBannerPriorityType() {
        return bannerPriorityType;
    }

    public int getFloatBannerRefreshTime() {
        return floatBannerRefreshTime;
    }

    public boolean isOpenTemplateBanner() {
        return isOpenTemplateBanner;
    }

    public int getTemplateBannerBeginTime() {
        return templateBannerBeginTime;
    }

    public int getTemplateBannerRefreshTime() {
        return templateBannerRefreshTime;
    }

    public int getTemplateBannerACBeginTime() {
        return templateBannerACBeginTime;
    }

    public int getTemplateBannerACEndTime() {
        return templateBannerACEndTime;
    }
}
