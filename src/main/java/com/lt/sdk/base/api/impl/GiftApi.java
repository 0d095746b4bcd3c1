/*
 * Redeems a gift code for the current user and passes the reply's data object to the listener.
 */
package com.lt.sdk.base.api.impl;

import com.lt.sdk.base.api.ApiRequest;
import com.lt.sdk.base.api.IApiListener;
import com.lt.sdk.base.api.IResponseCallback;
import com.lt.sdk.base.server.ServerManager;

import org.json.JSONObject;

public class GiftApi {

    /**
     * The uid is read from ServerManager's user token and the platform is always sent as ANDROID.
     * An empty giftCode is dropped by addParam, so cdKey is then absent. A successful reply
     * without data is reported as R_CODE_EXCEPTION.
     */
    public static void exchangeGift(String giftCode, IApiListener<JSONObject> listener){
        new ApiRequest.Builder("/inner/user/online/get_gift_cdkey")
                .addParam("uid",ServerManager.getInstance().getUToken().getUserID()+"")
                .addParam("platform","ANDROID")
                .addParam("cdKey",giftCode)
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        JSONObject dataJson = response.optJSONObject("data");
                        if (dataJson != null) {
                            listener.onSuccess(dataJson);
                        } else {
                            listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "exchangeGift response parse failed");
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        listener.onFailed(code, msg);
                    }
                });

    }
}
