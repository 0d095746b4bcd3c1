/*
 * Returns a device identifier: the system ANDROID_ID when it has one, otherwise a random UUID that
 * is made once and kept in StoreUtils under a fixed key.
 */
package com.lt.sdk.base.common.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class GUtils {
    private static final String KEY_DEVICE_ID = "sdk_device_id";

    /**
     * ANDROID_ID, or else a UUID made once and kept in StoreUtils.
     */
    public static String getDeviceID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        // Once stored, the same fallback UUID is returned on every later call, as long as
        // StoreUtils keeps the value.
        String deviceId = StoreUtils.getString(context, KEY_DEVICE_ID);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            StoreUtils.putString(context, KEY_DEVICE_ID, deviceId);
        }
        return deviceId;
    }
}
