/*
 * True for null or a zero-length string; whitespace counts as content.
 */
package com.obdeto.esports.util;

public final class TextUtil {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
