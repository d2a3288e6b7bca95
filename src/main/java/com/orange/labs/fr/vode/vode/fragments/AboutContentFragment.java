/*
 * Shows one of four information pages (sale conditions, FAQ, legal notice, prime) in a WebView,
 * chosen by an integer passed through newInstance. onCreateView loads the URL from
 * InformationManager, reports a navigation event to the engagement agent and picks the title. On
 * phones, onActivityCreated saves the action bar title and puts this page's title in its place.
 * onDetach then restores the saved title, falling back to the app's action bar name.
 */
package com.orange.labs.fr.vode.vode.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.microsoft.azure.engagement.EngagementAgent;
import com.orange.labs.fr.vode.R;
import com.orange.labs.fr.vode.vode.VODE;
import com.orange.labs.fr.vode.vode.activity.MainActivity;
import com.orange.labs.fr.vode.vode.managers.InformationManager;

/**
 * Fragment in charge of showing the ABOUT content.
 */
public class AboutContentFragment extends AbstractFragment {

    private WebView mContentView;

    /**
     * Values 0 to 2 select their own page; 3 or any other value falls into the prime branch of
     * onCreateView.
     */
    public static final int ABOUT_CHOICE_CGV = 0;
    public static final int ABOUT_CHOICE_FAQ = 1;
    public static final int ABOUT_CHOICE_LEGAL = 2;
    public static final int ABOUT_CHOICE_PRIME = 3;

    private static final String ARG_ABOUT_CHOICE = "about_choice";

    /**
     * Set by newInstance and read again from the arguments in onCreate, so the choice survives
     * re-creation by the framework.
     */
    int mAboutChoice = ABOUT_CHOICE_CGV;

    /**
     * Title saved in onActivityCreated for onDetach to restore; when it is empty, the app's action
     * bar name is used instead.
     */
    private String mCurrentTitle = "";
    private String mTitle = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key yields the sale conditions page.
            mAboutChoice = getArguments().getInt(ARG_ABOUT_CHOICE, ABOUT_CHOICE_CGV);
        }

    }

    public static AboutContentFragment newInstance(int aboutChoice) {
        AboutContentFragment aboutContentFragment = new AboutContentFragment();
        aboutContentFragment.mAboutChoice = aboutChoice;
        Bundle args = new Bundle();
        args.putInt(ARG_ABOUT_CHOICE, aboutChoice);
        aboutContentFragment.setArguments(args);
        return aboutContentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_content_fragment, container, false);
        mContentView = (WebView) view.findViewById(R.id.about_content);

        // Each branch loads its page, records a named navigation event and sets mTitle, which
        // onActivityCreated later shows.
        if (mAboutChoice == ABOUT_CHOICE_CGV) {
            mContentView.loadUrl(InformationManager.getInstance().getCGVFull());
            mTitle = getResources().getString(R.string.sale_conditions_title);
            EngagementAgent.getInstance(getContext()).startActivity(getActivity(),"nav_information_cgu",null);
        } else if (mAboutChoice == ABOUT_CHOICE_FAQ) {
            mContentView.loadUrl(InformationManager.getInstance().getFAQ());
            EngagementAgent.getInstance(getContext()).startActivity(getActivity(),"nav_information_faq",null);
            mTitle = getResources().getString(R.string.faq);
        } else if (mAboutChoice == ABOUT_CHOICE_LEGAL) {
            mContentView.loadUrl(InformationManager.getInstance().getMLS());
            EngagementAgent.getInstance(getContext()).startActivity(getActivity(),"nav_information_legal",null);
            mTitle = getResources().getString(R.string.legal_purpose);
        } else {
            mContentView.loadUrl(InformationManager.getInstance().getPrime());
            EngagementAgent.getInstance(getContext()).startActivity(getActivity(),"nav_information_prime",null);
            mTitle = getResources().getString(R.string.prime_zone_title);
        }

        return view;
    }

    @Override
    @SuppressLint("NewApi")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (VODE.isPhone(getActivity())) {
            mCurrentTitle = (String) ((MainActivity) getActivity()).getSupportActionBar().getTitle();
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(mTitle);

        }
    }


    /**
     * Nothing to refresh; the page is loaded only in onCreateView.
     */
    @Override
    public void update() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value = true;
        switch (item.getItemId()) {
            // The up arrow is handled as a back press, and true is returned so the event counts as
            // consumed.
            case android.R.id.home:
                getActivity().onBackPressed();
                break;


            default:
                value = super.onOptionsItemSelected(item);
                break;
        }

        return value;
    }

    @Override
    @SuppressLint("NewApi")
    public void onDetach() {
        // Only phones had their title replaced; this runs before super.onDetach, while getActivity
        // still returns the activity.
        if (VODE.isPhone(getActivity())) {
            if (!TextUtils.isEmpty(mCurrentTitle)) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(mCurrentTitle);
            } else {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name_actionbar);
            }
        }
        super.onDetach();
    }
}
