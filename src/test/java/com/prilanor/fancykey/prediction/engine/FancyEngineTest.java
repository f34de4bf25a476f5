package com.prilanor.fancykey.prediction.engine;

import com.prilanor.fancykey.model.Key;
import com.prilanor.fkinputengineandroid.fkinputengine.InputResponse;
import com.prilanor.fkinputengineandroid.fkinputengine.Suggestion;
import com.prilanor.fkinputengineandroid.fkinputengine.TouchPoint;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The engine's rules on a small dictionary and a qwerty layout of 100 x 150 px keys. */
public class FancyEngineTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final FancyEngine engine = new FancyEngine();
    private final String[] rows = {"qwertyuiop", "asdfghjkl", "zxcvbnm"};

    @Before
    public void load() throws Exception {
        File dir = folder.newFolder("en");
        Files.write(new File(dir, "en.dic").toPath(), ("the 1501908\nhe 389497\nthen 120000\nhelp 46977\n"
                + "hello 29857\nhell 24012\nheld 9000\nten 7395\nmouth 5325\nmonth 4854\nhero 2542\nhel 37\n")
                .getBytes(StandardCharsets.UTF_8));
        assertTrue(engine.initialize(dir.getPath(), true));
        assertTrue(engine.loadDictionary("en.dic"));
        engine.enablePrediction(true, true);
        engine.enableAutoCorrection(true, true);
    }

    private float[] center(char c) {
        for (int r = 0; r < rows.length; r++) {
            int i = rows[r].indexOf(c);
            if (i >= 0) {
                return new float[]{r * 50 + (r == 2 ? 50 : 0) + i * 100 + 50, r * 150 + 75};
            }
        }
        return null;
    }

    private void layout() {
        List<List<Key>> keys = new ArrayList<>();
        for (String row : rows) {
            List<Key> line = new ArrayList<>();
            for (char c : row.toCharArray()) {
                line.add(new Key(String.valueOf(c), center(c)[0] - 50, center(c)[1] - 75, 100, 150));
            }
            keys.add(line);
        }
        engine.setKeyboardLayout(keys, 1000, 450, 180);
    }

    private void type(String text) {
        for (char c : text.toCharArray()) {
            engine.inputCharacter(c, new TouchPoint(-1, -1));
        }
    }

    private String words() {
        StringBuilder s = new StringBuilder();
        for (Suggestion suggestion : engine.getSuggestions()) {
            s.append(suggestion.suggestionString).append(suggestion.shouldAutoCommit ? "! " : " ");
        }
        return s.toString().trim();
    }

    @Test
    public void typedWordFirstThenCompletionsByFrequencyThenCorrections() {
        type("hel");
        assertEquals("hel help hello hell held he", words());
        Suggestion hello = engine.getSuggestions()[2];
        assertEquals("hello ", engine.selectSuggestion(hello).getText());
        assertEquals(0, engine.getSuggestions().length);

        type("Hel");
        assertEquals("Hel Help Hello Hell Held He", words());
    }

    @Test
    public void separatorCorrectsAnInvalidWordAndTheNextDeleteRevertsIt() {
        type("teh");
        assertEquals("the! teh ten", words());
        InputResponse response = engine.inputCharacter(' ', new TouchPoint(-1, -1));
        assertTrue(response.autoCorrection);
        assertEquals("teh", response.deleteString);
        assertEquals("the ", response.insertString);
        assertTrue(engine.hasCorrection());

        response = engine.replaceCurrentWord("");
        assertTrue(response.deleteReversion);
        assertEquals("teh", engine.getCurrentWord());
        assertEquals("teh", engine.getAllText());
        assertEquals("teh the ten", words());
        assertEquals(0, engine.getSuggestions()[0].suggestionType);
        assertFalse(engine.hasCorrection());

        // the reverted word stays as typed; a valid word is never corrected; a later delete
        // removes one character
        engine.insertText(" ", true);
        type("then,");
        assertFalse(engine.hasCorrection());
        assertEquals("teh then,", engine.getAllText());
        assertFalse(engine.replaceCurrentWord("").deleteReversion);
        assertEquals("teh then", engine.getAllText());
        assertEquals("", engine.getCurrentWord());
    }

    @Test
    public void theTouchPointDecidesBetweenCorrectionsOfEqualDistance() {
        layout();
        // "mojth": a j touched near u is "mouth", near n "month"
        float[][] jTouches = {{690, 160}, {700, 290}};
        String[] expected = {"mouth ", "month "};
        for (int t = 0; t < 2; t++) {
            for (char c : "mojth".toCharArray()) {
                float[] p = c == 'j' ? jTouches[t] : center(c);
                engine.inputCharacter(c, new TouchPoint(p[0], p[1]));
            }
            assertEquals(expected[t], engine.inputCharacter(' ', new TouchPoint(-1, -1)).insertString);
        }
    }

    @Test
    public void swipePathMatchesTheWordsWhoseKeysItPasses() {
        engine.addSwipePath(new float[]{0, 500}, new float[]{0, 0});
        assertEquals(0, engine.getSwipeSuggestions().length);
        engine.clearSwipe();
        layout();
        float[] xs = new float[4];
        float[] ys = new float[4];
        for (int i = 0; i < 4; i++) {
            xs[i] = center("helo".charAt(i))[0];
            ys[i] = center("helo".charAt(i))[1];
        }
        engine.addSwipePath(xs, ys);
        Suggestion[] found = engine.getSwipeSuggestions();
        assertEquals("hello", found[0].suggestionString);
        assertEquals("hero", found[1].suggestionString);
        // a drag that stays on x matches no word
        engine.clearSwipe();
        engine.addSwipePath(new float[]{240, 260}, new float[]{370, 380});
        assertEquals(0, engine.getSwipeSuggestions().length);
    }

    @Test
    public void validWordsAndTheReentrantLock() throws Exception {
        assertTrue(engine.isValidWord("hello", false) && engine.isValidWord("Hello", false)
                && engine.isValidWord("HELLO", false) && engine.isValidWord("hElLo", true));
        assertFalse(engine.isValidWord("hElLo", false) || engine.isValidWord("teh", true));

        Callable<Boolean> other = () -> {
            boolean got = engine.acquire(50);
            if (got) {
                engine.release();
            }
            return got;
        };
        ExecutorService thread = Executors.newSingleThreadExecutor();
        try {
            assertTrue(engine.acquire(-1) && engine.acquire(-1));
            assertFalse(thread.submit(other).get());
            engine.release();
            engine.release();
            assertTrue(thread.submit(other).get());
        } finally {
            thread.shutdownNow();
        }
    }
}
