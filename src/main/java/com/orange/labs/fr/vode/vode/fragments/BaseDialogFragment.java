/*
 * Abstract base for dialog-style screens that can appear either as a popup dialog or embedded as a
 * normal fragment. onCreateView checks getDialog() to pick the mode, inflates one of two shell
 * layouts and hides the header when embedded. It also exposes mNavContent as the frame where
 * subclasses inflate their own body. Subclasses must call super.onCreateView first so the shared
 * views and mIsDialog are set before they use them. onClick then closes the screen in the way that
 * fits the mode: dismiss or cancel for a dialog, Back for an embedded fragment.
 */
package com.orange.labs.fr.vode.vode.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.toolbox.Log;
import com.android.toolbox.fragments.AbstractDialogFragment;
import com.orange.labs.fr.vode.R;

public abstract class BaseDialogFragment extends AbstractDialogFragment {

    private static final String TAG = BaseDialogFragment.class.getSimpleName();

    //Layout
    protected View mLoadingView;
    protected View mLayoutHeader;
    protected FrameLayout mNavContent;

    //Data
    protected ViewGroup mContainer;
    /**
     * True when getDialog() was non-null at view creation; onClick and subclasses read it to
     * choose how to close and what to show.
     */
    protected boolean mIsDialog;

    //Show this dialog with popup buttons.
    protected boolean showWithPopupButtons;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(R.style.CustomDialogTheme, R.style.CustomDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mContainer = container;
        if(getDialog() != null) {
            Log.i(TAG, "shown as dialog");
            mIsDialog = true;
        }
        else {
            Log.i(TAG, "shown as fragment");
            mIsDialog = false;
        }

        // The full-screen layout is used only by an embedded fragment that asked for popup
        // buttons; a real dialog always gets the base layout, even with the flag set.
        if (showWithPopupButtons && !mIsDialog) {
            mView = inflater.inflate(R.layout.dialog_base_fragment_full_screen, container, false);
        } else {
            mView = inflater.inflate(R.layout.dialog_fragment_base, container, false);
        }

        mNavContent = (FrameLayout) mView.findViewById(R.id.nav_content);
        mLayoutHeader = mView.findViewById(R.id.layout_header);
        mTitleView = (TextView) mView.findViewById(R.id.txt_title);
        mLoadingView = mView.findViewById(R.id.layout_loading);
        mOkButton = (Button) mView.findViewById(R.id.btn_ok);
        mCancelButton = (Button) mView.findViewById(R.id.btn_cancel);

        if (!mIsDialog) {
            mLayoutHeader.setVisibility(View.GONE);
        } else {
            mLayoutHeader.setVisibility(View.VISIBLE);
        }

        setData();
        return mView;
    }

    /**
     * Takes effect only if called before onCreateView, because the flag is read during inflation.
     */
    public void setShowWithPopupButton(boolean showWithPopupButtons) {
       this.showWithPopupButtons = showWithPopupButtons;
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == mOkButton.getId()) {
            if (mOkListener != null) {
                mOkListener.onClick(this, v.getId());
            }
            // Embedded mode has no dialog to dismiss, so OK pops the screen through the activity's
            // Back handling.
            if (mIsDialog) {
                dismiss();
            } else {
                getActivity().onBackPressed();
           }
        }
        else if (v.getId() == mCancelButton.getId()) {
            if (mCancelListener != null) {
                mCancelListener.onClick(this, v.getId());
            }
            if (mIsDialog) {
                getDialog().cancel();
            } else if (!getShowsDialog() && getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }
}
