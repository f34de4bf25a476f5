/*
 * Checks the font panel and FontHelper's character mapping. The first test starts the app with the
 * keyboard enabled, opens tab 0, picks row 1, and then types "hello" key by key so that the space
 * commits the candidate in the chosen font; reopening the panel shows the check has moved. The
 * second test calls transFont directly after setFont with several codes, including a negative one,
 * and then restores the font from the saved preference code. Both tests change the font held by
 * the FontHelper singleton.
 */
package com.prilanor.fancykey.font;

import static com.prilanor.fancykey.AppStart.await;
import static com.prilanor.fancykey.AppStart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fancykey.theme.minecube.R;
import com.prilanor.fancykey.art.ArtPanelTest;
import com.prilanor.fancykey.controller.FontHelper;
import com.prilanor.fancykey.controller.SharedPreferenceManager;
import com.prilanor.fancykey.prediction.InputEngine;
import com.prilanor.fancykey.view.CandidateView;
import com.prilanor.fancykey.view.MainActivity;
import com.prilanor.fancykey.view.MultiView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FontPanelTest {

    /**
     * Builds a string from code points, so characters outside the basic plane, which take two
     * chars each, are written as one number.
     */
    private static String cp(int... codePoints) {
        return new String(codePoints, 0, codePoints.length);
    }

    /** Asserts that only the row of the given font shows the check mark. */
    private static void assertChecked(MainActivity activity, int code) {
        // One row per font: row i stands for font code i, and exactly that row's check mark is
        // visible.
        RecyclerView list = activity.findViewById(R.id.fontRecyclerView);
        assertEquals(FontHelper.INSTANCE.getFonts().size(), list.getAdapter().getItemCount());
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition returns null for a row that is not laid out, so
            // this expects every font row to be on screen.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(i == code ? View.VISIBLE : View.GONE, row.findViewById(R.id.font_chosen).getVisibility());
        }
    }

    @Test
    public void choosingAFontChecksItReturnsToTypingAndTypedTextComesOutInIt() throws Exception {
        // the engine is process-wide: drop what an earlier test loaded, so the wait below sees this start's
        InputEngine.getInstance(RuntimeEnvironment.getApplication()).reset();
        MainActivity activity = ArtPanelTest.startWithKeyboardEnabled();
        // Tab 0 is the font list.
        activity.onTabSelected(0);
        idle();
        // At first start font 0, which leaves text as typed, is the checked one.
        assertChecked(activity, 0);

        RecyclerView list = activity.findViewById(R.id.fontRecyclerView);
        TextView bold = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.font_name);
        // Row 1 writes its own name in its font, four code points long.
        assertEquals(cp(0x1D401, 0x1D428, 0x1D425, 0x1D41D), bold.getText().toString());
        bold.performClick();
        idle();
        assertEquals(bold.getText() + " is chosen", ShadowToast.getTextOfLatestToast());
        // After the pick the frame's first child is the MultiView keyboard, so the panel has
        // handed back to typing.
        assertTrue(((ViewGroup) activity.findViewById(R.id.frameLayout)).getChildAt(0) instanceof MultiView);

        // Waits for the dictionary to load; before that, the space might have no candidate to
        // write.
        await(true, () -> activity.getKeyboardEngine().isValidWord("hello", false));
        TextView typing = activity.findViewById(R.id.et_test_input_area);
        String before = typing.getText().toString();
        for (String key : new String[]{"h", "e", "l", "l", "o"}) {
            activity.onKeyInput(key, key, null);
        }
        // the space writes the candidate bar's first word
        await("hello", ((CandidateView) activity.findViewById(R.id.candidateView))::getFirstSuggestion);
        activity.onKeyInput(" ", " ", null);
        // The five letters come out as five mapped code points, while the trailing space is kept
        // as typed.
        await(before + cp(0x1D421, 0x1D41E, 0x1D425, 0x1D425, 0x1D428) + " ", () -> typing.getText().toString());

        activity.onTabSelected(0);
        idle();
        // The choice sticks: reopening the panel checks row 1.
        assertChecked(activity, 1);
    }

    @Test
    public void transFontMapsLettersAndDigitsWithTheFontsHolesAndLeavesTheRest() {
        FontHelper fonts = FontHelper.INSTANCE;
        String text = "Rh0 z9-é!";
        fonts.setFont(0);
        // Font 0 returns the text unchanged.
        assertEquals(text, fonts.transFont(text));
        fonts.setFont(1); // bold: capitals, small letters, digits
        // Only R, h, 0, z and 9 change; the space, '-', 'é' and '!' fall outside the mapped
        // ranges.
        assertEquals(cp(0x1D411, 0x1D421, 0x1D7CE) + " " + cp(0x1D433, 0x1D7D7) + "-é!", fonts.transFont(text));
        // Mapping an already mapped string changes nothing more, so transFont can be applied twice
        // without harm.
        assertEquals(fonts.transFont(text), fonts.transFont(fonts.transFont(text)));
        fonts.setFont(2); // italic: h is the Planck constant, no digits
        // The digits 0 and 9 are left as they are because this font maps none.
        assertEquals(cp(0x1D445, 0x210E) + "0 " + cp(0x1D467) + "9-é!", fonts.transFont(text));
        fonts.setFont(-2); // the tip item is no font
        assertEquals(text, fonts.transFont(text));

        // Stores code 7 in the preferences; restoreFontTranslation reads it back, so both a letter
        // and a digit map afterwards.
        SharedPreferenceManager.INSTANCE.setFontCode(7);
        fonts.restoreFontTranslation();
        assertEquals(cp(0x1D68A, 0x1D7F7), fonts.transFont("a1"));
    }
}
