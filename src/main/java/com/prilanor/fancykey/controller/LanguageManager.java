package com.prilanor.fancykey.controller;

import android.content.Context;

import com.prilanor.fancykey.model.Language;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The languages the prediction engine knows and the one in use. A language is available once
 * its folder, unzipped from its archive, is in the app's files dir; the current one is the
 * language saved in the settings.
 */
public class LanguageManager {
    private static LanguageManager instance;

    private final Context context;
    private final List<Language> languages = Arrays.asList(
            new Language("English(US)", "en", "en_US.dic", "en_US.zip"));
    private Language currentLanguage;

    private LanguageManager(Context context) {
        this.context = context;
        loadLanguages();
    }

    public static void init(Context context) {
        instance = new LanguageManager(context.getApplicationContext());
    }

    public static LanguageManager getInstance() {
        return instance;
    }

    /** Marks which languages are on storage and picks the saved one as current. */
    public void loadLanguages() {
        for (Language language : languages) {
            language.setDownloaded(isAvailable(language));
        }
        currentLanguage = findLanguage(SharedPreferenceManager.INSTANCE.getLanguage());
    }

    public Language getCurrentLanguage() {
        return currentLanguage;
    }

    /** An unknown name leaves the current language as it is. */
    public void selectLanguage(String name) {
        Language language = findLanguage(name);
        if (language != null) {
            currentLanguage = language;
        }
    }

    /** The language with that name, or null. */
    public Language findLanguage(String name) {
        for (Language language : languages) {
            if (language.getName().equals(name)) {
                return language;
            }
        }
        return null;
    }

    public boolean isAvailable(Language language) {
        return new File(context.getFilesDir(), language.getDirName()).isDirectory();
    }
}
