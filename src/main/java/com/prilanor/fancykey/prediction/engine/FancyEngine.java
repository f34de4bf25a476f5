package com.prilanor.fancykey.prediction.engine;

import com.prilanor.fancykey.FkLog;
import com.prilanor.fancykey.model.Key;
import com.prilanor.fkinputengineandroid.fkinputengine.InputResponse;
import com.prilanor.fkinputengineandroid.fkinputengine.Suggestion;
import com.prilanor.fkinputengineandroid.fkinputengine.TouchPoint;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The prediction engine. It keeps the text typed so far (all text, the current word before the
 * cursor, the cursor) and a dictionary of words with their frequencies, read from the language
 * folder. It offers the typed word, completions and corrections, corrects a word when a separator
 * follows it, brings the typed word back on the delete right after, and matches swipe paths to
 * words over the key layout. Callers bracket calls with acquire/release (reentrant per thread);
 * as some calls come outside a bracket, each call also holds the engine's monitor.
 */
public class FancyEngine {
    private static final int MAX_COMPLETIONS = 6;
    private static final int MAX_CORRECTIONS = 4;
    private static final int MAX_SWIPE_WORDS = 5;
    /** How much log10 frequency one unit of edit cost is worth. */
    private static final double COST_WEIGHT = 4;
    private static final TouchPoint NO_POINT = new TouchPoint(-1, -1);

    private final ReentrantLock lock = new ReentrantLock();
    private final TreeMap<String, Integer> dictionary = new TreeMap<>();
    private String path;
    private boolean completions;
    private boolean listCorrections;
    private boolean autoCorrect;
    private boolean proximity;

    private final StringBuilder text = new StringBuilder();
    private int cursor;
    private final StringBuilder word = new StringBuilder();
    /** One touch point per character of the current word. */
    private final List<TouchPoint> touches = new ArrayList<>();

    /** The last auto-correction while the next delete can still revert it. */
    private String correctedWord;
    private List<TouchPoint> correctedTouches;
    private String correctionText;
    /** The word a revert brought back; offered as suggestion type 0 and not corrected again. */
    private String revertedWord;

    private final Map<Character, float[]> keyCenters = new HashMap<>();
    private float radius;
    private final List<float[]> swipePath = new ArrayList<>();

