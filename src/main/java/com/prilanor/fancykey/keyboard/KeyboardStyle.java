package com.prilanor.fancykey.keyboard;

import android.graphics.Color;
import android.graphics.Typeface;

/**
 * How key labels are drawn: text size in px, colour, typeface and the label offset in px.
 */
public class KeyboardStyle {
    public int textSize;
    public int textColor = Color.BLACK;
    public Typeface typeface = Typeface.DEFAULT;
    public int xOffset;
    public int yOffset;
}
