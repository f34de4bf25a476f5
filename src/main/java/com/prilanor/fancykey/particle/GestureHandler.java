package com.prilanor.fancykey.particle;

import android.content.Context;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool.PooledEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.prilanor.fancykey.controller.ThemePaths;

import java.io.File;

/**
 * The GL view's application: it loads the theme's tap and trail effects from the effect folder,
 * hands touches to a TouchParticleHandler and draws the effects on a transparent surface.
 */
public class GestureHandler implements ApplicationListener {

    /** Effect files in ThemePaths.getEffectDir(); their images sit in the same folder. */
    private static final String TAP_EFFECT = "tap.p";
    private static final String TRAIL_EFFECT = "trail.p";

    private SpriteBatch batch;
    private ParticleEffect trailEffect;
    private ParticleEffect tapEffect;
    private ParticleEffectPool tapEffectPool;
    private TouchParticleHandler touchHandler;
    // Live tap effects; TouchParticleHandler adds one per touch down, render frees finished ones.
    private final Array<PooledEffect> effects = new Array<PooledEffect>();

    /** The context is the view's; the effects come from the theme's files, not from resources. */
    public GestureHandler(Context context) {
    }

    @Override
    public void create() {
        batch = new SpriteBatch();
        String effectDir = ThemePaths.getEffectDir();
        trailEffect = new ParticleEffect();
        trailEffect.load(Gdx.files.absolute(effectDir + File.separator + TRAIL_EFFECT), Gdx.files.absolute(effectDir));
        tapEffect = new ParticleEffect();
        tapEffect.load(Gdx.files.absolute(effectDir + File.separator + TAP_EFFECT), Gdx.files.absolute(effectDir));
        tapEffectPool = new ParticleEffectPool(tapEffect, 4, 16);
        touchHandler = new TouchParticleHandler(trailEffect, tapEffectPool, this);
        Gdx.input.setInputProcessor(touchHandler);
    }

    @Override
    public void resize(int width, int height) {
        batch.getProjectionMatrix().setToOrtho2D(0, 0, width, height);
    }

    @Override
    public void render() {
        // Cleared to transparent so the keyboard shows where no particle is drawn.
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        float delta = Gdx.graphics.getDeltaTime();
        batch.begin();
        trailEffect.draw(batch, delta);
        for (int i = effects.size - 1; i >= 0; i--) {
            PooledEffect effect = effects.get(i);
            effect.draw(batch, delta);
            if (effect.isComplete()) {
                effect.free();
                effects.removeIndex(i);
            }
        }
        batch.end();
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
        batch.dispose();
        trailEffect.dispose();
        tapEffect.dispose();
    }

    public Array<PooledEffect> getEffects() {
        return effects;
    }

    /**
     * A release that ended no swipe: the effects wind down and the path empties. Runs on the GL
     * thread, where the touch handler does its work; before create() there is nothing to reset.
     */
    public void onTouchUp() {
        if (touchHandler != null) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    touchHandler.reset();
                }
            });
        }
    }
}
