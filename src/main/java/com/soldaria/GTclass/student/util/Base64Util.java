package com.soldaria.GTclass.student.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * URL-safe Base64 as the classroom socket carries it ('-' and '_' for '+' and '/', no '=').
 */
public class Base64Util {

    /** URL-safe Base64 of the UTF-8 bytes of text. */
    public static String base64UrlEncode(String text) {
        try {
            return Base64.encodeToString(text.getBytes("UTF-8"),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Turns URL-safe Base64 back into standard Base64 text (alphabet and padding restored); the
     * caller decodes that with android.util.Base64.
     */
    public static String base64UrlDecode(String text) {
        StringBuilder sb = new StringBuilder(text.trim().replace('-', '+').replace('_', '/'));
        while (sb.length() % 4 != 0) {
            sb.append('=');
        }
        return sb.toString();
    }
}
