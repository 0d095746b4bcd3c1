/*
 * Callback surface for SDK outcomes. Init, plain results and payment each come with a code and a
 * message. Login comes with a UserInfo, an account switch with a UToken, and redeem with a message
 * alone.
 */
package com.lt.sdk.base.listener;

import com.lt.sdk.base.model.UserInfo;
import com.lt.sdk.base.verify.UToken;

/**
 * The SDK's results to the game and to its own parts.
 */
public interface ISDKListener {
    void onInitResult(int code, String msg);

    void onResult(int code, String msg);

    void onRedeemResult(String msg);

    void onLoginResult(int code, UserInfo userInfo);

    void onSwitchAccount(UToken token);

    void onLogout();

    void onPayResult(int code, String msg);
}
