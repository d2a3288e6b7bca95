package com.orange.labs.fr.vode.vode.listeners;

import android.view.View;

/**
 * Interface definition for a callback to be invoked when a grid item is
 *  clicked/long clicked.
 */
public interface GridItemClickListener {

    /**
     * Callback method to be invoked when an item in this view has
     * been clicked.
     *
     * @param view The Grid.
     * @param pos : The position of the clicked grid item in adapter.
     * @param id : The id of the grid item clicked.
     */
    public void onGridItemClicked(View view, int pos, long id);

    /**
     * Callback method to be invoked when an item
     * has been long clicked.
     *
     * @param view The Grid.
     * @param pos The position of the clicked grid item in adapter.
     * @param id The id of the grid item long clicked.
     *
     * @return true if the callback consumed the long click, false otherwise.
     */
    public boolean onGridItemLongClicked(View view, int pos, long id);
}
