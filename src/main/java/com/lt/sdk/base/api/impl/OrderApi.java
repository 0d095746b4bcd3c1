/*
 * Wraps the order endpoints: creating an order, looking orders up, listing unconsumed ones,
 * marking them consumed and forwarding store receipts for server verification. Most calls go
 * through ApiRequest.execute, which adds appID, channelID, timestamp and sign. The two receipt
 * calls sign by hand and use executeNormalRequest instead. Each method turns a successful reply
 * into the type its listener expects and passes failure codes from ApiRequest through unchanged.
 */
package com.lt.sdk.base.api.impl;

import com.lt.sdk.base.api.ApiRequest;
import com.lt.sdk.base.api.IApiListener;
import com.lt.sdk.base.api.IResponseCallback;
import com.lt.sdk.base.common.log.Log;
import com.lt.sdk.base.common.utils.EncryptUtils;
import com.lt.sdk.base.model.PayParams;
import com.lt.sdk.base.server.ServerManager;
import com.lt.sdk.base.verify.UOrder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderApi {

    /**
     * Creates a server order from the pay parameters and returns a UOrder built from the reply.
     * Fields that are null or empty, such as an unset extension, are left out of the request by
     * addParam.
     */
    public static void createOrder(PayParams payParams, Long uid, String deviceID, final IApiListener<UOrder> listener) {
        // The price is multiplied by 100 before it is turned into text, so a price of 6 yields 600
        // in the price field. Currency is always sent as CNY.
        new ApiRequest.Builder("/inner/order/create")
                .addParam("uid", uid + "")
                .addParam("deviceID", deviceID)
                .addParam("cpOrderID", payParams.getCpOrderId())
                .addParam("extra", payParams.getExtension())//cp透传参数
                .addParam("payNotifyUrl", payParams.getPayNotifyUrl())
                .addParam("price", "" + payParams.getPrice()*100)//充值的游戏币价格，单位分
                .addParam("currency", "CNY")
                .addParam("productID", payParams.getProductId())
                .addParam("productName", payParams.getProductName())
                .addParam("productDesc", payParams.getProductDesc())
                .addParam("roleID", payParams.getRoleId())
                .addParam("roleName", payParams.getRoleName())
                .addParam("roleLevel", "" + payParams.getRoleLevel())
                .addParam("serverID", payParams.getServerId())
                .addParam("serverName", payParams.getServerName())
                .addParam("vip", payParams.getVip())
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            JSONObject dataJson = response.optJSONObject("data");
                            if (dataJson != null) {
                                // orderID is required: getString throws when it is missing, and
                                // the catch below reports R_CODE_RESPONSE_ERROR. extension
                                // defaults to empty, and productID defaults to the product that
                                // was requested.
                                UOrder uOrder = new UOrder(dataJson.getString("orderID"),
                                        dataJson.optString("extension", ""),
                                        dataJson.optString("productID", payParams.getProductId())
                                );
                                listener.onSuccess(uOrder);
                            } else {
                                listener.onFailed(ApiRequest.R_CODE_RESPONSE_ERROR, "createOrder failed. response parse failed");
                            }
                        } catch (JSONException e) {
                            Log.e("createOrder failed. response parse failed with exception." + e.getMessage());
                            listener.onFailed(ApiRequest.R_CODE_RESPONSE_ERROR, "createOrder failed. response parse failed");
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        listener.onFailed(code, msg);
                    }
                });
    }

    /**
     * Returns the reply's data object for one order, or R_CODE_RESPONSE_ERROR when the reply has
     * none.
     */
    public static void queryOrderInfoByOrderID(String orderID, final IApiListener<JSONObject> listener) {
        new ApiRequest.Builder("/inner/order/order_info")
                .addParam("orderID", orderID)
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        JSONObject dataJson = response.optJSONObject("data");
                        if (dataJson != null) {
                            listener.onSuccess(dataJson);
                        } else {
                            listener.onFailed(ApiRequest.R_CODE_RESPONSE_ERROR, "queryOrder failed. response parse failed");
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        listener.onFailed(code, msg);
                    }
                });
    }

    public static void queryOrdersInfoByOrderIDs(String[] orderIDList, final IApiListener<JSONArray> listener) {
        // IDs are sent comma-joined, so {"A1","B2"} becomes "A1,B2". An empty array gives an empty
        // string, which addParam drops, so orderIDs is then not sent. The reply's data must be an
        // array.
        String orderIDs = String.join(",",orderIDList);
        new ApiRequest.Builder("/inner/order/orders_info")
                .addParam("orderIDs", orderIDs)
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        JSONArray dataJson = response.optJSONArray("data");
                        if (dataJson != null) {
                            listener.onSuccess(dataJson);
                        } else {
                            listener.onFailed(ApiRequest.R_CODE_RESPONSE_ERROR, "queryOrder failed. response parse failed");
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        listener.onFailed(code, msg);
                    }
                });
    }

    /**
     * Returns the numeric status of one order from data.status as the server gave it, with no
     * mapping.
     */
    public static void queryOrderState(String orderID, final IApiListener<Integer> listener) {
        new ApiRequest.Builder("/inner/order/query")
                .addParam("orderID", orderID)
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        JSONObject dataJson = response.optJSONObject("data");
                        if (dataJson != null) {
                            // A data object without a status field reads as 0.
                            int orderStatus = dataJson.optInt("status", 0);
                            listener.onSuccess(orderStatus);
                        } else {
                            listener.onFailed(ApiRequest.R_CODE_RESPONSE_ERROR, "queryOrder failed. response parse failed");
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        listener.onFailed(code, msg);
                    }
                });
    }

    /**
     * Lists the user's unconsumed orders. data must be a JSON array, and otherwise the listener
     * gets R_CODE_RESPONSE_ERROR.
     */
    public static void queryOrderLost(String uid, final IApiListener<JSONArray> listener) {
        new ApiRequest.Builder("/inner/order/not_consume_list")
                .addParam("uid", uid)
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        JSONArray dataArray = response.optJSONArray("data");
                        if (dataArray != null) {
                            listener.onSuccess(dataArray);
                        } else {
                            listener.onFailed(ApiRequest.R_CODE_RESPONSE_ERROR, "queryOrderLost failed");
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        listener.onFailed(code, msg);
                    }
                });
    }

    public static void consumeOrder(String orderID, final IApiListener<Integer> listener) {
        new ApiRequest.Builder("/inner/order/consume")
                .addParam("orderID", orderID)
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Only replies with code 0 reach onSuccess in execute, so the value passed
                        // on here is 0; failures arrive through onFailed.
                        int code = response.optInt("code");
                        listener.onSuccess(code);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        listener.onFailed(code, msg);
                    }
                });
    }

    /**
     * Forwards a Huawei purchase and its signature for verification. The sign is computed here, so
     * executeNormalRequest is used and no channelID or timestamp is added.
     */
    public static void huaweiPayVerify(String purchaseData, String purchaseSign, final IApiListener<JSONObject> listener) {
        String appID = ServerManager.getInstance().getAppID() + "";
        StringBuilder sb = new StringBuilder();
        // The signed text lists appID, purchaseData and purchaseSign in that order and ends with
        // the app key, with no separator. For example, "appID=12&purchaseData=D&purchaseSign=S" is
        // followed directly by the key, and the MD5 of the whole string becomes sign.
        sb.append("appID=").append(appID)
                .append("&purchaseData=").append(purchaseData)
                .append("&purchaseSign=").append(purchaseSign)
                .append(ServerManager.getInstance().getAppKey());
        String sign = EncryptUtils.md5(sb.toString());
        new ApiRequest.Builder("/partner/pay/huawei/callback")
                .addParam("appID", appID)
                .addParam("purchaseData", purchaseData)
                .addParam("purchaseSign", purchaseSign)
                .addParam("sign", sign)
                .build()
                .executeNormalRequest(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // The whole reply, not just data, goes to the listener, and only replies
                        // with code 0 arrive here.
                        Log.e("huaweiPayVerify success, data:"+response.toString());
                        listener.onSuccess(response);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        Log.e("huaweiPayVerify fail, code:" + code + ";msg:" + msg);
                        listener.onFailed(code, msg);
                    }
                });

    }

    /**
     * Forwards an Honor purchase token for an order to the rongyao callback endpoint and signs it
     * here, as huaweiPayVerify does. The uid comes from the current user token.
     */
    public static void honorPayVerify(String orderID, String purchaseToken, final IApiListener<JSONObject> listener) {
        String uid = ServerManager.getInstance().getUToken().getUserID() + "";
        String appID = ServerManager.getInstance().getAppID() + "";
        StringBuilder sb = new StringBuilder();
        // Keys appear in the order appID, orderID, purchaseToken, uid, joined with & and followed
        // directly by the app key. For example, "appID=12&orderID=O&purchaseToken=T&uid=7" plus
        // the key is hashed with MD5.
        sb.append("appID").append("=").append(appID)
                .append("&orderID=").append(orderID)
                .append("&purchaseToken=").append(purchaseToken)
                .append("&uid=").append(uid)
                .append(ServerManager.getInstance().getAppKey());
        String sign = EncryptUtils.md5(sb.toString());
        new ApiRequest.Builder("/partner/pay/rongyao/callback")
                .addParam("appID", appID)
                .addParam("uid", uid)
                .addParam("orderID", orderID)
                .addParam("purchaseToken", purchaseToken)
                .addParam("sign", sign)
                .build()
                .executeNormalRequest(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        Log.e("honorPayVerify success, data:"+response.toString());
                        listener.onSuccess(response);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        Log.e("honorPayVerify fail, code:" + code + ";msg:" + msg);
                        listener.onFailed(code, msg);
                    }
                });
    }

    /**
     * Marks an order paid through the sandbox payment endpoint. Like consumeOrder, it reports the
     * reply's code, which is 0 whenever onSuccess runs.
     */
    public static void sandboxConsumeOrder(String orderID, final IApiListener<Integer> listener) {
        new ApiRequest.Builder("/inner/order/sandbox_payment")
                .addParam("orderID", orderID)
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        int code = response.optInt("code");
                        listener.onSuccess(code);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        listener.onFailed(code, msg);
                    }
                });
    }
}
