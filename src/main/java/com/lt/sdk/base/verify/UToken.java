/*
 * Session fields filled by buildFromJSON; until then a new instance has userID 0 and null strings.
 * serverLogin stores the token it receives in ServerManager.
 */
package com.lt.sdk.base.verify;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK server's login session.
 */
public class UToken {
    private long userID;
    private String sdkUserID;
    private String token;

    /**
     * Throws when userID, sdkUserID or token is missing.
     */
    public void buildFromJSON(JSONObject json) throws JSONException {
        // Fields are assigned one by one, so if a later key is missing, the exception leaves the
        // earlier fields already set.
        userID = json.getLong("userID");
        sdkUserID = json.getString("sdkUserID");
        token = json.getString("token");
    }

    public long getUserID() {
        return userID;
    }

    public String getSdkUserID() {
        return sdkUserID;
    }

    public String getToken() {
        return token;
    }
}
