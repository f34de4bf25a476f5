/*
 * Prepares the app-wide singletons when the process starts and keeps state that several screens
 * share. onCreate first gives SharedPreferenceManager its preferences file, since other helpers
 * read settings through it. It then loads the theme's settings file into ThemeManager, where
 * built-in values stand if the file is absent, and gives DBManager the context it needs before any
 * database is opened. Last it sets up the remaining helpers, the Parse client and the Fresco image
 * pipeline. The overlay params and the two category names live only in memory and return to their
 * defaults in a new process.
 */
package com.prilanor.fancykey;

import android.app.Application;
import android.view.WindowManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.fancykey.theme.minecube.R;
import com.parse.Parse;
import com.prilanor.fancykey.controller.DBManager;
import com.prilanor.fancykey.controller.EmojiHelper;
import com.prilanor.fancykey.controller.ParseManager;
import com.prilanor.fancykey.controller.SharedPreferenceManager;
import com.prilanor.fancykey.controller.ThemeManager;
import com.prilanor.fancykey.utils.AppLauncher;

/**
 * Sets up what every screen needs before it shows, and holds the state the screens share: the
 * overlay window's layout params and the last emoji and art categories.
 */
public class FancyApplication extends Application {

    /**
     * One params object serves both getters below, so a change made through either is seen through
     * the other.
     */
    private final WindowManager.LayoutParams windowLayoutParams = new WindowManager.LayoutParams();
    /**
     * The defaults are the lowercase enum names, "people" and "greeting".
     */
    private String emojiCategory = Constant.EmojiCategory.PEOPLE.getName();
    private String artCategory = Constant.ArtCategory.GREETING.getName();

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferenceManager.INSTANCE.init(this);
        AppLauncher.init(this);
        ThemeManager.INSTANCE.initWithoutRefresh(this);
        DBManager.INSTANCE.init(this);
        EmojiHelper.INSTANCE.init(this);
        ParseManager.INSTANCE.init(this);
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .server(getString(R.string.parse_server))
                .build());
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .build());
    }

    public WindowManager.LayoutParams getOverlayParams() {
        return windowLayoutParams;
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return windowLayoutParams;
    }

    public String getEmojiCategory() {
        return emojiCategory;
    }

    public void setEmojiCategory(String emojiCategory) {
        this.emojiCategory = emojiCategory;
    }

    public String getArtCategory() {
        return artCategory;
    }

    public void setArtCategory(String artCategory) {
        this.artCategory = artCategory;
    }
}
