package com.prilanor.fancykey.prediction;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.fancykey.theme.minecube.R;
import com.prilanor.fancykey.controller.SharedPreferenceManager;
import com.prilanor.fancykey.keyboard.KeyDescriptor;
import com.prilanor.fancykey.view.CandidateView;
import com.prilanor.fancykey.view.LRKeyboardView;
import com.prilanor.fancykey.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** Predictions, auto-correction, revert and swipe typing from the app's start with the companion keyboard enabled. */
@RunWith(RobolectricTestRunner.class)
public class PredictionTest {
    private MainActivity activity;

    private void settle() throws InterruptedException {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Thread.sleep(20);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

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

    private void await(String expected, Callable<String> actual) throws Exception {
        for (int i = 0; i < 250 && !actual.call().equals(expected); i++) {
            settle();
        }
        assertEquals(expected, actual.call());
    }

    @Test
    public void typingPredictsCommitsCorrectsRevertsAndSwipes() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<InputMethodInfo> imes = Collections.singletonList(
                new InputMethodInfo("com.prilanor.fancykey", "com.prilanor.fancykey.FancyKeyService", "FancyKey", null));
        Shadows.shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(imes);
        // the engine is process-wide: drop what an earlier test loaded, so the wait sees this start's language setup
        InputEngine.getInstance(app).reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 250 && (activity.getLrKeyboardController() == null
                || !activity.getKeyboardEngine().isValidWord("hello", false)); i++) {
            settle();
        }

        // "hel" shows itself, then completions by frequency; a tap writes the word and a space
        key("h", "e", "l");
        await("hel help hello ", () -> bar(3));
        for (Candidate candidate : bar()) {
            if (candidate.getText().equals("hello")) {
                activity.commitSuggestion(candidate);
            }
        }
        await("hello ", this::typed);

        // a drag over h-e-l-o inserts "hello"
        SharedPreferenceManager.INSTANCE.setSwipeEnable(true);
        LRKeyboardView keyboard = activity.getLrKeyboardController().getKeyboardView();
        int action = MotionEvent.ACTION_DOWN;
        for (char c : "helo".toCharArray()) {
            KeyDescriptor k = keyboard.getKeyboard().getKey(String.valueOf(c));
            float y = (k.row + 0.5f) * keyboard.getHeight() / keyboard.getKeyboard().getRows().size();
            ((View) keyboard.getParent()).dispatchTouchEvent(
                    MotionEvent.obtain(0, 0, action, (k.x + k.width / 2) * keyboard.getWidth(), y, 0));
            action = c == 'l' ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
        }
        await("hello hello ", this::typed);

        // "teh" offers "the" first, and a space writes it; the next delete brings "teh" back
        key("t", "e", "h");
        await("the teh ", () -> bar(2));
        key(" ");
        await("hello hello the ", this::typed);
        key("delete");
        await("teh", ((CandidateView) activity.findViewById(R.id.candidateView))::getFirstSuggestion);
        assertEquals("teh", activity.getKeyboardEngine().getCurrentWord());
    }
}
