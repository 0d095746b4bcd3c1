/*
 * Channel plug-in contract used by ChannelManager: sign-in, exit with a fallback listener, payment
 * from PayParams, listing and consuming unfinished orders by id, and submitting role data. Named
 * extra methods are checked with isSupportMethod before invokeSpecialMethod.
 */
package com.lt.sdk.base.plugin.channel;

import com.lt.sdk.base.listener.IExitListener;
import com.lt.sdk.base.listener.IQueryAllNotCompleteOrderCallback;
import com.lt.sdk.base.model.PayParams;
import com.lt.sdk.base.model.UserExtraData;
import com.lt.sdk.base.plugin.IPlugin;

/**
 * The channel's sign-in and store. ChannelManager forwards these calls to it.
 */
public interface IChannel extends IPlugin {
    boolean isSupportMethod(String method);

    void invokeSpecialMethod(String method);

    void login();

    void exit(IExitListener listener);

    void pay(PayParams payParams);

    void queryAllNotCompleteOrder(IQueryAllNotCompleteOrderCallback callback);

    void consumeOrder(String orderId);

    void submitExtraData(UserExtraData data);
}
