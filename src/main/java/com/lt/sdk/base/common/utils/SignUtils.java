/*
 * Signs request parameters: it joins them in key order and hashes them together with the app key.
 */
package com.lt.sdk.base.common.utils;

import java.util.Map;
import java.util.TreeMap;

public class SignUtils {

    /**
     * md5 of the entries sorted by key as k=v joined by &, with the app key appended directly.
     */
    public static String sign(Map<String, String> params, String appKey) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap copy sorts the keys, so the signature does not depend on the order of the
        // caller's map. For example, {b=2, a=1} with key K hashes "a=1&b=2K".
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        sb.append(appKey);
        return EncryptUtils.md5(sb.toString());
    }
}
