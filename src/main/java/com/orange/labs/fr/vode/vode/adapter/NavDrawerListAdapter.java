/*
 * Adapts a list of NavDrawerItem to drawer rows built in code, each a horizontal LinearLayout with
 * an ImageView at child 0 and a TextView at child 1. getView builds that row once and, on reuse,
 * only rebinds the icon and title of the item at the position.
 */
package com.orange.labs.fr.vode.vode.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orange.labs.fr.vode.R;
import com.orange.labs.fr.vode.vode.data.NavDrawerItem;

import java.util.ArrayList;

/**
 * Rows of the navigation drawer: the item's icon (hidden when it has none) then its title.
 */
public class NavDrawerListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<NavDrawerItem> navDrawerItems;

    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        // Any recycled LinearLayout is taken as a row of this shape, since the binding below
        // relies on child 0 being the icon and child 1 the title.
        if (convertView instanceof LinearLayout) {
            row = (LinearLayout) convertView;
        } else {
            // 12dp converted to pixels for the display, e.g. 24 px at density 2, used around the
            // row and between icon and title.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            ImageView icon = new ImageView(context);
            icon.setPadding(0, 0, padding, 0);
            row.addView(icon);
            TextView title = new TextView(context);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.setTextColor(context.getResources().getColor(R.color.text_dark));
            row.addView(title);
        }
        NavDrawerItem item = navDrawerItems.get(position);
        ImageView icon = (ImageView) row.getChildAt(0);
        // -1 marks an item without an icon; GONE removes its space, and VISIBLE must be set again
        // because a recycled row may have hidden it.
        if (item.getIcon() != -1) {
            icon.setImageResource(item.getIcon());
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
        ((TextView) row.getChildAt(1)).setText(item.getTitle());
        return row;
    }
}
