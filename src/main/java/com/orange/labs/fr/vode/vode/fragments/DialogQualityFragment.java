/*
 * Shows a dialog offering HD and SD versions of the main activity's current article, each with its
 * price and a short or long explanation depending on whether the device is a tablet. onCreateView
 * inflates the layout into the base dialog's content area, shows a quality row only when the
 * article has a price for it, and preselects SD when both are offered. A tap on a radio button is
 * recorded in mchoice and unchecks the other button, and every click then also reaches the base
 * class's onClick.
 */
package com.orange.labs.fr.vode.vode.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.toolbox.Log;
import com.orange.labs.fr.vode.R;
import com.orange.labs.fr.vode.vode.VODE;
import com.orange.labs.fr.vode.vode.activity.MainActivity;
import com.orange.labs.fr.vode.vode.data.Article;

import java.util.ArrayList;
import java.util.List;

public class DialogQualityFragment extends BaseDialogFragment{
    private final static String TAG = DialogQualityFragment.class.getSimpleName();
    /**
     * Selected quality, either CHOICE_HD (0) or CHOICE_SD (1), set from the radio button that was
     * tapped.
     */
    private int mchoice = CHOICE_SD;
    private static int CHOICE_HD = 0;
    private static int CHOICE_SD = 1;
    private RadioGroup mRadioQualityChoice;
    /**
     * Holds the SD and HD buttons so that whichever one was not tapped can be unchecked.
     */
    private List<RadioButton> mRadioList;
    private View mSeparator;
    private RelativeLayout mQualityHDitem;
    private RelativeLayout mQualitySDitem;
    private RadioButton mRadioSD;
    private RadioButton mRadioHD;
    private RadioButton radioSD;
    private RadioButton radioHD;
    private  Article mArticle;

    /**
     * Returns a new fragment with no arguments set.
     */
    public static DialogFragment newInstance(String name) {

        DialogQualityFragment fragment = new DialogQualityFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.dialog_fragment_video_quality, mNavContent, true);

        mSeparator = v.findViewById(R.id.quality_separator);

        mQualityHDitem = (RelativeLayout) v.findViewById(R.id.quality_HD_item);
        mQualitySDitem = (RelativeLayout) v.findViewById(R.id.quality_SD_item);

        mRadioSD = (RadioButton)v.findViewById(R.id.radio_button_SD);
        mRadioSD.setOnClickListener(this);

        mRadioHD = (RadioButton)v.findViewById(R.id.radio_button_HD);
        mRadioHD.setOnClickListener(this);

        mRadioList = new ArrayList<>();
        mRadioList.add(mRadioSD);
        mRadioList.add(mRadioHD);

        // The host must be MainActivity, or the cast throws ClassCastException; with no current
        // article, the rows keep the state the layout gives them.
        mArticle =  ((MainActivity)getActivity()).getCurrentArticle();
        if ( mArticle != null ) {

            TextView hDQualityExplain = (TextView)v.findViewById(R.id.quality_HD_explain);
            TextView sDQualityExplain = (TextView)v.findViewById(R.id.quality_SD_explain);

            mRadioSD = (RadioButton)v.findViewById(R.id.radio_button_SD);
            mRadioHD = (RadioButton)v.findViewById(R.id.radio_button_HD);

            // Tablets get the long explanation strings, and other devices get the short ones.
            if ( VODE.isTablet(getActivity()) ) {
                hDQualityExplain.setText(getResources().getString(R.string.HDtexteLong));
                sDQualityExplain.setText(getResources().getString(R.string.SDtexteLong));
            }
            else {
                hDQualityExplain.setText(getResources().getString(R.string.HDtexteShort));
                sDQualityExplain.setText(getResources().getString(R.string.SDtexteShort));
            }

            TextView hDQualityPrice = (TextView)v.findViewById(R.id.quality_HD_price);
            TextView sDQualityPrice = (TextView)v.findViewById(R.id.quality_SD_price);

            int nbItem = 0;
            // A price counts only when it is non-null and is not the text "null" in any letter
            // case. It must also parse as a float, or Float.parseFloat throws
            // NumberFormatException.
            if ( mArticle.getPriceHD() != null && mArticle.getPriceHD().compareToIgnoreCase("null") != 0 ){
                // The price string is parsed before formatting, so "4.99" reaches R.string.price
                // as the float 4.99.
                hDQualityPrice.setText(getResources().getString(R.string.price,  Float.parseFloat(mArticle.getPriceHD())));
                mQualityHDitem.setVisibility(View.VISIBLE);
                mRadioHD.setChecked(true);
                nbItem++;
            }


            if ( mArticle.getPriceSD() != null && mArticle.getPriceSD().compareToIgnoreCase("null") != 0) {
                sDQualityPrice.setText(getResources().getString(R.string.price, Float.parseFloat(mArticle.getPriceSD())));
                mQualitySDitem.setVisibility(View.VISIBLE);
                // Trace: with HD "4.99" and SD "2.99", nbItem is 1 after HD with HD checked, then
                // 2 here, so SD stays checked and HD is unchecked. With only HD priced, HD stays
                // checked.
                mRadioSD.setChecked(true);
                if ( ++nbItem == 2 ) {
                    // if both items are displayed, SD is selected by default
                    mRadioHD.setChecked(false);
                }
            }

            // The separator appears only when both rows are shown.
            if ( nbItem == 2 ){
                mSeparator.setVisibility(View.VISIBLE);
            }
        }

        setData();

        return mView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == mOkButton.getId()) {
            Handler handler = new Handler();
            Runnable doTask = null;
            if (doTask != null) {
                handler.post(doTask);
            }
        }
        else if (id == mCancelButton.getId()){
        }
        else {
            // Any view other than OK and Cancel is taken as a radio button: the SD id picks SD,
            // and any other id picks HD.
            if (v.getId() == R.id.radio_button_SD){
                mchoice = CHOICE_SD;
            }
            else {
                mchoice = CHOICE_HD;
            }
            // The buttons have separate click listeners, so the one not tapped is unchecked here.
            for (RadioButton rb : mRadioList){
                if (rb.getId()!= v.getId()){
                    rb.setChecked(false);
                }
            }
        }
        // Runs for every click, including OK and Cancel, so the base class still handles them.
        super.onClick(v);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e(TAG, "onDestroyView activity:" + getActivity() + " view:" + getView());
        // The keyboard is hidden only when the activity and the view are present, and the flags
        // leave alone a keyboard that was shown explicitly or forced.
        if (getActivity() != null && getView() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(),
                    InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


}
