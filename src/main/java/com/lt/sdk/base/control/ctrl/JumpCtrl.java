/*
 * Stores whether skipping is on and after how many seconds, parsed from a JSON config into one
 * shared instance.
 */
package com.lt.sdk.base.control.ctrl;

import com.lt.sdk.base.common.log.Log;

import org.json.JSONObject;

/**
 * @description 跳转控制
 */
public class JumpCtrl {

    private static JumpCtrl instance;

    public static JumpCtrl getInstance() {
        if (instance == null) {
            instance = new JumpCtrl();
        }
        return instance;
    }

    private boolean isOpen = false;
    //几秒后可以跳过
    private int jumpSeconds = 10;

    /**
     * jumpSeconds stays 10 unless an open config carries the key; a non-numeric value reads as 0.
     */
    public void initCtrl(JSONObject jo) {
        if (jo.has("status")) {
            isOpen = jo.optBoolean("status");
        }
        if (isOpen) {
            Log.i("JumpCtrl:" + jo.toString());

            if (jo.has("jumpSeconds")) {
                jumpSeconds = jo.optInt("jumpSeconds");
            }
        }
    }

    public boolean isOpen() {
        return isOpen;
    }

    public int getJumpSeconds() {
        return jumpSeconds;
    }

}
