/*
 * Holds process-wide SDK settings read from an asset properties file, plus the current login
 * token. initSDKParam must run before the getters; until then each getter returns its fallback of
 * an empty string, false, 0 or null. Server URLs come either from an explicit key or from fixed
 * paths appended to the base server URL. isAuth and isGetOrder report whether an auth or order URL
 * can be resolved.
 */
package com.lt.sdk.base.server;

import android.content.Context;
import android.util.Base64;

import com.lt.sdk.base.common.utils.SDKTools;
import com.lt.sdk.base.model.SDKParams;
import com.lt.sdk.base.verify.UToken;

import java.util.Map;

public class ServerManager {

    private static ServerManager instance;

    //当前登录的回话
    private UToken loginToken = null;
    /**
     * Null until initSDKParam runs, which is why every lookup checks it first.
     */
    private SDKParams developInfo;

    public static ServerManager getInstance() {
        if (instance == null) {
            instance = new ServerManager();
        }
        return instance;
    }


    public void initSDKParam(Context context) {
        // Replaces any settings loaded earlier; the Context must be able to read the app's assets.
        this.developInfo = getSDKParams(context);
    }

    private SDKParams getSDKParams(Context context) {
        // The asset file name is kept Base64-encoded and decoded to a plain string here before the
        // lookup.
        String fileName = new String(Base64.decode("bHRfZGV2ZWxvcGVyX2NvbmZpZy5wcm9wZXJ0aWVz", Base64.DEFAULT));
        Map<String, String> map = SDKTools.getAssetPropConfig(context, fileName);
        return new SDKParams(map);
    }

    public SDKParams getSDKParams() {
        return developInfo;
    }

    /**
     * 根据键获取值
     */
    public String getStrParamsByKey(String key) {
        // A missing key and unloaded settings both give "", so callers cannot tell either apart
        // from a stored empty value.
        if (developInfo == null) {
            return "";
        }
        if (developInfo.contains(key)) {
            return developInfo.getString(key);
        }
        return "";
    }

    public boolean getBoolParamsByKey(String key) {
        if (developInfo == null) {
            return false;
        }
        if (developInfo.contains(key)) {
            return developInfo.getBoolean(key);
        }
        return false;
    }

    public int getIntParamsByKey(String key) {
        if (developInfo == null) {
            return 0;
        }
        if (developInfo.contains(key)) {
            return developInfo.getInt(key);
        }
        return 0;
    }


    //服务器根地址
    public String getBaseServerURL() {
        if (developInfo == null || !developInfo.contains("U8SERVER_URL")) {
            return null;
        }
        String url = developInfo.getString("U8SERVER_URL");
        // A blank value counts as unset, so every derived URL becomes null too.
        if (url == null || url.trim().length() == 0) {
            return null;
        }
        // Strips every trailing slash so each appended path joins with exactly one; a base of
        // "x//" gives "x" and an order URL of "x/pay/getOrderID".
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }

        return url;
    }

    public String getOrderURL() {
        if (developInfo == null) {
            return null;
        }
        // An explicit order URL wins over the base URL and is returned without any slash trimming.
        if (developInfo.contains("U8_ORDER_URL")) {
            return developInfo.getString("U8_ORDER_URL");
        }
        String url = getBaseServerURL();
        if (url == null) {
            return null;
        }
        return url + "/pay/getOrderID";
    }

    public String getAuthURL() {
        if (developInfo == null) {
            return null;
        }
        // As with the order URL, an explicit auth URL overrides the derived one and is not
        // trimmed.
        if (developInfo.contains("U8_AUTH_URL")) {
            return developInfo.getString("U8_AUTH_URL");
        }
        String url = getBaseServerURL();
        if (url == null) {
            return null;
        }
        return url + "/user/getToken";
    }

    /**
     * Unlike the order and auth URLs, this endpoint has no override key and is always built from
     * the base URL.
     */
    public String getPayCompleteURL() {
        if (developInfo == null) {
            return null;
        }
        String url = getBaseServerURL();
        if (url == null) {
            return null;
        }
        return url + "/pay/complete";
    }

    public String getPayCheckURL() {
        if (developInfo == null) {
            return null;
        }
        String url = getBaseServerURL();
        if (url == null) {
            return null;
        }
        return url + "/pay/check";
    }

    public UToken getUToken() {
        return loginToken;
    }

    /**
     * The token is only stored here; passing null is the only way this class clears it.
     */
    public void setUToken(UToken token) {
        this.loginToken = token;
    }

    public int getCurrChannel() {
        // An unconfigured channel reads as 0, the same value as when the settings are not loaded.
        if (developInfo == null || !developInfo.contains("U8_Channel")) {
            return 0;
        }
        return developInfo.getInt("U8_Channel");
    }

    public int getAppID() {
        if (developInfo == null || !developInfo.contains("U8_APPID")) {
            return 0;
        }
        return developInfo.getInt("U8_APPID");
    }

    public String getAppKey() {
        if (developInfo == null || !developInfo.contains("U8_APPKEY")) {
            return "";
        }
        return developInfo.getString("U8_APPKEY");
    }
    public String getSDKVersionCode() {
        if (developInfo == null || !developInfo.contains("U8_SDK_VERSION_CODE")) {
            return "";
        }
        return developInfo.getString("U8_SDK_VERSION_CODE");
    }
    /**
     * True when a U8_AUTH_URL entry resolves to a non-null value or a non-blank base URL exists.
     */
    public boolean isAuth() {
        return getAuthURL() != null;
    }

    public boolean isGetOrder() {
        return getOrderURL() != null;
    }

}
