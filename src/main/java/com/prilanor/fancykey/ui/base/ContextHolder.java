/*
 * Base class that keeps a Context for subclasses such as FontPanel.
 */
package com.prilanor.fancykey.ui.base;

import android.content.Context;

public class ContextHolder {
    protected Context context;

    public ContextHolder(Context context) {
        this.context= context;
    }
}
