/*
 * Shows the signed-in user's account panel inside the shared dialog base fragment and turns its
 * buttons into requests to the RightAccessManager singleton. When the view is built, it reads the
 * current user once to choose the welcome text and which parts are visible. It then routes the
 * remember-me checkbox and both buttons to onClick. Logout sends one logout request. Switch
 * account sends a logout request and then, if a MainActivity is attached, an explicit login
 * request that carries the remember-me state. onAttach stores that activity, and the click paths
 * rely on it.
 */
package com.orange.labs.fr.vode.vode.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.android.toolbox.Log;
import com.android.toolbox.managers.SessionEvents;
import com.orange.labs.fr.vode.R;
import com.orange.labs.fr.vode.vode.accountmanager.RightAccessManager;
import com.orange.labs.fr.vode.vode.accountmanager.User;
import com.orange.labs.fr.vode.vode.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class DialogMyAccountFragment extends BaseDialogFragment {

    private static final String				TAG	= DialogMyAccountFragment.class.getSimpleName();

    /**
     * Set in onAttach; it stays null until then, and the switch-account path skips its login step
     * while it is null.
     */
    private MainActivity					mListeningActivity;
    private Handler							mHandler;
    /**
     * On finish it only logs the attached activity; begin and error do nothing.
     */
    private SessionEvents.LogoutListener	logoutListener	= new SessionEvents.LogoutListener() {

                                                                @Override
                                                                public void onLogoutBegin() {}

                                                                @Override
                                                                public void onLogoutFinish() {
                                                                    Log.d("mListeningActivity:" + String.valueOf(mListeningActivity));
                                                                    if (mListeningActivity != null) {
                                                                    }
                                                                }

                                                                @Override
                                                                public void onLogoutError(String error) {

                                                                }
                                                            };

    private Button			mButtonLogout;
    private Button			mButtonSwitchAccount;
    private View            mLayoutImportantNotice;
    private TextView		mWelcomeString;
    private CheckedTextView	mCheckboxRememberMe;
    private View            mLayoutButton;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("");
        // A no-argument Handler binds to the looper of the thread running onCreate.
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // With attachToRoot true, inflate returns mNavContent itself, so the lookups below search
        // the whole navigation content and not only the inflated layout.
        final View v = inflater.inflate(R.layout.dialog_fragment_my_account, mNavContent, true);

        mWelcomeString = (TextView)v.findViewById(R.id.txt_welcome_user);
        mCheckboxRememberMe = (CheckedTextView)v.findViewById(R.id.chkbox_remember_me);
        mButtonLogout = (Button)v.findViewById(R.id.btn_logout);
        mButtonSwitchAccount = (Button)v.findViewById(R.id.btn_switch_account);
        mLayoutImportantNotice = v.findViewById(R.id.layout_important_notice);
        mLayoutButton = v.findViewById(R.id.layout_buttons);


        // All three views report to this fragment's onClick, which tells them apart by type and
        // id.
        mCheckboxRememberMe.setOnClickListener(this);
        mButtonLogout.setOnClickListener(this);
        mButtonSwitchAccount.setOnClickListener(this);

        User currentUser = RightAccessManager.getInstance().getCurrentUser();
        String welcomeText;
        // Without a user or an identify type, the welcome text, notice and switch button keep
        // their layout defaults.
        if (currentUser != null && currentUser.get_userIdentifyType() != null){
            // compareTo returning 0 means an exact, case-sensitive match; only "MOBILE" shows the
            // notice and the msisdn, and any other type shows the email.
            if (currentUser.get_userIdentifyType().compareTo("MOBILE") == 0){
                mLayoutImportantNotice.setVisibility(View.VISIBLE);
                mButtonSwitchAccount.setVisibility(View.VISIBLE);
                // login_welcome takes two arguments: the account-type label and the identifier.
                // The user is fetched again from the singleton, not taken from currentUser.
                welcomeText = getResources().getString(R.string.login_welcome, getResources()
                        .getString(R.string.account_type_mobile), RightAccessManager.getInstance().getCurrentUser().get_msisdn());
            }else{
                mLayoutImportantNotice.setVisibility(View.GONE);
                mButtonSwitchAccount.setVisibility(View.VISIBLE);
                welcomeText = getResources().getString(R.string.login_welcome, getResources()
                        .getString(R.string.account_type_mail), RightAccessManager.getInstance().getCurrentUser().get_email());
            }
            // fromHtml renders any markup in the formatted resource string instead of showing it
            // as raw text.
            mWelcomeString.setText(Html.fromHtml(welcomeText));
            Log.v("User get_userIdentifyType " + currentUser.get_userIdentifyType());
        }

        // The in-layout button row shows only when the fragment is neither a dialog nor shown with
        // popup buttons.
        if (mIsDialog || showWithPopupButtons) {
            mLayoutButton.setVisibility(View.GONE);
        } else {
            mLayoutButton.setVisibility(View.VISIBLE);
        }
        setData();

        // Returns the base fragment's root view, not the inflated view v.
        return mView;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            // If the host is not a MainActivity, the cast fails and attachment stops with a
            // message naming the required type.
            mListeningActivity = (MainActivity)activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement or inherit "
                    + MainActivity.class.getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Valid only after onCreateView has looked up the checkbox.
     */
    public Boolean getRememberMe() {
        return mCheckboxRememberMe.isChecked();
    }

    @Override
    public void onClick(final View v) {
        // The checkbox is toggled by hand; this branch returns without calling super.onClick.
        if (v instanceof CheckedTextView) {
            ((CheckedTextView)v).toggle();
        } else {
            // request type 3: logout, request type 4: implicit login
            if (v.getId() == mButtonLogout.getId()) {
                // Logout sends no event list and a null third argument.
                RightAccessManager.getInstance().accessContent(RightAccessManager.AUTHENT_FROM_ACCOUNT_LOGOUT, null,
                        null);

            } else if (v.getId() == mButtonSwitchAccount.getId()) {
                // Switch account first logs out, then tries the explicit login below.
                RightAccessManager.getInstance().accessContent(RightAccessManager.AUTHENT_FROM_ACCOUNT_LOGOUT, null,
                        null);
                if (mListeningActivity != null) {
                    mListeningActivity.popupProgressDialog("trying implicit login");
                    Log.d("trying implicit login");
                    final List<String> event = new ArrayList<String>();
                    // The only event is the remember-me state as the string "true" or "false".
                    event.add(((Boolean)mCheckboxRememberMe.isChecked()).toString());
                    RightAccessManager.getInstance().accessContent(RightAccessManager.AUTHENT_FROM_ACCOUNT_LOGIN_EXPL, event,
                            null);
                }

            }
            // Runs for both buttons and for any other non-checkbox view, so base-class buttons are
            // still handled.
            super.onClick(v);
        }
    }
}
