package com.prilanor.fancykey.prediction;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        CandidateView view = (CandidateView) activity.findViewById(R.id.candidateView);
        List<Candidate> list = (List<Candidate>) field.get(view);
        return view.getVisibility() == View.VISIBLE && list != null ? list : Collections.<Candidate>emptyList();
    }

    private String barText() throws Exception {
        StringBuilder s = new StringBuilder();
        for (Candidate candidate : bar()) {
            s.append(candidate.getDisplayText()).append(' ');
        }
        return s.toString();
    }

    private String typed() {
        return ((TextView) activity.findViewById(R.id.et_test_input_area)).getText().toString();
    }

    private void key(String... keys) throws InterruptedException {
        for (String key : keys) {
            activity.onKeyInput(key, key, null);
            for (int i = 0; i < 5; i++) {
                settle();
            }
        }
    }

    private void await(String what, String expected, Callable<String> actual) throws Exception {
        for (int i = 0; i < 250 && !actual.call().equals(expected); i++) {
            settle();
        }
        assertEquals(what, expected, actual.call());
    }

    private interface Callable<T> {
        T call() throws Exception;
    }

    @Test
    public void typingPredictsCommitsCorrectsRevertsAndSwipes() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<InputMethodInfo> imes = Collections.singletonList(
                new InputMethodInfo("com.prilanor.fancykey", "com.prilanor.fancykey.FancyKeyService", "FancyKey", null));
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        Shadows.shadowOf(imm).setEnabledInputMethodInfoList(imes);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 250 && !activity.getKeyboardEngine().isValidWord("hello", false); i++) {
            settle();
        }

        // "hel" shows itself, then completions such as "hello"; a tap writes the word and a space
        key("h", "e", "l");
        await("bar", "hel", new Callable<String>() {
            public String call() throws Exception {
                return bar().isEmpty() ? "" : bar().get(0).getDisplayText();
            }
        });
        assertTrue(barText(), barText().contains(" hello "));
        for (Candidate candidate : bar()) {
            if (candidate.getText().equals("hello")) {
                activity.commitSuggestion(candidate);
            }
        }
        await("typed", "hello ", new Callable<String>() {
            public String call() {
                return typed();
            }
        });

        // a drag over h-e-l-o inserts "hello"
        SharedPreferenceManager.INSTANCE.setSwipeEnable(true);
        LRKeyboardView keyboard = activity.getLrKeyboardController().getKeyboardView();
        View target = (View) keyboard.getParent();
        int action = MotionEvent.ACTION_DOWN;
        for (char c : "helo".toCharArray()) {
            KeyDescriptor k = keyboard.getKeyboard().getKey(String.valueOf(c));
            float x = (k.x + k.width / 2) * keyboard.getWidth();
            float y = (k.row + 0.5f) * keyboard.getHeight() / keyboard.getKeyboard().getRows().size();
            MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
            target.dispatchTouchEvent(event);
            action = c == 'l' ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
        }
        await("typed", "hello hello ", new Callable<String>() {
            public String call() {
                return typed();
            }
        });

        // "teh" and a space write "the"; the next delete brings "teh" back as the current word
        key("t", "e", "h");
        await("bar", "the teh ", new Callable<String>() {
            public String call() throws Exception {
                return barText().substring(0, Math.min(8, barText().length()));
            }
        });
        key(" ");
        await("typed", "hello hello the ", new Callable<String>() {
            public String call() {
                return typed();
            }
        });
        key("delete");
        await("bar", "teh", new Callable<String>() {
            public String call() {
                return ((CandidateView) activity.findViewById(R.id.candidateView)).getFirstSuggestion();
            }
        });
        assertEquals("teh", activity.getKeyboardEngine().getCurrentWord());
    }
}
