package com.prilanor.fancykey.utils;

/**
 * Writes ARGB colours as text.
 */
public class ColorUtils {

    /** AARRGGBB hex, lower case: 0xff336699 gives "ff336699". */
    public static String format(int color) {
        return String.format("%08x", color);
    }
}
