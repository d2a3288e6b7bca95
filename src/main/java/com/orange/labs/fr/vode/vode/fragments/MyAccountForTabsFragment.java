/*
 * Builds an account panel for the signed-in user inside the base dialog fragment's content area.
 * The welcome text and which notices show depend on the current user's identify type from
 * RightAccessManager. The logout and switch-account buttons both log out through
 * RightAccessManager, and switch then also tries an explicit login carrying the remember-me state.
 * OK and Cancel forward to listeners from the base class and close the panel only when it is shown
 * as a dialog. onAttach requires the host to be MainActivity.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.android.toolbox.Log;
import com.android.toolbox.managers.SessionEvents;
import com.orange.labs.fr.vode.R;
import com.orange.labs.fr.vode.vode.VODE;
import com.orange.labs.fr.vode.vode.accountmanager.RightAccessManager;
import com.orange.labs.fr.vode.vode.accountmanager.User;
import com.orange.labs.fr.vode.vode.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class MyAccountForTabsFragment extends BaseDialogFragment {
	private static final String TAG = MyAccountForTabsFragment.class
		.getSimpleName();


	private TextView       mWelcomeString;
	private CheckedTextView mCheckboxRememberMe;
	private Button mButtonLogout;
	private Button mButtonSwitchAccount;
	private View mLayoutImportantNotice;
	private View mLayoutButton;
	private Handler mHandler;
	private MainActivity mListeningActivity;


	/**
	 * Only onLogoutFinish has a body, and that body logs the held activity.
	 */
	private SessionEvents.LogoutListener logoutListener =
		new SessionEvents.LogoutListener() {

			public void onLogoutBegin() {
			}

			public void onLogoutFinish() {
				Log.d("mListeningActivity:" + String.valueOf(mListeningActivity));

				if (MyAccountForTabsFragment.this.mListeningActivity != null) {
				}
			}

			public void onLogoutError(String error) {
			}
		};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("");
		mHandler = new Handler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		// attachToRoot is true, so inflate returns mNavContent rather than the layout root. The
		// lookups below search that container, and mView from the base class is what gets
		// returned.
		View v = inflater.inflate(R.layout.dialog_fragment_my_account,
											mNavContent, true);

		mWelcomeString = (TextView) v.findViewById(R.id.txt_welcome_user);

		mCheckboxRememberMe = (CheckedTextView) v
			.findViewById(R.id.chkbox_remember_me);

		mButtonLogout = (Button) v.findViewById(R.id.btn_logout);
		mButtonSwitchAccount = (Button) v.findViewById(R.id.btn_switch_account);

		mLayoutImportantNotice =  v.findViewById(R.id.layout_important_notice);
		mLayoutButton =  v.findViewById(R.id.layout_buttons);
		TextView textMessage = (TextView) v.findViewById(R.id.txt_message);
		// On phones the message is replaced with message_can_rent_only_on_smartphone. Tablets keep
		// the layout's own text.
		if (!(VODE.isTablet(getActivity()))) {
			textMessage.setText(R.string.message_can_rent_only_on_smartphone);
		}

		ImageView imgView = (ImageView) v.findViewById(R.id.img_welcome_user);
		imgView.setVisibility(View.GONE);
		View separatorRememberMe = v.findViewById(R.id.item_separator_myaccount);

		View separatorId = v.findViewById(R.id.item_separator_id);

		mButtonLogout.setOnClickListener(this);
		mButtonSwitchAccount.setOnClickListener(this);

		// The remember-me checkbox and both separators are always hidden. getRememberMe and
		// switch-account still read the checkbox's checked state.
		mCheckboxRememberMe.setVisibility(View.GONE);
		separatorRememberMe.setVisibility(View.GONE);;
		separatorId.setVisibility(View.GONE);;

		User currentUser = RightAccessManager.getInstance().getCurrentUser();

		// Without a user or identify type, the welcome view keeps its text from the layout.
		if((currentUser != null) &&(currentUser.get_userIdentifyType() != null)) {
			String welcomString = null;
			// Type "MOBILE" greets with the msisdn and shows the important notice; any other type
			// greets with the email and hides it. A null number or email is replaced by a single
			// space, so login_welcome always receives two arguments.
			if(currentUser.get_userIdentifyType().compareTo("MOBILE") == 0) {
				if(currentUser.get_msisdn() == null)
					welcomString = getResources().getString(R.string.login_welcome,getResources().getString(R.string.account_type_mobile), " " );
				else
					welcomString = getResources().getString(R.string.login_welcome,getResources().getString(R.string.account_type_mobile),currentUser.get_msisdn() );

				mLayoutImportantNotice.setVisibility(View.VISIBLE);
				mButtonSwitchAccount.setVisibility(View.VISIBLE);
			}
			else {
				if(currentUser.get_email() == null)
					welcomString = getResources().getString(R.string.login_welcome,getResources().getString(R.string.account_type_mail), " " );
				else
					welcomString = getResources().getString(R.string.login_welcome, getResources().getString(R.string.account_type_mail),currentUser.get_email() );
				mLayoutImportantNotice.setVisibility(View.GONE);
				mButtonSwitchAccount.setVisibility(View.VISIBLE);

			}
			// The formatted string is parsed as HTML, so the inserted values are rendered as
			// markup.
			mWelcomeString.setText(Html.fromHtml(welcomString));
		}

		// The panel's own button bar is hidden whenever mIsDialog or showWithPopupButtons is set.
		if(mIsDialog || showWithPopupButtons) {
			mLayoutButton.setVisibility(View.GONE);
		}
		else {
			mLayoutButton.setVisibility(View.VISIBLE);
		}

		setData();
		return mView;
	}



	/**
	 * The cast enforces the host type. A failure is rethrown with a message naming MainActivity.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			mListeningActivity = (MainActivity) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
											 + " must implement or inherit "
											 + MainActivity.class.getSimpleName()
			);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	 /**
	  * Returns the checkbox's checked state boxed as a Boolean, even though the checkbox is
	  * hidden. It needs onCreateView to have run first.
	  */
	 public Boolean getRememberMe()
	{
		return  mCheckboxRememberMe.isChecked();
	}

	/**
	 * The account-button checks and the OK/Cancel checks are separate if chains. A click runs at
	 * most one branch of each.
	 */
	public void onClick(View v) {
		final int id = v.getId();

		if (id == mButtonLogout.getId()) {
			RightAccessManager.getInstance().accessContent(
				RightAccessManager.AUTHENT_FROM_ACCOUNT_LOGOUT, null, null);
		} else if (id == mButtonSwitchAccount.getId()) {
			RightAccessManager.getInstance().accessContent(
				RightAccessManager.AUTHENT_FROM_ACCOUNT_LOGOUT, null, null);
			if (mListeningActivity != null) {
				mListeningActivity.popupProgressDialog("trying implicit login");
				Log.d("trying implicit login" );
				List<String> params = new ArrayList<String>();
				params.add(Boolean.valueOf(mCheckboxRememberMe.isChecked()).toString());
				RightAccessManager.getInstance().accessContent(RightAccessManager.AUTHENT_FROM_ACCOUNT_LOGIN_EXPL, params, null);
			}
		}

		// mOkButton and mCancelButton come from the base class. OK notifies its listener and then
		// dismisses; Cancel notifies and then cancels the dialog. Each closes only when mIsDialog
		// is true.
		if (v.getId() == mOkButton.getId()) {
			// for callbacks to listener
			if (mOkListener != null)
				mOkListener.onClick(this, v.getId());

			if (mIsDialog == true)
			    dismiss();

		} else if (v.getId() == mCancelButton.getId()) {
			// callback
			if (mCancelListener != null)
				mCancelListener.onClick(this, v.getId());

			// dialog fragment
			if (mIsDialog == true)
				getDialog().cancel();

		}
	}

}
