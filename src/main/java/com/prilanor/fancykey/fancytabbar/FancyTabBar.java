/*
 * Draws a tab strip from an adapter's count, icons and indicator: onDraw splits the width into
 * equal cells, centres each icon and puts the indicator under the selected cell. selectTab and
 * setPrimaryItemIndex only move the selection and redraw; a tap also tells the listener.
 */
package com.prilanor.fancykey.fancytabbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prilanor.fancykey.utils.DensityUtils;

/**
 * Draws the adapter's icons in equal cells, the selected one in its selected state with a 3 dp
 * strip of the indicator along the bottom of its cell.
 */
public class FancyTabBar extends View implements TabBar {
    private static final int[] SELECTED = {android.R.attr.state_selected, android.R.attr.state_pressed};
    private static final int[] NORMAL = {};

    private TabBarAdapter adapter;
    private OnTabSelectedListener listener;
    private int selectedIndex;

    public FancyTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(TabBarAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    @Override
    public void setPrimaryItemIndex(int index) {
        selectTab(index);
    }

    @Override
    public void setTabItemSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void selectTab(int index) {
        selectedIndex = index;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // Integer division leaves the remainder unused at the right edge: 1080 px over 7 tabs
        // gives 154 px cells and 2 spare pixels.
        int cell = getWidth() / adapter.getCount();
        int height = getHeight();
        for (int i = 0; i < adapter.getCount(); i++) {
            Drawable icon = adapter.getIcon(i);
            if (icon == null) {
                continue;
            }
            // Icons are squares three fifths of the smaller side: a 154 px cell and 120 px height
            // give size 72, top 24 and a left of 41 for tab 0.
            int size = Math.min(cell, height) * 3 / 5;
            int left = i * cell + (cell - size) / 2;
            int top = (height - size) / 2;
            icon.setState(i == selectedIndex ? SELECTED : NORMAL);
            icon.setBounds(left, top, left + size, top + size);
            icon.draw(canvas);
        }
        Drawable indicator = adapter.getIndicator();
        if (indicator != null) {
            int indicatorHeight = DensityUtils.dpToPx(3);
            indicator.setBounds(selectedIndex * cell, height - indicatorHeight, (selectedIndex + 1) * cell, height);
            indicator.draw(canvas);
        }
    }

    /** A tap selects the tab under the finger and tells the listener. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && adapter != null && adapter.getCount() > 0 && getWidth() > 0) {
            // Maps x to a cell and clamps it, since an up event can land outside the view: x 500
            // of 1080 with 7 tabs gives 3.
            int index = Math.min(adapter.getCount() - 1, Math.max(0, (int) (event.getX() * adapter.getCount() / getWidth())));
            selectTab(index);
            if (listener != null) {
                listener.onTabSelected(index);
            }
        }
        // Returning true for every event keeps the gesture coming after its down event, so the up
        // event arrives.
        return true;
    }
}
