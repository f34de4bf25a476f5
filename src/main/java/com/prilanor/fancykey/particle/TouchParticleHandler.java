/*
 * Turns touch input into particle effects. A pointer-0 press takes a fresh effect from the pool
 * for a tap burst, dragging moves and starts the shared trail effect, and lifting or reset lets
 * both finish. Each accepted touch point goes into path, and smoothPath re-smooths it into
 * pathPoints after every change. Touch y is flipped against the screen height, because touches
 * count from the top and drawing counts from the bottom. All key events are reported as handled.
 */
package com.prilanor.fancykey.particle;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.prilanor.fancykey.Constant;
import com.prilanor.fancykey.FkLog;
import com.prilanor.fancykey.controller.EffectsManager;
import com.prilanor.fancykey.utils.ColorUtils;

import java.util.Random;

public class TouchParticleHandler extends InputAdapter {

    private ParticleEffect effect;
    private ParticleEffectPool effectPool;
    /**
     * The effect from the latest tap, kept so a drag, lift or reset can let it finish.
     */
    private ParticleEffectPool.PooledEffect tapEffect;
    /**
     * Last point accepted into path, in flipped coordinates; isFarFromLast measures distance from
     * it.
     */
    private Vector2 lastTouch = new Vector2();
    private ApplicationListener listener;

    private Array<ParticleEmitter> emitters;

    private VectorPath<Vector2> path;
    private Array<Vector2> pathPoints;
    private Smoother smoother = new PathSmoother();

    int touchX;
    int touchY;

    public TouchParticleHandler(ParticleEffect effect,ParticleEffectPool effectPool,ApplicationListener listener) {
        this.listener = listener;
        this.effect=effect;
        this.effectPool = effectPool;

        // Copies the trail effect's emitter list so tintEmitter can reach its first emitter.
        emitters = new Array<ParticleEmitter>(effect.getEmitters());
        tintEmitter();
        path = new VectorPath<Vector2>(10, Vector2.class);
        pathPoints = new Array<Vector2>(true, 10, Vector2.class);
        smoothPath();
    }

    /**
     * Rebuilds pathPoints from path; any exception from the smoother is logged as a warning
     * instead of escaping the input handling.
     */
    public void smoothPath() {
        try {
            smoother.smooth(path, pathPoints);
        } catch (Exception ex) {
            FkLog.warning(ex.getLocalizedMessage());
        }
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        boolean isDealEvent;

        touchX = x;
        touchY = y;

        // Only the first finger (pointer 0) makes effects; other pointers return false, so the
        // event is not consumed.
        if (pointer != 0) {
            isDealEvent = false;
        } else {

            // Clearing the pool's free objects makes obtain build a fresh copy of the template, so
            // an effect whose emitters selectTapEmitter trimmed is never reused.
            effectPool.clear();

            try {
                tapEffect = effectPool.obtain();
                // The listener must be a GestureHandler whose effect list draws this effect; any
                // other type makes the cast throw, and the catch below only logs it.
                if (tapEffect != null) {
                    // Example: on a screen 800 pixels high, a touch at y 100 is placed at 700.
                    tapEffect.setPosition(x, Gdx.graphics.getHeight() - y);
                    ((GestureHandler) listener).getEffects().add(tapEffect);
                    selectTapEmitter();
                    tapEffect.start();
                }
            } catch (Exception ex) {
                FkLog.error(ex.getLocalizedMessage());
            }

            // A press starts a new path holding only this point, so the first drag sees path.size
            // 1.
            Vector2 vector = new Vector2(x,Gdx.graphics.getHeight() - y);
            if (path != null) {
                path.clear();
                path.insert(vector);
            }
            lastTouch = vector;
            smoothPath();
            isDealEvent = true;
        }

        return isDealEvent;
    }


    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        try {
            // Both effects are only allowed to complete, so live particles play out rather than
            // vanish; returning false leaves the event to other processors.
            if (effect != null) {
                effect.allowCompletion();
            }
            if(tapEffect != null){
                tapEffect.allowCompletion();
            }
        } catch (Exception ex) {
            FkLog.error(ex.getLocalizedMessage());
        }

        if (path != null) {
            path.clear();
        }

        smoothPath();
        return false;

    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        boolean isDealEvent = false;

