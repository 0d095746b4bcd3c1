/*
 * Gates all SDK logging behind one static flag, which init sets and destory clears. Messages go to
 * android.util.Log under "LTSDK" unless a tag is passed in.
 */
package com.lt.sdk.base.common.log;

import android.content.Context;

/**
 * The SDK's log: android.util.Log under the tag "LTSDK" (or the given tag). It writes only
 * between init and destory.
 */
public class Log {
    private static final String TAG = "LTSDK";
    /**
     * Starts false, so anything logged before init is dropped; the context passed to init is not
     * used.
     */
    private static boolean enabled = false;

    public static void init(Context context) {
        enabled = true;
    }

    public static void destory() {
        enabled = false;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            android.util.Log.d(tag, msg);
        }
    }

    /**
     * Unlike d and e, i has no overload that takes a tag.
     */
    public static void i(String msg) {
        if (enabled) {
            android.util.Log.i(TAG, msg);
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (enabled) {
            android.util.Log.e(tag, msg);
        }
    }
}
