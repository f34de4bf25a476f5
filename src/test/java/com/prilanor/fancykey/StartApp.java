package com.prilanor.fancykey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.parse.server.StubParseServer;
import com.prilanor.fancykey.view.CandidateView;
import com.prilanor.fancykey.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/**
 * The README's start command: does the host's part only. It starts the Parse stand-in on
 * 127.0.0.1, gives the device the state the options ask for, starts MainActivity under
 * Robolectric, grants storage permission as a user would, lets the work finish, prints what the
 * screen shows and saves a screenshot to target/screen.png.
 * Options: -Dime=enabled (the companion keyboard is enabled in the system) or -Dime=default
 * (also the default input method); -Dcompanion=installed (the companion package is installed).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubParseServer server = StubParseServer.start(1337, new File("stubs/parse-data.json"));
        try {
            Application app = RuntimeEnvironment.getApplication();
            String ime = System.getProperty("ime", "");
            if (!ime.isEmpty()) {
                InputMethodInfo info = new InputMethodInfo("com.prilanor.fancykey", "com.prilanor.fancykey.FancyKeyService", "FancyKey", null);
                InputMethodManager manager = app.getSystemService(InputMethodManager.class);
                shadowOf(manager).setInputMethodInfoList(Collections.singletonList(info));
                if (ime.equals("default")) {
                    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, info.getId());
                }
            }
            if ("installed".equals(System.getProperty("companion"))) {
                PackageInfo companion = new PackageInfo();
                companion.packageName = "com.prilanor.fancykey";
                shadowOf(app.getPackageManager()).installPackage(companion);
            }
            // grants storage as the user would, enables the keyboard, waits until start-up settles
            MainActivity activity = AppStart.start(!ime.isEmpty());
            // then the banner images load
            for (int i = 0; i < 80; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            View screen = activity.getWindow().getDecorView();
            System.out.println("---- screen ----");
            print(screen);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("---- dialog ----");
                print(dialog.getWindow().getDecorView());
            }
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("---- screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        } else if (view instanceof CandidateView) {
            System.out.println("candidate bar: " + ((CandidateView) view).getFirstSuggestion());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