        if (pointer == 0) {
            try {
                if(tapEffect != null){
                    tapEffect.allowCompletion();
                }
                if (effect != null) {
                    // While path still holds only the down point, each drag starts the trail
                    // again; once a drag point is accepted, drags only move it.
                    if (path != null && path.size == 1) {
                        effect.start();
                    }
                    effect.setPosition(screenX, Gdx.graphics.getHeight() - screenY);
                }
            } catch (Exception ex) {
                FkLog.error(ex.getLocalizedMessage());
            }

            Vector2 vector = new Vector2(screenX,Gdx.graphics.getHeight() - screenY);
            // Points too close to the last one are dropped and the call returns false, though the
            // trail effect has already moved above.
            if (isFarFromLast(vector)) {
                if (path != null) {
                    path.insert(vector);
                }
                lastTouch = vector;
                smoothPath();
                isDealEvent = true;
            }
        }
        return isDealEvent;
    }

    @Override
    public boolean keyDown(int keycode) {
        return true;
    }

    @Override
    public boolean keyUp(int keycode) {
        return true;
    }

    @Override
    public boolean keyTyped(char character) {
        return true;
    }

    public void tintEmitter() {
        // Only the first emitter of the trail effect is tinted; with no emitters, or a format
        // result of two characters or fewer, nothing changes.
        if (emitters != null && emitters.size > 0) {
            ParticleEmitter emitter = emitters.get(0);
            if(emitter != null) {
                String srcColor = ColorUtils.format(Constant.DEFAULT_TRAIL_COLOR);
                if (srcColor != null && srcColor.length() > 2) {
                    // Moves the first two hex digits to the end, so an AARRGGBB string becomes
                    // RRGGBBAA, the order Color.valueOf reads. The tint then gets two RGB triples:
                    // white first, then the trail color.
                    String colorValue = srcColor.substring(2) + srcColor.substring(0, 2);
                    Color color = Color.valueOf(colorValue);
                    emitter.getTint().setColors(new float[]{1,1,1,color.r, color.g, color.b});
                }
            }
        }
    }

    // skips points too close to the last accepted one
    private boolean isFarFromLast(Vector2 vector2) {
        float deltaX = vector2.x - lastTouch.x;
        float deltaY = vector2.y - lastTouch.y;
        float dist = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        // Once path holds two or more points, a move must be at least 100 units; before that, 20.
        // Example: with only the down point in path, a drag 50 units away is accepted; with two
        // points, 50 is dropped and 120 kept.
        if (dist < 100f && path.size > 1) {
            return false;
        }
        if (dist < 20f) {
            return false;
        }
        return true;
    }

    //随机选择
    private void selectTapEmitter(){
        // Picks one emitter, tints it with the current tap color when it is one of the two named
        // kinds, then leaves it as the effect's only emitter, so each tap plays a single effect.
        if(tapEffect != null && tapEffect.getEmitters() != null && tapEffect.getEmitters().size > 0){
            int randomIndex = 0;
            if(tapEffect.getEmitters().size > 1){//否则只有一个特效场景，就不用获取随机数了
                randomIndex = new Random().nextInt(tapEffect.getEmitters().size);
            }
            ParticleEmitter emitterRandom = tapEffect.getEmitters().get(randomIndex);

            if(emitterRandom != null) {
                //只对这两种特效改变颜色
                if ("fallingstar".equals(emitterRandom.getName()) || "circle".equals(emitterRandom.getName())) {
                    String srcColor = ColorUtils.format(EffectsManager.INSTANCE.getCurrentTapFxColor());
                    // Same hex reordering as in tintEmitter; here a single RGB triple gives one
                    // constant tint.
                    if (srcColor.length() > 2) {
                        String colorValue = srcColor.substring(2) + srcColor.substring(0, 2);
                        Color color = Color.valueOf(colorValue);
                        emitterRandom.getTint().setColors(new float[]{color.r, color.g, color.b});
                    }
                }
                // After this the pooled effect holds just the chosen emitter.
                tapEffect.getEmitters().clear();
                tapEffect.getEmitters().add(emitterRandom);
            }
        }
    }

    /**
     * Ends effects the same way touchUp does, without needing an event: both effects may finish
     * and the path is emptied.
     */
    public void reset(){
        try {
            if (effect != null) {
                effect.allowCompletion();
            }
            if(tapEffect != null){
                tapEffect.allowCompletion();
            }
        } catch (Exception ex) {
            FkLog.error(ex.getLocalizedMessage());
        }

        if (path != null) {
            path.clear();
        }

        smoothPath();
    }

}
