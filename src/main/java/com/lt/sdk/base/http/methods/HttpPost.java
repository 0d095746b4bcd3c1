/*
 * Builds POST requests for HttpMethod, turning each kind of params into body bytes and a matching
 * Content-Type.
 */
package com.lt.sdk.base.http.methods;

import com.lt.sdk.base.http.entity.IHttpEntity;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * HTTP POST with no body, an entity, a form-encoded map or a raw string.
 */
public class HttpPost extends HttpMethod {

    public HttpPost(String url) {
        super("POST", url, null, null);
    }

    public HttpPost(String url, IHttpEntity params) {
        // A null entity gives a POST with no body and no Content-Type header.
        super("POST", url, params == null ? null : params.getContentType(), params == null ? null : params.getContent());
    }

    public HttpPost(String url, Map<String, String> params) {
        // A null map still yields a non-null empty body, so the output stream is opened and zero
        // bytes are written.
        super("POST", url, "application/x-www-form-urlencoded; charset=UTF-8", formEncode(params).getBytes(StandardCharsets.UTF_8));
    }

    public HttpPost(String url, String params) {
        // A null string sends no body, and so the text/plain header is not set either.
        super("POST", url, "text/plain; charset=UTF-8", params == null ? null : params.getBytes(StandardCharsets.UTF_8));
    }
}
