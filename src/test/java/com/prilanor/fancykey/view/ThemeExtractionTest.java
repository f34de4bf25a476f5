package com.prilanor.fancykey.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.fancykey.theme.minecube.R;
import com.prilanor.fancykey.AppStart;
import com.prilanor.fancykey.controller.SharedPreferenceManager;
import com.prilanor.fancykey.controller.ThemeManager;
import com.prilanor.fancykey.controller.ThemePaths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Extraction of the bundled theme from MainActivity's start, with its error paths. */
@RunWith(RobolectricTestRunner.class)
public class ThemeExtractionTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @After
    public void restoreThemeFolder() {
        ThemePaths.setThemeFolder("xhdpi");
    }

    /** Waits for the background extraction, whose end dismisses the progress dialog. */
    private static void waitForExtraction(Dialog progress) throws InterruptedException {
        for (int i = 0; i < 400 && progress.isShowing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(progress.isShowing());
    }

    @Test
    public void refusedRequestsCode138AndTheGrantExtractsTheTheme() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(138, request.requestCode);
        assertEquals(STORAGE, request.requestedPermissions[0]);
        // a refusal for good answers at once and resumes the activity, which asks no more
        controller.pause().resume();
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        // the remote config has answered (no server here) before the grant
        AppStart.await(true, AppStart::quiet);

        int[] built = AppStart.countBuilds(activity);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(138, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(activity.getString(R.string.wait_for_unzip), shadowOf(progress).getMessage().toString());
        // a resume during the extraction starts no second one: the content is built once, after it
        controller.pause().resume();
        waitForExtraction(progress);
        AppStart.await(true, AppStart::quiet);
        assertEquals(1, built[0]);

        assertTrue(new File(ThemePaths.getExtractDir(), "kb_bg.png").isFile());
        assertTrue(new File(ThemePaths.getPackageDir(), "theme.properties").isFile());
        assertTrue(new File(ThemePaths.getKeyboardDir(), "minecube.ttf").isFile());
        assertTrue(new File(ThemePaths.getFontDir(), "minecube.ttf").isFile());
        assertEquals("minecube.ttf", SharedPreferenceManager.INSTANCE.getSavedFontName());
        assertEquals(new File(ThemePaths.getKeyboardDir(), "minecube.ttf").getPath(), ThemePaths.getFontFilePath());
        // The screen takes the extracted theme: its background image and its settings file.
        ImageView background = activity.findViewById(R.id.ime_background);
        BitmapDrawable kbBg = (BitmapDrawable) background.getDrawable();
        assertTrue(shadowOf(kbBg.getBitmap()).getCreatedFromPath()
                .endsWith(new File(ThemePaths.getExtractDir(), "kb_bg.png").getPath()));
        assertEquals(0xFF8DBF45, ThemeManager.INSTANCE.getColor("Predict_AutoCorrection_Color_Key"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.keyboard).getVisibility());

        // A second start finds the theme extracted and shows it with no progress dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertTrue(((ImageView) again.findViewById(R.id.ime_background)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void rationaleDialogOkOpensTheAppDetails() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_cancel).getVisibility());
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // earlier intents (the overlay permission screen) are not the ones looked for
        }
        dialog.findViewById(R.id.tv_ok).performClick();
        assertFalse(dialog.isShowing());
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + activity.getPackageName(), details.getDataString());
    }

    /**
     * A wrong density folder falls back to the folder that holds the theme, and a part that
     * cannot be copied stops only itself: the parts after it still arrive.
     */
    @Test
    public void extractionFallsBackToTheThemeFolderAndSurvivesAFailedPart() throws Exception {
        ThemePaths.setThemeFolder("hdpi");
        File bgFxDir = new File(ThemePaths.getBgFxDir());
        assertTrue(bgFxDir.getParentFile().mkdirs());
        assertTrue(bgFxDir.createNewFile());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForExtraction(ShadowDialog.getLatestDialog());

        assertTrue(new File(ThemePaths.getExtractDir(), "kb_bg.png").isFile());
        assertTrue(new File(ThemePaths.getPackageDir(), "theme.properties").isFile());
        assertTrue(bgFxDir.isFile());
        assertTrue(new File(ThemePaths.getSwipeDir()).list().length > 0);
        assertTrue(((ImageView) activity.findViewById(R.id.ime_background)).getDrawable() instanceof BitmapDrawable);
    }
}
