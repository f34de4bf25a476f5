/*
 * Checks MainActivity's share panel, its follow and store links, the overlay permission request,
 * the draggable floating button, and the try-mode setup dialog that tracks whether the companion
 * input method is enabled and set as the default. The tests read launches through nextStarted,
 * which pops the next activity intent recorded by the application, so earlier intents must be
 * drained before a click whose intent is checked. assertStep reads the enabled state and icon text
 * of the dialog's two steps.
 */
package com.prilanor.fancykey.view;

import static com.prilanor.fancykey.AppStart.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.fancykey.theme.minecube.R;
import com.parse.server.StubParseServer;
import com.prilanor.fancykey.AppStart;
import com.prilanor.fancykey.Constant;
import com.prilanor.fancykey.FancyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ShareAndTryModeTest {
    /**
     * Package of the companion keyboard, used both as the installed package and as the input
     * method's package.
     */
    static final String IME = "com.prilanor.fancykey";

    /**
     * Returns null once every recorded start has been taken.
     */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void shareActionShowsThePanelEachTargetSharesAndBackClosesItFirst() throws Exception {
        MainActivity activity = AppStart.start(false);
        View panel = activity.findViewById(R.id.share_to);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Parallel arrays: the button for each share target and the package its send intent must
        // name, with null marking the chooser entry.
        int[] targets = {R.id.facebook, R.id.twitter, R.id.instagram, R.id.whatsapp, R.id.more_ways};
        String[] apps = {"com.facebook.katana", "com.twitter.android", "com.instagram.android", "com.whatsapp", null};
        for (int i = 0; i < targets.length; i++) {
            // The panel is opened again on each turn, since every share closes it.
            toolbar.getMenu().performIdentifierAction(R.id.action_share, 0);
            AppStart.idle();
            assertEquals(View.VISIBLE, panel.getVisibility());
            panel.findViewById(targets[i]).performClick();
            Intent sent = nextStarted();
            if (apps[i] == null) {
                assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
                // The chooser wraps the send intent in EXTRA_INTENT; that inner intent then gets
                // the same checks, with a null package.
                sent = sent.getParcelableExtra(Intent.EXTRA_INTENT);
            }
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(apps[i], sent.getPackage());
            // Every target shares the theme id as its text.
            assertEquals(Constant.THEME_ID, sent.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals(View.GONE, panel.getVisibility());
        }
        toolbar.getMenu().performIdentifierAction(R.id.action_share, 0);
        // The first back closes the open panel instead of leaving; the second back finishes the
        // activity.
        activity.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void followUsPlayAndFloatingButtonOpenTheirPages() throws Exception {
        // With overlay drawing refused, the start asks for the permission.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = AppStart.start(false);
        // without the overlay permission its settings screen is asked for with code 139; the grant adds the button
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextStarted().getAction());
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(139, request.requestCode);
        ShadowSettings.setCanDrawOverlays(true);
        // Granting the permission and delivering the result for code 139 adds the floating button.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        // Parallel arrays: each button and the string resource that its VIEW intent must carry as
        // data.
        int[] buttons = {R.id.fllow_us_facebook, R.id.fllow_us_insgram, R.id.fllow_us_twitter, R.id.jump_to_play};
        int[] pages = {R.string.follow_us_facebook, R.string.follow_us_instagram, R.string.follow_us_twitter, R.string.fancykey_address};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent page = nextStarted();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(activity.getString(pages[i]), page.getDataString());
        }
        // a drag takes the button along with the finger, and is no click
        Dialog before = ShadowDialog.getLatestDialog();
        // The floating button sits in a window of its own, so it is looked for among the window
        // manager's views and not in the activity's layout.
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v instanceof DragFloatingButton) {
                for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
                    // Down at raw 20, then move and up at raw 220: a drag of 220 - 20 = 200 px,
                    // the x that is checked below.
                    int raw = action == MotionEvent.ACTION_DOWN ? 20 : 220;
                    MotionEvent event = MotionEvent.obtain(0, 0, action, raw, raw, 0);
                    event.setLocation(20, 20); // the window has followed the finger
                    v.dispatchTouchEvent(event);
                }
                AppStart.idle();
                assertEquals(200, ((FancyApplication) activity.getApplication()).getWindowLayoutParams().x);
                // No new dialog means the drag did not count as a click.
                assertSame(before, ShadowDialog.getLatestDialog());
                // A plain click opens the try-theme dialog that is checked next.
                v.performClick();
            }
        }
        Dialog tryTheme = ShadowDialog.getLatestDialog();
        assertTrue(tryTheme.isShowing());
        // OK closes the dialog and opens the fancykey_address page.
        tryTheme.findViewById(R.id.tv_ok).performClick();
        assertFalse(tryTheme.isShowing());
        assertEquals(activity.getString(R.string.fancykey_address), nextStarted().getDataString());
    }

    /** The companion is installed and the remote config (the Parse stand-in's data) allows try mode. */
    @Test
    public void tryModeActivatesTheCompanionAndTheDialogFollowsTheSystemSetup() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Reads stubs/parse-data.json relative to the working directory; the finally block stops
        // the server even when an assertion fails.
        StubParseServer server = StubParseServer.start(1337, new File("stubs/parse-data.json"));
        try {
            PackageInfo companion = new PackageInfo();
            companion.packageName = IME;
            // Registering a PackageInfo under IME makes the companion appear installed.
            shadowOf(app.getPackageManager()).installPackage(companion);

            MainActivity activity = AppStart.start(false);
            // With the companion present and try mode allowed, the try field and the activate
            // section show, and the enable dialog opens at its first step.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.edt_try).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_active).getVisibility());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof EnableKeyboardDialog);
            assertStep(dialog, true, false, ">", ">");
            while (nextStarted() != null) ;
            activity.findViewById(R.id.btn_active_theme).performClick();
            assertEquals("pinssiblefancykeyboard://openofficialtheme?id=" + Constant.THEME_ID, nextStarted().getDataString());

            // Listing the companion among the enabled input methods completes step one; await
            // polls until the dialog enables step two without any further call from the test.
            shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(
                    Collections.singletonList(new InputMethodInfo(IME, IME + ".FancyIme", "Fancy", null)));
            await(true, () -> dialog.findViewById(R.id.second_btn).isEnabled());
            assertStep(dialog, false, true, "√", ">");

            // Making the companion the default input method completes step two; the dialog then
            // dismisses itself, with both steps marked "√".
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, IME + "/.FancyIme");
            await(false, dialog::isShowing);
            assertStep(dialog, false, false, "√", "√");
        } finally {
            server.stop();
        }
    }

    /**
     * first and second are the expected enabled states of the two step buttons, and the strings
     * are the expected texts of their icons.
     */
    static void assertStep(Dialog dialog, boolean first, boolean second, String firstIcon, String secondIcon) {
        assertEquals(first, dialog.findViewById(R.id.first_btn).isEnabled());
        assertEquals(second, dialog.findViewById(R.id.second_btn).isEnabled());
        assertEquals(firstIcon, ((TextView) dialog.findViewById(R.id.first_btn_icon)).getText().toString());
        assertEquals(secondIcon, ((TextView) dialog.findViewById(R.id.second_btn_icon)).getText().toString());
    }
}
