/*
 * Serves two fixed pages to a ViewPager: a number-row keyboard view taken from KeyboardHelper, and
 * a page inflated from page_fancy_tab that holds the FancyTabBar. Both views are built once in the
 * constructor and kept in pages. instantiateItem hands back the same view object each time, so
 * isViewFromObject compares identity.
 */
package com.prilanor.fancykey.pager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.fancykey.theme.minecube.R;
import com.prilanor.fancykey.keyboard.Keyboard;
import com.prilanor.fancykey.controller.KeyboardHelper;
import com.prilanor.fancykey.fancytabbar.FancyTabBar;
import com.prilanor.fancykey.view.NumberRowKeyboardView;

public class KeyboardPagerAdapter extends PagerAdapter {

    private Context context;
    private KeyboardHelper keyboardHelper;
    private NumberRowKeyboardView numberRowView;
    private FancyTabBar tabBar;
    private View page;
    private View[] pages;

    public KeyboardPagerAdapter(Context context) {
        this.context = context;

        // initViews and setupKeyboard must run before pages is built, or the array would hold
        // nulls.
        initViews();
        setupKeyboard();
        pages = new View[] {
                numberRowView,
                page
        };
    }

    private void initViews() {
        page = View.inflate(context, R.layout.page_fancy_tab, null);
        tabBar = (FancyTabBar) page.findViewById(R.id.fancyTabBar);
    }

    private void setupKeyboard() {
        keyboardHelper = new KeyboardHelper(context);
        keyboardHelper.setKeyboard(new Keyboard(context, R.xml.keyboard_number_row, false, true));
        numberRowView = keyboardHelper.getKeyboardView();
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells ViewPager that every page changed, so notifyDataSetChanged removes
        // both views and adds them again.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages[position]);
        return pages[position];
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view leaves the container but stays in pages, so a later instantiateItem adds the
        // same view back.
        container.removeView(pages[position]);
    }

    public FancyTabBar getTabBar() {
        return tabBar;
    }

    public View getPageView() {
        return page;
    }
}
