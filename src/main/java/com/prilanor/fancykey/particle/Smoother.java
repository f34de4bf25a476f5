package com.prilanor.fancykey.particle;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * Turns the raw points of a touch path into a smoother line of points.
 */
public interface Smoother {

    /** Replaces the contents of output with the smoothed form of input. */
    void smooth(Array<Vector2> input, Array<Vector2> output);
}
