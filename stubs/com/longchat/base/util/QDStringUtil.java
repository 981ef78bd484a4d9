// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.util;

public class QDStringUtil {
    public static int strToInt(String str) {
        return strToInt(str, 0);
    }

    public static int strToInt(String str, int defValue) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    // A security level; a missing or unreadable one is the lowest (99).
    public static int strToLevel(String str) {
        return strToInt(str, 99);
    }
}
