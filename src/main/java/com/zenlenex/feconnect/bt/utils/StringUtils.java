package com.zenlenex.feconnect.bt.utils;

/**
 * Null-safe string checks.
 */
public class StringUtils {

    /**
     * True for null and for "".
     */
    public static boolean isEmpty(String string) {
        return string == null || string.length() == 0;
    }

    /**
     * True for any string of one or more characters, spaces included.
     */
    public static boolean isNotEmpty(String string) {
        return !isEmpty(string);
    }
}
