/*
 * Builds one ACTION_SEND intent of type text/plain that carries the text, then either pins it to a
 * single app package or hands it to the system chooser through shareToMore. When no app can take
 * it, the failure is logged and nothing is thrown.
 */
package com.prilanor.fancykey.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.prilanor.fancykey.FkLog;

/**
 * Sends the given text as a plain-text share to one app, or to the system chooser.
 */
public class ShareUtils {

    public static void shareToFacebook(Context context, String text) {
        share(context, text, "com.facebook.katana");
    }

    public static void shareToTwitter(Context context, String text) {
        share(context, text, "com.twitter.android");
    }

    public static void shareToWhatsapp(Context context, String text) {
        share(context, text, "com.whatsapp");
    }

    public static void shareToInstagram(Context context, String text) {
        share(context, text, "com.instagram.android");
    }

    public static void shareToMore(Context context, String text) {
        share(context, text, null);
    }

    /**
     * A null packageName selects the chooser path. Any other value restricts the send to that one
     * package.
     */
    private static void share(Context context, String text, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            if (packageName == null) {
                // createChooser lets the user pick any installed app that accepts a plain-text
                // send.
                context.startActivity(Intent.createChooser(intent, null));
            } else {
                // setPackage limits resolution to this app alone. If that app is not installed,
                // startActivity throws ActivityNotFoundException, which is caught below.
                intent.setPackage(packageName);
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            FkLog.error("ShareUtils : no app to share with " + packageName);
        }
    }
}
