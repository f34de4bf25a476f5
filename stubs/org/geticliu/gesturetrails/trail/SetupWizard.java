package org.geticliu.gesturetrails.trail;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stands in for SetupWizard of the gesture-trails renderer library (org.geticliu.gesturetrails),
 * which is not served anywhere. Only what SwipeManager calls; it reads no settings and draws nothing.
 */
public class SetupWizard {

    public SetupWizard(InputStream in, int trailSetting, int touchSlop) throws IOException {
        if (in != null) {
            in.close();
        }
    }

    public SetupWizard withResourceDir(String dir, boolean fromAssets) {
        return this;
    }

    public Trails build(Context context) {
        return new Trails();
    }
}
