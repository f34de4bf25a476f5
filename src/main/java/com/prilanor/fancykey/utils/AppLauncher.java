package com.prilanor.fancykey.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.prilanor.fancykey.FkLog;

/**
 * Asks the system about the companion keyboard and other apps, and opens an app or its store
 * page. isImeEnabled uses the application context that init was given at start-up.
 */
public class AppLauncher {

    private static final String IME_PACKAGE = "com.prilanor.fancykey";

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The companion keyboard is among the system's enabled input methods. */
    public static boolean isImeEnabled() {
        InputMethodManager manager = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        for (InputMethodInfo info : manager.getEnabledInputMethodList()) {
            if (IME_PACKAGE.equals(info.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /** The companion keyboard is the default input method ("package/service"). */
    public static boolean isImeActive(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        return id != null && IME_PACKAGE.equals(id.split("/")[0]);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the app, or its store page when it is not installed. */
    public static void launch(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            FkLog.error("AppLauncher : can not open " + packageName);
        }
    }
}
