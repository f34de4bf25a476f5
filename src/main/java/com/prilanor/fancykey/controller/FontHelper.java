package com.prilanor.fancykey.controller;

import com.prilanor.fancykey.font.FontItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The fancy fonts of the font panel. A font maps a-z, A-Z and 0-9 onto runs of Unicode
 * characters (mostly the Mathematical Alphanumeric Symbols block); everything else is left as it
 * is. The code of the chosen font is saved through SharedPreferenceManager; code 0 is the plain
 * font.
 */
public enum FontHelper {

    INSTANCE;

    private static final String[] NAMES = {"Normal", "Bold", "Italic", "Script", "Fraktur",
            "Double Struck", "Sans Bold", "Monospace", "Circled", "Fullwidth"};

    /** Per code: the characters for 'A', 'a' and '0'; 0 leaves that range unchanged. */
    private static final int[][] STARTS = {
            {0, 0, 0},
            {0x1D400, 0x1D41A, 0x1D7CE},
            {0x1D434, 0x1D44E, 0},
            {0x1D49C, 0x1D4B6, 0},
            {0x1D504, 0x1D51E, 0},
            {0x1D538, 0x1D552, 0x1D7D8},
            {0x1D5D4, 0x1D5EE, 0x1D7EC},
            {0x1D670, 0x1D68A, 0x1D7F6},
            {0x24B6, 0x24D0, 0x245F},
            {0xFF21, 0xFF41, 0xFF10}
    };

    /**
     * Per code: the characters the runs above leave out (they live in the Letterlike Symbols
     * block, and circled zero apart from its digits), as pairs of letter and stand-in.
     */
    private static final String[] HOLES = {"", "", "h\u210E",
            "B\u212CE\u2130F\u2131H\u210BI\u2110L\u2112M\u2133R\u211Be\u212Fg\u210Ao\u2134",
            "C\u212DH\u210CI\u2111R\u211CZ\u2128",
            "C\u2102H\u210DN\u2115P\u2119Q\u211AR\u211DZ\u2124",
            "", "", "0\u24EA", ""};

    private int fontCode;

    /** A new list each call, the plain font first. */
    public List<FontItem> getFonts() {
        List<FontItem> fonts = new ArrayList<>();
        for (int i = 0; i < NAMES.length; i++) {
            fonts.add(new FontItem(i));
        }
        return fonts;
    }

    /** The name of a font written in that font; "" for a code that is no font. */
    public String getName(int code) {
        return code >= 0 && code < NAMES.length ? trans(NAMES[code], code) : "";
    }

    public void setFont(Integer code) {
        SharedPreferenceManager.INSTANCE.setFontCode(code);
        fontCode = code;
    }

    public void restoreFontTranslation() {
        fontCode = SharedPreferenceManager.INSTANCE.getFontCode();
    }

    public String transFont(String text) {
        return trans(text, fontCode);
    }

    private String trans(String text, int code) {
        if (code <= 0 || code >= STARTS.length) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            int range = c >= 'A' && c <= 'Z' ? 0 : c >= 'a' && c <= 'z' ? 1 : c >= '0' && c <= '9' ? 2 : -1;
            int hole = HOLES[code].indexOf(c);
            if (range < 0 || STARTS[code][range] == 0) {
                sb.append(c);
            } else if (hole >= 0) {
                sb.append(HOLES[code].charAt(hole + 1));
            } else {
                sb.appendCodePoint(STARTS[code][range] + c - "Aa0".charAt(range));
            }
        }
        return sb.toString();
    }
}
