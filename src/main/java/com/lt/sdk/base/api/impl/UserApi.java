/*
 * Performs the SDK login call and turns its JSON reply into a UToken for the caller's listener.
 * login sends the extension, device ID and SDK version code, and parseLoginResult builds the token
 * from the reply's "data" object. A reply that cannot become a token reaches the listener as a
 * failure, while transport failures pass through with their own code and message.
 */
package com.lt.sdk.base.api.impl;

import android.text.TextUtils;

import com.lt.sdk.base.api.ApiRequest;
import com.lt.sdk.base.api.IApiListener;
import com.lt.sdk.base.api.IResponseCallback;
import com.lt.sdk.base.common.log.Log;
import com.lt.sdk.base.verify.UToken;

import org.json.JSONException;
import org.json.JSONObject;

public class UserApi {
    private static final String TAG = "LTSDK-UserApi";

    public static void login(String extension, String deviceID, String sdkVersionCode, IApiListener<UToken> listener) {
        // A null or empty sdkVersionCode is sent as "0", so the parameter always has a value;
        // extension and deviceID are sent as given.
        new ApiRequest.Builder("/inner/user/login")
                .addParam("extension", extension)
                .addParam("deviceID", deviceID)
                .addParam("sdkVersionCode", TextUtils.isEmpty(sdkVersionCode) ? "0" : sdkVersionCode)
                .build().execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        UToken uToken = parseLoginResult(response);
                        // A null token means the reply had no "data" object or failed to parse,
                        // and the caller then gets ApiRequest.R_CODE_EXCEPTION rather than a
                        // server code.
                        if (uToken != null) {
                            listener.onSuccess(uToken);
                        } else {
                            listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "login response parse failed");
                        }
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        listener.onFailed(code, message);
                    }
                });
    }

    private static UToken parseLoginResult(JSONObject response) {
        try {
            JSONObject dataJSONObject = response.optJSONObject("data");
            // A missing "data" object returns null without logging, unlike the parse exception
            // below.
            if (dataJSONObject == null) {
                return null;
            }
            UToken ret = new UToken();
            ret.buildFromJSON(dataJSONObject);
            return ret;
        } catch (JSONException e) {
            Log.e(TAG, "login failed. response parse failed with exception." + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }
}