    /** A negative timeout waits as long as it takes. */
    public boolean acquire(int timeout) {
        if (timeout < 0) {
            lock.lock();
            return true;
        }
        try {
            return lock.tryLock(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return false;
        }
    }

    public void release() {
        lock.unlock();
    }

    /** Uses the language folder at path; resetText starts with no text. False without the folder. */
    public synchronized boolean initialize(String path, boolean resetText) {
        this.path = path;
        if (resetText) {
            shutdown();
        }
        return new File(path).isDirectory();
    }

    /** Reads the dictionary file of the language folder: one "word frequency" a line. */
    public synchronized boolean loadDictionary(String dicName) {
        dictionary.clear();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(new File(path, dicName)), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split(" ");
                dictionary.put(parts[0], Integer.parseInt(parts[1]));
            }
            return true;
        } catch (IOException | RuntimeException e) {
            FkLog.error("FancyEngine : cannot load " + dicName + ". " + e);
            return false;
        }
    }

    /** The dictionary is all this engine reads from a language folder; true when it is there. */
    public synchronized boolean loadLanguageData(String path) {
        return new File(path).isDirectory();
    }

    /** Whether completions and corrections are listed among the suggestions. */
    public synchronized boolean enablePrediction(boolean completions, boolean corrections) {
        this.completions = completions;
        this.listCorrections = corrections;
        return true;
    }

    /** Whether a separator corrects the word, and whether key proximity helps corrections. */
    public synchronized boolean enableAutoCorrection(boolean autoCorrect, boolean proximity) {
        this.autoCorrect = autoCorrect;
        this.proximity = proximity;
        return true;
    }

    /** Forgets the text, the correction state and the swipe path. */
    public synchronized void shutdown() {
        text.setLength(0);
        cursor = 0;
        word.setLength(0);
        touches.clear();
        clearCorrection();
        swipePath.clear();
    }

    /** Drops the dictionary and the key layout. */
    public synchronized void destroy() {
        dictionary.clear();
        keyCenters.clear();
    }

    public synchronized String getCurrentWord() {
        return word.toString();
    }

    public synchronized String getAllText() {
        return text.toString();
    }

    /**
     * Inserts text at the cursor as it is, with no correction; only whitespace ends the current
     * word. endCorrection drops a correction that could still be reverted.
     */
    public synchronized void insertText(String input, boolean endCorrection) {
        if (endCorrection) {
            clearCorrection();
        }
        for (int i = 0; i < input.length(); i++) {
            insert(input.charAt(i), NO_POINT, !Character.isWhitespace(input.charAt(i)));
        }
    }

    /**
     * A letter, digit, apostrophe, "@" or "#" joins the current word. Any other character is a
     * separator: it ends the word, and corrects it first when the word is no valid word and a
     * correction is good enough. The response tells what was deleted and inserted when the word
     * was corrected, and for any separator but the space.
     */
    public synchronized InputResponse inputCharacter(char c, TouchPoint point) {
        InputResponse response = new InputResponse();
        response.deleteString = "";
        response.insertString = "";
        if (isWordChar(c)) {
            clearCorrection();
            insert(c, point, true);
            return response;
        }
        String typed = word.toString();
        String correction = autoCorrection();
        List<TouchPoint> typedTouches = new ArrayList<>(touches);
        clearCorrection();
        if (correction != null || c != ' ') {
            String written = correction != null ? correction : typed;
            text.replace(cursor - typed.length(), cursor, written);
            cursor += written.length() - typed.length();
            response.autoCorrection = true;
            response.deleteString = typed;
            response.insertString = written + c;
        }
        if (correction != null) {
            correctedWord = typed;
            correctedTouches = typedTouches;
            correctionText = response.insertString;
        }
        insert(c, point, false);
        return response;
    }

    /** A correction made by the last separator that the next delete would revert. */
    public synchronized boolean hasCorrection() {
        return correctedWord != null;
    }

    /**
     * Puts newWord in place of the current word. With no current word this is a delete: right
     * after a correction it brings the typed word back as the current word (deleteReversion),
     * otherwise it removes the character before the cursor.
     */
    public synchronized InputResponse replaceCurrentWord(String newWord) {
        InputResponse response = new InputResponse();
        response.deleteString = "";
        response.insertString = "";
        if (word.length() == 0 && correctedWord != null) {
            int start = cursor - correctionText.length();
            text.replace(start, cursor, correctedWord);
            cursor = start + correctedWord.length();
            word.append(correctedWord);
            touches.addAll(correctedTouches);
            response.deleteReversion = true;
            response.deleteString = correctionText;
            response.insertString = correctedWord;
            String reverted = correctedWord;
            clearCorrection();
            revertedWord = reverted;
            return response;
        }
        clearCorrection();
        if (word.length() == 0 && newWord.isEmpty()) {
            if (cursor > 0) {
                text.deleteCharAt(--cursor);
            }
            return response;
        }
        text.replace(cursor - word.length(), cursor, newWord);
        cursor += newWord.length() - word.length();
        while (touches.size() > newWord.length()) {
            touches.remove(touches.size() - 1);
        }
        while (touches.size() < newWord.length()) {
            touches.add(NO_POINT);
        }
        word.setLength(0);
        word.append(newWord);
        return response;
    }

    /**
     * Moves the cursor to position characters past the start of the current word (within the
     * text); the word is then the text from its start to the cursor. This engine keeps no
     * selection, so selection and extend do not change the move.
     */
    public synchronized void moveCursor(int position, int selection, boolean extend) {
        clearCorrection();
        int start = cursor - word.length();
        cursor = Math.max(0, Math.min(text.length(), start + position));
        word.setLength(0);
        touches.clear();
        for (int i = start; i < cursor; i++) {
            word.append(text.charAt(i));
            touches.add(NO_POINT);
        }
    }

    /** Ends the current word where it stands and starts a new one with newWord at the cursor. */
    public synchronized void setCurrentWord(String newWord) {
        word.setLength(0);
        touches.clear();
        for (int i = 0; i < newWord.length(); i++) {
            insert(newWord.charAt(i), NO_POINT, true);
        }
    }

    /** Writes the suggested word in place of the current word, followed by a space. */
    public synchronized EngineResult selectSuggestion(Suggestion suggestion) {
        clearCorrection();
        String chosen = suggestion.suggestionString + " ";
        text.replace(cursor - word.length(), cursor, chosen);
        cursor += chosen.length() - word.length();
        word.setLength(0);
        touches.clear();
        return new EngineResult(chosen);
    }

    /**
     * A dictionary word in lower case, capitalised or in capitals ("hello", "Hello", "HELLO");
     * fuzzy accepts any mix of cases.
     */
    public synchronized boolean isValidWord(String candidate, boolean fuzzy) {
        String lower = candidate.toLowerCase(Locale.US);
        return dictionary.containsKey(lower) && (fuzzy || withCase(lower, candidate).equals(candidate));
    }

    /**
     * For the current word: the typed word first, or the correction a separator would make first
     * (shouldAutoCommit) followed by the typed word; then completions by frequency, then
     * corrections. Types: 1 the typed word and completions, 2 corrections, 0 the typed word after
     * a revert (then nothing is auto-committed). Empty with no current word.
     */
    public synchronized Suggestion[] getSuggestions() {
        String typed = word.toString();
        if (typed.isEmpty()) {
            return new Suggestion[0];
        }
        List<Suggestion> result = new ArrayList<>();
        if (typed.equals(revertedWord)) {
            add(result, typed, 0, false);
        } else {
            String correction = autoCorrection();
            if (correction != null) {
                add(result, correction, 2, true);
            }
            add(result, typed, 1, false);
        }
        if (completions) {
            String prefix = typed.toLowerCase(Locale.US);
            List<String> found = new ArrayList<>(dictionary.subMap(prefix, false, prefix + Character.MAX_VALUE, false).keySet());
            for (String completion : best(found, MAX_COMPLETIONS, frequencyScores(found))) {
                add(result, withCase(completion, typed), 1, false);
            }
        }
        if (listCorrections) {
            for (String correction : corrections(typed)) {
                add(result, correction, 2, false);
            }
        }
        return result.toArray(new Suggestion[0]);
    }

    /** Key centres by the letter each key types, and the proximity radius, in view pixels. */
    public synchronized void setKeyboardLayout(List<List<Key>> rows, int width, int height, float radius) {
        keyCenters.clear();
        for (List<Key> row : rows) {
            for (Key key : row) {
                if (key.label != null && key.label.length() == 1) {
                    keyCenters.put(key.label.charAt(0), new float[]{key.x + key.width / 2, key.y + key.height / 2});
                }
            }
        }
        this.radius = radius;
    }

    public synchronized void clearSwipe() {
        swipePath.clear();
    }

    public synchronized void addSwipePath(float[] xs, float[] ys) {
        for (int i = 0; i < xs.length; i++) {
            swipePath.add(new float[]{xs[i], ys[i]});
        }
    }

    /**
     * The words whose keys the swipe passes in order, starting on the first key and ending on the
     * last one (within half the proximity radius), best first: close to the path, of about the
     * path's length, and frequent. Empty when no word matches.
     */
    public synchronized Suggestion[] getSwipeSuggestions() {
        float reach = radius / 2;
        Map<String, Double> scores = new HashMap<>();
        if (reach <= 0 || swipePath.size() < 2) {
            return new Suggestion[0];
        }
        List<float[]> points = new ArrayList<>();
        double pathLength = 0;
        for (float[] point : swipePath) {
            if (!points.isEmpty()) {
                float[] last = points.get(points.size() - 1);
                pathLength += distance(last, point);
                int steps = (int) (distance(last, point) / (reach / 2));
                for (int s = 1; s <= steps; s++) {
                    float t = s / (float) (steps + 1);
                    points.add(new float[]{last[0] + (point[0] - last[0]) * t, last[1] + (point[1] - last[1]) * t});
                }
            }
            points.add(point);
        }
        for (Map.Entry<String, Integer> entry : dictionary.entrySet()) {
            double[] fit = fitSwipe(entry.getKey(), points, reach);
            if (fit != null) {
                scores.put(entry.getKey(), Math.log10(entry.getValue()) - fit[0] / reach
                        - Math.abs(pathLength - fit[1]) / reach);
            }
        }
        List<Suggestion> result = new ArrayList<>();
        for (String found : best(new ArrayList<>(scores.keySet()), MAX_SWIPE_WORDS, scores)) {
            add(result, found, 1, false);
        }
        return result.toArray(new Suggestion[0]);
    }

    /**
     * Fits the word's keys (repeated letters once) to the path in order, each within reach of a
     * point, the first on the first point, the last on the last. Gives the summed distance and the
     * length of the straight path over the keys, or null when the path misses a key.
     */
    private double[] fitSwipe(String candidate, List<float[]> points, float reach) {
        List<float[]> keys = new ArrayList<>();
        for (int i = 0; i < candidate.length(); i++) {
            if (i > 0 && candidate.charAt(i) == candidate.charAt(i - 1)) {
                continue;
            }
            float[] center = keyCenters.get(candidate.charAt(i));
            if (center == null) {
                return null;
            }
            keys.add(center);
        }
        int n = points.size();
        if (keys.size() < 2 || distance(keys.get(0), points.get(0)) > reach
                || distance(keys.get(keys.size() - 1), points.get(n - 1)) > reach) {
            return null;
        }
        double[] cost = new double[n];
        double ideal = 0;
        for (int k = 0; k < keys.size(); k++) {
            double[] next = new double[n];
            double bestBefore = Double.MAX_VALUE;
            for (int j = 0; j < n; j++) {
                double d = distance(keys.get(k), points.get(j));
                bestBefore = k == 0 ? (j == 0 ? 0 : Double.MAX_VALUE) : Math.min(bestBefore, cost[j]);
                next[j] = d > reach || bestBefore == Double.MAX_VALUE ? Double.MAX_VALUE : bestBefore + d;
            }
            cost = next;
            if (k > 0) {
                ideal += distance(keys.get(k - 1), keys.get(k));
            }
        }
        return cost[n - 1] == Double.MAX_VALUE ? null : new double[]{cost[n - 1], ideal};
    }

    /** The correction a separator would make now, or null. */
    private String autoCorrection() {
        String typed = word.toString();
        if (!autoCorrect || typed.equals(revertedWord) || isValidWord(typed, false)) {
            return null;
        }
        List<String> found = corrections(typed);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Dictionary words within an edit cost of one (words of 3 to 5 letters) or two (longer) of an
     * all-letter word, best first by frequency less the cost.
     */
    private List<String> corrections(String typed) {
        List<String> found = new ArrayList<>();
        List<String> result = new ArrayList<>();
        int maxCost = Math.min(2, typed.length() / 3);
        for (int i = 0; i < typed.length(); i++) {
            if (!Character.isLetter(typed.charAt(i))) {
                return result;
            }
        }
        if (maxCost == 0) {
            return result;
        }
        Map<String, Double> scores = new HashMap<>();
        String lower = typed.toLowerCase(Locale.US);
        for (Map.Entry<String, Integer> entry : dictionary.entrySet()) {
            String candidate = entry.getKey();
            if (Math.abs(candidate.length() - lower.length()) > maxCost || candidate.equals(lower)) {
                continue;
            }
            double cost = editCost(lower, candidate);
            if (cost <= maxCost) {
                scores.put(candidate, Math.log10(entry.getValue()) - COST_WEIGHT * cost);
                found.add(candidate);
            }
        }
        for (String candidate : best(found, MAX_CORRECTIONS, scores)) {
            result.add(withCase(candidate, typed));
        }
        return result;
    }

    /**
     * Edit distance with transpositions, where a substituted letter costs less the nearer its key
     * is to where the typed letter was touched.
     */
    private double editCost(String typed, String candidate) {
        int n = typed.length();
        int m = candidate.length();
        double[][] d = new double[n + 1][m + 1];
        for (int i = 0; i <= n; i++) {
            d[i][0] = i;
        }
        for (int j = 0; j <= m; j++) {
            d[0][j] = j;
        }
        for (int i = 1; i <= n; i++) {
            for (int j = 1; j <= m; j++) {
                char a = typed.charAt(i - 1);
                char b = candidate.charAt(j - 1);
                double substitution = a == b ? 0 : substitutionCost(i - 1, b);
                d[i][j] = Math.min(Math.min(d[i - 1][j] + 1, d[i][j - 1] + 1), d[i - 1][j - 1] + substitution);
                if (i > 1 && j > 1 && a == candidate.charAt(j - 2) && typed.charAt(i - 2) == b) {
                    d[i][j] = Math.min(d[i][j], d[i - 2][j - 2] + 1);
                }
            }
        }
        return d[n][m];
    }

    /**
     * 1 for a key out of the radius around the touch point (or around the typed key when the
     * touch point is unknown); down to 0.5 for a key right at it.
     */
    private double substitutionCost(int index, char wanted) {
        float[] key = keyCenters.get(wanted);
        float[] touched = keyCenters.get(Character.toLowerCase(word.charAt(index)));
        TouchPoint point = touches.get(index);
        if (point.x >= 0 && point.y >= 0) {
            touched = new float[]{point.x, point.y};
        }
        if (!proximity || key == null || touched == null || radius <= 0) {
            return 1;
        }
        return 0.5 + 0.5 * Math.min(1, distance(key, touched) / radius);
    }

    private void insert(char c, TouchPoint point, boolean joinsWord) {
        revertedWord = null;
        text.insert(cursor++, c);
        if (joinsWord) {
            word.append(c);
            touches.add(point);
        } else {
            word.setLength(0);
            touches.clear();
        }
    }

    private void clearCorrection() {
        correctedWord = null;
        correctedTouches = null;
        correctionText = null;
        revertedWord = null;
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '\'' || c == '@' || c == '#';
    }

    /** The lower-case word written the way typed is: capitalised, or in capitals. */
    private static String withCase(String lower, String typed) {
        if (typed.length() > 1 && typed.equals(typed.toUpperCase(Locale.US)) && !typed.equals(typed.toLowerCase(Locale.US))) {
            return lower.toUpperCase(Locale.US);
        }
        if (typed.length() > 0 && Character.isUpperCase(typed.charAt(0))) {
            return Character.toUpperCase(lower.charAt(0)) + lower.substring(1);
        }
        return lower;
    }

    private Map<String, Double> frequencyScores(List<String> words) {
        Map<String, Double> scores = new HashMap<>();
        for (String w : words) {
            scores.put(w, (double) dictionary.get(w));
        }
        return scores;
    }

    private static List<String> best(List<String> words, int limit, final Map<String, Double> scores) {
        Collections.sort(words, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Double.compare(scores.get(b), scores.get(a));
            }
        });
        return words.subList(0, Math.min(limit, words.size()));
    }

    private static void add(List<Suggestion> list, String text, int type, boolean autoCommit) {
        for (Suggestion suggestion : list) {
            if (suggestion.suggestionString.equals(text)) {
                return;
            }
        }
        Suggestion suggestion = new Suggestion();
        suggestion.suggestionString = text;
        suggestion.suggestionType = type;
        suggestion.shouldAutoCommit = autoCommit;
        list.add(suggestion);
    }

    private static double distance(float[] a, float[] b) {
        return Math.hypot(a[0] - b[0], a[1] - b[1]);
    }
}
