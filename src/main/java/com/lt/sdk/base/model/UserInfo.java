/*
 * Copies both user ids out of a UToken when built, and no setter can change them afterwards.
 */
package com.lt.sdk.base.model;

import com.lt.sdk.base.verify.UToken;

/**
 * The signed-in user, as the SDK listeners get it.
 */
public class UserInfo {
    private final long userID;
    private final String sdkUserID;

    public UserInfo(UToken token) {
        // A null token throws NullPointerException here.
        this.userID = token.getUserID();
        this.sdkUserID = token.getSdkUserID();
    }

    public long getUserID() {
        return userID;
    }

    public String getSdkUserID() {
        return sdkUserID;
    }
}
