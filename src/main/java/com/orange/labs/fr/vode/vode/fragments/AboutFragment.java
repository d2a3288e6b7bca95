/*
 * Presents the About menu: five buttons and a version label, opening an AboutContentFragment for
 * the chosen section or a mail chooser for contact. onClick clears every button's selected state,
 * marks the clicked one and pushes the content fragment. On phones the page goes to the main
 * container; on tablets it goes into a container beside the menu. On tablets onResume also
 * preselects the sale conditions button and posts the loading of that page, so a page is shown
 * next to the menu from the start.
 */
package com.orange.labs.fr.vode.vode.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.toolbox.views.CheckableRelativeLayout;
import com.orange.labs.fr.vode.R;
import com.orange.labs.fr.vode.vode.VODE;
import com.orange.labs.fr.vode.vode.activity.MainActivity;

/**
 * Fragment in charge of showing the ABOUT section.
 */
public class AboutFragment extends AbstractFragment implements View.OnClickListener {

    /**
     * The selected state serves as the highlight; onClick resets all five before marking one.
     */
    private CheckableRelativeLayout mButtonLegalNotice, mButtonFAQ, mButtonCGV, mButtonPrime, mButtonContact;
    private TextView mVersion;
    private View mView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.about_fragment, container, false);
        mVersion = (TextView) mView.findViewById(R.id.txt_version_number);
        mButtonLegalNotice = (CheckableRelativeLayout) mView.findViewById(R.id.btn_legal_notice);
        mButtonFAQ = (CheckableRelativeLayout) mView.findViewById(R.id.btn_faq);
        mButtonCGV = (CheckableRelativeLayout) mView.findViewById(R.id.btn_cgv);
        mButtonPrime = (CheckableRelativeLayout) mView.findViewById(R.id.btn_prime);
        mButtonContact = (CheckableRelativeLayout) mView.findViewById(R.id.btn_contact);

        mButtonLegalNotice.setOnClickListener(this);
        mButtonFAQ.setOnClickListener(this);
        mButtonCGV.setOnClickListener(this);
        mButtonPrime.setOnClickListener(this);
        mButtonContact.setOnClickListener(this);

        // Fallback text shown when the package lookup fails.
        String appVersion = "2.0.1";
        try {
            // Reads the versionName of this app's own package.
            appVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The version is formatted into the version_number string resource.
        mVersion.setText(getString(R.string.version_number, appVersion));
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Sale conditions is also the result for an unrecognised id, through the default branch.
        int choice = AboutContentFragment.ABOUT_CHOICE_CGV;

        // De-select all first
        mButtonPrime.setSelected(false);
        mButtonLegalNotice.setSelected(false);
        mButtonFAQ.setSelected(false);
        mButtonCGV.setSelected(false);
        mButtonContact.setSelected(false);

        switch (v.getId()) {

            case R.id.btn_prime:
                choice = AboutContentFragment.ABOUT_CHOICE_PRIME;
                mButtonPrime.setSelected(true);
                break;

            case R.id.btn_cgv:
                choice = AboutContentFragment.ABOUT_CHOICE_CGV;
                mButtonCGV.setSelected(true);
                break;

            case R.id.btn_faq:
                choice = AboutContentFragment.ABOUT_CHOICE_FAQ;
                mButtonFAQ.setSelected(true);
                break;

            case R.id.btn_legal_notice:
                choice = AboutContentFragment.ABOUT_CHOICE_LEGAL;
                mButtonLegalNotice.setSelected(true);
                break;

            case R.id.btn_contact:
                // Contact opens no content page: it highlights the button for 500 ms and returns
                // before any fragment is pushed.
                sendEmail(getString(R.string.contact_addr));
                mButtonContact.setSelected(true);
                // A Handler created here uses the main thread's looper, so the reset runs on the
                // UI thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mButtonContact.setSelected(false);
                    }
                }, 500);
                return;

            default:
                break;
        }

        // Phones show the page through pushFragment; tablets place it in
        // about_content_fragment_container next to the menu.
        final AboutContentFragment contentFragment = AboutContentFragment.newInstance(choice);
        if (VODE.isPhone(getActivity())) {
            ((MainActivity) getActivity()).pushFragment(contentFragment, true, false);
        } else {
            ((MainActivity) getActivity()).pushFragmentInContainer(contentFragment, R.id.about_content_fragment_container, false, false);
        }
    }


    /**
     * Opens a mail chooser addressed to the given e-mail.
     */
    private void sendEmail(String email) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to apps that handle e-mail.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_mail_title));
        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).dismissProgressDialog();
        // On tablets, CGV is marked selected and its page is loaded each time the fragment
        // resumes.
        if (VODE.isTablet(getActivity())) {
            mButtonCGV.setSelected(true);
            mButtonFAQ.setSelected(false);
            mButtonLegalNotice.setSelected(false);
            mButtonPrime.setSelected(false);

            // Posted to the view's message queue, so the fragment transaction runs after onResume
            // has returned.
            mView.post(new Runnable() {
                @Override
                public void run() {
                    AboutContentFragment contentFragment;
                    contentFragment = AboutContentFragment.newInstance(AboutContentFragment.ABOUT_CHOICE_CGV);
                    // The posted runnable relies on the activity reference kept from onAttach, so
                    // it is checked for null first.
                    if (mListeningActivity != null) {
                        mListeningActivity.pushFragmentInContainer(contentFragment, R.id.about_content_fragment_container, false, false);
                    }
                }
            });
        }
    }
}
