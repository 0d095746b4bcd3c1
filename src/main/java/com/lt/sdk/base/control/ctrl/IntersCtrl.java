/*
 * Parses interstitial frequency settings from a JSON config into one shared instance: the start
 * count, a count interval, a time interval, a count linking rating prompts with interstitials, and
 * a native interstitial style. Values are read only when "status" is true, and only for keys that
 * are present.
 */
package com.lt.sdk.base.control.ctrl;

import com.lt.sdk.base.common.log.Log;

import org.json.JSONObject;

/**
 * @description 插屏广告控制
 */
public class IntersCtrl {

    private static IntersCtrl instance;

    public static IntersCtrl getInstance() {
        if (instance == null) {
            instance = new IntersCtrl();
        }
        return instance;
    }

    //是否开启插屏广告开关
    private boolean isOpen = false;
    //插屏位第XX次弹出开始生效
    private int intersBeginTimes = 0;
    //插屏位出现频次控制参数
    private int intersIntervalTimes = 0;
    //插屏广告间隔时间
    private int intersIntervalTime = 0;
    //评价弹框与插屏显示几次为1轮展示逻辑
    private int intersToEvaluateNumber = 0;
    //全屏广告--插屏(新的渲染广告)样式
    private int nativeIntersStyle = 1;

    /**
     * isOpen persists between calls and has no getter. A closed config leaves every value as it
     * was; for example, nativeIntersStyle stays at its default of 1.
     */
    public void initCtrl(JSONObject jo) {
        if (jo.has("status")) {
            isOpen = jo.optBoolean("status");
        }
        if (isOpen) {
            Log.i("IntersCtrl:" + jo.toString());

            if (jo.has("beginQty")) {
                intersBeginTimes = jo.optInt("beginQty");
            }
            if (jo.has("intervalQty")) {
                intersIntervalTimes = jo.optInt("intervalQty");
            }
            if (jo.has("intervalSeconds")) {
                intersIntervalTime = jo.optInt("intervalSeconds");
            }
            if (jo.has("intersToEvaluateNumber")) {
                intersToEvaluateNumber = jo.optInt("intersToEvaluateNumber");
            }
            // A present but non-numeric style reads as 0 rather than the default 1.
            if (jo.has("nativeScreenStyle")) {
                nativeIntersStyle = jo.optInt("nativeScreenStyle");
            }
        }
    }

    public int getIntersBeginTimes() {
        return intersBeginTimes;
    }

    public int getIntersIntervalTimes() {
        return intersIntervalTimes;
    }

    public int getIntersIntervalTime() {
        return intersIntervalTime;
    }

    public int getIntersToEvaluateNumber() {
        return intersToEvaluateNumber;
    }

    public int getNativeIntersStyle() {
        return nativeIntersStyle;
    }
}
