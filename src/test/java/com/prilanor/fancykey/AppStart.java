package com.prilanor.fancykey;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.fancykey.theme.minecube.R;
import com.parse.ParseTestReset;
import com.prilanor.fancykey.view.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import bolts.Task;

/**
 * Starts MainActivity with storage granted, as a user would, and waits until start-up has
 * settled: the content is built (or, in try mode, the try field shows) once the theme is
 * extracted, and the remote config has answered: no Parse request, background task or due
 * main-looper task is left, twice in a row.
 */
public class AppStart {

    /** companionEnabled: the companion keyboard is among the system's enabled input methods. */
    public static MainActivity start(boolean companionEnabled) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (companionEnabled) {
            shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .setEnabledInputMethodInfoList(Collections.singletonList(new InputMethodInfo(
                            "com.prilanor.fancykey", "com.prilanor.fancykey.FancyKeyService", "FancyKey", null)));
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        int[] built = countBuilds(activity);
        controller.start().postCreate(null).resume().visible();
        View tryField = activity.findViewById(R.id.edt_try);
        int quiet = 0;
        for (int i = 0; i < 2000 && quiet < 2; i++) {
            Thread.sleep(25);
            idle();
            boolean shown = built[0] >= 1 || tryField.getVisibility() == View.VISIBLE;
            quiet = shown && quiet() ? quiet + 1 : 0;
        }
        ((ViewGroup) activity.findViewById(R.id.frameLayout)).setOnHierarchyChangeListener(null);
        if (quiet < 2) throw new AssertionError("start-up did not settle");
        return activity;
    }

    /** Counts, in its only element, the times the activity's content is built from now on. */
    public static int[] countBuilds(MainActivity activity) {
        final int[] built = {0};
        ((ViewGroup) activity.findViewById(R.id.frameLayout)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) {
                built[0]++;
            }

            public void onChildViewRemoved(View parent, View child) {
            }
        });
        return built;
    }

    /** No Parse request, background task or due main-looper task is left. */
    public static boolean quiet() {
        ThreadPoolExecutor background = (ThreadPoolExecutor) Task.BACKGROUND_EXECUTOR;
        // in this order: a task has handed on its continuation before it counts as done
        return ParseTestReset.idle() && background.getActiveCount() == 0 && background.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the background work run a little, then the main looper's due tasks (its clock stands still). */
    public static void settle() throws InterruptedException {
        Thread.sleep(20);
        idle();
    }

    /** Settles until actual gives expected, for up to about 5 s, then asserts it. */
    public static <T> void await(T expected, Callable<T> actual) throws Exception {
        for (int i = 0; i < 250 && !expected.equals(actual.call()); i++) {
            settle();
        }
        assertEquals(expected, actual.call());
    }
}
