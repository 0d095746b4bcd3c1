/*
 * Fetches the ad configuration for this device and SDK version and hands the reply's data object
 * to the listener, or a failure code.
 */
package com.lt.sdk.base.api.impl;

import android.text.TextUtils;

import com.lt.sdk.base.api.ApiRequest;
import com.lt.sdk.base.api.IApiListener;
import com.lt.sdk.base.api.IResponseCallback;
import com.lt.sdk.base.common.utils.GUtils;
import com.lt.sdk.base.pub.SDKPlatform;
import com.lt.sdk.base.server.ServerManager;

import org.json.JSONObject;

public class AdConfigApi {

    /**
     * networkProxy is sent as "Y" only when the caller passes true and ServerManager's
     * DEBUG_IG_PROXY boolean is false; any other combination sends "N". An empty or null
     * SDKVersionCode goes out as "0" in both sdkVersionCode and version, and an empty aid is
     * dropped by addParam.
     */
    public static void queryAdConfig(int gameDays, boolean networkProxy,String SDKVersionCode,String aid, IApiListener<JSONObject> listener) {
        new ApiRequest.Builder("/inner/ad/config")
                .addParam("networkProxy",
                        (!ServerManager.getInstance().getBoolParamsByKey("DEBUG_IG_PROXY") &&
                        networkProxy)  ? "Y":"N")
                .addParam("gameDays", "" + gameDays)
                .addParam("deviceID",GUtils.getDeviceID(SDKPlatform.getInstance().getMainActivity().getApplicationContext()))
                .addParam("aid",aid)
                .addParam("sdkVersionCode",TextUtils.isEmpty(SDKVersionCode)?"0":SDKVersionCode)
                .addParam("version", TextUtils.isEmpty(SDKVersionCode)?"0":SDKVersionCode)
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // A successful reply without a data object is reported as
                        // R_CODE_EXCEPTION; other failures keep the code ApiRequest gave them.
                        JSONObject dataJson = response.optJSONObject("data");
                        if (dataJson != null) {
                            listener.onSuccess(dataJson);
                        } else {
                            listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "ad config response parse failed");
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        listener.onFailed(code, msg);
                    }
                });
    }

}
