package com.prilanor.fancykey.controller;

import android.text.TextUtils;

import com.prilanor.fancykey.Constant;
import com.prilanor.fancykey.art.ArtEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The emoji-art texts by Constant.ArtCategory name (the table below ships with the app) and the
 * history of the ones used, most recent first, kept across runs through SharedPreferenceManager.
 */
public enum ArtHelper {

    INSTANCE;

    /** Each row: a category name, then its art texts, one line each. */
    private static final String[][] ART = {
            {Constant.ArtCategory.GREETING.getName(), "(*・ω・)ﾉ Hello!", "ヾ(＾∇＾) Good morning ☀",
                    "(－_－) zzZ Good night 🌙", "👋😊 Hi there!", "(^_^)/~~ Bye bye"},
            {Constant.ArtCategory.MOOD.getName(), "(╥﹏╥)", "(ง •̀_•́)ง", "¯\\_(ツ)_/¯", "(￣▽￣)ノ",
                    "(╯°□°）╯︵ ┻━┻"},
            {Constant.ArtCategory.LOVE.getName(), "(づ｡◕‿‿◕｡)づ 💕", "(｡♥‿♥｡)", "❤ I ❤ U ❤", "(˘³˘)♥",
                    "💑 ♥ Forever ♥"},
            {Constant.ArtCategory.CELEBRATION.getName(), "🎉🎊 Congrats! 🎊🎉", "🎂 Happy Birthday! 🎈",
                    "\\(^o^)/ Yay!", "🥂 Cheers! 🥂", "🎄 Merry Christmas 🎅"},
            {Constant.ArtCategory.DAILYLIFE.getName(), "☕ + 📖 = 😌", "(￣～￣;) Hungry 🍜",
                    "🏃💨 Running late!", "🚗 ... 🏠 Home", "📱 (・_・) Call me"},
            {Constant.ArtCategory.SYMBOL.getName(), "★彡", "☆ﾟ.*･｡ﾟ", "✿◕ ‿ ◕✿", "━━━☆━━━", "♪ ♫ ♬"}
    };

    private Map<String, List<ArtEntry>> artData;

    public Map<String, List<ArtEntry>> getArtTypes() {
        if (artData == null) {
            artData = new HashMap<>();
            for (String[] row : ART) {
                List<ArtEntry> entries = new ArrayList<>();
                for (int i = 1; i < row.length; i++) {
                    entries.add(newEntry(row[i]));
                }
                artData.put(row[0], entries);
            }
        }
        return artData;
    }

    /** A new list each call, most recent first. */
    public List<ArtEntry> getArtHistroy() {
        List<ArtEntry> history = new ArrayList<>();
        for (String text : savedHistory()) {
            history.add(newEntry(text));
        }
        return history;
    }

    /** Puts the entry's text first; an earlier copy of it leaves its place. */
    public void addArtHistory(ArtEntry artEntry) {
        List<String> texts = savedHistory();
        texts.remove(artEntry.getText());
        texts.add(0, artEntry.getText());
        SharedPreferenceManager.INSTANCE.setArtHistory(TextUtils.join("\n", texts));
    }

    private List<String> savedHistory() {
        String saved = SharedPreferenceManager.INSTANCE.getArtHistory();
        return saved.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(saved.split("\n")));
    }

    private ArtEntry newEntry(String text) {
        ArtEntry entry = new ArtEntry();
        entry.setText(text);
        return entry;
    }
}
