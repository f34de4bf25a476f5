/*
 * Wraps another PagerAdapter and adds one extra page on each side so a ViewPager can wrap around:
 * virtual positions run from 0 to realCount+1 and map back onto the inner pages. Most pager
 * callbacks are forwarded to the inner adapter, while instantiateItem and destroyItem translate
 * positions first. With looping enabled, pages at the first and last real positions are kept in
 * mSavedItems when destroyed and handed back when those positions are instantiated again;
 * notifyDataSetChanged drops them.
 */
package com.prilanor.fancykey.view;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * InfinitePagerAdapter can be used to provide an endless adapter like many
 * Android applications provide using ViewPager.
 */
public class InfinitePagerAdapter extends PagerAdapter {

    InfinitePagerAdapter( PagerAdapter adapter ) {
        mAdapter = adapter;
    }

    void setLoopEnabled(boolean enabled) {
        mLoopEnabled = enabled;
    }

    @Override
    public void notifyDataSetChanged() {
        // Saved edge items are discarded before super.notifyDataSetChanged(), so stale page objects are not handed
        // back after the data changes.
        mSavedItems = new SparseArray< SavedItem >();
        super.notifyDataSetChanged();
    }

    @Override
    public void registerDataSetObserver( DataSetObserver observer ) {
        super.registerDataSetObserver( observer );
        mAdapter.registerDataSetObserver( observer );
    }

    @Override
    public void unregisterDataSetObserver( DataSetObserver observer ) {
        super.unregisterDataSetObserver( observer );
        mAdapter.unregisterDataSetObserver( observer );
    }

    /**
     * Shifts by one and wraps. Example with 3 real pages: virtual 0..4 map to 2, 0, 1, 2, 0, so
     * the padding pages mirror the opposite real ends. An empty inner adapter maps every position
     * to 0.
     */
    int toRealPosition( int position ) {
        int realCount = getRealCount();
        if ( realCount == 0 ) {
            return 0;
        }
        int realPosition = ( position - 1 ) % realCount;
        if ( realPosition < 0 ) {
            realPosition += realCount;
        }
        return realPosition;
    }
	
	/**
	 * Inverse of toRealPosition for real positions 0 to realCount-1; for example, 0 becomes 1.
	 */
	public int toVirtualPosition( int position ) {
		return position + 1;
	}

    private int getFirstPosition() {
        return 1;
    }

    /**
     * Virtual position of the last real page, for example 3 when there are 3 real pages.
     */
    private int getLastPosition() {
        return getFirstPosition() + getRealCount() - 1;
    }

    @Override
    public int getCount() {
        // Two more than the inner count, so an empty inner adapter still reports 2.
        return mAdapter.getCount() + 2;
    }

    public int getRealCount() {
        return mAdapter.getCount();
    }

    public PagerAdapter getInnerAdapter() {
        return mAdapter;
    }

	@Override
    public Object instantiateItem(ViewGroup view, int position ) {
        // When the inner adapter is a FragmentPagerAdapter or FragmentStatePagerAdapter, the position is passed through unmapped.
        int realPosition = !( mAdapter instanceof FragmentPagerAdapter )
                && !( mAdapter instanceof FragmentStatePagerAdapter )
                ? toRealPosition( position )
                : position;
        // A saved edge page is returned at most once, and only to the same virtual position it was
        // saved under.
        if ( mLoopEnabled ) {
            SavedItem sv = mSavedItems.get( position );
            if ( sv != null ) {
                mSavedItems.remove( position );
                return sv.item;
            }
        }
        return mAdapter.instantiateItem( view, realPosition );
    }

    @Override
    public void destroyItem( ViewGroup container, int position, Object object ) {
        int firstPosition = getFirstPosition();
        int lastPosition = getLastPosition();
        int realPosition = ( mAdapter instanceof FragmentPagerAdapter
                || mAdapter instanceof FragmentStatePagerAdapter )
                ? position
                : toRealPosition( position );
        // Only the first and last real positions are kept instead of destroyed, and only while
        // looping is enabled; other positions go to the inner adapter.
        if ( mLoopEnabled && ( position == firstPosition || position == lastPosition ) ) {
            mSavedItems.put( position, new SavedItem( container, realPosition, object ) );
        } else {
            mAdapter.destroyItem( container, realPosition, object );
        }
    }

    @Override
    public void finishUpdate( ViewGroup container ) {
        mAdapter.finishUpdate( container );
    }

    @Override
    public boolean isViewFromObject( View view, Object object ) {
        return mAdapter.isViewFromObject( view, object );
    }

    @Override
    public void restoreState( Parcelable bundle, ClassLoader classLoader ) {
        mAdapter.restoreState( bundle, classLoader );
    }

    @Override
    public Parcelable saveState() {
        return mAdapter.saveState();
    }

    @Override
    public void startUpdate( ViewGroup container ) {
        mAdapter.startUpdate( container );
    }

    @Override
    public void setPrimaryItem( ViewGroup container, int position, Object object ) {
        mAdapter.setPrimaryItem( container, position, object );
    }

    private PagerAdapter mAdapter;
    private SparseArray< SavedItem > mSavedItems = new SparseArray< SavedItem >();
    private boolean mLoopEnabled;

    /**
     * Record of a page held back from destruction; instantiateItem reads back only its item.
     */
    static class SavedItem {
        ViewGroup container;
        int position;
        Object item;

        public SavedItem( ViewGroup c, int p, Object obj ) {
            container = c;
            position = p;
            item = obj;
        }
    }
}
