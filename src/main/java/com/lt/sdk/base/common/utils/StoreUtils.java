/*
 * Static helpers that read and write one private SharedPreferences file, named after the package
 * with "_preferences" appended. The first Context passed decides the cached instance, and later
 * contexts are not used to look it up again. Each write that goes ahead opens an editor, changes
 * one entry and calls apply(), which updates memory at once and writes to disk in the background.
 * Getters return a default when the key is absent.
 */
package com.lt.sdk.base.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StoreUtils {

    /**
     * Cached after the first call and shared by every method.
     */
    private static SharedPreferences sp;

    public static SharedPreferences getSharedPreferences(Context context) {
        if (sp == null) {
            sp = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        }
        return sp;
    }

    public static int getInt(Context c, String key) {
        SharedPreferences s = getSharedPreferences(c);
        return s.getInt(key, 0);
    }

    public static int getInt(Context c, String key, int defValue) {
        SharedPreferences s = getSharedPreferences(c);
        return s.getInt(key, defValue);
    }

    public static void putInt(Context c, String key, int value) {
        SharedPreferences.Editor editor = getSharedPreferences(c).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static boolean getBoolean(Context c, String key, boolean def) {
        SharedPreferences s = getSharedPreferences(c);
        return s.getBoolean(key, def);
    }


    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static String getString(Context c, String key) {
        SharedPreferences s = getSharedPreferences(c);
        // Absent keys give an empty string, not null.
        return s.getString(key, "");
    }

    public static void putString(Context c, String key, String value) {
        // An empty value or key makes this return without writing, so it can never store or clear
        // an empty string.
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(key)) return;
        SharedPreferences.Editor editor = getSharedPreferences(c).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void putlong(Context c, String key, long value) {
        SharedPreferences.Editor editor = getSharedPreferences(c).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void putLong(Context c, String key, long value) {
        SharedPreferences.Editor editor = getSharedPreferences(c).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * Returns a boxed Long, which callers unbox with longValue().
     */
    public static Long getLong(Context c, String key, long def) {
        SharedPreferences s = getSharedPreferences(c);
        return s.getLong(key, def);
    }


    public static void putListString(Context c, String key, List<String> sst) {
        SharedPreferences.Editor editor = getSharedPreferences(c).edit();
        // Stored as a set, so duplicates collapse and the order is not kept when the list is read
        // back.
        editor.putStringSet(key, new HashSet<>(sst));
        editor.apply();
    }

    public static List<String> getListString(Context c, String key) {
        SharedPreferences s = getSharedPreferences(c);
        // An absent key gives an empty list. Both results are new lists that the caller may
        // modify.
        Set<String> sst = s.getStringSet(key, null);
        if (sst == null) {
            return new ArrayList<>();
        } else {
            return new ArrayList<>(sst);
        }
    }

    public static void delete(Context c, String key) {
        // An empty key returns without changing anything.
        if (TextUtils.isEmpty(key)) return;
        SharedPreferences.Editor editor = getSharedPreferences(c).edit();
        editor.remove(key);
        editor.apply();
    }

    public static Float getFloat(Context c, String key, Float def) {
        SharedPreferences s = getSharedPreferences(c);
        // A null default is read as 0.0.
        return s.getFloat(key, def == null ? 0.0F : def);
    }

    public static void putFloat(Context c, String key, Float value) {
        SharedPreferences.Editor editor = getSharedPreferences(c).edit();
        // The Float is unboxed here, so a null value throws NullPointerException.
        editor.putFloat(key, value);
        editor.apply();
    }

}
