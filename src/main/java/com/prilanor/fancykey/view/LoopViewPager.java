package com.prilanor.fancykey.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that loops. Its adapter is wrapped in an InfinitePagerAdapter, which adds a copy of
 * the last page before the first and a copy of the first after the last; when the pager comes to
 * rest on a copy it jumps, without animation, to the page copied. startAutoScroll moves on one
 * page per interval.
 */
public class LoopViewPager extends ViewPager {

    private InfinitePagerAdapter infiniteAdapter;
    private long autoScrollInterval;

    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            wrap();
            setCurrentItem(getCurrentItem() + 1);
            postDelayed(this, autoScrollInterval);
        }
    };

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_IDLE) {
                    wrap();
                }
            }
        });
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        infiniteAdapter = new InfinitePagerAdapter(adapter);
        infiniteAdapter.setLoopEnabled(true);
        // The wrapper does not pass the adapter's changes on to the pager, so the pages are built
        // again from here whenever the adapter's data changes.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                showPages();
            }
        });
        showPages();
    }

    /**
     * Moves on to the next page every intervalMs, wrapping around after the last page.
     */
    public void startAutoScroll(long intervalMs) {
        autoScrollInterval = intervalMs;
        removeCallbacks(autoScroll);
        postDelayed(autoScroll, intervalMs);
    }

    /**
     * Drops every page, the edge pages the wrapper keeps included, and shows the first real page.
     */
    private void showPages() {
        super.setAdapter(null);
        infiniteAdapter.notifyDataSetChanged();
        super.setAdapter(infiniteAdapter);
        setCurrentItem(infiniteAdapter.toVirtualPosition(0), false);
    }

    /**
     * From a copy page to the real page it copies.
     */
    private void wrap() {
        int item = getCurrentItem();
        int virtual = infiniteAdapter.toVirtualPosition(infiniteAdapter.toRealPosition(item));
        if (virtual != item) {
            setCurrentItem(virtual, false);
        }
    }
}
