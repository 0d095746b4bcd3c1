/*
 * Sends POST requests to the SDK server through HttpClient and turns each JSON reply into a call
 * on IResponseCallback. Builder gathers key/value parameters and BuilderString a single body
 * string, and either one produces an ApiRequest that is then sent by one of three methods. execute
 * adds appID, channelID, timestamp and sign from ServerManager, executeNormalRequest posts the map
 * unchanged, and executeArchive signs a fixed set of values into the URL and posts the body
 * string. All three read the reply the same way: code 0 goes to onSuccess with the whole JSON, and
 * any other outcome goes to onFailed with an R_CODE value.
 */
package com.lt.sdk.base.api;

import android.text.TextUtils;

import com.lt.sdk.base.common.log.Log;
import com.lt.sdk.base.common.utils.SignUtils;
import com.lt.sdk.base.http.HttpClient;
import com.lt.sdk.base.http.IHttpClientListener;
import com.lt.sdk.base.server.ServerManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest {
    /**
     * Codes passed to onFailed here and in the API wrappers: 1 for a server-side failure, 2 for a
     * transport failure, 3 for a reply that is not JSON, and 5 when the server reports an invalid
     * token; the wrappers use 4 when a successful reply lacks the data they expect.
     */
    public static final int R_CODE_SUCCESS = 0;
    public static final int R_CODE_FAIL = 1;
    public static final int R_CODE_NETWORK_ERROR = 2;
    public static final int R_CODE_RESPONSE_ERROR = 3;
    public static final int R_CODE_EXCEPTION = 4;
    public static final int R_CODE_TOKEN_INVALID = 5;

    /**
     * Values of the code field in the server's reply. A reply without that field is read as
     * S_CODE_FAILURE, and -1 takes the same default branch as 1.
     */
    public static final int S_CODE_SUCCESS = 0;
    public static final int S_CODE_EXCEPTION = -1;
    public static final int S_CODE_FAILURE = 1;
    public static final int S_CODE_TOKEN_INVALID = 2;

    private static final String TAG = "LTSDK-ApiRequest";

    /**
     * Only one of params and paramsString is set, by Builder or BuilderString respectively; the
     * other stays null.
     */
    private String url;
    private Map<String, String> params;
    private String paramsString;

    private ApiRequest() {
    }

    public void execute(IResponseCallback callback) {

        // The defaults below go into a copy of the request's map (an empty one for BuilderString),
        // so a request sent again gets a fresh timestamp and sign.
        Map<String, String> params = this.params == null ? new HashMap<>() : new HashMap<>(this.params);

        // Each default is added only when its key is absent, so a value the caller set through
        // addParam is kept, and an empty value that addParam dropped is filled in here.
        if (!params.containsKey("appID")) {
            params.put("appID", "" + ServerManager.getInstance().getAppID());
        }
        if (!params.containsKey("channelID")) {
            params.put("channelID", "" + ServerManager.getInstance().getCurrChannel());
        }
        if (!params.containsKey("timestamp")) {
            params.put("timestamp", "" + (System.currentTimeMillis() / 1000));
        }
        // Sign is filled last so the appID, channelID and timestamp just added are in the map
        // being signed; a sign the caller supplied is posted as given.
        if (!params.containsKey("sign")) {
            params.put("sign", SignUtils.sign(params, ServerManager.getInstance().getAppKey()));
        }

        String tmpUrl = getUrl(this.url);

        HttpClient.getInstance().post(tmpUrl, params, new IHttpClientListener() {
            @Override
            public void onSuccess(String responseStr) {
                if (callback != null) {
                    try {
                        JSONObject responseJson = new JSONObject(responseStr);
                        // A missing code reads as failure, so a reply of {"msg":"busy"} ends in
                        // onFailed(1, "busy").
                        int rawCode = responseJson.optInt("code", S_CODE_FAILURE);
                        String msg = responseJson.optString("msg", "");
                        switch (rawCode) {
                            case S_CODE_SUCCESS:
                                callback.onSuccess(responseJson);
                                break;
                            // Server code 2 becomes R_CODE_TOKEN_INVALID (5); every other non-zero
                            // code, -1 included, becomes R_CODE_FAIL (1).
                            case S_CODE_TOKEN_INVALID:
                                callback.onFailed(R_CODE_TOKEN_INVALID, msg);
                                break;
                            case S_CODE_FAILURE:
                            default:
                                callback.onFailed(R_CODE_FAIL, msg);
                                break;
                        }
                    } catch (JSONException e) {
                        // A body that is not valid JSON is logged and reported as
                        // R_CODE_RESPONSE_ERROR.
                        Log.e(TAG, "api request failed:" + e.getMessage());
                        callback.onFailed(R_CODE_RESPONSE_ERROR, "api response parse failed");
                    }
                }
            }

            @Override
            public void onFail() {
                if (callback != null) {
                    callback.onFailed(R_CODE_NETWORK_ERROR, "api request failed. network error");
                }
            }
        });
    }

    /**
     * An empty or null path yields the base server URL, and a value starting with http is used as
     * given. Anything else is joined to the base URL with one leading slash, so
     * "inner/order/query" and "/inner/order/query" both give base + "/inner/order/query".
     */
    protected String getUrl(String url) {
        String realUrl = url;
        if (TextUtils.isEmpty(realUrl)) {
            realUrl = ServerManager.getInstance().getBaseServerURL();
        } else {
            if (realUrl.startsWith("http") || realUrl.startsWith("https")) {
                // already a full url
            } else {
                //拼接baseUrl
                if (!realUrl.startsWith("/")) {
                    realUrl = "/" + realUrl;
                }
                realUrl = ServerManager.getInstance().getBaseServerURL() + realUrl;
            }
        }
        return realUrl;
    }

    public static class Builder {
        private final String url;
        private final Map<String, String> params;

        public Builder(String url) {
            this.url = url;
            this.params = new HashMap<>();
        }

        /**
         * Null or empty keys and values are logged and skipped, so optional fields are left out of
         * the request. Adding a key that is already present replaces its value.
         */
        public Builder addParam(String key, String val) {
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(val)) {
                Log.d(TAG, "ApiRequest ignore a null param.key:" + key + ";val:" + val);
            } else {
                params.put(key, val);
            }
            return this;
        }

        /**
         * The request shares this builder's map, so addParam calls made after build still reach
         * the request. execute adds its defaults to a copy of that map.
         */
        public ApiRequest build() {
            ApiRequest apiRequest = new ApiRequest();
            apiRequest.url = url;
            apiRequest.params = params;
            return apiRequest;
        }
    }

    /**
     * Posts the built map without adding appID, channelID, timestamp or sign; callers that compute
     * their own sign use it. Reply handling matches execute.
     */
    public void executeNormalRequest(IResponseCallback callback){
        String tmpUrl = getUrl(this.url);
        HttpClient.getInstance().post(tmpUrl, this.params, new IHttpClientListener() {
            @Override
            public void onSuccess(String responseStr) {
                if (callback != null) {
                    try {
                        JSONObject responseJson = new JSONObject(responseStr);
                        int rawCode = responseJson.optInt("code", S_CODE_FAILURE);
                        String msg = responseJson.optString("msg", "");
                        switch (rawCode) {
                            case S_CODE_SUCCESS:
                                callback.onSuccess(responseJson);
                                break;
                            case S_CODE_TOKEN_INVALID:
                                callback.onFailed(R_CODE_TOKEN_INVALID, msg);
                                break;
                            case S_CODE_FAILURE:
                            default:
                                callback.onFailed(R_CODE_FAIL, msg);
                                break;
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "api request failed:" + e.getMessage());
                        callback.onFailed(R_CODE_RESPONSE_ERROR, "api response parse failed");
                    }
                }
            }

            @Override
            public void onFail() {
                if (callback != null) {
                    callback.onFailed(R_CODE_NETWORK_ERROR, "api request failed. network error");
                }
            }
        });
    }

    /**
     * Signs appID, channelID, uid, playerId and timestamp with the app key, then sends appID,
     * channelID, timestamp and sign as URL query values and the BuilderString body as the POST
     * payload. uid and playerId are not appended here, so they must already be in the URL.
     */
    public void executeArchive(String uid, String playerID, IResponseCallback callback) {
        String channelID = "" + ServerManager.getInstance().getCurrChannel();
        String timestamp = "" + (System.currentTimeMillis() / 1000);
        int appID = ServerManager.getInstance().getAppID();
        String appKey = ServerManager.getInstance().getAppKey();
        // This map only feeds SignUtils.sign and is not posted.
        Map<String, String> tmpParams = new HashMap<>();
        tmpParams.put("appID", "" + appID);
        tmpParams.put("channelID", channelID);
        tmpParams.put("uid", uid);
        tmpParams.put("playerId", playerID);
        tmpParams.put("timestamp", timestamp);
        // 签名
        String tSign = SignUtils.sign(tmpParams, appKey);
        tmpParams.put("sign", tSign);

        String tmpUrl = getUrl(this.url);
        // Joined with &, so the path must already hold a query string:
        // "/inner/user/archive/upload?uid=7&playerId=p" becomes
        // "...?uid=7&playerId=p&appID=...&channelID=...&timestamp=...&sign=...".
        tmpUrl += "&appID=" + appID
                + "&channelID=" + channelID
                + "&timestamp=" + timestamp
                + "&sign=" + tSign;

        // For a request from BuilderString this is its body string, and it is empty if
        // addParamString never accepted a value.
        HttpClient.getInstance().post(tmpUrl, this.paramsString, new IHttpClientListener() {
            @Override
            public void onSuccess(String responseStr) {
                if (callback != null) {
                    try {
                        JSONObject responseJson = new JSONObject(responseStr);
                        int rawCode = responseJson.optInt("code", S_CODE_FAILURE);
                        String msg = responseJson.optString("msg", "");
                        switch (rawCode) {
                            case S_CODE_SUCCESS:
                                callback.onSuccess(responseJson);
                                break;
                            case S_CODE_TOKEN_INVALID:
                                callback.onFailed(R_CODE_TOKEN_INVALID, msg);
                                break;
                            case S_CODE_FAILURE:
                            default:
                                callback.onFailed(R_CODE_FAIL, msg);
                                break;
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "api request failed:" + e.getMessage());
                        callback.onFailed(R_CODE_RESPONSE_ERROR, "api response parse failed");
                    }
                }
            }

            @Override
            public void onFail() {
                if (callback != null) {
                    callback.onFailed(R_CODE_NETWORK_ERROR, "api request failed. network error");
                }
            }
        });

    }

    public static class BuilderString {
        private final String url;
        private String paramsString;

        public BuilderString(String url) {
            this.url = url;
            this.paramsString = "";
        }

        /**
         * Each accepted call replaces the stored string rather than appending to it; null or empty
         * input is logged and ignored.
         */
        public BuilderString addParamString(String paramsString) {
            if (TextUtils.isEmpty(paramsString)) {
                Log.d(TAG, "ApiRequest ignore a null param val:" + paramsString);
            } else {
                this.paramsString = paramsString;
            }
            return this;
        }

        public ApiRequest build() {
            ApiRequest apiRequest = new ApiRequest();
            apiRequest.url = url;
            apiRequest.paramsString = paramsString;
            return apiRequest;
        }
    }
}
