package org.geticliu.gesturetrails.trail;

/**
 * Stands in for Trails of the gesture-trails renderer library (org.geticliu.gesturetrails): the
 * trail settings SetupWizard built. Nothing draws them here.
 */
public class Trails {

    public final int color;
    public final float width;
    public final int fadeMillis;
    /** The trail image's path, or null for a plain line. */
    public final String imagePath;
    public final int trailSetting;
    public final int touchSlop;

    Trails(int color, float width, int fadeMillis, String imagePath, int trailSetting, int touchSlop) {
        this.color = color;
        this.width = width;
        this.fadeMillis = fadeMillis;
        this.imagePath = imagePath;
        this.trailSetting = trailSetting;
        this.touchSlop = touchSlop;
    }
}
