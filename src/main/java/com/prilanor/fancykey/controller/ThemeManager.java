package com.prilanor.fancykey.controller;

import android.content.Context;
import android.graphics.Color;

import com.prilanor.fancykey.FkLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The theme's colours, numbers and texts, read from the settings file in the theme's package
 * folder. Colours are written "#AARRGGBB". Every key has a built-in value, so the screens can
 * read them before the theme is extracted.
 */
public enum ThemeManager {

    INSTANCE;

    /** The settings file in ThemePaths.getPackageDir(). */
    private static final String SETTINGS_FILE = "theme.properties";

    private final Properties defaults = new Properties();
    private Properties values;

    ThemeManager() {
        defaults.setProperty("Text_Color_Key", "#FFFFFFFF");
        defaults.setProperty("Predict_Text_Color_Key", "#FFFFFFFF");
        defaults.setProperty("Predict_AutoCorrection_Color_Key", "#FF80CBC4");
        defaults.setProperty("Emoji_Return_Text_Color_Key", "#FFFFFFFF");
        defaults.setProperty("Emoji_Return_Text_Pressed_Color_Key", "#FF212121");
        defaults.setProperty("EmojiArt_Type_Cell_Color_Key", "#FFE0E0E0");
        defaults.setProperty("EmojiArt_Type_Cell_Pressed_Color_Key", "#FF212121");
        defaults.setProperty("Emoji_Text_Color_Key", "#FFFFFFFF");
        defaults.setProperty("Fonts_Text_Color_Key", "#FFFFFFFF");
        defaults.setProperty("EmojiArt_Background_Color_Key", "#FF424242");
        defaults.setProperty("EmojiArt_Text_Color_Key", "#FFFFFFFF");
        defaults.setProperty("TapFx_Color_Key", "#FF336699");
        defaults.setProperty("font_offset_x", "0");
        defaults.setProperty("font_offset_y", "0");
        defaults.setProperty("font_type", "0");
        defaults.setProperty("font_style", "0");
        defaults.setProperty("text_size", "0");
        defaults.setProperty("font_family", "sans-serif");
        values = new Properties(defaults);
    }

    /**
     * Reads the settings file again; keys it lacks keep their built-in values. The screens
     * already built keep the colours they read.
     */
    public void initWithoutRefresh(Context context) {
        Properties loaded = new Properties(defaults);
        File file = new File(ThemePaths.getPackageDir(), SETTINGS_FILE);
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                loaded.load(in);
            } catch (IOException e) {
                FkLog.error("ThemeManager : cannot read " + file + " " + e);
            }
        }
        values = loaded;
    }

    public int getColor(String key) {
        String value = values.getProperty(key);
        return value == null ? Color.TRANSPARENT : Color.parseColor(value.trim());
    }

    public int getInt(String key) {
        String value = values.getProperty(key);
        return value == null ? 0 : Integer.parseInt(value.trim());
    }

    public String getString(String key) {
        return values.getProperty(key, "");
    }
}
