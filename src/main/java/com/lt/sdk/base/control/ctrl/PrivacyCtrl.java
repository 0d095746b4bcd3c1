/*
 * Holds the privacy entry's on/off state, its text, two agreement links and an icon link, parsed
 * from a JSON config into one shared instance. The strings are read only while the switch is open.
 */
package com.lt.sdk.base.control.ctrl;

import com.lt.sdk.base.common.log.Log;

import org.json.JSONObject;

/**
 * @description 隐私入口控制
 */
public class PrivacyCtrl {

    private static PrivacyCtrl instance;

    public static PrivacyCtrl getInstance() {
        if (instance == null) {
            instance = new PrivacyCtrl();
        }
        return instance;
    }

    private boolean isOpen = false;

    /**
     * 设置条文
     */
    private String content = "";
    /**
     * 设置隐私协议链接
     */
    private String privacyPolicyUrl = "";
    /**
     * 设置用户协议链接
     */
    private String userAgreementUrl = "";
    /**
     * 图标链接
     */
    private String iconUrl = "";

    /**
     * The switch is open only when "switchStatus" is exactly "ON", case included, so "on" or
     * "true" close it. Each string starts empty and keeps its previous value when its key is
     * absent or the switch is closed.
     */
    public void initCtrl(JSONObject jo) {
        if (jo.has("switchStatus")) {
            isOpen = "ON".equals(jo.optString("switchStatus"));
        }
        if (isOpen) {
            Log.i("PrivacyCtrl:" + jo.toString());

            if (jo.has("content")) {
                content = jo.optString("content");
            }
            if (jo.has("privacyPolicyUrl")) {
                privacyPolicyUrl = jo.optString("privacyPolicyUrl");
            }
            if (jo.has("userAgreementUrl")) {
                userAgreementUrl = jo.optString("userAgreementUrl");
            }
            if (jo.has("iconUrl")) {
                iconUrl = jo.optString("iconUrl");
            }
        }
    }

    public boolean isOpen() {
        return isOpen;
    }

    public String getContent() {
        return content;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public String getUserAgreementUrl() {
        return userAgreementUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
