package com.android.toolbox.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.orange.labs.fr.vode.R;

/**
 * Shows one progress dialog at a time: a second popup while one is shown only changes its message
 * and whether it can be cancelled. Popup and dismissal are allowed after the state is saved.
 */
public class DialogHelper {

    private static final String TAG_PROGRESS = "progress_dialog";

    private final FragmentManager mFragmentManager;
    private final String mDefaultMessage;
    private ProgressDialogFragment mDialog;

    public DialogHelper(Context context, FragmentManager fragmentManager, String defaultMessage) {
        mFragmentManager = fragmentManager;
        mDefaultMessage = defaultMessage;
    }

    /**
     * Shows the progress dialog with the message, or the default message when it is null.
     */
    public void popupProgressDialog(String message, boolean cancelable) {
        String text = message != null ? message : mDefaultMessage;
        if (mDialog == null) {
            Fragment shown = mFragmentManager.findFragmentByTag(TAG_PROGRESS);
            if (shown instanceof ProgressDialogFragment) {
                mDialog = (ProgressDialogFragment) shown;
            }
        }
        if (mDialog != null && !mDialog.mCancelled) {
            mDialog.setMessage(text);
            mDialog.setCancelable(cancelable);
            return;
        }
        mDialog = new ProgressDialogFragment();
        mDialog.setMessage(text);
        mDialog.setCancelable(cancelable);
        mFragmentManager.beginTransaction().add(mDialog, TAG_PROGRESS).commitAllowingStateLoss();
    }

    /** Dismisses the progress dialog, if one is shown. */
    public void dismissProgressDialog() {
        if (mDialog == null) {
            Fragment shown = mFragmentManager.findFragmentByTag(TAG_PROGRESS);
            if (shown instanceof ProgressDialogFragment) {
                mDialog = (ProgressDialogFragment) shown;
            }
        }
        if (mDialog != null) {
            mDialog.dismissAllowingStateLoss();
            mDialog = null;
        }
    }

    /** The progress dialog: layout progress_dialog_fragment, its message in txt_message. */
    public static class ProgressDialogFragment extends DialogFragment {

        private static final String ARG_MESSAGE = "message";

        private TextView mMessageView;
        private boolean mCancelled;

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            mCancelled = true;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(STYLE_NO_TITLE, R.style.CustomDialogTheme);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.progress_dialog_fragment, container, false);
            mMessageView = (TextView) view.findViewById(R.id.txt_message);
            mMessageView.setText(getArguments() != null ? getArguments().getString(ARG_MESSAGE) : null);
            return view;
        }

        void setMessage(String message) {
            Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
            arguments.putString(ARG_MESSAGE, message);
            if (getArguments() == null) {
                setArguments(arguments);
            }
            if (mMessageView != null) {
                mMessageView.setText(message);
            }
        }
    }
}
