/*
 * Receives the result of IChannel.queryAllNotCompleteOrder as one JSON array.
 */
package com.lt.sdk.base.listener;

import org.json.JSONArray;

/**
 * The paid orders that were not consumed yet.
 */
public interface IQueryAllNotCompleteOrderCallback {
    void onResult(JSONArray orders);
}
