/*
 * Bridges keyboard events to a FancyEngine. It feeds in typed characters, deletions, swipes and
 * chosen suggestions, commits the resulting text to a TextSink, and reports suggestion lists and
 * the correction flag to a PredictionListener. attach must be called first: it starts a thread
 * that unpacks and selects the language and then initializes the engine. Engine calls are
 * bracketed by acquire(-1) and release(). Prediction refreshes run as a background task guarded by
 * `lock`, so only one runs at a time. A request that arrives during a refresh is recorded and
 * replayed when that refresh finishes.
 */
package com.prilanor.fancykey.prediction;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import bolts.Task;

import com.prilanor.fancykey.FkLog;
import com.prilanor.fancykey.controller.EmojiHelper;
import com.prilanor.fancykey.controller.LanguageManager;
import com.prilanor.fancykey.controller.SharedPreferenceManager;
import com.prilanor.fancykey.model.Key;
import com.prilanor.fancykey.model.Language;
import com.prilanor.fancykey.model.Point;
import com.prilanor.fancykey.prediction.engine.EngineResult;
import com.prilanor.fancykey.prediction.engine.FancyEngine;
import com.prilanor.fancykey.utils.ArchiveUtils;
import com.prilanor.fancykey.utils.AssetCopier;
import com.prilanor.fancykey.utils.WordUtils;
import com.prilanor.fkinputengineandroid.fkinputengine.InputResponse;
import com.prilanor.fkinputengineandroid.fkinputengine.Suggestion;
import com.prilanor.fkinputengineandroid.fkinputengine.TouchPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class InputEngine {
    private String logTag = "FancyInputEngine";
    private FancyEngine engine = new FancyEngine();
    private static InputEngine instance = null;
    private static Context appContext = null;
    /**
     * The engine's latest suggestions. SwipeTask replaces this array on a background thread, and
     * chooseSuggestion and buildSuggestionList read it.
     */
    private Suggestion[] suggestions = new Suggestion[0];
    /**
     * Cached copy of engine.hasCorrection(), passed on through onHasCorrectionChanged.
     */
    private boolean hasCorrection;

    /**
     * True only after initEngine has succeeded at every step. It gates prediction updates and
     * tells reset whether there is anything to tear down.
     */
    private boolean initialized = false;
    /**
     * Set from the last character's response. The two strings hold the word before an
     * autocorrection and the rebuilt word after it, and revertAutoCorrect clears all three.
     */
    private boolean autoCorrected;
    private String autoCorrectedWord;
    private String autoCorrectNewWord;
    /**
     * When true, the next character goes in raw, bypassing correction, and the raw insert clears
     * the flag again.
     */
    private boolean skipNextCorrection;

    private long lastSelectTime;

    /**
     * updating and pendingUpdate are read and written only while holding `lock`.
     */
    private boolean updating;
    private boolean pendingUpdate;
    private final Object lock = new Object();

    /**
     * True when the latest update came from a swipe. It makes the delete key move the cursor
     * instead of deleting a character.
     */
    private boolean swiping = false;
    private boolean predictionsEnabled = true;
    private boolean autoCorrectEnabled = true;
    private boolean notifyUi = true;
    private boolean showPredictions = true;
    /**
     * When true, the top swipe candidate still goes into the engine but is not committed to the
     * sink.
     */
    private boolean ignoreSwipe = false;

    private PredictionListener listener;
    private TextSink textSink;

    /**
     * Lazily creates the singleton. Only the first caller's application context is kept, and later
     * calls ignore their argument.
     */
    public static synchronized InputEngine getInstance(Context context) {
        if(instance == null) {
            appContext = context.getApplicationContext();
            instance = new InputEngine();
        }

        return instance;
    }

    /**
     * The listener and sink are stored before the thread starts because every later callback uses
     * them. Until the thread finishes, `initialized` stays false and prediction requests are
     * ignored.
     */
    public void attach(PredictionListener listener, TextSink textSink) {
        this.listener = listener;
        this.textSink = textSink;

        new Thread(new Runnable() {
            @Override
            public void run() {
                loadDefaultLanguage();
                setLanguage(SharedPreferenceManager.INSTANCE.getLanguage());
            }
        }).start();

    }

    /**
     * Does nothing when the engine was never initialized. Otherwise it shuts the engine down
     * inside acquire/release, destroys it and clears `initialized`, so the next initEngine starts
     * fresh.
     */
    public void reset() {
        if (this.initialized) {
            this.engine.acquire(-1);
            this.engine.shutdown();
            this.engine.release();
            this.engine.destroy();
            this.initialized = false;
        }
    }

    /**
     * Makes sure the English(US) files exist before languages are loaded. If the current language
     * is not downloaded, it falls back to English(US) so initEngine has a directory to load.
     */
    private void loadDefaultLanguage() {
        ensureLanguage("English(US)");
        LanguageManager.getInstance().loadLanguages();

        Language currentLanguage = LanguageManager.getInstance().getCurrentLanguage();
        if (currentLanguage != null && !currentLanguage.isDownloaded()) {
            LanguageManager.getInstance().selectLanguage("English(US)");
        }
    }

    /**
     * A language that is not available is unpacked from the app assets into the files directory.
     */
    private void ensureLanguage(String lauguange) {
        if(!LanguageManager.getInstance().isAvailable(LanguageManager.getInstance().findLanguage(lauguange))) {
            downloadLanguageFile(lauguange);
        }
    }

    /**
     * `initialized` is set before the load steps so the `&=` chain ends true only if every step
     * returns true; a failed `initialize` clears it.
     */
    private boolean initEngine() {
        this.initialized = true;
        String path = appContext.getFilesDir().getPath();
        // The engine's data directory is the app files directory plus the current language's
        // directory name. The same path is passed to loadLanguageData below.
        path = path + "/" + LanguageManager.getInstance().getCurrentLanguage().getDirName();
        if (this.engine.initialize(path, true)) {
            FkLog.debug("Framework initialisation successd");
            // All four load steps run under a single acquire, and only when initialize succeeded.
            this.engine.acquire(-1);
            this.initialized &= this.engine.loadDictionary(LanguageManager.getInstance().getCurrentLanguage().getDicName());
            this.initialized &= this.engine.loadLanguageData(path);
            this.initialized &= this.engine.enablePrediction(true, true);
            this.initialized &= this.engine.enableAutoCorrection(true, true);
            this.engine.release();
        } else {
            FkLog.debug("Framework initialisation failed");
            this.initialized = false;
        }

        return initialized;
    }

    /**
     * An empty name returns false without touching the engine. Otherwise it selects the language,
     * tears down the old engine and returns whether the reinitialization succeeded.
     */
    public boolean setLanguage(String lauguange) {
        if (TextUtils.isEmpty(lauguange)) {
            return false;
        }
        LanguageManager.getInstance().selectLanguage(lauguange);
        this.reset();
        return this.initEngine();
    }

    public void onLanguageChanged(String lauguange) {
    }

    /**
     * A null word becomes "" so callers can call length() without a null check.
     */
    public String getCurrentWord() {
        engine.acquire(-1);
        String word = this.engine.getCurrentWord();
        engine.release();
        return word == null ? "" : word;
    }

    /**
     * Processes allText one character at a time. Of expectingText, only the value "delete" is
     * checked, and it skips all input. Each character is either inserted raw or run through
     * inputCharacter, and an autocorrection is committed through insertFancyText. When
     * shouldUpdate is true, predictions are refreshed after every character.
     */
    public void inputText(String expectingText, String allText, boolean skipReversion, boolean shouldUpdate, com.prilanor.fancykey.model.Point point) {
        if (TextUtils.isEmpty(allText) || "delete".equals(expectingText)) {
            return;
        }
        for (int i = 0; i < allText.length(); i++) {
            String input = allText.charAt(i) + "";
            char ch = allText.charAt(i);
            // A space that bypasses correction below is committed to the sink at once without an
            // auto space, and is still fed to the engine; otherwise the engine's answer commits it.
            if (' ' == ch && (skipReversion || !this.autoCorrectEnabled || this.skipNextCorrection)) {
                this.textSink.commitText(" ", false);

            }

            String currentWord = this.getCurrentWord();
            InputResponse response = new InputResponse();
            TouchPoint touchPoint = new TouchPoint(-1.0F, -1.0F);
            if (point != null) {
                touchPoint.x = point.getX();
                touchPoint.y = point.getY();
            }
            // True when the character starts a new word. An "@" typed as the first character stays
            // subject to correction.
            boolean firstCharacter = currentWord.length() == 0;

            // "@" inside a word, or "." after an "@" (e-mail address), is inserted without correction
            boolean atSign = false;
            if (ch == '@' && !firstCharacter) {
                atSign = true;
            }

            if (!atSign && input.equals(".")) {
                int atIndex = currentWord.indexOf("@");
                if (atIndex != -1 && atIndex != 0) {
                    atSign = true;
                }
            }

            engine.acquire(-1);
            // Besides the skip flags and e-mail cases, ";" and ":" are also inserted raw. A raw
            // insert consumes skipNextCorrection.
            if (skipReversion ||!this.autoCorrectEnabled  || this.skipNextCorrection || atSign || ";:".contains(input)) {
                this.engine.insertText(input, true);
                skipNextCorrection = false;
            } else {
                    // A null response returns at once, so any characters left in allText are not
                    // processed.
                    response = this.engine.inputCharacter(ch, touchPoint);
                    if (response == null) {
                        return;
                    }

                    // Rebuilds the corrected word. For example, currentWord "teh", deleteString
                    // "teh" and insertString "the " give "" + "the " = "the ", and dropping the
                    // last character gives "the". A deleteString longer than the word is not
                    // applied.
                    if (response.autoCorrection) {
                        autoCorrectedWord = currentWord;
                        StringBuilder sbNewString = new StringBuilder(currentWord);
                        if (response.deleteString.length() > 0 && response.deleteString.length() <= sbNewString.length()) {
                            sbNewString.delete(sbNewString.length() - response.deleteString.length(), sbNewString.length());
                        }

                        sbNewString.append(response.insertString);
                        if (sbNewString.length() > 0) {
                            sbNewString.deleteCharAt(sbNewString.length() - 1);
                        }

                        autoCorrectNewWord = sbNewString.toString();
                    } else if (allText.equals(" ")) {
                        this.insertFancyText(" ", " ");
                    }
            }

            if (this.notifyUi) {
                this.hasCorrection = engine.hasCorrection();
            }

            engine.release();
            // Only the last character processed is reflected here. With skipReversion the
            // correction is recorded but not committed.
            autoCorrected = response.autoCorrection;
            if (!skipReversion && autoCorrected) {
                // Passes the word from before this character, so the @/# check in insertFancyText
                // sees the word as typed.
                this.insertFancyText(response.insertString, currentWord);
            }

            if (this.notifyUi) {
                this.listener.onHasCorrectionChanged(this.hasCorrection);
            }

            if (shouldUpdate) {
                FkLog.debug("updatePredictionsInBackgroundAndRefreshUI from userHasTappedKey");
                this.updatePredictions();
            }
        }
    }

    /**
     * Right after a swipe, delete moves the cursor instead of removing a character.
     */
    public void deleteKeyPress() {
        if (this.swiping) {
            this.moveCursor(false);
        } else {
            this.deleteCharacter();
        }
    }

    /**
     * toLeft only matters for an empty word, giving position 1 instead of 0. For a non-empty word
     * the position is its length minus the length of getWordAt at its end; for example, a
     * 5-character word whose trailing segment is 5 characters long gives 0.
     */
    public void moveCursor(boolean toLeft) {
        engine.acquire(-1);
        String currentInputWord = engine.getCurrentWord();
        int position = currentInputWord.length();
        if (toLeft) {
            position = currentInputWord.length() + 1;
        }

        if (currentInputWord.length() > 0) {
            position = currentInputWord.length() - WordUtils.getWordAt(currentInputWord, currentInputWord.length()).length();
        }

        engine.moveCursor(position, 0, false);
        engine.release();
        this.updatePredictions();
    }

    public void deleteCharacter() {
        this.isReady();

        engine.acquire(-1);
        String currentWord = this.engine.getCurrentWord();
        // With no word under the cursor, "\b" goes to the sink to delete committed text, and the
        // engine word stays "".
        if (currentWord.length() == 0) {
            this.textSink.commitText("\b", false);
        }
        // The length is clamped at 0 so substring never gets -1: "cat" becomes "ca", while "a" and
        // "" both become "".
        int newLength = currentWord.length() - 1 > 0 ? currentWord.length() - 1 : 0;
        InputResponse response = this.engine.replaceCurrentWord(currentWord.substring(0, newLength));
        engine.release();

        // The engine reports that this deletion undid an autocorrection, so the next character
        // goes in raw.
        if (response != null && response.deleteReversion) {
            this.revertAutoCorrect(response);
        }

        FkLog.debug("updatePredictionsInBackgroundAndRefreshUI from deleteACharacterNearCursor");
        String inputWord = this.engine.getCurrentWord();
        String allText = this.engine.getAllText();
        // The word is gone but text remains, so the bar is cleared with an empty list and no
        // prediction refresh runs.
        if (TextUtils.isEmpty(inputWord) && !TextUtils.isEmpty(allText)) {
            if (notifyUi) {
                this.hasCorrection = engine.hasCorrection();
                this.listener.onHasCorrectionChanged(this.hasCorrection);
            }

            this.listener.onSuggestions(new ArrayList<Candidate>());
            return;
        }
        this.updatePredictions();
    }

    private boolean isReady() {
        return true;
    }

    /**
     * Type 4 (emoji) is committed directly. Other types are matched against the engine's
     * suggestions by string, and only the first match is selected. If nothing matches, nothing is
     * committed.
     */
    public void chooseSuggestion(Candidate candidate, boolean shouldUpdate) {
        String suggestionText = candidate.getText();
        String newWord = suggestionText;
        FkLog.debug("userHasChosenSuggestion: " + suggestionText);
        if (candidate.getType() == 1) {
            // revert candidates are shown in quotes
            newWord = suggestionText.substring(1, newWord.length() - 1);
            this.isValidWord(newWord, false);
        }

        if (candidate.getType() != 4) {
            for (Suggestion suggestion : suggestions) {
                String suggestionString = suggestion.suggestionString;
                if (newWord.equals(suggestionString)) {
                    // Read before selectSuggestion changes the engine word, so insertFancyText's
                    // @/# check uses the typed word.
                    String currentInputWord = getCurrentWord();
                    engine.acquire(-1);
                    EngineResult engineResult = this.engine.selectSuggestion(suggestion);
                    engine.release();
                    if (engineResult != null) {
                        this.lastSelectTime = System.currentTimeMillis();
                        this.insertFancyText(engineResult.getText(), currentInputWord);
                        this.isReady();
                    } else {
                        // When the engine returns no result, the word plus a space is inserted
                        // into the engine and committed.
                        String newString = suggestionString + " ";
                        engine.acquire(-1);
                        this.engine.insertText(newString, true);
                        engine.release();
                        this.insertFancyText(newString, currentInputWord);
                        this.isReady();
                    }

                    if (shouldUpdate) {
                        this.updatePredictions();
                    }
                    break;
                }
            }
        }else {
            // An emoji is inserted into the engine, committed with the flag false and recorded in
            // history. swiping is cleared so delete deletes again.
            engine.acquire(-1);
            this.engine.insertText(newWord, true);
            engine.release();
            this.textSink.commitText(newWord, false);
            EmojiHelper.INSTANCE.addEmojiHistory(newWord);
            this.swiping = false;
            this.isReady();
        }
        // Cleared after any choice, even when no suggestion matched.
        autoCorrected = false;
    }

    /**
     * Arms skipNextCorrection so the next typed character bypasses correction, and clears the
     * stored autocorrect words. The return value is always true.
     */
    private boolean revertAutoCorrect(InputResponse response) {
        FkLog.debug("revertAutoCorrectedWordIfNecessary, autoCorrectedWord: " + this.autoCorrectedWord + ", autoCorrectNewWord: " + this.autoCorrectNewWord);
        this.skipNextCorrection = false;
        skipNextCorrection = true;
        this.autoCorrected = false;
        this.autoCorrectedWord = "";
        this.autoCorrectNewWord = "";
        return skipNextCorrection;
    }

    /**
     * Only type 0 (revert) changes: teh becomes "teh" in quotes. Every other type returns the
     * string unchanged.
     */
    private String formatForType(int suggestionType, String suggestionString) {
        String result = suggestionString;
        switch (suggestionType) {
            case 0:
                result = String.format("\"%s\"", suggestionString);
                FkLog.debug("displayTextForType Revert:" + suggestionString);
                break;
        }
        return result;
    }

    /**
     * Clears the engine's current word before committing. A null currentInputWord is replaced by
     * reading the engine word after that clear. Words starting with "@" or "#" are committed with
     * the flag false, and all others with true.
     */
    private void insertFancyText(String suggestionText, String currentInputWord) {
        FkLog.debug("inputFancyText:" + suggestionText + ", currentInputWord:" + currentInputWord);
        engine.acquire(-1);
        this.engine.setCurrentWord("");
        engine.release();
        if (currentInputWord == null) {
            currentInputWord = this.getCurrentWord();
        }

        if (currentInputWord != null && (currentInputWord.startsWith("@") || currentInputWord.startsWith("#"))) {
            this.textSink.commitText(suggestionText, false);
        } else {
            this.textSink.commitText(suggestionText, true);
        }
        this.isReady();
    }

    public boolean isValidWord(String word, boolean shouldFuzzyMatch) {
        return this.engine.isValidWord(word, shouldFuzzyMatch);
    }

    public void updateSwipePredictions(List<com.prilanor.fancykey.model.Point> swipePoints) {
        FkLog.debug("updatePredictionsInBackgroundAndRefreshUIwithSwipe");
        this.updatePredictionsAsync(swipePoints);
    }

    public void updatePredictions() {
        this.updatePredictionsAsync(null);
    }

    /**
     * Does nothing until the engine is initialized. swiping is set even when this request is
     * dropped as busy. Claiming `updating` inside the lock ensures only one SwipeTask runs, and a
     * busy call only marks pendingUpdate.
     */
    private void updatePredictionsAsync(List<com.prilanor.fancykey.model.Point> swipePoints) {
        if (this.initialized) {
            this.swiping = swipePoints == null ? false:true;
            synchronized(lock) {
                if (this.updating) {
                    FkLog.error("It's already updating, so omit...");
                    this.pendingUpdate = true;
                    return;
                }

                this.pendingUpdate = false;
                this.updating = true;
            }

            Task.callInBackground(new SwipeTask(this.swiping, swipePoints));
        }
    }


    /**
     * Maps engine types to candidate types: 0 becomes 1, with quoted text and unquoted display;
     * otherwise autoCommit becomes 3, then type 2 becomes 7, and anything else becomes 2. The
     * order matters, because a type-0 suggestion that also auto-commits stays 1.
     */
    private List<Candidate> buildSuggestionList() {
        List<Candidate> unoriginizedSuggestions = new ArrayList<>();
        for (Suggestion suggestion : suggestions) {
            String suggestionText = suggestion.suggestionString;
            Candidate item = new Candidate();
            FkLog.verbose("type: " + suggestion.suggestionType + " str: " + suggestionText);
            item.setDisplayText(suggestionText);
            item.setText(suggestionText);
            if (suggestion.suggestionType == 0) {
                item.setText(this.formatForType(suggestion.suggestionType, suggestionText));
                item.setType(1);
            } else if (suggestion.shouldAutoCommit) {
                item.setType(3);
            } else if (suggestion.suggestionType == 2) {
                item.setType(7);
            } else {
                item.setType(2);
            }

            unoriginizedSuggestions.add(item);
        }

        List<Candidate> emojis = new ArrayList<>();
        List<Candidate> originized = new ArrayList<>();
        List<String> existedEmojis = new ArrayList<>();
        // Each of the first three candidates is followed by its first new emoji, and the rest of
        // its emojis go to the end. For example, A with [x,y] and B with [x,z] give A, x, B, y, z.
        for (int i = 0; i < unoriginizedSuggestions.size(); i++) {
            Candidate candidate = unoriginizedSuggestions.get(i);
            originized.add(candidate);
            // emoji mapping only for the first three suggestions
            if (i < 3) {
               addEmojiSuggestions(findEmojis(candidate.getDisplayText()), candidate, originized, emojis, existedEmojis);
            }
        }

        originized.addAll(emojis);
        return originized;
    }

    private  List<String> findEmojis(String displayText) {
        return  EmojiHelper.INSTANCE.getEmojisByTag(displayText);
    }

    /**
     * existingEmojis is shared across calls, so an emoji appears only once in the whole list.
     */
    private void addEmojiSuggestions(List<String> emojis, Candidate candidate, List<Candidate> defaultDst,
                                     List<Candidate> moreDst, List<String> existingEmojis) {
        if (emojis != null && emojis.size() > 0) {
            String emoji = emojis.get(0);
            if (!existingEmojis.contains(emoji)) {
                existingEmojis.add(emoji);
                Candidate item = new Candidate(4, emoji, emoji);
                item.setParent(candidate);
                defaultDst.add(item);
            }

            for (int i = 1; i < emojis.size(); i++) {
                emoji = emojis.get(i);
                if (!existingEmojis.contains(emoji)) {
                    existingEmojis.add(emoji);
                    Candidate item = new Candidate(4, emoji, emoji);
                    item.setParent(candidate);
                    moreDst.add(item);
                }
            }
        }
    }

    /**
     * updating is cleared before any replay; otherwise the replay would see itself as busy and be
     * dropped. dispatch true posts the replay to the main looper. false calls it on the current
     * thread while still holding `lock`, which works because Java monitors are reentrant.
     */
    private void finishPendingUpdate(boolean dispatch) {
        synchronized(lock) {
            FkLog.debug("Check pending: " + this.pendingUpdate + ", need dispatch: " + dispatch);
            this.updating = false;
            if (this.pendingUpdate) {
                if (dispatch) {
                    try {
                        Handler handle = new Handler(Looper.getMainLooper());
                        handle.post(new Runnable() {
                            @Override
                            public void run() {
                                FkLog.debug("updatePredictionsInBackgroundAndRefreshUI from finishPendingUpdatePredictionRequests");
                                updatePredictions();
                            }
                        });
                    }  catch (Exception e) {
                            FkLog.error("finishPendingUpdatePredictionRequests needToDispatch" + e.getLocalizedMessage());
                    }
                } else {
                    FkLog.debug("updatePredictionsInBackgroundAndRefreshUI from finishPendingUpdatePredictionRequests");
                    this.updatePredictions();
                }
            }

        }
    }

    /**
     * Runs one prediction refresh through bolts Task.callInBackground, using the swipe flag and
     * points captured when the request was made. Its `suggestions` list of Candidates hides the
     * engine's Suggestion array, which is reached through InputEngine.this.
     */
    private class SwipeTask implements  Callable {
        boolean swipeMode = false;
        List<Candidate> suggestions = new ArrayList<>();
        String currentWord = "";
        private boolean swipeFlag;
        List<com.prilanor.fancykey.model.Point> points;

        @Override
        public Object call() {
            return compute();
        }


        public SwipeTask(boolean swipe, List<com.prilanor.fancykey.model.Point> swipePoints) {
            this.swipeFlag = swipe;
            this.points = swipePoints;
        }

        public Void compute() {
            this.swipeMode = this.swipeFlag;
            boolean success = false;
            if (this.swipeMode) {
                if (this.points != null && this.points.size() >= 0) {
                    float[] xPoints = new float[this.points.size()];
                    float[] yPoints = new float[this.points.size()];
                    for (int i = 0; i < this.points.size(); ++i) {
                        xPoints[i] = this.points.get(i).getX();
                        yPoints[i] = this.points.get(i).getY();
                    }
                    success = engine.acquire(-1);
                    if (success) {
                        engine.clearSwipe();
                        engine.addSwipePath(xPoints, yPoints);
                        // Emptied before the query, so a failed query leaves no stale suggestions.
                        InputEngine.this.suggestions = new Suggestion[0];
                        Suggestion[] foundSuggestions = engine.getSwipeSuggestions();
                        if (foundSuggestions != null) {
                            InputEngine.this.suggestions = foundSuggestions;
                            hasCorrection = engine.hasCorrection();
                            success = true;
                            currentWord = engine.getCurrentWord();
                        } else {
                            FkLog.warning("Failed to get suggestions.");
                            success = false;
                        }
                        engine.release();
                    }
                } else {
                    success = true;
                }
            } else {
                success = engine.acquire(-1);
                if (success) {
                    InputEngine.this.suggestions = new Suggestion[0];
                    Suggestion[] foundSuggestions = engine.getSuggestions();
                    if (foundSuggestions != null) {
                        InputEngine.this.suggestions = foundSuggestions;
                        hasCorrection = engine.hasCorrection();
                        success = true;
                        currentWord = engine.getCurrentWord();
                    } else {
                        FkLog.warning("Failed to get suggestions.");
                        success = false;
                    }

                    engine.release();
                }
            }
            FkLog.debug("currrentWord In updatePrediction:" + currentWord);
            // On failure the listener is not called, and a pending request is retried from the
            // main thread.
            if (!success) {
                FkLog.warning("Failed to go on with updating predictions, schedule for next cycle.");
                finishPendingUpdate(true);
            } else {
                // With predictions off and no swipe, only the correction flag is reported.
                if (predictionsEnabled || this.swipeMode) {
                    suggestions = buildSuggestionList();
                    if (swipeMode) {
                        if (suggestions.size() > 0) {
                            // The top swipe candidate is inserted into the engine and committed
                            // with a trailing space, so "hello" is committed as "hello ".
                            Candidate firstCandiate = suggestions.get(0);
                            engine.acquire(-1);
                            engine.insertText(firstCandiate.getDisplayText(), true);
                            engine.release();
                            skipNextCorrection = false;
                            if (!ignoreSwipe)
                                insertFancyText(firstCandiate.getDisplayText() + " ", currentWord);
                        } else {
                            // An empty swipe result shows a single type 6 placeholder instead of
                            // an empty bar.
                            Candidate item = new Candidate();
                            item.setType(6);
                            item.setText("Please Swipe Again");
                            item.setDisplayText("Please Swipe Again");
                            suggestions.add(item);
                        }
                        if (notifyUi) {
                            engine.acquire(-1);
                            hasCorrection = engine.hasCorrection();
                            engine.release();
                        }
                    }
                    // Called on the background thread that runs this task.
                    listener.onSuggestions(suggestions);

                    if (notifyUi) {
                        listener.onHasCorrectionChanged(hasCorrection);
                    }
                } else if (notifyUi) {
                    listener.onHasCorrectionChanged(hasCorrection);
                }

                finishPendingUpdate(false);
            }
            return null;
        }


    }
    /**
     * Looks up the language's zip name, copies that file from the app assets into the files
     * directory and unzips it there. A failed lookup is logged, and nothing is copied.
     */
    private void downloadLanguageFile(String lauguage) {
        String zipName = null;
        try {
            zipName = LanguageManager.getInstance().findLanguage(lauguage).getZipName();
        } catch (Exception e) {
            FkLog.error(e.getLocalizedMessage());
        }
        if (!TextUtils.isEmpty(zipName)) {
            String zipPath = appContext.getFilesDir() + "/" + zipName;

            AssetCopier.copy(appContext, zipName, zipPath);
            ArchiveUtils.unzip(zipPath);
        }
    }

    /**
     * With fewer than three rows, the layout is not passed to the engine. Width and height are
     * truncated to int, and the key width is scaled by 1.8, so 40 becomes 72.
     */
    public void setKeyboardLayout(List<List<Key>> keyboardLayout, float width, float height, float keyWidth) {
        if (keyboardLayout == null) {
            return;
        }

        if (keyboardLayout.size() < 3) {
            FkLog.warning("WARNING: passed in button array has less expected items.");
        } else {
            this.engine.setKeyboardLayout(keyboardLayout, (int)width, (int)height, keyWidth * 1.8f);
        }
    }
}
