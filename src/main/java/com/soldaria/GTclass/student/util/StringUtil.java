package com.soldaria.GTclass.student.util;

public class StringUtil {

    /** Null, blank and the text "null" (String.valueOf of a missing map value) count as empty. */
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
    }

    public static boolean isNotNullOrEmpty(String str) {
        return !isNullOrEmpty(str);
    }
}
