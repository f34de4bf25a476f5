/*
 * Copies two skin images out of the app's assets into the theme extract directory as on.png and
 * off.png, then asks DrawableManager for drawables by those base names. The first test tells the
 * images apart by their centre pixel and checks which one a state list shows for each state. The
 * second draws the space key's nine-patch list into a wide bitmap and samples its corners and
 * middle. Both tests depend on the @Before copy, since the manager is given only the names "on"
 * and "off".
 */
package com.prilanor.fancykey.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;

import com.prilanor.fancykey.utils.AssetCopier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Which theme image a state list shows, and how the space key's nine-patch stretches. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawableManagerTest {

    /**
     * Runs before each test; the pressed image becomes "on" and the normal one "off", and these
     * file names are what tie the lookups below to the images.
     */
    @Before
    public void extractTwoImages() {
        String skin = "theme/xhdpi/minecube/skin/";
        AssetCopier.copy(RuntimeEnvironment.getApplication(), skin + "kb_btn_space_pressed.png", ThemePaths.getExtractDir() + "/on.png");
        AssetCopier.copy(RuntimeEnvironment.getApplication(), skin + "kb_btn_space.png", ThemePaths.getExtractDir() + "/off.png");
    }

    /**
     * Reads the pixel at the bitmap's middle, for example (32, 48) in a 64 x 96 image; a drawable
     * that is not a BitmapDrawable makes the cast throw.
     */
    private static int centre(Drawable drawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void pressedSelectedAndCheckedShowTheFirstImageAndOtherStatesTheNormal() {
        int on = centre(DrawableManager.INSTANCE.create("on"));
        int off = centre(DrawableManager.INSTANCE.create("off"));
        // Precondition: if the two images matched at the centre, the state checks below could not
        // tell which one is shown.
        assertTrue(on != off);
        StateListDrawable list = DrawableManager.INSTANCE.createStateListDrawable("on", "off");
        int[] states = {android.R.attr.state_pressed, android.R.attr.state_selected, android.R.attr.state_checked};
        for (int state : states) {
            // Each call replaces the whole state set; state_enabled rides along with each of the
            // three states.
            list.setState(new int[]{android.R.attr.state_enabled, state});
            assertEquals(on, centre(list.getCurrent()));
        }
        // Enabled alone matches none of the three states, so the list falls through to the normal
        // image.
        list.setState(new int[]{android.R.attr.state_enabled});
        assertEquals(off, centre(list.getCurrent()));
        // An unknown name yields null rather than an exception.
        assertNull(DrawableManager.INSTANCE.create("no_such_image"));
    }

    /** Stretched to a wide key, the nine-patch keeps its rounded corners their own size. */
    @Test
    public void spaceKeyNinePatchStretchesOnlyItsMiddle() {
        Drawable space = DrawableManager.INSTANCE.createStateListNinePatchDrawable("on", "off");
        space.setState(new int[]{android.R.attr.state_enabled});
        // The current child must be a NinePatchDrawable, so off.png was read with its stretch
        // regions and not as a plain bitmap.
        assertTrue(space.getCurrent() instanceof NinePatchDrawable);
        Bitmap key = Bitmap.createBitmap(640, 96, Bitmap.Config.ARGB_8888);
        space.setBounds(0, 0, 640, 96);
        space.draw(new Canvas(key));
        int off = centre(DrawableManager.INSTANCE.create("off"));
        // The image is 64 px wide with 12 px corners: x 20 of the top row lies past the corner.
        // Scaled ten times instead, that point would fall inside the transparent corner.
        assertEquals(off, key.getPixel(20, 2));
        // (320, 48) is the key's centre, inside the stretched middle, so it has the image's own
        // centre colour.
        assertEquals(off, key.getPixel(320, 48));
        // The outer corner pixels stay transparent, so the corners were drawn at their own size
        // and not stretched across the key.
        assertEquals(Color.TRANSPARENT, key.getPixel(0, 0));
        assertEquals(Color.TRANSPARENT, key.getPixel(639, 95));
    }
}
