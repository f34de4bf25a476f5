/*
 * Runs FancyEngine without Android on a twelve-word dictionary written to a temporary folder, with
 * a qwerty layout of 100 x 150 px keys. load initialises the engine in that folder, loads the
 * dictionary, and turns prediction and auto-correction on before each test. The test sends the
 * layout, types one misspelt word twice with a different touch point for a single letter, and
 * reads what the space inserts.
 */
package com.prilanor.fancykey.prediction.engine;

import com.prilanor.fancykey.model.Key;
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

import static org.junit.Assert.assertEquals;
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
        // Each line is a word followed by its frequency; "hel" is kept rare on purpose of the
        // test's ranking only through its count.
        Files.write(new File(dir, "en.dic").toPath(), ("the 1501908\nhe 389497\nthen 120000\nhelp 46977\n"
                + "hello 29857\nhell 24012\nheld 9000\nten 7395\nmouth 5325\nmonth 4854\nhero 2542\nhel 37\n")
                .getBytes(StandardCharsets.UTF_8));
        assertTrue(engine.initialize(dir.getPath(), true));
        assertTrue(engine.loadDictionary("en.dic"));
        engine.enablePrediction(true, true);
        engine.enableAutoCorrection(true, true);
    }

    /**
     * Row r is shifted right by 0, 50 or 150 px, so 'j' (row 1, index 6) has its centre at (50 +
     * 600 + 50, 225) = (700, 225); a character in no row gives null.
     */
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
                // Each key's origin is its centre minus half its size, so 'j' spans 650..750 by
                // 150..300.
                line.add(new Key(String.valueOf(c), center(c)[0] - 50, center(c)[1] - 75, 100, 150));
            }
            keys.add(line);
        }
        engine.setKeyboardLayout(keys, 1000, 450, 180);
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
            // A space with no touch point (-1, -1) ends the word; insertString carries the
            // corrected word and the space.
            assertEquals(expected[t], engine.inputCharacter(' ', new TouchPoint(-1, -1)).insertString);
        }
    }
}
