/*
 * Fetches the privacy policy popup configuration; the request carries only the defaults that
 * execute adds.
 */
package com.lt.sdk.base.api.impl;

import com.lt.sdk.base.api.ApiRequest;
import com.lt.sdk.base.api.IApiListener;
import com.lt.sdk.base.api.IResponseCallback;

import org.json.JSONObject;

public class PrivacyFloatConfigApi {

    public static void queryPrivacyFloatConfig(IApiListener<JSONObject> listener) {
        new ApiRequest.Builder("/inner/privacy_policy_popup/config")
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // The listener gets the reply's data object, or R_CODE_EXCEPTION when a
                        // successful reply has none; other failure codes pass through as
                        // ApiRequest reported them.
                        JSONObject dataJson = response.optJSONObject("data");
                        if (dataJson != null) {
                            listener.onSuccess(dataJson);
                        } else {
                            listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "privacy float config response parse failed");
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        listener.onFailed(code, msg);
                    }
                });
    }

}
