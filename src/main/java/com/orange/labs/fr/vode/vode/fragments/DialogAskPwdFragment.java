/*
 * Password prompt for the current user, built on the BaseDialogFragment shell. onCreateView
 * inflates the prompt into mNavContent, routes the checkboxes and the lost-password link to
 * onClick, and prefills the login field from RightAccessManager's current user. onAttach requires
 * the host to be a MainActivity. Checkbox clicks are handled here. All other clicks go to
 * BaseDialogFragment.onClick after the lost-password check, so OK and Cancel keep the parent's
 * dismiss-or-Back behaviour. The caller reads the input back through getSubmittedLogin,
 * getSubmittedPassword and getRememberMe.
 */
package com.orange.labs.fr.vode.vode.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.toolbox.Log;
import com.orange.labs.fr.vode.R;
import com.orange.labs.fr.vode.vode.accountmanager.RightAccessManager;
import com.orange.labs.fr.vode.vode.accountmanager.User;
import com.orange.labs.fr.vode.vode.activity.MainActivity;

public class DialogAskPwdFragment extends BaseDialogFragment {

    private static final String TAG = DialogAskPwdFragment.class.getSimpleName();

    //Listener
    private MainActivity mListeningActivity;

    //Views
    private EditText mLoginField;
    private CheckedTextView mCheckboxRememberMe;
    private CheckedTextView mShowPassword;
    private EditText mTextPassword;
    private TextView mLostPasword;


    //Handler
    private Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("");
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot true places the prompt inside the shell's content frame; the parent's mView
        // is what gets returned.
        View v = inflater.inflate(R.layout.dialog_fragment_ask_password, mNavContent, true);

        mLoginField = (EditText) v.findViewById(R.id.txt_welcome_user);
        mCheckboxRememberMe = (CheckedTextView) v.findViewById(R.id.chkbox_remember_me);
        mShowPassword = (CheckedTextView) v.findViewById(R.id.chkbox_show_password);
        mTextPassword = (EditText) v.findViewById(R.id.txt_dialog_connexion_password);
        mLostPasword = (TextView) v.findViewById(R.id.txt_lost_password);


        mCheckboxRememberMe.setOnClickListener(this);
        mShowPassword.setOnClickListener(this);
        mLostPasword.setOnClickListener(this);

        // Starts unchecked so the box agrees with the field's masked input type.
        mShowPassword.setChecked(false);

        if(mLostPasword!=null)
            mLostPasword.setText(Html.fromHtml(String.format(getString(R.string.forgotten_password))));

        User currentUser = RightAccessManager.getInstance().getCurrentUser();
        // Prefill happens only if a user with an identify type exists. A type equal to "MOBILE" in
        // any case, such as "mobile", sets the field to ""; any other type fills in get_pulo().
        if (currentUser != null && currentUser.get_userIdentifyType() != null) {
            String welcome = "";
            if (!RightAccessManager.getInstance().getCurrentUser().get_userIdentifyType().equalsIgnoreCase("MOBILE")) {
                welcome = RightAccessManager.getInstance().getCurrentUser().get_pulo();
            }
            mLoginField.setText(welcome);
        }

        setData();


        return mView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that is not a MainActivity fails at attach time with a ClassCastException naming
        // the required class, not later at first use.
        try {
            mListeningActivity = (MainActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement or inherit " + MainActivity.class.getSimpleName());
        }
    }

    public Boolean getRememberMe(){
        return mCheckboxRememberMe.isChecked();
    }


    @Override
    public void onClick(View v) {
        // Each checkbox click toggles the box here, and the show-password test then reads the new
        // state.
        if (v instanceof CheckedTextView) {
            ((CheckedTextView) v).toggle();
            if (v.getId() == mShowPassword.getId()) {
                Log.d(TAG, "isShowPassword checked:"+mShowPassword.isChecked());
                if(mShowPassword.isChecked()) {
                    mTextPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    // Masking needs the password variation combined with the text class.
                    mTextPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }

        }
        else {
            // The lost-password link opens its page through an ACTION_VIEW intent and then still
            // falls through to the parent, which ignores its id.
            if(v.getId() == mLostPasword.getId()) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://account.example/r/id_lost"));
                startActivity(i);
            }
            // Runs for every non-checkbox click, so OK notifies the listener and then dismisses or
            // goes Back, and Cancel cancels or goes Back.
            super.onClick(v);
        }
    }

    public String getSubmittedLogin() {
        // Trimmed text, or "" when the view has not been created.
        return mLoginField != null ? mLoginField.getText().toString().trim() : "";
    }

    public String getSubmittedPassword() {
        return mTextPassword != null ? mTextPassword.getText().toString().trim() : "";
    }

}
