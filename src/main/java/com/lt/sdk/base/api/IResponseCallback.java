/*
 * Receives an ApiRequest's raw answer: the whole JSON response, or a failure code with a message.
 */
package com.lt.sdk.base.api;

import org.json.JSONObject;

/**
 * The server's answer to an ApiRequest: the whole response on code 0, else a mapped failure.
 */
public interface IResponseCallback {
    void onSuccess(JSONObject response);

    void onFailed(int code, String msg);
}
