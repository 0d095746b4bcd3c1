/*
 * Receives the outcome of one asynchronous request made through IHttpClient.
 */
package com.lt.sdk.base.http;

/**
 * The body of an HTTP 200 answer, or a failure with no detail.
 */
public interface IHttpClientListener {
    void onSuccess(String response);

    void onFail();
}
