package com.prilanor.fancykey.view;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.app.p;
import android.support.v4.app.q;
import android.support.v4.view.ac;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * InfinitePagerAdapter can be used to provide an endless adapter like many
 * Android applications provide using ViewPager.
 */
public class InfinitePagerAdapter extends ac {

    /**
     * This wraps an inner adapter and adds one extra page before and one after the real pages, so
     * a pager can wrap around.
     */
    InfinitePagerAdapter( ac adapter ) {
        mAdapter = adapter;
    }

    void setLoopEnabled(boolean enabled) {
        mLoopEnabled = enabled;
    }

    @Override
    public void c() {
        // Saved edge items are discarded before super.c(), so stale page objects are not handed
        // back after the data changes.
        mSavedItems = new SparseArray< SavedItem >();
        super.c();
    }

    @Override
    public void a( DataSetObserver observer ) {
        super.a( observer );
        // The observer is registered on both adapters, so changes from either one reach it.
        mAdapter.a( observer );
    }

    int toRealPosition( int position ) {
        int realCount = getRealCount();
        if ( realCount == 0 ) {
            return 0;
        }
        // Virtual position 0 maps to the last real page, and realCount+1 maps to the first. With
        // realCount 3: 0→2, 1→0, 3→2, 4→0. An empty inner adapter maps everything to 0.
        int realPosition = ( position - 1 ) % realCount;
        if ( realPosition < 0 ) {
            realPosition += realCount;
        }
        return realPosition;
    }
	
	public int toVirtualPosition( int position ) {
		return position + 1;
	}

    private int getFirstPosition() {
        return 1;
    }

    private int getLastPosition() {
        return getFirstPosition() + getRealCount() - 1;
    }

    @Override
    public int a() {
        // The count is always the real count plus 2, even when the inner adapter is empty.
        return mAdapter.a() + 2;
    }

    public int getRealCount() {
        return mAdapter.a();
    }

    public ac getInnerAdapter() {
        return mAdapter;
    }

	@Override
    public Object a(ViewGroup view, int position ) {
        // When the inner adapter is a p or q, the position is passed through unmapped.
        int realPosition = !( mAdapter instanceof p )
                && !( mAdapter instanceof q )
                ? toRealPosition( position )
                : position;
        if ( mLoopEnabled ) {
            // In loop mode, a page kept at the first or last position is handed back once and then
            // forgotten.
            SavedItem sv = mSavedItems.get( position );
            if ( sv != null ) {
                mSavedItems.remove( position );
                return sv.item;
            }
        }
        return mAdapter.a( view, realPosition );
    }

    @Override
    public void a( ViewGroup container, int position, Object object ) {
        int firstPosition = getFirstPosition();
        int lastPosition = getLastPosition();
        int realPosition = ( mAdapter instanceof p
                || mAdapter instanceof q )
                ? position
                : toRealPosition( position );
        // With loop enabled, pages at virtual positions 1 and realCount are kept instead of
        // destroyed, so they can be reused when that position is requested again.
        if ( mLoopEnabled && ( position == firstPosition || position == lastPosition ) ) {
            mSavedItems.put( position, new SavedItem( container, realPosition, object ) );
        } else {
            mAdapter.a( container, realPosition, object );
        }
    }

    @Override
    public void b( ViewGroup container ) {
        mAdapter.b( container );
    }

    @Override
    public boolean a( View view, Object object ) {
        return mAdapter.a( view, object );
    }

    @Override
    public void a( Parcelable bundle, ClassLoader classLoader ) {
        mAdapter.a( bundle, classLoader );
    }

    @Override
    public Parcelable b() {
        return mAdapter.b();
    }

    @Override
    public void a( ViewGroup container ) {
        mAdapter.a( container );
    }

    @Override
    public void b( ViewGroup container, int position, Object object ) {
        mAdapter.b( container, position, object );
    }

    private ac mAdapter;
    private SparseArray< SavedItem > mSavedItems = new SparseArray< SavedItem >();
    private boolean mLoopEnabled;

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
