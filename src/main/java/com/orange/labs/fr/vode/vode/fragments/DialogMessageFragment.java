package com.orange.labs.fr.vode.vode.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.orange.labs.fr.vode.R;

/**
 * A message with a title and OK / Cancel buttons, shown as a dialog or pushed as a screen. The
 * description goes in the content area; it can be changed while shown.
 */
public class DialogMessageFragment extends BaseDialogFragment {

    private String mDescription;
    private TextView mDescriptionView;

    public void setDescription(String description) {
        mDescription = description;
        if (mDescriptionView != null) {
            mDescriptionView.setText(description);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        mDescriptionView = new TextView(getActivity());
        mDescriptionView.setPadding(padding, padding, padding, padding);
        mDescriptionView.setTextColor(getResources().getColor(R.color.text_dark));
        mDescriptionView.setText(mDescription);
        mNavContent.addView(mDescriptionView);
        return mView;
    }
}
