/*
 * A RelativeLayout that implements Checkable and merges its checked flag into its drawable state,
 * so state_checked selectors on it or its background change when setChecked or toggle is called.
 */
package com.android.toolbox.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that can be checked; the checked state is part of its drawable state
 * (state_checked), so selectors in it show it.
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

    /**
     * The one state attribute added while checked; onCreateDrawableState reserves exactly one
     * extra slot for it.
     */
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean mChecked;

    public CheckableRelativeLayout(Context context) {
        super(context);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        // The drawable state is only refreshed when the flag really changes, so repeated
        // setChecked(true) calls cost nothing.
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one more slot than requested, so mergeDrawableStates has room for
        // state_checked.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }
}
