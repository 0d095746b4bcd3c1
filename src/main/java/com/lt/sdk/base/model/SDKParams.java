/*
 * Read-only view of developer config strings with typed getters that never throw.
 */
package com.lt.sdk.base.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The developer config as key/value pairs.
 */
public class SDKParams {
    private final Map<String, String> configs;

    public SDKParams(Map<String, String> map) {
        // A null map becomes an empty one, so every getter answers null, false or 0 instead of
        // throwing. A given map is kept, not copied, so later changes to it show through.
        this.configs = map == null ? new HashMap<>() : map;
    }

    public boolean contains(String key) {
        return configs.containsKey(key);
    }

    public String getString(String key) {
        return configs.get(key);
    }

    public boolean getBoolean(String key) {
        // Only "true", in any letter case, reads as true; a missing key reads as false.
        return Boolean.parseBoolean(configs.get(key));
    }

    /**
     * A value that is not a whole number reads as 0.
     */
    public int getInt(String key) {
        try {
            // A missing key makes trim throw, which is caught as 0, and so is "12x"; " 12 " reads
            // as 12.
            return Integer.parseInt(configs.get(key).trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
