package com.android.toolbox.listeners;

import android.view.View;

/**
 * View.OnClickListener bound to an adapter position: a click is handed on with the clicked view
 * and that position.
 */
public class OnCustomClickListener implements View.OnClickListener {

    private final OnCustomClickListenerInterface mCallback;
    private final int mPosition;

    public OnCustomClickListener(OnCustomClickListenerInterface callback, int position) {
        mCallback = callback;
        mPosition = position;
    }

    @Override
    public void onClick(View v) {
        mCallback.OnCustomClick(v, mPosition);
    }
}
