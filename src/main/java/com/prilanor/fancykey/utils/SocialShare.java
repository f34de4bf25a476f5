/*
 * with(context) wraps a context. share(network, ...) then looks up that network's address string
 * resource and starts an ACTION_VIEW intent on the parsed address, so whichever app handles the
 * link opens it. A failure to find a handler is logged.
 */
package com.prilanor.fancykey.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fancykey.theme.minecube.R;
import com.prilanor.fancykey.FkLog;

/**
 * Opens one of the follow-us pages: network 0 Facebook, 1 Instagram, 2 Twitter.
 */
public class SocialShare {

    private static final int[] PAGES = {R.string.follow_us_facebook, R.string.follow_us_instagram, R.string.follow_us_twitter};

    private final Context context;

    private SocialShare(Context context) {
        this.context = context;
    }

    public static SocialShare with(Context context) {
        return new SocialShare(context);
    }

    public void share(int network, String page) {
        // A network outside 0 to 2 throws ArrayIndexOutOfBoundsException before any intent is
        // built.
        String address = context.getString(PAGES[network]);
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
        } catch (ActivityNotFoundException e) {
            FkLog.error("SocialShare : can not open " + address);
        }
    }
}
