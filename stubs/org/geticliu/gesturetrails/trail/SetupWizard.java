package org.geticliu.gesturetrails.trail;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stands in for SetupWizard of the gesture-trails renderer library (org.geticliu.gesturetrails),
 * which is not served anywhere. Only what SwipeManager calls: it reads the theme's swipe config
 * (key=value lines: color aarrggbb, width, fade, image) into a Trails object. It draws nothing.
 */
public class SetupWizard {

    private final Properties config = new Properties();
    private final int trailSetting;
    private final int touchSlop;
    private String resourceDir = "";

    /** A null config gives the default trails. The stream is read and closed here. */
    public SetupWizard(InputStream in, int trailSetting, int touchSlop) throws IOException {
        if (in != null) {
            try {
                config.load(in);
            } finally {
                in.close();
            }
        }
        this.trailSetting = trailSetting;
        this.touchSlop = touchSlop;
    }

    /** The folder the config's image is read from, ending with a separator. */
    public SetupWizard withResourceDir(String dir, boolean fromAssets) {
        resourceDir = dir;
        return this;
    }

    public Trails build(Context context) {
        String image = config.getProperty("image");
        return new Trails((int) Long.parseLong(config.getProperty("color", "ffffffff"), 16),
                Float.parseFloat(config.getProperty("width", "8")),
                Integer.parseInt(config.getProperty("fade", "200")),
                image == null ? null : resourceDir + image, trailSetting, touchSlop);
    }
}
