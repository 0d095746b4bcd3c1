/*
 * Process-wide HTTP entry point: a lazily created singleton that forwards form-map or raw-string
 * POSTs to an AsyncHttpClient. That client is built over a fixed pool of four threads, and each
 * result goes to the listener given.
 */
package com.lt.sdk.base.http;

import java.util.Map;
import java.util.concurrent.Executors;

/**
 * The SDK's HTTP client: an AsyncHttpClient over its own thread pool.
 */
public class HttpClient {
    private static HttpClient instance;
    private final IHttpClient client = new AsyncHttpClient(Executors.newFixedThreadPool(4));

    public static HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public void post(String url, Map<String, String> params, IHttpClientListener listener) {
        client.post(url, params, listener);
    }

    public void post(String url, String params, IHttpClientListener listener) {
        client.post(url, params, listener);
    }
}
