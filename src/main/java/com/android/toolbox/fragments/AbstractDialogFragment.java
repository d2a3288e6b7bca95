package com.android.toolbox.fragments;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.toolbox.listeners.DismissDialogListener;

/**
 * Dialog fragment with a title and an OK and a Cancel button. Subclasses make mView and find
 * mTitleView, mOkButton and mCancelButton in it, then call setData, which shows the title and labels
 * set before and routes the button clicks to onClick. An activity that is a DismissDialogListener
 * is told when the dialog is dismissed or cancelled.
 */
public abstract class AbstractDialogFragment extends DialogFragment implements View.OnClickListener {

    /** Told of a button click, with the id of the clicked button. */
    public interface OnClickListener {
        void onClick(DialogFragment dialog, int which);
    }

    protected View mView;
    protected TextView mTitleView;
    protected Button mOkButton;
    protected Button mCancelButton;
    protected OnClickListener mOkListener;
    protected OnClickListener mCancelListener;

    private String mTitle;
    private String mOkText;
    private String mCancelText;

    /** Also shown at once when the view already exists. */
    public void setTitle(String title) {
        mTitle = title;
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    public void setOkButton(String text, OnClickListener listener) {
        mOkText = text;
        mOkListener = listener;
    }

    public void setCancelButton(String text, OnClickListener listener) {
        mCancelText = text;
        mCancelListener = listener;
    }

    public OnClickListener getOKClickListener() {
        return mOkListener;
    }

    /**
     * Puts the title and the button labels into the views; a button without a label is hidden.
     */
    protected void setData() {
        if (mTitleView != null && mTitle != null) {
            mTitleView.setText(mTitle);
        }
        setButton(mOkButton, mOkText);
        setButton(mCancelButton, mCancelText);
    }

    private void setButton(Button button, String text) {
        if (button != null) {
            button.setText(text);
            button.setVisibility(text == null ? View.GONE : View.VISIBLE);
            button.setOnClickListener(this);
        }
    }

    /**
     * OK tells mOkListener and dismisses; Cancel tells mCancelListener and cancels.
     */
    @Override
    public void onClick(View v) {
        if (v == mOkButton) {
            if (mOkListener != null) {
                mOkListener.onClick(this, v.getId());
            }
            dismiss();
        } else if (v == mCancelButton) {
            if (mCancelListener != null) {
                mCancelListener.onClick(this, v.getId());
            }
            if (getDialog() != null) {
                getDialog().cancel();
            } else {
                dismiss();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() instanceof DismissDialogListener) {
            ((DismissDialogListener) getActivity()).onDialogDismiss(getTag());
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (getActivity() instanceof DismissDialogListener) {
            ((DismissDialogListener) getActivity()).onDialogCancelled(getTag());
        }
    }
}
