package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the endless pager (android.support.v4.view.CycleViewPager) that the toolbox's
 * CycleZoneView pages through. A ViewPager over a wrapping adapter: page p shows item p modulo the
 * item count, and with two items or more the pages run far to both sides of the start page, so
 * pageLeft and pageRight never come to an end. getCurrentItem and the listener's positions are
 * page numbers, beyond the count (callers take them modulo the count); getAdapter gives the
 * adapter that was set.
 */
public class CycleViewPager extends ViewPager {

    /** Page listener of a CycleViewPager; positions are page numbers. */
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    /** Pages on each side of the start page when there are two items or more. */
    private static final int HALF = 50000;

    private PagerAdapter mAdapter;
    private CycleAdapter mCycleAdapter;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mCycleAdapter.notifyDataSetChanged();
            // Items arrived after setAdapter: start on item 0 in the middle of the pages.
            if (mAdapter.getCount() > 1 && getCurrentItem() == 0) {
                setCurrentItem(startPage(), false);
            }
        }
    };

    public CycleViewPager(Context context) {
        super(context);
    }

    public CycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mCycleAdapter = adapter == null ? null : new CycleAdapter();
        super.setAdapter(mCycleAdapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
            if (adapter.getCount() > 1) {
                setCurrentItem(startPage(), false);
            }
        }
    }

    @Override
    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    /** Shows the page on the left, smoothly; false when there is none. */
    public boolean pageLeft() {
        return page(-1);
    }

    /** Shows the page on the right, smoothly; false when there is none. */
    public boolean pageRight() {
        return page(1);
    }

    private boolean page(int step) {
        int next = getCurrentItem() + step;
        if (mCycleAdapter == null || next < 0 || next >= mCycleAdapter.getCount()) {
            return false;
        }
        setCurrentItem(next, true);
        return true;
    }

    /** The page near the middle that shows item 0. */
    private int startPage() {
        return HALF - HALF % mAdapter.getCount();
    }

    /** Hands page p to the set adapter as item p modulo its count. */
    private class CycleAdapter extends PagerAdapter {

        private int item(int page) {
            int count = mAdapter.getCount();
            return count > 0 ? page % count : page;
        }

        @Override
        public int getCount() {
            int count = mAdapter.getCount();
            return count > 1 ? 2 * HALF : count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return mAdapter.instantiateItem(container, item(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            mAdapter.destroyItem(container, item(position), object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return mAdapter.isViewFromObject(view, object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            mAdapter.startUpdate(container);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            mAdapter.setPrimaryItem(container, item(position), object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            mAdapter.finishUpdate(container);
        }

        /** Which item a page shows depends on the count: pages are made again on every change. */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public float getPageWidth(int position) {
            return mAdapter.getPageWidth(item(position));
        }

        @Override
        public Parcelable saveState() {
            return mAdapter.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            mAdapter.restoreState(state, loader);
        }
    }
}
