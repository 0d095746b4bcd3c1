/*
 * Holds a single ad attribution flag from a JSON config in one shared instance.
 */
package com.lt.sdk.base.control.ctrl;

import com.lt.sdk.base.common.log.Log;

import org.json.JSONObject;

/**
 * @description 特殊功能配置
 */
public class SpecialCtrl {

    private static SpecialCtrl instance;

    public static SpecialCtrl getInstance() {
        if (instance == null) {
            instance = new SpecialCtrl();
        }
        return instance;
    }

    private boolean adAttribution = false;

    /**
     * Has no status gate: the object is always logged and "adAttribution" applied whenever
     * present; otherwise the previous value stays.
     */
    public void initCtrl(JSONObject jo) {
        Log.i("SpecialCtrl:" + jo.toString());

        if (jo.has("adAttribution")) {
            adAttribution = jo.optBoolean("adAttribution");
        }
    }

    public boolean isOpenAdAttribution() {
        return adAttribution;
    }
}
