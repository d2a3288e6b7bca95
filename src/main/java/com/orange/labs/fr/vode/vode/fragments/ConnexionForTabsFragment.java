/*
 * Login form built on the BaseDialogFragment shell and shown either as a popup or as an embedded
 * screen. onCreateView lets the parent build the shell, then inflates the connection form into
 * mNavContent and routes the form's clickable views to this fragment's onClick. Callers read the
 * input through getSubmittedLogin, getSubmittedPassword and getRememberMe, for example from the OK
 * listener. setLogin and clearCredentials prefill or wipe the fields. Checkbox clicks toggle the
 * box, and the show-password box switches the password field between plain and masked input. The
 * soft keyboard is hidden when the view is destroyed.
 */
package com.orange.labs.fr.vode.vode.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.toolbox.Log;
import com.orange.labs.fr.vode.R;
import com.orange.labs.fr.vode.vode.VODE;

public class ConnexionForTabsFragment extends BaseDialogFragment {

    private static final String TAG = ConnexionForTabsFragment.class.getSimpleName();

    //Views
    private TextView mButtonFrogottenPwd;
    private TextView mTextCreateAccount;
    private CheckedTextView mRememberMe;
    private CheckedTextView mShowPassword;
    private EditText mTextLogin;
    private EditText mTextPassword;
    private Button mValidate;

    //Preferences
    private SharedPreferences mPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched in onCreate because the activity is available by then and onCreateView runs
        // later.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // With attachToRoot true the form is added straight into the shell's content frame and v
        // is that frame, so the method still returns the parent's mView.
        View v = inflater.inflate(R.layout.dialog_fragment_connexion, mNavContent, true);

        mTextLogin = (EditText) v.findViewById(R.id.txt_dialog_connexion_email);
        mTextPassword = (EditText) v.findViewById(R.id.txt_dialog_connexion_password);
        mTextCreateAccount = (TextView) v.findViewById(R.id.txt_dialog_create_account);
        mRememberMe = (CheckedTextView) v.findViewById(R.id.chkbox_remember_me);
        mShowPassword = (CheckedTextView) v.findViewById(R.id.chkbox_show_password);
        mValidate = (Button) v.findViewById(R.id.btn_validate);

        ImageView accountIcon = (ImageView) v.findViewById(R.id.img_welcome_user);
        accountIcon.setVisibility(View.GONE);
        mButtonFrogottenPwd = (TextView) v.findViewById(R.id.txt_dialog_create_account);
        if (mButtonFrogottenPwd!=null) {
            mButtonFrogottenPwd.setText(Html.fromHtml(String.format(getString(R.string.forgotten_password))));
            mButtonFrogottenPwd.setOnClickListener(this);
        }

        mPrefs.getString("vode_user_login", "");
        mPrefs.getString("vode_user_password", "");

        mTextCreateAccount.setOnClickListener(this);
        mRememberMe.setOnClickListener(this);
        mShowPassword.setOnClickListener(this);
        mValidate.setOnClickListener(this);

        // The field starts masked, so the box starts unchecked to match.
        mShowPassword.setChecked(false);
        setData();

        // In a dialog, or when popup buttons were requested, the shell's OK and Cancel buttons
        // take over, so the inline validate button shows only in an embedded form without popup
        // buttons.
        if(mIsDialog || showWithPopupButtons) {
            mValidate.setVisibility(View.GONE);
        } else {
            mValidate.setVisibility(View.VISIBLE);
        }

        return mView;
    }

    public String getSubmittedLogin() {
        // Trimmed, so typed leading or trailing spaces are dropped; before the view exists it
        // returns "" instead of failing.
        return mTextLogin != null ? mTextLogin.getText().toString().trim() : "";
    }

    public String getSubmittedPassword() {
        return mTextPassword != null ? mTextPassword.getText().toString().trim() : "";
    }

    public Boolean getRememberMe(){
        // Has no null guard, unlike the string getters, so it must only be called after
        // onCreateView.
        return mRememberMe.isChecked();
    }

    public void setLogin(String login){
        if(mTextLogin != null)
            mTextLogin.setText(login);
    }

    public void clearCredentials(){
        if(mTextLogin != null)
            mTextLogin.setText("");
        if(mTextPassword != null)
            mTextPassword.setText("");
    }

    @Override
    public void onClick(View v) {
        // The click handler toggles the checkbox state itself, so every checkbox click is toggled
        // here first and the show-password test then reads the new state.
        if (v instanceof CheckedTextView) {
            ((CheckedTextView) v).toggle();
            if (v.getId() == mShowPassword.getId()) {
                Log.d(TAG, "isShowPassword checked:" + mShowPassword.isChecked());
                if (mShowPassword.isChecked()) {
                    mTextPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    // The password variation must be combined with TYPE_CLASS_TEXT to mask
                    // characters; the class alone shows plain text.
                    mTextPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        } else {
            // Opens the lost-password page in whichever app handles ACTION_VIEW for that URI.
            if (v.getId()==R.id.txt_dialog_create_account){
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://account.example/r/id_lost"));
                startActivity(i);
            }

            // Same as the parent's OK handling except that embedded mode does not go Back: the
            // listener is told and the screen stays open.
            if (v.getId() == mOkButton.getId()) {
                if (mOkListener != null) {
                    mOkListener.onClick(this, v.getId());
                }
                if (mIsDialog) {
                    dismiss();
                }

            }
            else if (v.getId() == mCancelButton.getId()) {
                if (mCancelListener != null) {
                    mCancelListener.onClick(this, v.getId());
                }
                if (mIsDialog) {
                    getDialog().cancel();
                }
                else {
                    //Cancel into a fragment is the same as pressing 'Back' button.
                    VODE.hideKeyboard(getActivity());
                    // Back is routed through the activity only while it is still attached.
                    if(getActivity()!= null) {
                        getActivity().onBackPressed();
                    }
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The keyboard is hidden on teardown so it does not stay open over the next screen.
        VODE.hideKeyboard(getActivity());
    }

}
