/*
 * Builds GET requests for HttpMethod, appending form-encoded params to the URL.
 */
package com.lt.sdk.base.http.methods;

import java.util.Map;

/**
 * HTTP GET; the params go into the query string.
 */
public class HttpGet extends HttpMethod {

    public HttpGet(String url) {
        super("GET", url, null, null);
    }

    public HttpGet(String url, Map<String, String> params) {
        super("GET", withQuery(url, params), null, null);
    }

    private static String withQuery(String url, Map<String, String> params) {
        String query = formEncode(params);
        // Null or empty params leave the URL untouched, so no stray ? is added.
        if (query.isEmpty()) {
            return url;
        }
        // Joins with & when the URL already has a query, else with ?; "/p?a=1" with {b=2} becomes
        // "/p?a=1&b=2".
        return url + (url.contains("?") ? "&" : "?") + query;
    }
}
