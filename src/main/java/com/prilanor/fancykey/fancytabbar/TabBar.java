package com.prilanor.fancykey.fancytabbar;

/**
 * A row of tabs, one selected at a time; a tap on a tab selects it and tells the listener.
 */
public interface TabBar {

    interface OnTabSelectedListener {
        void onTabSelected(int index);
    }

    void setAdapter(TabBarAdapter adapter);

    /** Selects the tab that shows first, without telling the listener. */
    void setPrimaryItemIndex(int index);

    void setTabItemSelectedListener(OnTabSelectedListener listener);

    /** Marks the tab as selected, without telling the listener. */
    void selectTab(int index);
}
