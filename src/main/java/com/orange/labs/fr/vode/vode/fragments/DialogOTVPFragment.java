/*
 * Asks for confirmation before the app hands off to another installed application, with a checkbox
 * to stop asking. OK records a checked never-again choice both in a static MainActivity field and
 * in the default shared preferences. It then starts the other package's launch intent when one
 * exists. If MainActivity's fromOTVP flag is set, it clears the flag and finishes that activity.
 * Cancel closes the dialog only when the fragment is shown as one. The host must be a MainActivity
 * for the OK path to work.
 */
package com.orange.labs.fr.vode.vode.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.android.toolbox.Log;
import com.orange.labs.fr.vode.R;
import com.orange.labs.fr.vode.vode.activity.MainActivity;

public class DialogOTVPFragment extends BaseDialogFragment {

    private static final String	TAG	= DialogOTVPFragment.class.getSimpleName();

    private CheckedTextView		mCheckboxNeverAgain;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View v = inflater.inflate(R.layout.dialog_fragment_otvp, mNavContent, true);

        mCheckboxNeverAgain = (CheckedTextView)v.findViewById(R.id.chkbox_neverAgain);
        mCheckboxNeverAgain.setOnClickListener(this);

        return mView;
    }

    /**
     * Valid only after onCreateView has looked up the checkbox.
     */
    public Boolean getNeverAgain() {
        return mCheckboxNeverAgain.isChecked();
    }

    @Override
    public void onClick(final View v) {
        // Unlike the account panel, super.onClick at the end still runs after the checkbox
        // toggles.
        if (v instanceof CheckedTextView) {
            ((CheckedTextView)v).toggle();
        } else {
            if (v.getId() == mOkButton.getId()) {
                // Remember the user's choice in memory and in the preferences
                if (mCheckboxNeverAgain.isChecked()) {
                    // The static field takes effect for the rest of this process. The preference
                    // write keeps the choice for later launches.
                    MainActivity.askBeforeLeavingForOTVP = false;
                    SharedPreferences pref = PreferenceManager
                            .getDefaultSharedPreferences(getActivity().getApplicationContext());
                    SharedPreferences.Editor edit = pref.edit();
                    edit.putBoolean(MainActivity.KEY_ASK_BEFORE_LEAVING, false);
                    // commit writes the preference synchronously, before the handoff below.
                    edit.commit();
                }
                String packageName = "com.orange.owtv";
                // The launch intent for the package named above, when one exists, is started
                // before this activity may be finished.
                Intent LaunchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
                if (LaunchIntent != null) {
                    startActivity(LaunchIntent);
                }
                // The cast throws if the host is not a MainActivity. The flag is cleared before
                // finish, so it reads false afterwards.
                if (((MainActivity)getActivity()).fromOTVP) {
                    ((MainActivity)getActivity()).fromOTVP = false;
                    getActivity().finish();
                }

            } else if (v.getId() == mCancelButton.getId()) {
                // When the fragment is embedded rather than a dialog, cancel does nothing here and
                // only super.onClick acts.
                if (mIsDialog) {
                    getDialog().cancel();
                }
            }
        }
        // Called for every click, including checkbox toggles and both buttons.
        super.onClick(v);
    }
}
