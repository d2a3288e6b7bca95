package com.orange.labs.fr.vode.vode.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.orange.labs.fr.vode.vode.listeners.GridItemClickListener;

/**
 * Adapter for a ListView that shows its items as a grid: each list row holds numColumns items,
 * side by side with equal widths. Subclasses give the items (getItemCount, getItemView); a click
 * on an item reaches the GridItemClickListener with the item's position.
 */
public abstract class ListAsGridBaseAdapter extends BaseAdapter {

    protected Context mContext;

    private int mNumColumns = 1;
    private int mHorizontalMargin = 0;
    private int mVerticalMargin = 0;
    private GridItemClickListener mGridClickListener;

    public ListAsGridBaseAdapter(Context context) {
        mContext = context;
    }

    /**
     * Number of items.
     */
    public abstract int getItemCount();

    /**
     * View of the item at position; convertView is a view this method returned before, or null.
     */
    public abstract View getItemView(int position, View convertView, ViewGroup parent);

    /**
     * Space left and right (h) and above and below (v) each item, in pixels.
     */
    public void setMargins(int h, int v) {
        mHorizontalMargin = h;
        mVerticalMargin = v;
        notifyDataSetChanged();
    }

    public void setNumColumns(int numColumns) {
        mNumColumns = numColumns;
        notifyDataSetChanged();
    }

    public void setOnGridClickListener(GridItemClickListener listener) {
        mGridClickListener = listener;
    }

    /**
     * Number of rows: the items divided by the columns, rounded up.
     */
    @Override
    public int getCount() {
        return (getItemCount() + mNumColumns - 1) / mNumColumns;
    }

    @Override
    public View getView(int row, View convertView, ViewGroup parent) {
        LinearLayout rowView;
        if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == mNumColumns) {
            rowView = (LinearLayout) convertView;
        } else {
            rowView = new LinearLayout(mContext);
            rowView.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < mNumColumns; i++) {
                rowView.addView(new FrameLayout(mContext));
            }
        }
        for (int i = 0; i < mNumColumns; i++) {
            final int position = row * mNumColumns + i;
            FrameLayout cell = (FrameLayout) rowView.getChildAt(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            params.setMargins(mHorizontalMargin, mVerticalMargin, mHorizontalMargin, mVerticalMargin);
            cell.setLayoutParams(params);
            View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
            if (position < getItemCount()) {
                View item = getItemView(position, old, cell);
                if (item != old) {
                    cell.removeAllViews();
                    cell.addView(item);
                }
                cell.setVisibility(View.VISIBLE);
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mGridClickListener != null) {
                            mGridClickListener.onGridItemClicked(v, position, getItemId(position));
                        }
                    }
                });
                cell.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return mGridClickListener != null && mGridClickListener.onGridItemLongClicked(v, position, getItemId(position));
                    }
                });
            } else {
                // an empty slot of the last row keeps its width
                cell.setVisibility(View.INVISIBLE);
                cell.setOnClickListener(null);
                cell.setOnLongClickListener(null);
            }
        }
        return rowView;
    }
}
