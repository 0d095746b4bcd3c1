/*
 * Creates an object by reflection from a class name given at run time, returning null instead of
 * throwing when that fails.
 */
package com.lt.sdk.base.common.utils;

public class ClassUtils {

    /**
     * A new instance of the named class through its no-argument constructor, or null.
     */
    public static Object doNoArgsInstance(String className) {
        try {
            // Any failure gives null after a printed stack trace: an unknown class, no no-argument
            // constructor, or a constructor that throws.
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
