/*
 * Shows the sale conditions by loading the URL from InformationManager.getCGVFull() into a
 * WebView. On tablets the fragment is styled as a dialog and shows its own titled header. On other
 * devices it sets the support action bar title and hides its header, so the host must be an
 * AppCompatActivity with an action bar. The return button dismisses on tablets and triggers Back
 * elsewhere, using the same VODE.isTablet test each time. When the view is destroyed it hides the
 * soft keyboard if the activity and view are still there.
 */
package com.orange.labs.fr.vode.vode.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.toolbox.Log;
import com.orange.labs.fr.vode.R;
import com.orange.labs.fr.vode.vode.VODE;
import com.orange.labs.fr.vode.vode.managers.InformationManager;

public class DialogCGVFragment extends AbstractFragment implements View.OnClickListener{

    private SharedPreferences mPrefs;
    private static final String TAG = DialogCGVFragment.class.getSimpleName();

    //Views
    private Button mReturnButton;

    /**
     * Declared as the support DialogFragment type so callers can show it as a dialog; no arguments
     * are set.
     */
    public static DialogFragment newInstance() {
        DialogCGVFragment fragment = new DialogCGVFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This tablet test chooses the mode and must agree with the same test in onCreateView and
        // onClick, or the header and closing behaviour won't match the style.
        if(VODE.isTablet(getActivity())) {
            setStyle(R.style.CustomDialogTheme, R.style.CustomDialogTheme);
        } else {
            // The cast and the action bar call assume a phone host that is an AppCompatActivity
            // with a support action bar.
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            activity.getSupportActionBar().setTitle(R.string.sale_conditions_title);
        }
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.dialog_fragment_cgv, container, false);
        TextView titleTxt = (TextView) v.findViewById(R.id.txt_title);
        RelativeLayout titleView = (RelativeLayout) v.findViewById(R.id.layout_header);

        // Get the web view
        WebView cgvView = (WebView) v.findViewById(R.id.txt_cgv);
        // Specify a url to web view
        cgvView.loadUrl(InformationManager.getInstance().getCGVFull());

        // On a tablet the fragment's own header carries the title; elsewhere the action bar
        // already has it, so the header is removed.
        if(VODE.isTablet(getActivity())) {
            titleTxt.setText(R.string.sale_conditions_title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        mReturnButton = (Button) v.findViewById(R.id.btn_retour);
        mReturnButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        int id= v.getId();
        if (id==mReturnButton.getId()) {
            // Dismiss only makes sense when shown as a dialog; on phones the fragment is closed
            // through Back.
            if(VODE.isTablet(getActivity())) {
                dismiss();
            } else {
                getActivity().onBackPressed();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e(TAG, "onDestroyView activity:"+getActivity()+" view:"+getView());
        // The service comes from the activity and the window token from the view, so both must be
        // non-null; the flags ask the keyboard to hide only when it was not shown explicitly or
        // forced.
        if(getActivity()!=null && getView()!=null)
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
