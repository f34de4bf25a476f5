package com.prilanor.fancykey.fancytabbar;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * The tab icons, in tab order, and the indicator drawn under the selected tab.
 */
public class TabBarAdapter {
    private final List<Drawable> icons;
    private final Drawable indicator;

    public TabBarAdapter(List<Drawable> icons, Drawable indicator) {
        this.icons = icons;
        this.indicator = indicator;
    }

    public int getCount() {
        return icons.size();
    }

    public Drawable getIcon(int index) {
        return icons.get(index);
    }

    public Drawable getIndicator() {
        return indicator;
    }
}
