package com.prilanor.fancykey.prediction;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fancykey.theme.minecube.R;
import com.prilanor.fancykey.AppStart;
import com.prilanor.fancykey.controller.SharedPreferenceManager;
import com.prilanor.fancykey.keyboard.KeyDescriptor;
import com.prilanor.fancykey.utils.DensityUtils;
import com.prilanor.fancykey.view.CandidateView;
import com.prilanor.fancykey.view.LRKeyboardView;
import com.prilanor.fancykey.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import static com.prilanor.fancykey.AppStart.await;
import static com.prilanor.fancykey.AppStart.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Predictions, auto-correction, revert and swipe typing from the app's start with the companion keyboard enabled. */
@RunWith(RobolectricTestRunner.class)
public class PredictionTest {
    private MainActivity activity;

    @SuppressWarnings("unchecked")
    private List<Candidate> bar() throws Exception {
        Field field = CandidateView.class.getDeclaredField("suggestions");
        field.setAccessible(true);
        View view = activity.findViewById(R.id.candidateView);
        return view.getVisibility() == View.VISIBLE ? (List<Candidate>) field.get(view) : Collections.<Candidate>emptyList();
    }

    /** The first words of the candidate bar, emoji left out. */
    private String bar(int count) throws Exception {
        StringBuilder s = new StringBuilder();
        for (Candidate candidate : bar()) {
            if (candidate.getType() != 4 && count-- > 0) {
                s.append(candidate.getDisplayText()).append(' ');
            }
        }
        return s.toString();
    }

    private String typed() {
        return ((TextView) activity.findViewById(R.id.et_test_input_area)).getText().toString();
    }

    private void key(String... keys) throws InterruptedException {
        for (String key : keys) {
            activity.onKeyInput(key, key, null);
            settle();
        }
    }

    @Test
    public void typingPredictsCommitsCorrectsRevertsAndSwipes() throws Exception {
        // the engine is process-wide: drop what an earlier test loaded, so the wait sees this start's language setup
        InputEngine.getInstance(RuntimeEnvironment.getApplication()).reset();
        activity = AppStart.start(true);
        await(true, () -> activity.getKeyboardEngine().isValidWord("hello", false));

        // "hel" shows itself, then completions by frequency; a tap writes the word and a space
        key("h", "e", "l");
        await("hel help hello ", () -> bar(3));
        // a finger that slides off every candidate before it lifts commits none
        CandidateView candidates = activity.findViewById(R.id.candidateView);
        Canvas canvas = new Canvas(Bitmap.createBitmap(candidates.getWidth(), 100, Bitmap.Config.ARGB_8888));
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // down on the first word, whatever its width; then off to the bar's left edge
            int x = action == MotionEvent.ACTION_DOWN ? DensityUtils.dpToPx(48) : 1;
            candidates.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 20, 0));
            candidates.draw(canvas);
        }
        settle();
        assertEquals("", typed());
        for (Candidate candidate : bar()) {
            if (candidate.getText().equals("hello")) {
                activity.commitSuggestion(candidate);
            }
        }
        await("hello ", this::typed);

        // a drag over h-e-l-o inserts "hello"; a drag that matches no word asks for another
        SharedPreferenceManager.INSTANCE.setSwipeEnable(true);
        swipe("helo");
        await("hello hello ", this::typed);
        swipe("zxc");
        await("Please Swipe Again ", () -> bar(1));
        assertEquals("hello hello ", typed());

        // "teh" offers "the" first, and a space writes it; the next delete brings "teh" back
        key("t", "e", "h");
        await("the teh ", () -> bar(2));
        key(" ");
        await("hello hello the ", this::typed);
        key("delete");
        await("teh", ((CandidateView) activity.findViewById(R.id.candidateView))::getFirstSuggestion);
        assertEquals("teh", activity.getKeyboardEngine().getCurrentWord());

        // ',' '.' and return end a word as typed, or corrected; a space still writes the word
        key(" ", "f", "i", "n", "e", ",");
        await(true, () -> typed().endsWith(" fine,"));
        key("o", "k", "return", "t", "e", "h", ".", "g", "o", "o", "d");
        await("good ", () -> bar(1));
        key(" ");
        await(true, () -> typed().endsWith(" fine,ok\nthe.good "));

        // a word with an emoji tag shows its emoji beside it; a tap on the emoji writes it
        key("h", "a", "p", "p", "y");
        Candidate emoji = null;
        for (int i = 0; i < 250 && emoji == null; i++) {
            settle();
            for (Candidate candidate : bar()) {
                if (candidate.getType() == 4 && emoji == null) {
                    emoji = candidate;
                }
            }
        }
        String picked = emoji.getText();
        activity.commitSuggestion(emoji);
        await(true, () -> typed().endsWith(picked));

        // texts sent faster than the screen takes them are all written, in turn
        activity.commitText("a", false);
        activity.commitText("b", false);
        await(true, () -> typed().endsWith(picked + "ab"));

        // without its language files the engine's set-up fails, and says so
        Field context = InputEngine.class.getDeclaredField("appContext");
        context.setAccessible(true);
        File language = new File(((Context) context.get(null)).getFilesDir(), "en");
        assertTrue(language.renameTo(new File(language.getPath() + ".gone")));
        assertFalse(activity.getKeyboardEngine().setLanguage("English(US)"));
    }

    /** A drag through the centres of these keys, on the view on top of the keyboard. */
    private void swipe(String keys) {
        LRKeyboardView keyboard = activity.getLrKeyboardController().getKeyboardView();
        for (int i = 0; i < keys.length(); i++) {
            KeyDescriptor k = keyboard.getKeyboard().getKey(keys.substring(i, i + 1));
            float y = (k.row + 0.5f) * keyboard.getHeight() / keyboard.getKeyboard().getRows().size();
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == keys.length() - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            ((View) keyboard.getParent()).dispatchTouchEvent(
                    MotionEvent.obtain(0, 0, action, (k.x + k.width / 2) * keyboard.getWidth(), y, 0));
        }
    }
}
