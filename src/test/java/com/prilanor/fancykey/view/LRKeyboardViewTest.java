/*
 * Drives the keyboard preview of MainActivity with simulated touches and checks typed words,
 * one-shot shift and caps lock, layout switching, the number row, the tab bar pages and the
 * fallback to the qwerty layout. Each test resets the input engine, starts the activity through
 * AppStart.start(true) and waits until the engine accepts "hi" as a word. The helpers build on one
 * another: press turns a key code into the pixel centre of that key and sends a down and an up
 * event, tap presses a series of keys on the controller's current view, and word and typed read
 * back the engine's current word and the test input field.
 */
package com.prilanor.fancykey.view;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fancykey.theme.minecube.R;
import com.prilanor.fancykey.AppStart;
import com.prilanor.fancykey.controller.LRKeyboardController;
import com.prilanor.fancykey.controller.SharedPreferenceManager;
import com.prilanor.fancykey.fancytabbar.FancyTabBar;
import com.prilanor.fancykey.keyboard.KeyDescriptor;
import com.prilanor.fancykey.keyboard.Keyboard;
import com.prilanor.fancykey.pager.KeyboardPagerAdapter;
import com.prilanor.fancykey.prediction.InputEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;

import static com.prilanor.fancykey.AppStart.await;
import static com.prilanor.fancykey.AppStart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Typing on the themed keyboard preview, from the app's start with the companion keyboard enabled. */
@RunWith(RobolectricTestRunner.class)
public class LRKeyboardViewTest {
    private MainActivity activity;
    private LRKeyboardController controller;

    @Before
    public void start() throws Exception {
        // the engine is process-wide: drop what an earlier test loaded
        InputEngine.getInstance(RuntimeEnvironment.getApplication()).reset();
        activity = AppStart.start(true);
        // Blocks until the engine reports "hi" as a valid word, so the typing checks run only once
        // the engine knows that word.
        await(true, () -> activity.getKeyboardEngine().isValidWord("hi", false));
        controller = activity.getLrKeyboardController();
        assertEquals(0, SharedPreferenceManager.INSTANCE.getNeedEngine());
    }

