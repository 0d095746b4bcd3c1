/*
 * Reads the app's asset files, either as raw UTF-8 text or as a key-value map in properties
 * format, and checks whether there is a connected network. Read failures never throw: the text
 * reader gives null and the map reader gives an empty map.
 */
package com.lt.sdk.base.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lt.sdk.base.common.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class SDKTools {

    /**
     * The text of an asset file, or null when it cannot be read.
     */
    public static String getAssetConfigs(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            // Copies the file in 4 KB chunks until read returns -1; the whole file is decoded at
            // once, so a multi-byte character split across two chunks is not broken.
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // A missing file and a read error both end here, so callers must check for null.
            return null;
        }
    }

    /**
     * An asset file read as properties; empty when it cannot be read.
     */
    public static Map<String, String> getAssetPropConfig(Context context, String fileName) {
        Map<String, String> map = new HashMap<>();
        try (InputStream in = context.getAssets().open(fileName)) {
            Properties props = new Properties();
            // Reading through a UTF-8 reader keeps non-ASCII values intact; the plain stream form
            // of load would read them as ISO-8859-1.
            props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String key : props.stringPropertyNames()) {
                map.put(key, props.getProperty(key));
            }
        } catch (Exception e) {
            // The map is filled only after load succeeds, so a failure leaves it empty, never half
            // filled.
            Log.e("fail to load " + fileName);
        }
        return map;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service, the network counts as unavailable.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network, info is null and the result is false.
        return info != null && info.isConnected();
    }
}
