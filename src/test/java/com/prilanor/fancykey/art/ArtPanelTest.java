/*
 * Covers the art panel. The first test runs it through MainActivity: it opens the art tab on the
 * saved category and checks the grid against ArtHelper's entries for each category button. It then
 * commits an entry into the typing area, uses delete and done, and checks that the tab reopens on
 * history holding that entry. The second test drives ArtHelper's history directly, checking
 * newest-first order without duplicates and the stored settings string.
 */
package com.prilanor.fancykey.art;

import static com.prilanor.fancykey.AppStart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fancykey.theme.minecube.R;
import com.prilanor.fancykey.AppStart;
import com.prilanor.fancykey.FancyApplication;
import com.prilanor.fancykey.controller.ArtHelper;
import com.prilanor.fancykey.controller.SharedPreferenceManager;
import com.prilanor.fancykey.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArtPanelTest {

    /** Starts the app with the companion keyboard enabled (the typing area shows) and the tab bar shown. */
    public static MainActivity startWithKeyboardEnabled() throws InterruptedException {
        MainActivity activity = AppStart.start(true);
        // the tab bar shows in place of the candidate bar while there is nothing to suggest
        activity.onSuggestions(Collections.emptyList());
        idle();
        return activity;
    }

    /**
     * Reduces entries to their text so that lists compare by content.
     */
    private static List<String> texts(List<ArtEntry> entries) {
        List<String> texts = new ArrayList<>();
        for (ArtEntry entry : entries) {
            texts.add(entry.getText());
        }
        return texts;
    }

    /** The texts the grid shows, each on its rounded background. */
    private static List<String> shown(MainActivity activity) {
        // Each position needs a laid-out view holder, since findViewHolderForAdapterPosition
        // returns null for items that are not bound.
        RecyclerView grid = activity.findViewById(R.id.rv_artGrid);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            TextView label = grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.art_text);
            assertTrue(label.getBackground() instanceof RoundedStateDrawable);
            texts.add(label.getText().toString());
        }
        return texts;
    }

    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the main-looper tasks the click posted before the caller checks the result.
        idle();
    }

    @Test
    public void artTabShowsTheSavedCategoryCommitsAnEntryAndListsItInHistory() throws InterruptedException {
        MainActivity activity = startWithKeyboardEnabled();
        ((FancyApplication) activity.getApplication()).setArtCategory("mood");
        // Tab 3 is the art panel, which should open on the category saved just above.
        activity.onTabSelected(3);
        idle();
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_mood)).isChecked());
        RecyclerView grid = activity.findViewById(R.id.rv_artGrid);
        assertEquals(2, ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(texts(ArtHelper.INSTANCE.getArtTypes().get("mood")), shown(activity));
        int[] ids = {R.id.rb_greeting, R.id.rb_love, R.id.rb_celebration, R.id.rb_dailylife, R.id.rb_symbol};
        String[] names = {"greeting", "love", "celebration", "dailylife", "symbol"};
        for (int i = 0; i < ids.length; i++) {
            click(activity, ids[i]);
            assertEquals(texts(ArtHelper.INSTANCE.getArtTypes().get(names[i])), shown(activity));
        }

        TextView typing = activity.findViewById(R.id.et_test_input_area);
        String before = typing.getText().toString();
        // The entry at adapter position 1 is committed, and its text should be appended to what
        // the typing area already held.
        String art = shown(activity).get(1);
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.art_text).performClick();
        idle();
        assertEquals(before + art, typing.getText().toString());
        click(activity, R.id.ib_delete);
        // Delete removes one character, the last of the art text. Example: before "ab" and art
        // "xyz" leave "abxy".
        String deleted = before + art.substring(0, art.length() - 1);
        assertEquals(deleted, typing.getText().toString());
        // Done appends a newline to the text.
        click(activity, R.id.ib_done);
        assertEquals(deleted + "\n", typing.getText().toString());

        // history chosen, the tab left and opened again: it reopens on history, which holds the entry
        click(activity, R.id.rb_history);
        // Leaving for tab 1 and coming back rebuilds the panel from the saved category, now
        // history.
        activity.onTabSelected(1);
        activity.onTabSelected(3);
        idle();
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_history)).isChecked());
        assertEquals(Collections.singletonList(art), shown(activity));
    }

    @Test
    public void historyPutsTheLatestFirstOnceAndKeepsItInTheSettings() {
        ArtHelper helper = ArtHelper.INSTANCE;
        // History must start empty for the expected order below to hold.
        assertTrue(helper.getArtHistroy().isEmpty());
        List<ArtEntry> love = helper.getArtTypes().get("love");
        ArtEntry symbol = helper.getArtTypes().get("symbol").get(2);
        // Adds love 0, symbol 2, love 3, then love 0 again. Each add moves the entry to the front,
        // and the repeat replaces love 0's older place, leaving love 0, love 3, symbol.
        for (ArtEntry entry : Arrays.asList(love.get(0), symbol, love.get(3), love.get(0))) {
            helper.addArtHistory(entry);
        }
        assertEquals(texts(Arrays.asList(love.get(0), love.get(3), symbol)), texts(helper.getArtHistroy()));
        // The string kept in the settings begins with the newest entry's text.
        assertTrue(SharedPreferenceManager.INSTANCE.getArtHistory().startsWith(love.get(0).getText()));
    }
}
