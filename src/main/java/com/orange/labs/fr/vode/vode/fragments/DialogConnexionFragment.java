/*
 * Login form built on the BaseDialogFragment shell and shown as a popup or an embedded screen.
 * After the parent builds the shell, onCreateView inflates the connection form into mNavContent
 * and routes its clickable views to onClick. In popup mode it also swaps in an HTML welcome text.
 * Each time the view is created it reports the "nav_account_popup" screen to EngagementAgent.
 * Checkbox clicks are handled here. Other clicks notify the OK listener for the inline validate
 * button, hide the keyboard for Cancel, and then always reach BaseDialogFragment.onClick for the
 * shared OK and Cancel closing.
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
import android.widget.TextView;

import com.android.toolbox.Log;
import com.microsoft.azure.engagement.EngagementAgent;
import com.orange.labs.fr.vode.R;
import com.orange.labs.fr.vode.vode.VODE;

public class DialogConnexionFragment extends BaseDialogFragment {

    private static final String TAG = DialogConnexionFragment.class.getSimpleName();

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
        // Taken in onCreate, where the activity is already attached.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot true puts the form inside the shell's content frame; v is that frame and
        // mView is returned.
        View v = inflater.inflate(R.layout.dialog_fragment_connexion, mNavContent, true);

        mTextLogin = (EditText) v.findViewById(R.id.txt_dialog_connexion_email);
        mTextPassword = (EditText) v.findViewById(R.id.txt_dialog_connexion_password);
        mTextCreateAccount = (TextView) v.findViewById(R.id.txt_dialog_create_account);
        mRememberMe = (CheckedTextView) v.findViewById(R.id.chkbox_remember_me);
        mShowPassword = (CheckedTextView) v.findViewById(R.id.chkbox_show_password);
        mValidate = (Button) v.findViewById(R.id.btn_validate);

        mButtonFrogottenPwd = (TextView) v.findViewById(R.id.txt_dialog_create_account);

        if (mButtonFrogottenPwd!=null) {
            mButtonFrogottenPwd.setText(Html.fromHtml(String.format(getString(R.string.forgotten_password))));
            mButtonFrogottenPwd.setOnClickListener(this);
        }

        mTextCreateAccount.setOnClickListener(this);
        mRememberMe.setOnClickListener(this);
        mShowPassword.setOnClickListener(this);
        mValidate.setOnClickListener(this);

        // Starts unchecked so it agrees with the masked password field.
        mShowPassword.setChecked(false);
        setData();

        // In a dialog, or with popup buttons, the shell's buttons replace the inline validate
        // button, and the welcome text is replaced by a popup greeting parsed from HTML.
        if(mIsDialog || showWithPopupButtons) {
            mValidate.setVisibility(View.GONE);
            TextView welcomeText = (TextView) v.findViewById(R.id.welcome);
            welcomeText.setText(Html.fromHtml(getResources().getString(R.string.hello_connect_popup)));
        } else {
            mValidate.setVisibility(View.VISIBLE);
        }
        // Runs on every view creation, so each re-created view reports the screen again.
        EngagementAgent.getInstance(getContext()).startActivity(getActivity(), "nav_account_popup", null);
        return mView;
    }

    public String getSubmittedLogin() {
        return mTextLogin != null ? mTextLogin.getText().toString().trim() : "";
    }

    public String getSubmittedPassword() {
        return mTextPassword != null ? mTextPassword.getText().toString().trim() : "";
    }

    public Boolean getRememberMe(){
        // No null guard: call only after onCreateView.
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
        // Each checkbox click toggles the box here, and the show-password test then reads the new
        // state.
        if (v instanceof CheckedTextView) {
            ((CheckedTextView) v).toggle();
            if (v.getId() == mShowPassword.getId()) {
                Log.d(TAG, "isShowPassword checked:" + mShowPassword.isChecked());
                if (mShowPassword.isChecked()) {
                    mTextPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    // Masking needs the password variation combined with the text class.
                    mTextPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        } else {
            // Clicks on this view open the lost-password page through ACTION_VIEW and then still
            // fall through to the parent.
            if (v.getId()==R.id.txt_dialog_create_account){
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://account.example/r/id_lost"));
                startActivity(i);
            }

            int id= v.getId();
            // Only the validate button notifies the listener here, with its own id. The shell's OK
            // button is left to super.onClick, which notifies and then closes. Validate is not the
            // OK or Cancel id, so the parent ignores it and the form stays open.
            if (id==mOkButton.getId()||id==mValidate.getId()) {
                if (id==mValidate.getId() && mOkListener != null) {
                    mOkListener.onClick(this, mValidate.getId());
                }
            } else if (id==mCancelButton.getId()) {
                // The keyboard is hidden before super.onClick cancels the dialog or goes Back.
                VODE.hideKeyboard(getActivity());
            }
            super.onClick(v);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the keyboard again at teardown, which also covers closes that did not go through
        // Cancel.
        VODE.hideKeyboard(getActivity());
    }

}
