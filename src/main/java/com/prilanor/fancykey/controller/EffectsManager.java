package com.prilanor.fancykey.controller;

import android.content.Context;

/**
 * The theme's touch effect settings: the colour the tap effects are tinted with.
 */
public enum EffectsManager {

    INSTANCE;

    private static final String TAP_FX_COLOR_KEY = "TapFx_Color_Key";

    private int currentTapFxColor;

    /** Takes the values of the theme ThemeManager has loaded. */
    public void init(Context context) {
        currentTapFxColor = ThemeManager.INSTANCE.getColor(TAP_FX_COLOR_KEY);
    }

    /** ARGB colour of the tap effects. */
    public int getCurrentTapFxColor() {
        return currentTapFxColor;
    }
}
