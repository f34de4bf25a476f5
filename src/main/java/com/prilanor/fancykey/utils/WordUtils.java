package com.prilanor.fancykey.utils;

/**
 * Finds words in text. A word is a run of letters, digits and apostrophes.
 */
public class WordUtils {

    /** The word that index touches ("foo-bar" at 7 gives "bar"); "" when there is none. */
    public static String getWordAt(String text, int index) {
        int start = index;
        while (start > 0 && isWordChar(text.charAt(start - 1))) {
            start--;
        }
        int end = index;
        while (end < text.length() && isWordChar(text.charAt(end))) {
            end++;
        }
        return text.substring(start, end);
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '\'';
    }
}
