/*
 * Tests TouchParticleHandler with effects loaded from the theme's effect files and a
 * GestureHandler that collects each started tap effect. setUp installs a Gdx.graphics proxy whose
 * every method answers 1920, gives each emitter a texture-less sprite, and builds the handler from
 * the trail effect and a pool of tap copies; tearDown clears Gdx.graphics again. The tests check
 * the y flip against that height, the tints, the drag distance thresholds, and when effects
 * complete. A separate test starts the app and checks that swipe is off and the keyboard kept.
 */
package com.prilanor.fancykey.particle;

import static org.junit.Assert.*;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool.PooledEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.utils.Array;
import com.fancykey.theme.minecube.R;
import com.prilanor.fancykey.AppStart;
import com.prilanor.fancykey.Constant;
import com.prilanor.fancykey.controller.EffectsManager;
import com.prilanor.fancykey.controller.SharedPreferenceManager;
import com.prilanor.fancykey.keyboard.KeyDescriptor;
import com.prilanor.fancykey.view.LRKeyboardView;
import com.prilanor.fancykey.view.MainActivity;
import com.prilanor.fancykey.view.MultiView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class TouchParticleHandlerTest {

    /**
     * A relative path, resolved from the working directory, so the tests must run from the
     * module's root.
     */
    private static final String EFFECT_DIR = "src/main/assets/theme/xhdpi/minecube/effect/";

    /**
     * All four fields are built afresh in setUp for each test.
     */
    private GestureHandler listener;
    private ParticleEffect trail;
    private ParticleEffect tap;
    private TouchParticleHandler handler;

    @Before
    public void setUp() {
        // The GL view's Graphics is missing here; the handler reads only the surface height.
        Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(),
                new Class[]{Graphics.class}, (proxy, method, args) -> 1920);
        // The tap tint checked below is read from EffectsManager's current tap colour.
        EffectsManager.INSTANCE.init(RuntimeEnvironment.getApplication());
        listener = new GestureHandler(RuntimeEnvironment.getApplication());
        trail = load("trail.p");
        tap = load("tap.p");
        // The pool starts with room for 1 copy of the tap effect and keeps at most 4 freed copies.
        handler = new TouchParticleHandler(trail, new ParticleEffectPool(tap, 1, 4), listener);
    }

    @After
    public void tearDown() {
        // Set back to null so the proxy does not leak into other tests in the same JVM.
        Gdx.graphics = null;
    }

    /** The theme's effect file, with texture-less sprites in place of its images (no GL here). */
    private static ParticleEffect load(String name) {
        ParticleEffect effect = new ParticleEffect();
        // loadEmitters reads only the emitter settings; setSprites then gives each emitter a
        // sprite so it can update without loading image textures.
        effect.loadEmitters(new FileHandle(new File(EFFECT_DIR + name)));
        for (ParticleEmitter emitter : effect.getEmitters()) {
            emitter.setSprites(Array.with(new Sprite()));
        }
        return effect;
    }

    private static float[] rgb(int color) {
        // Splits 0xRRGGBB into three 0..1 floats, for example 0xff8000 gives {1, 0.502, 0}; alpha
        // is dropped to match the tint's rgb triples.
        return new float[]{(color >> 16 & 0xff) / 255f, (color >> 8 & 0xff) / 255f, (color & 0xff) / 255f};
    }

    @Test
    public void glViewFailureAtStartTurnsSwipeOffAndKeepsTheKeyboard() throws Exception {
        MainActivity activity = AppStart.start(false);
        ViewGroup frame = activity.findViewById(R.id.frameLayout);
        MultiView multiView = (MultiView) frame.getChildAt(0);
        // Read after start: the failure at start left swipe turned off.
        assertFalse(SharedPreferenceManager.INSTANCE.isSwipeEnable());
        // the keyboard view and the touch view on top, no GL view
        assertEquals(2, multiView.getChildCount());
        assertSame(activity.getLrKeyboardController().getKeyboardView(), multiView.getChildAt(0));

        // The keyboard reads the setting: a drag from q to p stays a key press.
        LRKeyboardView keyboardView = (LRKeyboardView) multiView.getChildAt(0);
        touch(multiView, MotionEvent.ACTION_DOWN, keyboardView, "q");
        touch(multiView, MotionEvent.ACTION_MOVE, keyboardView, "p");
        // With swipe off, a drag across the row stays a key press and never enters swipe mode.
        assertFalse(keyboardView.isInSwipe());
    }

    /** A touch on the key's centre, given to the MultiView as a finger would. */
    private static void touch(View target, int action, LRKeyboardView keyboardView, String key) {
        KeyDescriptor k = keyboardView.getKeyboard().getKey(key);
        // Rows share the view's height equally, while key x and width are fractions of the view's
        // width, scaled by getWidth below.
        float rowHeight = keyboardView.getHeight() / (float) keyboardView.getKeyboard().getRows().size();
        MotionEvent event = MotionEvent.obtain(0, 0, action, (k.x + k.width / 2) * keyboardView.getWidth(),
                (k.row + 0.5f) * rowHeight, 0);
        target.dispatchTouchEvent(event);
        // The event goes back to MotionEvent's pool once dispatched.
        event.recycle();
    }

    @Test
    public void tapStartsOnePooledEffectAtTheFlippedPointWithOneTintedEmitter() {
        // A second pointer (index 1) returns false and starts no effect.
        assertFalse("only the first finger draws", handler.touchDown(100, 100, 1, 0));
        assertEquals(0, listener.getEffects().size);

        assertTrue(handler.touchDown(100, 100, 0, 0));
        assertEquals(1, listener.getEffects().size);
        PooledEffect effect = listener.getEffects().get(0);
        // The tap template has two emitters, and the started copy keeps just one of them, either
        // circle or fallingstar.
        assertEquals(1, effect.getEmitters().size);
        ParticleEmitter emitter = effect.getEmitters().first();
        assertTrue(emitter.getName().equals("circle") || emitter.getName().equals("fallingstar"));
        assertEquals(100, emitter.getX(), 0);
        // 1920 - 100 = 1820.
        assertEquals(1820, emitter.getY(), 0);
        // The tolerance of 0.01 absorbs the rounding from dividing by 255.
        assertArrayEquals(rgb(EffectsManager.INSTANCE.getCurrentTapFxColor()), emitter.getTint().getColors(), 0.01f);
        // started: it runs for its 300 ms duration rather than the 1 ms of an unstarted emitter
        effect.update(0.05f);
        assertTrue(emitter.getPercentComplete() < 1);
        assertEquals("the template keeps both emitters", 2, tap.getEmitters().size);

        // A freed effect lost its other emitters, so the next touch gets a new copy.
        effect.free();
        handler.touchDown(300, 50, 0, 0);
        assertNotSame(effect, listener.getEffects().get(1));
    }

    @Test
    public void dragSkipsShortMovesAndReleaseLetsTheEffectsComplete() {
        // the trail fades from white to the trail colour
        float[] trailTint = rgb(Constant.DEFAULT_TRAIL_COLOR);
        // The tint's colour array holds two rgb triples: white at the start and the trail colour
        // at the end.
        assertArrayEquals(new float[]{1, 1, 1, trailTint[0], trailTint[1], trailTint[2]},
                trail.getEmitters().first().getTint().getColors(), 0.01f);

        handler.touchDown(100, 100, 0, 0);
        PooledEffect tapEffect = listener.getEffects().get(0);
        // 10 px is under the 20 px a first point needs, so this returns false, yet the trail still
        // moves.
        assertFalse("10 px from the touch down", handler.touchDragged(110, 100, 0));
        ParticleEmitter trailEmitter = trail.getEmitters().first();
        assertEquals("the trail follows every drag", 110, trailEmitter.getX(), 0);
        // The trail is flipped like the tap: 1920 - 100.
        assertEquals(1820, trailEmitter.getY(), 0);
        trail.update(0.05f);
        assertTrue("the first drag starts the trail", trailEmitter.getPercentComplete() < 1);
        // A percent complete of 1 means the drag has finished the tap effect.
        assertEquals("a drag ends the tap effect", 1, tapEffect.getEmitters().first().getPercentComplete(), 0);
        assertTrue("the first point needs 20 px", handler.touchDragged(150, 100, 0));
        // 200 is only 50 px past the last point at 150, under the 100 px needed.
        assertFalse("later points need 100 px", handler.touchDragged(200, 100, 0));
        // 260 is 110 px past 150, so this point counts.
        assertTrue(handler.touchDragged(260, 100, 0));
        // Drags by pointer 1 are ignored however far they go.
        assertFalse(handler.touchDragged(500, 100, 1));

        trail.update(1f);
        assertFalse("a continuous trail runs while the finger is down", trail.isComplete());
        // touchUp returns false and lets the continuous trail end on its own.
        assertFalse(handler.touchUp(260, 100, 0, 0));
        trail.update(1f);
        tapEffect.update(1f);
        // One more second after the release completes both the trail and the tap effect.
        assertTrue(trail.isComplete());
        assertTrue(tapEffect.isComplete());
    }
}
