package com.prilanor.fancykey.controller;

import android.os.Environment;

import com.prilanor.fancykey.Constant;

import java.io.File;

/**
 * Where the bundled theme goes. The assets folder assetsDir is extracted into the temporary
 * theme dir, which holds one folder per density (themeFolder) with the theme's raw parts under
 * themeName, and the fonts under fontDirName. Each raw part is then copied to its own folder
 * under the base dir, named after the theme.
 */
public class ThemePaths {
    public static String assetsDir = "theme";
    public static String fontDirName = "font";
    public static String themeName = Constant.THEME_ID;

    private static String themeFolder = "xhdpi";
    private static String fontFileName = "";

    public static void setThemeFolder(String folder) {
        themeFolder = folder;
    }

    public static void setFontFileName(String fileName) {
        fontFileName = fileName;
    }

    public static String getBaseDir() {
        return Environment.getExternalStorageDirectory().getPath() + File.separator + "FancyKey";
    }

    public static String getTempDir() {
        return getBaseDir() + File.separator + "temp";
    }

    public static String getThemeDir() {
        return getTempDir();
    }

    private static String getRawDir() {
        return getThemeDir() + File.separator + themeFolder + File.separator + themeName;
    }

    private static String getInstalledDir() {
        return getBaseDir() + File.separator + themeName;
    }

    public static String getRawZipDir() {
        return getRawDir() + File.separator + "skin";
    }

    public static String getExtractDir() {
        return getInstalledDir() + File.separator + "skin";
    }

    public static String getRawPackageDir() {
        return getRawDir() + File.separator + "package";
    }

    public static String getPackageDir() {
        return getInstalledDir() + File.separator + "package";
    }

    public static String getRawKeyboardDir() {
        return getRawDir() + File.separator + "keyboard";
    }

    public static String getKeyboardDir() {
        return getInstalledDir() + File.separator + "keyboard";
    }

    public static String getRawSwipeDir() {
        return getRawDir() + File.separator + "swipe";
    }

    public static String getSwipeDir() {
        return getInstalledDir() + File.separator + "swipe";
    }

    public static String getRawBgFxDir() {
        return getRawDir() + File.separator + "bgfx";
    }

    public static String getBgFxDir() {
        return getInstalledDir() + File.separator + "bgfx";
    }

    public static String getRawEffectDir() {
        return getRawDir() + File.separator + "effect";
    }

    public static String getEffectDir() {
        return getInstalledDir() + File.separator + "effect";
    }

    public static String getRawFontDir() {
        return getTempDir() + File.separator + fontDirName;
    }

    public static String getFontDir() {
        return getBaseDir() + File.separator + "fonts";
    }

    /** The theme's font file, kept with its keyboard files. */
    public static String getFontFilePath() {
        return getKeyboardDir() + File.separator + fontFileName;
    }
}
