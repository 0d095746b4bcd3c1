/*
 * Request engine shared by HttpGet and HttpPost. Subclasses fix the verb, URL, content type and
 * body bytes at construction, and execute() performs the blocking round trip on HttpURLConnection.
 * formEncode builds the form text used both for GET query strings and for POST form bodies. Every
 * failure collapses into a null result, from a bad URL to a timeout or a status other than 200, so
 * callers cannot tell the causes apart.
 */
package com.lt.sdk.base.http.methods;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * One request on HttpURLConnection. execute() answers the body of an HTTP 200, else null.
 */
abstract class HttpMethod {
    /**
     * Applied separately to connecting and to each read, so a slowly trickling response can take
     * longer than 15 s in total.
     */
    private static final int TIMEOUT_MS = 15000;

    private final String method;
    private final String url;
    private final String contentType;
    /**
     * Null means no body is written and no output stream is opened.
     */
    private final byte[] body;

    HttpMethod(String method, String url, String contentType, byte[] body) {
        this.method = method;
        this.url = url;
        this.contentType = contentType;
        this.body = body;
    }

    /**
     * Encodes each key and value with URLEncoder in UTF-8 and joins the pairs with &. Pair order
     * follows the map's iteration order, and a null value becomes an empty one, so {a="x y",
     * b=null} gives "a=x+y&b=". A null map gives "".
     */
    static String formEncode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this is not reached in
            // practice.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * Blocks the calling thread until the body is read or a timeout fires, then answers the body
     * or null.
     */
    public String execute() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (body != null) {
                // Output must be enabled before getOutputStream, and the body is written before
                // getResponseCode sends the request.
                conn.setDoOutput(true);
                if (contentType != null) {
                    conn.setRequestProperty("Content-Type", contentType);
                }
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            // Any other status, including other 2xx codes such as 204, yields null without reading
            // the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buf.write(chunk, 0, n);
                }
                // Decoded as UTF-8 whatever charset the response declares.
                return new String(buf.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                // Releases the connection on every path, including the null returns.
                conn.disconnect();
            }
        }
    }
}
