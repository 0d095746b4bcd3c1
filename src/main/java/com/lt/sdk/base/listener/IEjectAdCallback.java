/*
 * Callback carrying the outcome of an eject-ad request with a message.
 */
package com.lt.sdk.base.listener;

/**
 * Whether an ejected ad showed.
 */
public interface IEjectAdCallback {
    void onEjectAdResult(boolean result, String msg);
}
