package com.prilanor.fancykey.particle;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * Chaikin corner cutting, one pass: the end points stay and each segment between them gives two
 * points at a quarter and three quarters of its length, which rounds off the corners.
 */
public class PathSmoother implements Smoother {

    @Override
    public void smooth(Array<Vector2> input, Array<Vector2> output) {
        output.clear();
        if (input.size < 3) {
            output.addAll(input);
            return;
        }
        output.add(input.first());
        for (int i = 0; i < input.size - 1; i++) {
            Vector2 from = input.get(i);
            Vector2 to = input.get(i + 1);
            output.add(new Vector2(from).lerp(to, 0.25f));
            output.add(new Vector2(from).lerp(to, 0.75f));
        }
        output.add(input.peek());
    }
}
