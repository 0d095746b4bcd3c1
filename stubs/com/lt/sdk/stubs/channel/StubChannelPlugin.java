// Stand-in for a channel's sign-in and store, which cannot be had here: the sign-in hands the SDK a
// channel user id kept per device; the store answers every purchase unpaid.
package com.lt.sdk.stubs.channel;

import com.lt.sdk.base.api.IApiListener;
import com.lt.sdk.base.api.impl.OrderApi;
import com.lt.sdk.base.common.utils.GUtils;
import com.lt.sdk.base.listener.IExitListener;
import com.lt.sdk.base.listener.IQueryAllNotCompleteOrderCallback;
import com.lt.sdk.base.model.PayParams;
import com.lt.sdk.base.model.UserExtraData;
import com.lt.sdk.base.plugin.channel.IChannel;
import com.lt.sdk.base.pub.SDKPlatform;
import com.lt.sdk.base.server.ServerManager;
import com.lt.sdk.base.verify.UOrder;
import com.lt.sdk.stubs.StubPlugin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;

public class StubChannelPlugin extends StubPlugin implements IChannel {
    /** The pay result when the order could not be made or the store did not take the payment. */
    public static final int CODE_PAY_FAIL = 91;

    @Override
    public boolean isSupportMethod(String method) {
        return "login".equals(method) || "exit".equals(method);
    }

    @Override
    public void invokeSpecialMethod(String method) {
        log("invokeSpecialMethod " + method);
    }

    @Override
    public void login() {
        String channelUserID = "stub-" + GUtils.getDeviceID(activity);
        String extension = new JSONObject(Collections.singletonMap("channelUserID", channelUserID)).toString();
        log("login " + extension);
        SDKPlatform.getInstance().onLoginResult(extension);
    }

    @Override
    public void exit(IExitListener listener) {
        log("exit");
        listener.onGameExit();
    }

    @Override
    public void pay(PayParams payParams) {
        OrderApi.createOrder(payParams, uid(), GUtils.getDeviceID(activity), new IApiListener<UOrder>() {
            @Override
            public void onSuccess(UOrder order) {
                log("order " + order.getOrderID() + " created; the store answers unpaid");
                SDKPlatform.getInstance().onPayResult(CODE_PAY_FAIL, "unpaid: order " + order.getOrderID());
            }

            @Override
            public void onFailed(int code, String msg) {
                SDKPlatform.getInstance().onPayResult(CODE_PAY_FAIL, "create order failed. code:" + code + ";msg:" + msg);
            }
        });
    }

    @Override
    public void queryAllNotCompleteOrder(IQueryAllNotCompleteOrderCallback callback) {
        OrderApi.queryOrderLost("" + uid(), new IApiListener<JSONArray>() {
            @Override
            public void onSuccess(JSONArray orders) {
                callback.onResult(orders);
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.onResult(new JSONArray());
            }
        });
    }

    @Override
    public void consumeOrder(String orderId) {
        OrderApi.consumeOrder(orderId, new IApiListener<Integer>() {
            @Override
            public void onSuccess(Integer code) {
                log("order " + orderId + " consumed");
            }

            @Override
            public void onFailed(int code, String msg) {
                log("consume " + orderId + " failed: " + msg);
            }
        });
    }

    @Override
    public void submitExtraData(UserExtraData data) {
        log("submitExtraData type:" + data.getDataType() + ";role:" + data.getRoleID());
    }

    private static long uid() {
        return ServerManager.getInstance().getUToken() == null ? 0 : ServerManager.getInstance().getUToken().getUserID();
    }
}
