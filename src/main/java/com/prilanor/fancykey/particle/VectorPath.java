package com.prilanor.fancykey.particle;

import com.badlogic.gdx.utils.Array;

/**
 * The latest points of a touch path, newest first. It holds at most its capacity: inserting into
 * a full path drops the oldest point.
 */
public class VectorPath<T> extends Array<T> {

    public VectorPath(int capacity, Class<T> type) {
        super(true, capacity, type);
    }

    public void insert(T value) {
        int kept = Math.min(size, items.length - 1);
        System.arraycopy(items, 0, items, 1, kept);
        items[0] = value;
        size = kept + 1;
    }
}
