package com.prilanor.fancykey.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** EmojiHelper's history and tag rules on the bundled emoji.sqlite (the app's start-up ran init). */
@RunWith(RobolectricTestRunner.class)
public class EmojiHelperTest {

    @Test
    public void historyPutsTheNewestFirstOnceAndKeeps256() {
        EmojiHelper helper = EmojiHelper.INSTANCE;
        helper.addEmojiHistory("a");
        helper.addEmojiHistory("b");
        helper.addEmojiHistory("a");
        List<String> history = helper.getEmojiHistroy();
        assertEquals(2, history.size());
        assertEquals("a", history.get(0));
        assertEquals("b", history.get(1));

        for (int i = 0; i < 254; i++) {
            helper.addEmojiHistory("e" + i);
        }
        assertEquals(256, helper.getEmojiHistroy().size());
        // the repeat renewed "a", so "b" is now the oldest and the 257th entry drops it
        helper.addEmojiHistory("e254");
        history = helper.getEmojiHistroy();
        assertEquals(256, history.size());
        assertEquals("e254", history.get(0));
        assertEquals("a", history.get(255));
        assertFalse(history.contains("b"));
    }

    @Test
    public void tagsAreLookedUpInLowerCaseAndOnlyForShownEmoji() {
        EmojiHelper helper = EmojiHelper.INSTANCE;
        assertTrue(helper.getEmojisByTag("Happy").contains("\uD83D\uDE00"));
        assertNull(helper.getEmojisByTag("\"happy\""));
        assertNull(helper.getEmojisByTag("no-such-tag"));
        // smiling face with tear is Emoji 13.0: not shown, so neither listed nor tagged
        assertNull(helper.getEmojisByTag("smiling face with tear"));
        assertFalse(helper.getEmojiTypes().get("people").contains("\uD83E\uDD72"));
        assertNull(DBManager.INSTANCE.getDbByFile("missing.sqlite"));
    }
}
