/*
 * Loads emoji from the emoji.sqlite database into two in-memory maps: category to supported emoji,
 * and tag to tagged emoji. It also keeps a capped usage history in that database. init must run
 * first, because the lookup methods only read the maps that initEmojiData fills. The history
 * methods and isKaomoji open the database themselves and close it before returning. After loading,
 * the kaomoji category list is sorted by drawn width.
 */
package com.prilanor.fancykey.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.fancykey.theme.minecube.R;
import com.prilanor.fancykey.Constant;
import com.prilanor.fancykey.FkLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public enum EmojiHelper {

    INSTANCE;

    /** Maximum number of emoji history records */
    private static final int HISTORY_EMOJI_LIMIT = 256;

    /** Emoji data map */
    private Map<String, List<String>> emojiData = new HashMap<String, List<String>>();

    /** Emoji tag relation data map */
    private Map<String, List<String>> emojiTagData = new HashMap<String, List<String>>();

    public void init(Context context) {
        initEmojiData(context);
    }

    public Map<String, List<String>> getEmojiTypes() {
        return emojiData;
    }

    /**
     * Returns null for a tag that no emoji carries. The argument is lowercased, so only tags
     * stored in lowercase can match, and a null tag throws.
     */
    public List<String> getEmojisByTag(String tag) {
        tag = tag.toLowerCase();
        return emojiTagData.get(tag);
    }

    /**
     * Scans every tag list, so cost grows with the total number of tag entries. An unknown emoji
     * yields an empty list, never null.
     */
    public List<String> getTagsByEmoji(String emoji) {
        List<String> tagList = new ArrayList<String>();
        Iterator it = emojiTagData.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, List<String>> pairs = (Map.Entry<String, List<String>>) it.next();
            if (pairs.getValue().contains(emoji)) {
                tagList.add(pairs.getKey());
            }
        }
        return tagList;
    }

    /**
     * Returns the first category whose list holds the emoji, in HashMap iteration order. Returns
     * null if none does or init has not run.
     */
    public String getCategoryByEmoji(String emoji) {

        Iterator it = emojiData.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, List<String>> pairs = (Map.Entry<String, List<String>>) it.next();
            if (pairs.getValue().contains(emoji)) {
                return pairs.getKey();
            }
        }
        return null;
    }

    private void initEmojiData(Context context) {
        SQLiteDatabase db = DBManager.INSTANCE.getDbByFile("emoji.sqlite");
        Cursor cursor;
        if (db != null) {
            // The first pass records each distinct category with a null placeholder, so the second
            // pass knows which categories to query.
            cursor = db.rawQuery("select distinct Category from ExpressionWithTag", null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        String categoryName = cursor.getString(cursor.getColumnIndex("Category"));
                        emojiData.put(categoryName, null);
                    }
                } catch (Exception e) {
                    FkLog.error(e.getLocalizedMessage());
                } finally {
                    cursor.close();
                }
            }

            // Replacing the value of an existing key is not a structural change, so putting into
            // emojiData inside this keySet loop keeps the iteration valid.
            for (String key : emojiData.keySet()) {
                // Only rows with Support = 1 are kept, but the category set came from all rows. A
                // category whose rows are all unsupported therefore ends with an empty list.
                String query = "select Emoji,Tag from ExpressionWithTag where Category = ? AND Support = 1";
                List<String> emojiList = new ArrayList<>();
                cursor = db.rawQuery(query, new String[]{String.valueOf(key)});
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            String emoji = cursor.getString(cursor.getColumnIndex("Emoji"));
                            emojiList.add(emoji);
                            String tagString = cursor.getString(cursor.getColumnIndex("Tag"));
                            if (tagString != null && !tagString.isEmpty()) {
                                for (String tag : transTagToList(tagString)) {
                                    if (emojiTagData.containsKey(tag)) {
                                        emojiTagData.get(tag).add(emoji);
                                    } else {
                                        List<String> taggedEmojiList = new ArrayList<>();
                                        taggedEmojiList.add(emoji);
                                        emojiTagData.put(tag, taggedEmojiList);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // An exception stops reading this category; the emoji read before it stay
                        // in the list stored below.
                        FkLog.error(e.getLocalizedMessage());
                    } finally {
                        cursor.close();
                    }
                }
                if (emojiData != null) {
                    emojiData.put(key, emojiList);
                }
            }
            db.close();

            sortKaomoji(context);
        }
    }

    /**
     * Drops the first and last character of each comma-separated item, so "xabcx" becomes "abc".
     * An item shorter than two characters throws, and initEmojiData's catch logs it.
     */
    private List<String> transTagToList(String tagString) {
        String[] items = tagString.split(",");
        List<String> tagList = new ArrayList<>();
        for (String item : items) {
            tagList.add(item.substring(1, item.length() - 1));
        }
        return tagList;
    }

    private void sortKaomoji(Context context) {
        // Inflating the emoji item layout gives a Paint with that view's text settings, so widths
        // are measured as the keys draw them.
        TextView tv = (TextView) View.inflate(context, R.layout.emoji_item, null).findViewById(R.id.emoji_icon);
        final Paint paint = tv.getPaint();
        try {
            // If the kaomoji category is absent, the list is null and the sort throws, which the
            // catch only logs. Collections.sort is stable, so equal widths keep database order.
            Collections.sort(emojiData.get(Constant.EmojiCategory.KAOMOJI.getName()), new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareByWidth((String) lhs, (String) rhs);
                }

                public int compareByWidth(String lhs, String rhs) {
                    // Each width is scaled by 100, rounded and integer-divided by 100. For
                    // example, 12.345 px gives 1235, then 12, so kaomoji compare by whole pixels.
                    return Math.round(paint.measureText(lhs) * 100) / 100 - Math.round(paint.measureText(rhs) * 100) / 100;
                }
            });
        } catch (Exception e) {
            FkLog.error(e.getLocalizedMessage());
        }
    }

    public List<String> getEmojiHistroy() {
        List<String> emojiList = new ArrayList<>();
        SQLiteDatabase db = DBManager.INSTANCE.getDbByFile("emoji.sqlite");
        if (db != null) {
            // Rows come back by descending id. The result is an empty list if the database is
            // unavailable or the query fails.
            Cursor cursor = db.rawQuery("select Emoji from EmojiHistory order by id desc", null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        String emoji = cursor.getString(cursor.getColumnIndex("Emoji"));
                        emojiList.add(emoji);
                    }
                } catch (Exception e) {
                    FkLog.error(e.getLocalizedMessage());
                } finally {
                    cursor.close();
                }
            }
            db.close();
        }
        return emojiList;
    }

    public void addEmojiHistory(String emojiStr) {
        SQLiteDatabase db = DBManager.INSTANCE.getDbByFile("emoji.sqlite");
        if (db != null) {
            // Deleting every row with this emoji before inserting leaves exactly one row for it.
            deleteRepeatEmojiHistory(emojiStr, db);

            ContentValues cv = new ContentValues();
            cv.put("Emoji", emojiStr);
            db.insert("EmojiHistory", null, cv);

            checkEmojiHistory(db);
            db.close();
        }
    }

    private void deleteRepeatEmojiHistory(String emojiStr, SQLiteDatabase db) {
        db.delete("EmojiHistory", "Emoji=?", new String[]{emojiStr});
    }

    private void checkEmojiHistory(SQLiteDatabase db) {
        Cursor cursor;
        int count = 0;
        cursor = db.rawQuery("select count(*) as cursum from EmojiHistory", null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(cursor.getColumnIndex("cursum"));
                }
            } catch (Exception e) {
                FkLog.error(e.getLocalizedMessage());
            } finally {
                cursor.close();
            }
        }
        // Each add inserts one row, so a table kept at the limit reaches at most 257 here.
        // Removing the one lowest id brings it back to 256.
        if (count > HISTORY_EMOJI_LIMIT) {
            deletexpireEmojiHistory(db);
        }
    }

    private void deletexpireEmojiHistory(SQLiteDatabase db) {
        db.delete("EmojiHistory", "id=?", new String[]{String.valueOf(getMinidEmojiHistory(db))});
    }

    private int getMinidEmojiHistory(SQLiteDatabase db) {
        Cursor cursor;
        int minid = 0;
        cursor = db.rawQuery("select min(id) minid from EmojiHistory", null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    minid = cursor.getInt(cursor.getColumnIndex("minid"));
                }
            } catch (Exception e) {
                FkLog.error(e.getLocalizedMessage());
            } finally {
                cursor.close();
            }
        }
        return minid;
    }

    /**
     * Queries the database rather than the maps, so it works before init. Only the first matching
     * row's category is checked; an unknown emoji or a missing database gives false.
     */
    public boolean isKaomoji(String emojiStr) {
        SQLiteDatabase db = DBManager.INSTANCE.getDbByFile("emoji.sqlite");
        if (db != null) {
            String category = null;
            Cursor cursor = db.rawQuery("select Category from ExpressionWithTag where Emoji = ?", new String[]{String.valueOf(emojiStr)});
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        category = cursor.getString(cursor.getColumnIndex("Category"));
                    }
                } catch (Exception e) {
                    FkLog.error(e.getLocalizedMessage());
                } finally {
                    cursor.close();
                }
            }
            db.close();
            return category != null && category.equals(Constant.EmojiCategory.KAOMOJI.getName());
        }
        return false;
    }
}
