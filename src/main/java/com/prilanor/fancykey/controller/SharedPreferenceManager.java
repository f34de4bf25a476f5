package com.prilanor.fancykey.controller;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file. init runs at start-up, before any
 * reader.
 */
public enum SharedPreferenceManager {

    INSTANCE;

    private static final String PREFS_NAME = "fancykey_settings";
    private static final String DEFAULT_LANGUAGE = "English(US)";
    private static final String DEFAULT_LAYOUT = "Qwerty";

    private SharedPreferences preferences;

    public void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBooleanValue(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    public void putBooleanValue(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /** 0 when the IME is enabled and the engine runs, 1 when it is not. */
    public int getNeedEngine() {
        return preferences.getInt("needEngine", 1);
    }

    public void setNeedEngine(int needEngine) {
        preferences.edit().putInt("needEngine", needEngine).apply();
    }

    public String getSavedFontName() {
        return preferences.getString("savedFontName", "");
    }

    public void setSavedFontName(String fontName) {
        preferences.edit().putString("savedFontName", fontName).apply();
    }

    /** The swipe file of a theme; "" means the default trails. */
    public void setSwipe(String themeId, String fileName) {
        preferences.edit().putString("swipe_" + themeId, fileName).apply();
    }

    public String getSwipeByTheme(String themeName) {
        return preferences.getString("swipe_" + themeName, "");
    }

    public void setBgFx(String themeId, String fileName) {
        preferences.edit().putString("bgFx_" + themeId, fileName).apply();
    }

    public String getLanguage() {
        return preferences.getString("language", DEFAULT_LANGUAGE);
    }

    /** The layout name is stored per language. */
    public String getLayout(String language) {
        return preferences.getString("layout_" + language, DEFAULT_LAYOUT);
    }

    public void setLayout(String language, String layoutName) {
        preferences.edit().putString("layout_" + language, layoutName).apply();
    }

    public boolean hasShowEmojiTip() {
        return preferences.getBoolean("showEmojiTip", false);
    }

    /** 0 is the default emoji style. */
    public int getEmojiStyle() {
        return preferences.getInt("emojiStyle", 0);
    }

    public boolean hasShowFontTip() {
        return preferences.getBoolean("showFontTip", false);
    }

    /** The code of the chosen font; 0 is the plain font. */
    public int getFontCode() {
        return preferences.getInt("fontCode", 0);
    }

    public void setFontCode(int fontCode) {
        preferences.edit().putInt("fontCode", fontCode).apply();
    }

    /** The art texts used, most recent first, one per line. */
    public String getArtHistory() {
        return preferences.getString("artHistory", "");
    }

    public void setArtHistory(String history) {
        preferences.edit().putString("artHistory", history).apply();
    }

    public void setSelectKeyboard(boolean selected) {
        preferences.edit().putBoolean("selectKeyboard", selected).apply();
    }

    public boolean isSwipeEnable() {
        return preferences.getBoolean("swipeEnable", true);
    }

    public void setSwipeEnable(boolean enable) {
        preferences.edit().putBoolean("swipeEnable", enable).apply();
    }
}
