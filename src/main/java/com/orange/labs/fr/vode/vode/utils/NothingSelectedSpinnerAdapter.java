/*
 * Every position-based call maps spinner position p to wrapped position p-1, so the wrapped
 * ArrayAdapter keeps its own indexing while the spinner sees one extra row at 0. Observers are
 * registered on the wrapped adapter, so a change to its items refreshes the spinner. The label row
 * gets a freshly inflated view each time instead of a recycled one.
 */
package com.orange.labs.fr.vode.vode.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.orange.labs.fr.vode.R;

/**
 * Wraps a spinner adapter and puts a label entry in front of it: position 0 shows the
 * nothing-selected layout (its root TextView gets the label of the type: sort or genre), and
 * position p shows the wrapped item p-1. In the drop-down list the label entry is empty and
 * disabled.
 */
public class NothingSelectedSpinnerAdapter extends BaseAdapter {

    /**
     * getView compares mType only with TYPE_GENRE, so this value and any other value show the
     * filter title.
     */
    public static final int TYPE_FILTER = 0;
    public static final int TYPE_GENRE = 1;

    private final ArrayAdapter<CharSequence> mAdapter;
    private final int mNothingSelectedLayout;
    private final Context mContext;
    private final int mType;

    public NothingSelectedSpinnerAdapter(ArrayAdapter<CharSequence> adapter, int nothingSelectedLayout, Context context, int type) {
        mAdapter = adapter;
        mNothingSelectedLayout = nothingSelectedLayout;
        mContext = context;
        mType = type;
    }

    @Override
    public int getCount() {
        // The extra row is the label, so an empty wrapped adapter still gives a count of 1 and the
        // spinner still shows its label.
        return mAdapter.getCount() + 1;
    }

    @Override
    public Object getItem(int position) {
        // For example, position 3 returns wrapped item 2, and the label row has no item.
        return position == 0 ? null : mAdapter.getItem(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position == 0 ? -1 : mAdapter.getItemId(position - 1);
    }

    @Override
    public int getItemViewType(int position) {
        // ITEM_VIEW_TYPE_IGNORE keeps the label view out of recycling, so it is never passed back
        // as convertView for a real item.
        return position == 0 ? AdapterView.ITEM_VIEW_TYPE_IGNORE : mAdapter.getItemViewType(position - 1);
    }

    @Override
    public int getViewTypeCount() {
        return mAdapter.getViewTypeCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            // convertView is ignored here and attachToRoot is false because the spinner adds the
            // view itself.
            View view = LayoutInflater.from(mContext).inflate(mNothingSelectedLayout, parent, false);
            if (view instanceof TextView) {
                ((TextView) view).setText(mType == TYPE_GENRE ? R.string.spinner_genre_title : R.string.spinner_filter_title);
            }
            return view;
        }
        return mAdapter.getView(position - 1, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            // A blank view keeps the label out of the drop-down list; isEnabled also refuses this
            // row.
            return new View(mContext);
        }
        // Only a TextView is passed on for reuse, so the blank View from position 0 never reaches
        // the wrapped adapter.
        return mAdapter.getDropDownView(position - 1, convertView instanceof TextView ? convertView : null, parent);
    }

    @Override
    public boolean isEnabled(int position) {
        return position != 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // This must be false because isEnabled is false for position 0.
        return false;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mAdapter.unregisterDataSetObserver(observer);
    }
}
