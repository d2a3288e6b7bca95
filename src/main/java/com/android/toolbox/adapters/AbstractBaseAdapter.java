package com.android.toolbox.adapters;

import java.util.ArrayList;
import java.util.List;

import android.widget.BaseAdapter;

/**
 * BaseAdapter over a list of items kept by the adapter itself. Subclasses only provide getView.
 */
public abstract class AbstractBaseAdapter<T> extends BaseAdapter {

    /** Never null and never replaced: setData copies into it. */
    protected List<T> mData = new ArrayList<T>();

    /**
     * Replaces the items with a copy of the given ones (none for null) and notifies the views.
     */
    public void setData(List<T> data) {
        List<T> copy = data == null ? null : new ArrayList<T>(data);
        mData.clear();
        if (copy != null) {
            mData.addAll(copy);
        }
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mData;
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
    public Object getItem(int position) {
        return getItemAtPosition(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