    /**
     * Builds a one-off event at view-local coordinates and recycles it after dispatch; downTime
     * and eventTime are both 0, so a long press comes only from idling the looper in press.
     */
    private void touch(View target, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Presses the key with this code on the keyboard view, through the MultiView above it. */
    private void press(LRKeyboardView view, String code, boolean longPress) {
        // Key geometry is fractional: x and width are parts of the view's width. For example, a
        // key at x 0.05 and width 0.1 on a 720-wide view is aimed at (0.05 + 0.05) * 720 = 72.
        KeyDescriptor key = view.getKeyboard().getKey(code);
        float x = (key.x + key.width / 2) * view.getWidth();
        // The height is shared evenly among the rows, so row 1 of four rows on a 200-high view is
        // aimed at 1.5 * 200 / 4 = 75.
        float y = (key.row + 0.5f) * view.getHeight() / view.getKeyboard().getRows().size();
        // The keyboard view takes touches through its parent, but a number-row view is touched
        // directly.
        View target = view instanceof NumberRowKeyboardView ? view : (View) view.getParent();
        touch(target, MotionEvent.ACTION_DOWN, x, y);
        if (longPress) {
            // Moving the main looper's clock past the long-press timeout, with 50 ms to spare,
            // lets the pending long-press fire before the up event.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        }
        touch(target, MotionEvent.ACTION_UP, x, y);
        // Runs the work that the release posted, so the next assertion sees its effect.
        idle();
    }

    private void tap(String... codes) {
        for (String code : codes) {
            press(controller.getKeyboardView(), code, false);
        }
    }

    private String word() {
        return activity.getKeyboardEngine().getCurrentWord();
    }

    private String typed() {
        return ((TextView) activity.findViewById(R.id.et_test_input_area)).getText().toString();
    }

    /**
     * Returns the first direct child of the given type, or null when there is none; grandchildren
     * are not searched.
     */
    private static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                return type.cast(group.getChildAt(i));
            }
        }
        return null;
    }

    /**
     * Forces an exact size and lays the view out at the origin; press needs a nonzero width and
     * height to place its touches.
     */
    private static void size(View view, int w, int h) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
    }

    @Test
    public void keysTypeShiftLayoutsDeleteAndNumberRow() throws Exception {
        // With a zero width, every computed touch would land at x 0.
        assertTrue(controller.getKeyboardView().getWidth() > 0);
        tap("h", "i");
        assertEquals("hi", word());
        // the space writes the candidate bar's first word
        await("hi", ((CandidateView) activity.findViewById(R.id.candidateView))::getFirstSuggestion);
        tap(" ");
        await("hi ", this::typed);

        // one capital, then lower case again
        tap("leftShift", "h", "i");
        assertEquals("Hi", word());
        assertFalse(controller.isCapitalized());
        // Delete drops the last letter of the word being built, so "Hi" becomes "H".
        tap("delete");
        assertEquals("H", word());

        // a long press locks capitals until shift is tapped again
        press(controller.getKeyboardView(), "leftShift", true);
        tap("i", "o");
        assertEquals("HIO", word());
        assertTrue(controller.isCapsLocked());
        // Tapping shift while caps lock is on ends the lock, so the k comes out in lower case.
        tap("leftShift", "k");
        assertEquals("HIOk", word());

        // oneTwoThree and oneTwoThree1 switch between the two symbol keyboards, and abc returns to
        // the text keyboard.
        tap("oneTwoThree");
        assertSame(controller.getSymbolsNumKeyboard(), controller.getKeyboardView().getKeyboard());
        tap("oneTwoThree1");
        assertSame(controller.getSymbolsOthersKeyboard(), controller.getKeyboardView().getKeyboard());
        tap("oneTwoThree");
        assertSame(controller.getSymbolsNumKeyboard(), controller.getKeyboardView().getKeyboard());
        tap("abc");
        assertSame(controller.getTextKeyboard(), controller.getKeyboardView().getKeyboard());

        // the number row of the tab pager types digits; under a one-shot shift a digit, which is
        // no key of the text keyboard, keeps the shift for the next letter
        ViewPager pager = (ViewPager) activity.findViewById(R.id.tab_view_pager);
        // The pager and its number row are sized by hand so that press can aim at the "4" key.
        size(pager, 720, 80);
        NumberRowKeyboardView numberRow = find(pager, NumberRowKeyboardView.class);
        size(numberRow, 720, 80);
        tap("leftShift");
        press(numberRow, "4", false);
        assertEquals("HIOk4", word());
        assertTrue(controller.isCapitalized());
    }

    @Test
    public void tabBarShowsFontTypingEmojiAndArtPages() throws Exception {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.tab_view_pager);
        FancyTabBar tabBar = ((KeyboardPagerAdapter) pager.getAdapter()).getTabBar();
        ViewGroup content = (ViewGroup) activity.findViewById(R.id.frameLayout);
        // Expected view id for each tab index; tab 1 is checked by its type instead, so its slot
        // holds 0.
        int[] ids = {R.id.fontRecyclerView, 0, R.id.rv_emojiGrid, R.id.rv_artGrid};
        for (int tab : new int[]{0, 2, 3, 1}) {
            // The bar is given a width of 400, so with four equal tabs of 100 px, tab * 100 + 50
            // hits the centre of a tab; for example, 250 hits tab 2.
            size(tabBar, 400, 48);
            touch(tabBar, MotionEvent.ACTION_DOWN, tab * 100 + 50, 24);
            touch(tabBar, MotionEvent.ACTION_UP, tab * 100 + 50, 24);
            // Lets the page switch finish before the content frame is read.
            AppStart.settle();
            View page = content.getChildAt(0);
            if (tab == 1) {
                assertTrue(page instanceof MultiView);
            } else {
                assertNotNull("tab " + tab, page.findViewById(ids[tab]));
            }
        }
    }

    /** Shift works only on the text keyboard; a layout without a stored file falls back to qwerty. */
    @Test
    public void shiftAndLayoutRules() throws Exception {
        tap("oneTwoThree");
        // Toggling shift on a symbols keyboard leaves the case unchanged.
        controller.onShiftToggle();
        assertFalse(controller.isCapitalized());
        tap("abc");

        Keyboard qwerty = controller.getTextKeyboard();
        // the nine keys of the middle row are centred; the space key's code is a space
        assertEquals(0.05f, qwerty.getKey("a").x, 0.001f);
        // Row 3, key 3 of the qwerty layout is the space key.
        assertEquals(" ", qwerty.getRows().get(3).get(3).code);

        // Dvorak has no stored layout file, so updateTextKeyboard reuses the qwerty keyboard
        // object itself.
        SharedPreferenceManager.INSTANCE.setLayout(SharedPreferenceManager.INSTANCE.getLanguage(), "Dvorak");
        controller.updateTextKeyboard();
        assertSame(controller.getQwertyKeyboard(), controller.getTextKeyboard());

        // the redraw that a case change posts finds the view released, and skips it
        controller.setCapitalType(LRKeyboardController.CapitalType.CAPITAL_ONCE);
        // The view is released before idling; the test passes if idle() throws nothing.
        controller.releaseKeyboardView();
        idle();
    }
}
