package com.prilanor.fancykey;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.fancykey.theme.minecube.R;
import com.prilanor.fancykey.view.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/**
 * Starts MainActivity with storage granted, as a user would, and waits until start-up has
 * settled: the content is built once the theme is extracted and again once the remote config
 * has answered.
 */
public class AppStart {

    /** companionEnabled: the companion keyboard is among the system's enabled input methods. */
    public static MainActivity start(boolean companionEnabled) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (companionEnabled) {
            Shadows.shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .setEnabledInputMethodInfoList(Collections.singletonList(new InputMethodInfo(
                            "com.prilanor.fancykey", "com.prilanor.fancykey.FancyKeyService", "FancyKey", null)));
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        final int[] built = {0};
        ((ViewGroup) controller.get().findViewById(R.id.frameLayout)).setOnHierarchyChangeListener(
                new ViewGroup.OnHierarchyChangeListener() {
                    public void onChildViewAdded(View parent, View child) {
                        built[0]++;
                    }

                    public void onChildViewRemoved(View parent, View child) {
                    }
                });
        controller.start().postCreate(null).resume().visible();
        for (int i = 0; i < 2000 && built[0] < 2; i++) {
            Thread.sleep(25);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        return controller.get();
    }
}
