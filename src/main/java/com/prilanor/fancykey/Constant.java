package com.prilanor.fancykey;

import android.content.res.Resources;

/**
 * Values shared by the whole app: the bundled theme's id, layout sizes and the emoji and art
 * category names.
 */
public class Constant {
    /** Id of the theme this app bundles; the same id names it everywhere. */
    public static String THEME_ID = "minecube";
    public static String currentTheme = THEME_ID;

    /** Setting handed to the trail renderer: 0 draws the theme's trails as they are. */
    public static int trailSetting = 0;
    public static int DEFAULT_TRAIL_COLOR = 0xff336699;

    /** 1 shows the enter icon on the return key, 2 the search label on the done button. */
    public static int returnKeyType = 1;
    public static int enterType = 1;

    /** Screen width in dp; heights in px. */
    public static float screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels
            / Resources.getSystem().getDisplayMetrics().density;
    public static float keyboardHeight = 220 * Resources.getSystem().getDisplayMetrics().density;
    public static float candidateBarHeight = 40 * Resources.getSystem().getDisplayMetrics().density;

    public enum EmojiCategory {
        HISTORY, PEOPLE, NATURE, SYMBOL, OBJECT, PLACE, KAOMOJI;

        public String getName() {
            return name().toLowerCase();
        }
    }

    public enum ArtCategory {
        HISTORY, GREETING, MOOD, LOVE, CELEBRATION, DAILYLIFE, SYMBOL;

        public String getName() {
            return name().toLowerCase();
        }
    }
}
