package com.android.toolbox.adapters;

import java.util.ArrayList;
import java.util.List;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * PagerAdapter over a list of items, whose pages are views: subclasses only provide
 * instantiateItem, which adds the page view to the container and returns it.
 */
public abstract class AbstractPagerAdapter<T> extends PagerAdapter {

    /** Never null and never replaced: setData copies into it. */
    protected List<T> mData = new ArrayList<T>();

    /**
     * Replaces the items with a copy of the given ones (none for null) and notifies the pager.
     */
    public void setData(List<T> data) {
        List<T> copy = data == null ? null : new ArrayList<T>(data);
        mData.clear();
        if (copy != null) {
            mData.addAll(copy);
        }
        notifyDataSetChanged();
    }

    /**
     * @return the item at this position, or null when the position is out of range.
     */
    public T getItemAtPosition(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
