/*
 * Drives the emoji panel of the main activity started by AppStart. It clicks the category radio
 * buttons and checks each grid's first cell, then taps a cell and the done and delete buttons and
 * reads the test input field. The grid fills in the background, so every read goes through
 * firstCell, which polls the adapter and idles the main looper before forcing a layout. The
 * history check depends on the pick made just before it, since history is app state shared across
 * the panel.
 */
package com.prilanor.fancykey.emoji;

import static com.prilanor.fancykey.AppStart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fancykey.theme.minecube.R;
import com.prilanor.fancykey.AppStart;
import com.prilanor.fancykey.controller.EmojiHelper;
import com.prilanor.fancykey.view.MainActivity;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The emoji tab from the app's start, with the companion keyboard enabled so text is typed. */
@RunWith(RobolectricTestRunner.class)
public class EmojiViewTest {

    /**
     * Set at the start of the test; grid() and firstCell() read their views from it.
     */
    private MainActivity activity;

    @Test
    public void emojiTabShowsEachCategoryAndCommitsPicks() throws InterruptedException {
        activity = AppStart.start(true);
        TextView typing = activity.findViewById(R.id.et_test_input_area);
        assertEquals(View.VISIBLE, typing.getVisibility());

        // the tab bar shows (in place of the candidate bar) once the engine has nothing to suggest
        activity.onSuggestions(Collections.emptyList());
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_view_pager).getVisibility());
        // Index 2 opens the emoji panel, as the face category check that follows shows.
        activity.onTabSelected(2);
        // the saved category (people at first start) is checked and its grid shown
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_face)).isChecked());
        assertEquals("\uD83D\uDE00", firstCell());

        // Parallel arrays: after clicking tabs[i], position 0 of the grid must show firsts[i].
        int[] tabs = {R.id.rb_nature, R.id.rb_symbols, R.id.rb_objects, R.id.rb_others};
        String[] firsts = {"\uD83D\uDC35", "\uD83C\uDFE7", "\uD83C\uDF83", "\uD83C\uDF0D"};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            assertEquals(firsts[i], firstCell());
        }

        activity.findViewById(R.id.rb_kaomoji).performClick();
        List<String> kaomoji = EmojiHelper.INSTANCE.getEmojiTypes().get("kaomoji");
        assertEquals(kaomoji.get(0), firstCell());
        // measured as EmojiHelper measures: the emoji cell's paint, whole pixels
        TextView cell = grid().getChildAt(0).findViewById(R.id.emoji_icon);
        for (int i = 1; i < kaomoji.size(); i++) {
            // measureText times 100 is rounded to an int and divided by 100 with integer division,
            // so widths compare in whole pixels: 12.345 px gives 1235 / 100 = 12. Equal
            // whole-pixel widths pass, so the list need only be non-decreasing.
            assertTrue(kaomoji.get(i), Math.round(cell.getPaint().measureText(kaomoji.get(i - 1)) * 100) / 100
                    <= Math.round(cell.getPaint().measureText(kaomoji.get(i)) * 100) / 100);
        }

        activity.findViewById(R.id.rb_nature).performClick();
        // Called only to wait for the nature grid to load and lay out; its text is not needed
        // here.
        firstCell();
        // Tapping the first cell's icon commits that emoji and adds it to the history.
        grid().getChildAt(0).findViewById(R.id.emoji_icon).performClick();
        idle();
        assertTrue(typing.getText().toString().endsWith("\uD83D\uDC35"));
        activity.findViewById(R.id.rb_history).performClick();
        // The history lists the newest pick first, so the emoji just typed sits at position 0.
        assertEquals("\uD83D\uDC35", firstCell());

        CharSequence before = typing.getText().toString();
        activity.findViewById(R.id.ib_done).performClick();
        idle();
        // Done appends one newline; delete then removes exactly that character, bringing the text
        // back to before.
        assertEquals(before + "\n", typing.getText().toString());
        activity.findViewById(R.id.ib_delete).performClick();
        idle();
        assertEquals(before, typing.getText().toString());
    }

    private RecyclerView grid() {
        return activity.findViewById(R.id.rv_emojiGrid);
    }

    /** Waits for the background load, lays the grid out and returns the first cell's text. */
    private String firstCell() throws InterruptedException {
        RecyclerView grid = grid();
        // Up to 1000 tries of 10 ms, about 10 s, idling each time so a result posted to the main
        // thread is handled; if nothing loads, the loop ends and getChildAt(0) below yields null.
        for (int i = 0; i < 1000 && grid.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(10);
            idle();
        }
        // An exact 1080 x 600 measure and layout make the RecyclerView create its child views;
        // without them getChildAt(0) would be null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 600);
        View first = grid.getChildAt(0);
        TextView small = first.findViewById(R.id.emoji_icon);
        TextView large = first.findViewById(R.id.emoji_icon_tv);
        // A cell shows its text in one of two TextViews; whichever is visible holds the emoji or
        // kaomoji.
        return (small.getVisibility() == View.VISIBLE ? small : large).getText().toString();
    }
}
