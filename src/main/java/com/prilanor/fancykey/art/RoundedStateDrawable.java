/*
 * A StateListDrawable with a solid color for each state that clips its drawing to a rounded
 * rectangle whose corner radius is set in pixels.
 */
package com.prilanor.fancykey.art;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

public class RoundedStateDrawable extends StateListDrawable {

    private int radius = 1;

    public void addColorState(int[] stateSet, int color) {
        addState(stateSet, new ColorDrawable(color));
    }

    public void setRadius(int px) {
        this.radius = px;
    }

    @Override
    public void draw(Canvas canvas) {
        Path path = new Path();
        // The clip is rebuilt from the current bounds on every draw, and save and restore keep it
        // to this drawable's own painting; the radius is 1 until setRadius is called.
        path.addRoundRect(new RectF(getBounds()), radius, radius, Path.Direction.CCW);
        canvas.save();
        canvas.clipPath(path);
        super.draw(canvas);
        canvas.restore();
    }



}
