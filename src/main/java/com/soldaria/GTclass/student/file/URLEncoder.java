package com.soldaria.GTclass.student.file;

import java.io.UnsupportedEncodingException;

/**
 * Escapes a whole URL for WebView.loadUrl: the URL's own punctuation (":/?#&=" and the like) and
 * existing %-escapes stay, everything else (spaces, Chinese file names, ...) becomes %XX of its
 * bytes in the given charset.
 */
public class URLEncoder {

    private static final String KEEP = "-_.~!*'();:@&=+$,/?#[]%";

    public static String encode(String url, String charset) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder(url.length() + 16);
        for (int i = 0; i < url.length(); ) {
            int cp = url.codePointAt(i);
            int len = Character.charCount(cp);
            if (cp < 128 && (Character.isLetterOrDigit(cp) || KEEP.indexOf(cp) >= 0)) {
                sb.append((char) cp);
            } else {
                for (byte b : url.substring(i, i + len).getBytes(charset)) {
                    sb.append('%');
                    sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)));
                    sb.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
                }
            }
            i += len;
        }
        return sb.toString();
    }
}
