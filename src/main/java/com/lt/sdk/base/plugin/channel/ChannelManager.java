/*
 * Singleton facade holding the one channel plug-in, which initPlugin stores and then inits. Each
 * call is forwarded only when a channel is set. Otherwise login, pay, order queries and data
 * submission are dropped without notice, and only exit falls back, handing control to the game's
 * listener.
 */
package com.lt.sdk.base.plugin.channel;

import android.app.Activity;

import com.lt.sdk.base.listener.IExitListener;
import com.lt.sdk.base.listener.IQueryAllNotCompleteOrderCallback;
import com.lt.sdk.base.model.PayParams;
import com.lt.sdk.base.model.UserExtraData;

/**
 * Holds the channel plug-in and forwards the game's sign-in, pay and exit to it. With no channel
 * nothing is supported, and exit leaves it to the game.
 */
public class ChannelManager {
    private static ChannelManager instance;
    private IChannel channel;

    public static ChannelManager getInstance() {
        if (instance == null) {
            instance = new ChannelManager();
        }
        return instance;
    }

    public void initPlugin(Activity activity, IChannel plugin) {
        channel = plugin;
        // The field is assigned before init runs, so the channel stays set even if init throws.
        channel.init(activity);
    }

    public boolean isSupportMethod(String method) {
        return channel != null && channel.isSupportMethod(method);
    }

    public void invokeSpecialMethod(String method) {
        if (channel != null) {
            channel.invokeSpecialMethod(method);
        }
    }

    public void login() {
        if (channel != null) {
            channel.login();
        }
    }

    public void exit(IExitListener listener) {
        if (channel != null) {
            // With no channel the listener is called at once on the caller's thread, and a null
            // listener then throws NullPointerException.
            channel.exit(listener);
        } else {
            listener.onGameExit();
        }
    }

    public void pay(PayParams payParams) {
        if (channel != null) {
            channel.pay(payParams);
        }
    }

    public void queryAllNotCompleteOrder(IQueryAllNotCompleteOrderCallback callback) {
        if (channel != null) {
            // Without a channel the callback is never invoked, so no empty order list is reported
            // either.
            channel.queryAllNotCompleteOrder(callback);
        }
    }

    public void consumeOrder(String orderId) {
        if (channel != null) {
            channel.consumeOrder(orderId);
        }
    }

    public void submitExtraData(UserExtraData data) {
        if (channel != null) {
            channel.submitExtraData(data);
        }
    }
}
