package com.prilanor.fancykey.model;

/**
 * One key of the text keyboard as the prediction engine sees it: what it types and where it is,
 * in the keyboard view's pixels.
 */
public class Key {
    public String label;
    public float x;
    public float y;
    public float width;
    public float height;

    public Key(String label, float x, float y, float width, float height) {
        this.label = label;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
