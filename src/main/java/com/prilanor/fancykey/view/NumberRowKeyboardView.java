package com.prilanor.fancykey.view;

import android.content.Context;

/**
 * The number-row keyboard on the first page of the tab pager; it draws and handles keys like
 * LRKeyboardView.
 */
public class NumberRowKeyboardView extends LRKeyboardView {

    public NumberRowKeyboardView(Context context) {
        super(context);
    }
}
