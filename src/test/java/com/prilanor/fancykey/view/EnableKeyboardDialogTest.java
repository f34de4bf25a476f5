/*
 * Drives EnableKeyboardDialog on a plain activity by setting the shadow input-method manager's
 * enabled list and the secure default-IME setting. It then sends the "SELECT_KEYBOARD_ACTION"
 * local broadcast and idles the main looper so the dialog re-derives its step. IME and assertStep
 * come from ShareAndTryModeTest. The first test checks that an exact package match is required for
 * both the enabled and the default step; the second checks that a cancelled dialog starts nothing
 * more.
 */
package com.prilanor.fancykey.view;

import static com.prilanor.fancykey.view.ShareAndTryModeTest.IME;
import static com.prilanor.fancykey.view.ShareAndTryModeTest.assertStep;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EnableKeyboardDialogTest {

    /** Sets the system's input-method state and lets the dialog re-derive its step. */
    private static void system(Activity activity, String defaultIme, String... enabled) {
        InputMethodInfo[] infos = new InputMethodInfo[enabled.length];
        // Each entry's package is the given name and its service is that name plus ".Ime".
        for (int i = 0; i < enabled.length; i++) infos[i] = new InputMethodInfo(enabled[i], enabled[i] + ".Ime", "ime", null);
        shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(Arrays.asList(infos));
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, defaultIme);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("SELECT_KEYBOARD_ACTION"));
        // Idling the main looper delivers the broadcast, so the step has been recomputed when this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void stepFollowsTheCompanionsPackageInTheEnabledListAndTheDefault() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EnableKeyboardDialog dialog = EnableKeyboardDialog.getInstance(activity);
        dialog.show();

        // A keyboard whose package only starts with the companion's name is neither.
        system(activity, IME + "board/.Ime", IME + "board");
        assertStep(dialog, true, false, ">", ">");
        // While the companion is not enabled, the dialog opens the system's input-method settings.
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Being the default, here without a service part, is step 2 and closes the dialog.
        system(activity, IME, IME);
        assertStep(dialog, false, false, "√", "√");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aDialogClosedAfterOpeningTheSettingsPollsNoMore() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EnableKeyboardDialog dialog = EnableKeyboardDialog.getInstance(activity);
        dialog.show();
        // No enabled keyboards and no default keyboard.
        system(activity, null);
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        dialog.cancel();
        // enabled later in the settings: a poll that still ran would bring the app back
        shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(
                Arrays.asList(new InputMethodInfo(IME, IME + ".Ime", "ime", null)));
        // 1.5 s of real time is the window in which a poll still running would have started an
        // activity.
        Thread.sleep(1500);
        // Null means nothing was started after the cancel.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
