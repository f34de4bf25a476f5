package com.facebook.appevents;

import android.content.Context;

/**
 * Stand-in for Facebook's AppEventsLogger (app activation events). Records nothing.
 */
public class AppEventsLogger {

    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
