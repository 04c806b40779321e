/*
 * Null-safe emptiness check for strings; text of only spaces counts as not empty.
 */
package com.cylanex.sdk.core.util;

public class TextHelper {

    private TextHelper() {

    }

    /**
     * 字符串不为null且不为空
     */
    public static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }
}
