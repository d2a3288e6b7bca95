package com.android.toolbox.listeners;

import android.view.View;

/**
 * Click on a view that stands for an item of an adapter, with the item's position.
 */
public interface OnCustomClickListenerInterface {

    void OnCustomClick(View aView, int position);
}
