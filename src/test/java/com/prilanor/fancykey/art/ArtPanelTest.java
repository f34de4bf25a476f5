package com.prilanor.fancykey.art;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fancykey.theme.minecube.R;
import com.prilanor.fancykey.Constant.ArtCategory;
import com.prilanor.fancykey.FancyApplication;
import com.prilanor.fancykey.controller.ArtHelper;
import com.prilanor.fancykey.controller.SharedPreferenceManager;
import com.prilanor.fancykey.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArtPanelTest {

    /** Starts the app with storage granted and the companion keyboard enabled (typing area shown). */
    public static MainActivity startWithKeyboardEnabled() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Shadows.shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(
                        new InputMethodInfo("com.prilanor.fancykey", "com.prilanor.fancykey.Ime", "FancyKey", null)));
        com.prilanor.fancykey.utils.AppLauncher.init(app); // TEMP
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(R.id.frameLayout);
        for (int i = 0; i < 400 && content.getChildCount() == 0; i++) {
            Thread.sleep(25);
            idle();
        }
        return activity;
    }

    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> texts(List<ArtEntry> entries) {
        List<String> texts = new ArrayList<>();
        for (ArtEntry entry : entries) {
            texts.add(entry.getText());
        }
        return texts;
    }

    private static List<String> shown(RecyclerView grid) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            TextView label = grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.art_text);
            assertTrue(label.getBackground() instanceof RoundedStateDrawable);
            texts.add(label.getText().toString());
        }
        return texts;
    }

    @Test
    public void artTabShowsTheSavedCategoryCommitsAnEntryAndListsItInHistory() throws InterruptedException {
        MainActivity activity = startWithKeyboardEnabled();
        FancyApplication app = (FancyApplication) activity.getApplication();
        app.setArtCategory(ArtCategory.MOOD.getName());
        activity.onTabSelected(3);
        idle();
        RecyclerView grid = activity.findViewById(R.id.rv_artGrid);
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_mood)).isChecked());
        assertEquals(2, ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(texts(ArtHelper.INSTANCE.getArtTypes().get("mood")), shown(grid));

        int[] buttons = {R.id.rb_greeting, R.id.rb_love, R.id.rb_celebration, R.id.rb_dailylife, R.id.rb_symbol};
        String[] names = {"greeting", "love", "celebration", "dailylife", "symbol"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            idle();
            List<String> expected = texts(ArtHelper.INSTANCE.getArtTypes().get(names[i]));
            assertTrue(expected.size() >= 4);
            assertEquals(expected, shown(grid));
        }

        TextView typingArea = activity.findViewById(R.id.et_test_input_area);
        String before = typingArea.getText().toString();
        String art = shown(grid).get(1);
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.art_text).performClick();
        idle();
        assertEquals(before + art, typingArea.getText().toString());
        activity.findViewById(R.id.ib_delete).performClick();
        idle();
        assertEquals(before + art.substring(0, art.length() - 1), typingArea.getText().toString());
        activity.findViewById(R.id.ib_done).performClick();
        idle();
        assertEquals(before + art.substring(0, art.length() - 1) + "\n", typingArea.getText().toString());

        // history chosen, then the tab left and opened again: it reopens on history
        activity.findViewById(R.id.rb_history).performClick();
        activity.onTabSelected(1);
        activity.onTabSelected(3);
        idle();
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_history)).isChecked());
        assertEquals(Collections.singletonList(art), shown((RecyclerView) activity.findViewById(R.id.rv_artGrid)));
    }

    @Test
    public void historyPutsTheLatestFirstOnceAndKeepsItInTheSettings() {
        ArtHelper helper = ArtHelper.INSTANCE;
        assertTrue(helper.getArtHistroy().isEmpty());
        List<ArtEntry> love = helper.getArtTypes().get("love");
        List<ArtEntry> symbol = helper.getArtTypes().get("symbol");
        helper.addArtHistory(love.get(0));
        helper.addArtHistory(symbol.get(2));
        helper.addArtHistory(love.get(3));
        helper.addArtHistory(love.get(0));
        assertEquals(Arrays.asList(love.get(0).getText(), love.get(3).getText(), symbol.get(2).getText()),
                texts(helper.getArtHistroy()));
        assertTrue(SharedPreferenceManager.INSTANCE.getArtHistory().startsWith(love.get(0).getText()));
    }
}
