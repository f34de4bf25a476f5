package com.prilanor.fkinputengineandroid.fkinputengine;

/**
 * Stands in for the engine library's TouchPoint: where a key was touched, in the keyboard view's
 * pixels; (-1, -1) when unknown.
 */
public class TouchPoint {
    public float x;
    public float y;

    public TouchPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
