package com.prilanor.fancykey.keyboard;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.prilanor.fancykey.FkLog;

import java.io.File;

/**
 * Writes the theme's text size, colour and font into a KeyboardStyle.
 */
public class KeyboardStyler {

    public static void applyTextSize(Context context, int px, KeyboardStyle style) {
        style.textSize = px;
    }

    public static void applyTextColor(int color, KeyboardStyle style) {
        style.textColor = color;
    }

    /**
     * fontType 1 takes the theme's font file at fontUrl, any other value the system family
     * fontFamily; fontStyle is a Typeface style (0 normal, 1 bold, 2 italic, 3 both). A missing
     * or unreadable font keeps the default typeface in that style.
     */
    public static void applyFont(int fontType, int fontStyle, String fontFamily, String fontUrl,
                                 int xOffsetPx, int yOffsetPx, KeyboardStyle style) {
        Typeface typeface = null;
        if (fontType == 1) {
            if (!TextUtils.isEmpty(fontUrl) && new File(fontUrl).isFile()) {
                try {
                    typeface = Typeface.createFromFile(fontUrl);
                } catch (RuntimeException e) {
                    FkLog.error("KeyboardStyler : can not load font " + fontUrl);
                }
            }
        } else if (!TextUtils.isEmpty(fontFamily)) {
            typeface = Typeface.create(fontFamily, fontStyle);
        }
        style.typeface = Typeface.create(typeface == null ? Typeface.DEFAULT : typeface, fontStyle);
        style.xOffset = xOffsetPx;
        style.yOffset = yOffsetPx;
    }
}
