/*
 * A null check as a method: true for any non-null object.
 */
package com.solvifen.swiss.sdk.internal.util;

public class ObjectUtils {
    public static boolean isNotNull(Object object) {
        return object != null;
    }
}
