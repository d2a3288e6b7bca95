/*
 * Keeps the app's sign-in state in a single shared instance and decides, for each protected screen
 * or action, whether to show a login dialog, start an implicit or explicit login, or go straight
 * to the requested fragment. Callers enter through accessContent with an AUTHENT_* code. The
 * per-screen access methods branch on mLogStatus and mStep, and build dialog fragments whose
 * buttons set mStep and hand the user's input back through OnAuthentPopupListener; the STEP_ASK_*
 * branches expect to be called again with that input. Login results arrive asynchronously in
 * stateChanged, which updates the status, stores the identity, then fetches tickets and then user
 * info; processUserInfo chooses what to show once the main activity has also reported ready
 * through the rendezvous Handler. initialize and setContextActivity must run first, because most
 * paths use mContext and mPrefs and cast mContextActivity to MainActivity.
 */
package com.orange.labs.fr.vode.vode.accountmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Html;

import com.android.toolbox.Log;
import com.android.toolbox.fragments.AbstractDialogFragment;
import com.android.toolbox.utils.StringUtility;
import com.microsoft.azure.engagement.EngagementAgent;
import com.orange.authentication.manager.OLAuthenticationListener;
import com.orange.authentication.manager.OLAuthenticationManager;
import com.orange.authentication.manager.OLAuthenticationState;
import com.orange.authentication.manager.OLBadNetworkException;
import com.orange.authentication.manager.OLIdentityOrigin;
import com.orange.authentication.manager.OLNoIdentityException;
import com.orange.authentication.manager.OLNoNetworkException;
import com.orange.authentication.manager.OLStateChangedException;
import com.orange.authentication.manager.OLUssoCookieIdentity;
import com.orange.labs.fr.vode.R;
import com.orange.labs.fr.vode.vode.activity.AbstractActivity;
import com.orange.labs.fr.vode.vode.activity.MainActivity;
import com.orange.labs.fr.vode.vode.core.GetUserInfoTask;
import com.orange.labs.fr.vode.vode.data.Article;
import com.orange.labs.fr.vode.vode.data.Ticket;
import com.orange.labs.fr.vode.vode.data.VODEWDataSource;
import com.orange.labs.fr.vode.vode.fragments.ConnexionForTabsFragment;
import com.orange.labs.fr.vode.vode.fragments.DialogAskPwdFragment;
import com.orange.labs.fr.vode.vode.fragments.DialogConnexionFragment;
import com.orange.labs.fr.vode.vode.fragments.DialogMessageFragment;
import com.orange.labs.fr.vode.vode.fragments.DialogMyAccountFragment;
import com.orange.labs.fr.vode.vode.fragments.FavorisFragment;
import com.orange.labs.fr.vode.vode.fragments.MyAccountForTabsFragment;
import com.orange.labs.fr.vode.vode.fragments.MyVideoRentsNewTVFragment;
import com.orange.labs.fr.vode.vode.managers.LogErrorManager;
import com.orange.labs.fr.vode.vode.managers.PlayManager;
import com.orange.labs.fr.vode.vode.managers.PurchaseManager;
import com.orange.labs.fr.vode.vode.managers.VODENotificationManager;
import com.orange.labs.fr.vode.vode.utils.HttpRequestUtil;
import com.orange.labs.fr.vode.vode.utils.RequestURLBuilder;
import com.orange.labs.fr.vode.vode.utils.SSDPDevice;
import com.orange.labs.fr.vode.vode.utils.SSDPDiscovery;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Receives three callbacks that chain together: stateChanged starts a GetTicketsTask, onGetTickets
 * starts a GetUserInfoTask, and onGetUserInfoComplete leads to processUserInfo, either directly or
 * through the rendezvous handler.
 */
public class RightAccessManager implements OLAuthenticationListener, GetUserInfoTask.GetUserInfoInterface, PurchaseManager.GetTicketsTaskListener
{

	/**
	 * Created lazily by getInstance; the private constructor means this is the only instance the
	 * class hands out.
	 */
	private static RightAccessManager sInstance = null;

	// Keys
	public static final String KEEP_CONNECTED_KEY = "keepconnected";
	/**
	 * Name of the private preferences file opened in initialize; only the allowed-country flag is
	 * stored there, while the keep-connected flag goes into the default shared preferences.
	 */
	public final static String PREFS_RIGHTACCESS_MANAGER = "RightAccessManager";
	public static final String PREF_USER_INALLOWED_COUNTRY = "USER_INALLOWED_COUNTRY";

	/**
	 * Static flag raised by accessRentStart when it re-checks an already logged NewTV user with an
	 * implicit login; the READY branch of stateChanged tests it to go straight back to
	 * accessRentNewTV and skip the ticket and user-info chain. logout and the
	 * OLStateChangedException branch clear it.
	 */
	private static boolean VERIFYING_LOGGED_USER = false;

	/**
	 * Null until initialize runs, so setInAllowedCountry called before initialize throws a
	 * NullPointerException.
	 */
	private SharedPreferences mPrefs;


	/**
	 * Context stored by the first initialize call only; it is used for preferences, system
	 * services and every VODEWAccountManager call.
	 */
	private Context mContext;
	/**
	 * Must be the MainActivity, because almost every path casts it; for some codes it also serves
	 * as the fallback OnAuthentPopupListener.
	 */
	private Activity mContextActivity;
	/**
	 * Created once in initialize; its being non-null is what stops a second initialize from
	 * resetting the state.
	 */
	private User mUser;

	//codes d'authentification
	public static final int AUTHENT_FOR_BOOKMARKS_PAGE = 0;
	/**
	 * Request codes passed to accessContent and kept in mCode; processUserInfo switches on the
	 * same value to decide what to show once login completes.
	 */
	public static final int AUTHENT_FOR_RENT = 2;
	public static final int AUTHENT_FROM_ACCOUNT_LOGOUT = 3;
	public static final int AUTHENT_FROM_ACCOUNT_LOGIN_EXPL = 4;
	public static final int AUTHENT_FOR_BOOKMARKS_SET = 5;
	public static final int AUTHENT_FOR_NEWTV = 6;
	public static final int AUTHENT_FOR_MYVIDEO_PAGE = 8;
	public static final String HEADER_COOKIE_RESPONSE = "Set-Cookie";
	public static final String HEADER_COOKIE_VALUE_START = "wassup=";
	public static final String HEADER_COOKIE_VALIDITY = "expires";

	public static final int LOGIN_METHOD_IMPLICIT = 0;
	public static final int LOGIN_METHOD_EXPLICIT = 1;
	public static final int LOGIN_METHOD_COOKIE = 2;
	/**
	 * Values of mStep. The dialog OK buttons set the STEP_ASK_* values, the access methods set the
	 * STEP_PROCESS_* values just before a login starts, and onGetUserInfoComplete, the cancel
	 * buttons and logout put mStep back to STEP_INIT.
	 */
	public static final int STEP_INIT = -1;
	public static final int STEP_ASK_EXPLICIT = 0;
	public static final int STEP_PROCESS_EXPLICIT = 1;
	public static final int STEP_ASK_SEMI_IMPLICIT = 10;
	public static final int STEP_PROCESS_SEMI_IMPLICIT = 11;
	public static final int STEP_ASK_PWD_CONF = 12;
	public static final int STEP_PROCESS_PWD_CONF = 13;
	public static final int STEP_NOMAD_NEED_EXPLICIT = 14;

	// cumuls
	private int cumulReady = 0;
	/**
	 * Defaults to true and is reloaded from mPrefs in initialize; it gates processUserInfo and
	 * isContentAccessible.
	 */
	private boolean inAllowedCountry = true;

	//variables privees
	private int mStep;
	/**
	 * A value of -1 means no pending request; in processUserInfo, case -1 shows nothing, and
	 * setMainUnready resets mCode to -1.
	 */
	private int mCode = -1;


	/**
	 * Cached CONNEXION_* value, rewritten by every getConnexionStatus call; it is -1 until the
	 * first check, which isSwitchingTo3g relies on to compare against the previous state.
	 */
	private int mConnexionStatus = -1;
	/**
	 * Last error handed to onGetUserInfoComplete; processUserInfo may replace it with NO_NETWORK
	 * or BAD_NETWORK after its own network check.
	 */
	private int mUserInfoError = NO_ERROR;
	/**
	 * Set from the first device found by tryRentOnTV and then reused, because the discovery
	 * callback fills it only while it is still null.
	 */
	private String mStbIp = null;
	private String mStbPort = null;
	/**
	 * One of the LOG_STATUS_* values; the access methods branch on it, and stateChanged,
	 * resetIdentity, logout and accessRentNewTV rewrite it.
	 */
	private int mLogStatus = LOG_STATUS_NOT_LOGGED;
	/**
	 * While true, an authentication FAILURE is reported as IMPLICIT_FAILED without looking at the
	 * exception, and a READY event picks the status from the identity's origin. The first READY
	 * clears it, and so does an implicit login with keepConnected; setLoginAtStart sets it again.
	 */
	private boolean mLoginAtStartWithNoPreviousId = true;
	/**
	 * Target of every dialog button callback; accessContent and tryRentOnTV set it.
	 */
	private OnAuthentPopupListener mCurrentListener;


	/**
	 * Values produced by getConnexionStatus; they are public static but not final.
	 */
	public static int CONNEXION_3G = 0;
	public static int CONNEXION_WIFI_OK = 1;
	public static int CONNEXION_WIFI_KO = 2;
	public static int CONNEXION_KO = 3;

	private RightAccessManager() {}

	/**
	 * Updates the in-memory flag and persists it with commit, so the value is written before the
	 * method returns.
	 */
	public void setInAllowedCountry(boolean isInAllowedCountry)
	{
		inAllowedCountry = isInAllowedCountry;
		SharedPreferences.Editor edit = mPrefs.edit();
		edit.putBoolean(PREF_USER_INALLOWED_COUNTRY, isInAllowedCountry);
		edit.commit();
	}

	// authentication errors
	public static final int NO_ERROR = 0;
	/**
	 * Error codes share one int space with the codes below and with the results of
	 * VODEWAccountManager.login, because all of them land in mUserInfoError.
	 */
	public static final int UNKNOWN_SERVER_ERROR = 1;
	public static final int NO_NETWORK = 2;

	// status de connexion
	public static final int LOG_STATUS_NOT_LOGGED = 0;
	public static final int LOG_STATUS_LOGGED_NOT_VALIDATED = 1;
	public static final int LOG_STATUS_LOGGED_VALIDATED = 2;
	/**
	 * From here to IMPLICIT_FAILED the values are error codes kept in mUserInfoError, not log
	 * statuses, even though they follow on from LOG_STATUS_*; BAD_NETWORK and RENDEZVOUS share the
	 * value 3, but RENDEZVOUS is only used as a Handler message code.
	 */
	public static final int BAD_NETWORK = 3;
	public static final int BAD_LOGIN = 4;
	public static final int BAD_CREDENTIALS = 5;
	public static final int CANNOT_IDENTIFY = 6;
	public static final int EMPTY_LOGIN = 7;
	public static final int IMPLICIT_FAILED = 8;
	public static final int RENDEZVOUS = 3;
	/**
	 * USER_READY (2) and MAIN_READY (1) are bit flags that are OR-ed into cumulReady; RENDEZVOUS
	 * is the message the handler sends itself once both bits are set.
	 */
	public static final int USER_READY = 2;
	public static final int MAIN_READY = 1;
	public static final int USER_LOCALISATION_READY = 4;

	//Flag cumulatif donné
	public boolean isAllReady(){
		// USER_READY | MAIN_READY is 3, so a cumulReady of 1 or 2 gives false and 3 gives true;
		// the test is a numeric comparison, so any value of 3 or more passes.
		return cumulReady >= (USER_READY | MAIN_READY);
	}

	public static final int RETURN_LOGGED = 0;
	public static final int RETURN_CHECK_FRAG = 1;

	// interface de callback a implementer par les activites qui utilisent le manager
	public interface OnAuthentPopupListener {
		/**
		 * popupOnTab and forcePopupOnMobile describe how the dialog is shown; this class passes
		 * forTabs true only for the account-page fragments.
		 */
		public void onFragmentReady(Fragment f, boolean popupOnTab, boolean forcePopupOnMobile, boolean forTabs);
		/**
		 * results holds login, password and remember-me for the explicit and password dialogs,
		 * only remember-me for the semi-implicit dialog, and null from the account-page buttons;
		 * processAuthent is false when no login should follow.
		 */
		public void onClickOk(List<String> results, int source, boolean processAuthent);
		public void onClickCancel(int source);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the singleton.
	 * Whichever of MAIN_READY or USER_READY arrives second completes the bit mask and posts
	 * RENDEZVOUS, which runs processUserInfo. For example, USER_READY first leaves cumulReady at 2
	 * and nothing happens; a later MAIN_READY makes it 3 and triggers the rendezvous.
	 */
	public Handler rendezVousWithMainActivity = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
			case MAIN_READY:
				cumulReady |= MAIN_READY;
				if(isAllReady()){
					Log.v("MAIN_READY send message RENDEZ VOUS");
					// Posted rather than called directly, so processUserInfo runs on a later pass
					// of the message loop.
					sendEmptyMessage(RENDEZVOUS);
				}else Log.v("MAIN_READY " + cumulReady);
				break;
			case USER_READY:
				cumulReady |= USER_READY;
				Log.v("USER_READY " + cumulReady);
				if(isAllReady()) {
					Log.v("USER_READY send message RENDEZ VOUS");
					sendEmptyMessage(RENDEZVOUS);
				}
				break;
			case RENDEZVOUS:
				Log.v("RENDEZ VOUS " + cumulReady);
				processUserInfo();
				break;
			}
		}
	};



	/**
	 * Synchronized, so two threads calling this at the same time cannot create two instances.
	 */
	public static synchronized RightAccessManager getInstance(){
		if(sInstance == null){
			sInstance = new RightAccessManager();
		}
		return sInstance;
	}

	/**
	 * Must receive the MainActivity before any access path runs; the activity is replaced each
	 * time this is called.
	 */
	public void setContextActivity(Activity c){
		this.mContextActivity = c;
	}

	/**
	 * Overrides the status without touching mStep; accessRentNewTV and stateChanged rely on the
	 * status and step being consistent.
	 */
	public void setmLogStatus(int logStatus){
		this.mLogStatus = logStatus;
	}

	public int getmLogStatus() {
		return mLogStatus;
	}

	/**
	 * The first call creates the User, stores the context, resets the step and registers this
	 * manager with VODEWAccountManager. Later calls only reopen the preferences with the new
	 * context and reload the allowed-country flag, while mContext stays the one from the first
	 * call.
	 */
	public void initialize(Context c){
		if(mUser == null) {
			this.mContext = c;
			this.mUser = new User();
			this.mStep = STEP_INIT;
			// sInstance is this object whenever the manager was obtained through getInstance,
			// which is the only way to construct it.
			VODEWAccountManager.initialize(sInstance);
		}
		mPrefs = c.getSharedPreferences(PREFS_RIGHTACCESS_MANAGER, Context.MODE_PRIVATE);
		inAllowedCountry = mPrefs.getBoolean(PREF_USER_INALLOWED_COUNTRY, true);
	}

	/**
	 * Clears only the MAIN_READY bit, for example 3 becomes 2, so the next user-info result waits
	 * for MAIN_READY again; it also drops the pending request code and the previous error.
	 */
	public void setMainUnready(){
		cumulReady &= ~MAIN_READY;
		mCode = -1;
		mUserInfoError = NO_ERROR;
	}

	public void setInitStep(){
		mStep = STEP_INIT;
	}

	// ***************************************************************      ACCESS CONTENT OUTSIDE ACCOUNT PAGE      *************************************

	public void accessContent(int code, final List<String> params, final OnAuthentPopupListener listener)
	{
		// Stored before dispatch, so the dialog buttons and a later processUserInfo know which
		// request started the flow.
		mCode = code;

		// A null listener keeps the previous one, except for the bookmarks page, my-video page and
		// rent codes, which fall back to the activity cast as a listener.
		if(listener != null) {
			mCurrentListener = listener;
		}
		else if(code == AUTHENT_FOR_BOOKMARKS_PAGE || code == AUTHENT_FOR_MYVIDEO_PAGE || code == AUTHENT_FOR_RENT) {
			mCurrentListener = (OnAuthentPopupListener)mContextActivity;
		}

		// A code without a case here, such as -1, only updates mCode.
		switch (code) {
		case AUTHENT_FOR_BOOKMARKS_PAGE:
			accessBookmarksPage(params);
			break;
		case AUTHENT_FOR_BOOKMARKS_SET:
			accessBookmarksOnSet(params);
			break;
		case AUTHENT_FOR_MYVIDEO_PAGE:
			accessMyVideoPage(params);
			break;
		case AUTHENT_FOR_NEWTV:
			accessRentNewTV(params);
			break;
		case AUTHENT_FROM_ACCOUNT_LOGIN_EXPL:
			accessMyAccount(params);
			break;
		case AUTHENT_FROM_ACCOUNT_LOGOUT:
			logout();
			break;
		case AUTHENT_FOR_RENT:
			accessRentStart(params);
			break;
		}
	}

	/**
	 * Not logged in: STEP_INIT shows the explicit login dialog; STEP_ASK_EXPLICIT with a non-empty
	 * login and password starts the login, and otherwise shows the bad-login message. Logged in
	 * but not validated: the semi-implicit dialog, then an implicit login. Validated: the video
	 * list is shown at once.
	 */
	private void accessMyVideoPage(List<String> params)
	{

		Fragment frag = null;

		switch (mLogStatus) {
		case LOG_STATUS_NOT_LOGGED:
			if(mStep == STEP_INIT) {
				((MainActivity)mContextActivity).traceForOrange("access my videos. Asking explicit connexion",false);
				frag = createExplicitConnectionFragment();
				mCurrentListener.onFragmentReady(frag, true, false, false);
			}else if(mStep == STEP_ASK_EXPLICIT){
				// Index 2 is read only after both fields pass the emptiness check, so params must
				// hold three items; Boolean.parseBoolean turns anything other than "true"
				// (case-insensitive) into false.
				if(params != null && StringUtility.notEmpty(params.get(0)) && StringUtility.notEmpty(params.get(1))){
					((MainActivity)mContextActivity).traceForOrange("access my videos. Processing Login/Pwd",false);
					mStep = STEP_PROCESS_EXPLICIT;
					login(params.get(0), params.get(1), Boolean.parseBoolean(params.get(2)));
				}else{
					((MainActivity)mContextActivity).traceForOrange("access my videos. Bad Login/pwd",false);
					frag = createBadLoginPwdFragment();
					// The error dialog forces a popup on mobile, while the login dialogs do not.
					mCurrentListener.onFragmentReady(frag, true, true, false);
				}
			}

			break;
		case LOG_STATUS_LOGGED_NOT_VALIDATED:
			if(mStep == STEP_INIT) {
				((MainActivity)mContextActivity).traceForOrange("access my videos. Asking implicit connexion",false);
				frag = createSemiImplicitConnectionFragment();
				mCurrentListener.onFragmentReady(frag, true, false, false);
			}else if(mStep == STEP_ASK_SEMI_IMPLICIT){
				((MainActivity)mContextActivity).traceForOrange("access my videos. Processing implicit connexion",false);
				mStep = STEP_PROCESS_SEMI_IMPLICIT;
				Log.v("TRACKAUTHENT", "TRACKAUTHENT  -  implicit login from accessMyVideoPage");
				// Index 0 is the remember-me flag that the semi-implicit dialog's OK button puts
				// in params.
				implicitLogin(Boolean.parseBoolean(params.get(0)));
			}

			break;
		case LOG_STATUS_LOGGED_VALIDATED:

			((MainActivity)mContextActivity).traceForOrange("access my videos. Connected. Proceed to the video list.",false);
			Log.v("TRACE MES VIDEOS", "TRACVID : display after log validated");

			frag = new MyVideoRentsNewTVFragment();
			mCurrentListener.onFragmentReady(frag, false, false, false);
			break;
		default:
			break;
		}
		return;
	}

	/**
	 * Follows the same login flow as the bookmarks page, but a validated user toggles the
	 * favourite at once instead of opening a fragment; after a login, processUserInfo performs the
	 * toggle through the AUTHENT_FOR_BOOKMARKS_SET case.
	 */
	private void accessBookmarksOnSet(List<String> params)
	{

		Fragment frag = null;

		switch (mLogStatus) {
		case LOG_STATUS_NOT_LOGGED:
			if(mStep == STEP_INIT) {
				frag = createExplicitConnectionFragment();
				mCurrentListener.onFragmentReady(frag, true, false, false);
			}else if(mStep == STEP_ASK_EXPLICIT){
				if(params != null && StringUtility.notEmpty(params.get(0)) && StringUtility.notEmpty(params.get(1))){
					mStep = STEP_PROCESS_EXPLICIT;
					login(params.get(0), params.get(1), Boolean.parseBoolean(params.get(2)));
				}else{
					frag = createBadLoginPwdFragment();
					mCurrentListener.onFragmentReady(frag, true, true, false);
				}
			}

			break;
		case LOG_STATUS_LOGGED_NOT_VALIDATED:
			if(mStep == STEP_INIT) {
				frag = createSemiImplicitConnectionFragment();
				mCurrentListener.onFragmentReady(frag, true, false, false);
			}else if(mStep == STEP_ASK_SEMI_IMPLICIT){
				mStep = STEP_PROCESS_SEMI_IMPLICIT;
				implicitLogin(Boolean.parseBoolean(params.get(0)));
			}

			break;
		case LOG_STATUS_LOGGED_VALIDATED:
			((MainActivity)mContextActivity).switchFavorite();
			break;
		default:
			break;
		}
		return;
	}

	/**
	 * Follows the same state flow as accessMyVideoPage; a validated user gets the bookmarks
	 * fragment.
	 */
	private void accessBookmarksPage(List<String> params)
	{

		Fragment frag = null;

		switch (mLogStatus) {
		case LOG_STATUS_NOT_LOGGED:
			if(mStep == STEP_INIT) {
				frag = createExplicitConnectionFragment();
				mCurrentListener.onFragmentReady(frag, true, false, false);
			}else if(mStep == STEP_ASK_EXPLICIT){
				if(params != null && StringUtility.notEmpty(params.get(0)) && StringUtility.notEmpty(params.get(1))){
					mStep = STEP_PROCESS_EXPLICIT;
					login(params.get(0), params.get(1), Boolean.parseBoolean(params.get(2)));
				}else{
					frag = createBadLoginPwdFragment();
					mCurrentListener.onFragmentReady(frag, true, true, false);
				}
			}

			break;
		case LOG_STATUS_LOGGED_NOT_VALIDATED:
			if(mStep == STEP_INIT) {
				frag = createSemiImplicitConnectionFragment();
				mCurrentListener.onFragmentReady(frag, true, false, false);
			}else if(mStep == STEP_ASK_SEMI_IMPLICIT){
				mStep = STEP_PROCESS_SEMI_IMPLICIT;
				implicitLogin(Boolean.parseBoolean(params.get(0)));
			}

			break;
		case LOG_STATUS_LOGGED_VALIDATED:
			frag = new FavorisFragment();
			mCurrentListener.onFragmentReady(frag, false, false, false);
			break;
		default:
			break;
		}
		return;
	}

	// ************************************************************		ACCESS FROM ACCOUNT PAGE		*************************************

	private void accessMyAccount(List<String> params){
		// Account-page variant: it uses the tab login form (forTabs true) and, once logged in, the
		// account fragment. Unlike the popup flows, it checks only that params has more than two
		// items, not that login and password are non-empty.
		Fragment frag = null;

		switch (mLogStatus) {
		case LOG_STATUS_NOT_LOGGED:
			if(mStep == STEP_INIT){
				((MainActivity)mContextActivity).traceForOrange("access my account. Asking login / Pwd.",false);
				frag = createExplicitConnectionForTabsFragment();
				mCurrentListener.onFragmentReady(frag, false, false, true);
			}else if (mStep == STEP_ASK_EXPLICIT){
				mStep = STEP_PROCESS_EXPLICIT;
				// mStep is already STEP_PROCESS_EXPLICIT here, so with fewer than three params no
				// login starts and the step stays there until something resets it.
				if(params != null && params.size() > 2){
					((MainActivity)mContextActivity).traceForOrange("access my account. Processing login / Pwd.",false);
					login(params.get(0), params.get(1), Boolean.parseBoolean(params.get(2)));
				}
			}

			break;
		case LOG_STATUS_LOGGED_NOT_VALIDATED:
		case LOG_STATUS_LOGGED_VALIDATED:
			// The switch-account button sets STEP_ASK_EXPLICIT and sends null params, which shows
			// the login form again; the validate button sends three strings, which starts a new
			// login.
			if(mStep == STEP_ASK_EXPLICIT){
				if(params == null){
					((MainActivity)mContextActivity).traceForOrange("access my account. Asking login / Pwd.",false);
					frag = createExplicitConnectionForTabsFragment();
					mCurrentListener.onFragmentReady(frag, false, false, true);
				}else{
					((MainActivity)mContextActivity).traceForOrange("access my account. Processing login / Pwd.",false);
					mStep = STEP_PROCESS_EXPLICIT;
					login(params.get(0), params.get(1), Boolean.parseBoolean(params.get(2)));
				}
			}else{
				((MainActivity)mContextActivity).traceForOrange("access my account. Connected. Proceed to account page.",false);
				frag = createLoggedConnectionFragment();
				mCurrentListener.onFragmentReady(frag, false, false, true);
			}
			break;
		}
	}

	// ************************************************************		ACCESS FOR RENT AND PAY		*************************************

	private void accessRentStart(List<String> params){
		((MainActivity)mContextActivity).popupProgressDialogNotCancellable();
		// Rent or play entry point; a non-cancellable progress dialog is already up. Users who are
		// not logged in go through explicit login. A logged NewTV user whose identify type is not
		// MOBILE is re-checked with an implicit login, and any other logged user gets an error
		// naming the account type.
		Log.v("In rent start, step : " + mStep + " **** mLogStatus : " + mLogStatus + " ***** mLoginAtStart ? " + mLoginAtStartWithNoPreviousId);
		switch(mLogStatus){
		case LOG_STATUS_NOT_LOGGED :
			if(mStep == STEP_INIT){
				((MainActivity)mContextActivity).traceForOrange("access rent or play. Asking login / Pwd.",false);
				Fragment frag = createExplicitConnectionFragment();
				mCurrentListener.onFragmentReady(frag, true, false, false);
			}else if(mStep == STEP_ASK_EXPLICIT){

				// Unlike the other flows, this bad-login message is shown with popupOnTab false.
				if(params != null && StringUtility.notEmpty(params.get(0)) && StringUtility.notEmpty(params.get(1))){
					((MainActivity)mContextActivity).traceForOrange("access rent or play. Processing login / Pwd.",false);
					mStep = STEP_PROCESS_EXPLICIT;
					login(params.get(0), params.get(1), Boolean.parseBoolean(params.get(2)));
				}else{
					//erreur donc contrôle du premier parametre
					((MainActivity)mContextActivity).traceForOrange("access rent or play. bad login / Pwd.",false);
					Fragment frag = createBadLoginPwdFragment();
					mCurrentListener.onFragmentReady(frag, false, false, false);
				}

			}
			break;
		case LOG_STATUS_LOGGED_NOT_VALIDATED:
		case LOG_STATUS_LOGGED_VALIDATED:
			// With VERIFYING_LOGGED_USER raised, the READY callback in stateChanged sets mCode to
			// AUTHENT_FOR_NEWTV and calls accessRentNewTV with the refreshed identity, so the
			// at-home flag is current.
			if(currentUserIsNewTV() && (getCurrentUser() != null && !getCurrentUser().get_userIdentifyType().equalsIgnoreCase("MOBILE"))){
				// revérification de l'utilisateur en cours par un login implicite
				VERIFYING_LOGGED_USER = true;
				Log.v("TRACKAUTHENT", "TRACKAUTHENT  -  implicit login from accessRentStart");
				((MainActivity)mContextActivity).traceForOrange("access rent or play. Implicit loging to update context.",false);
				// Uses the stored keep-connected preference, because no dialog is shown for this
				// re-check.
				implicitLogin(isKeepConnected());
			}else{
				if(getCurrentUser() != null){

					((MainActivity)mContextActivity).traceForOrange("access rent or play. Access denied to current user.",false);

					//refus d'acces au contenu -> compte mobile
					if("MOBILE".equalsIgnoreCase(getCurrentUser().get_userIdentifyType()))
						((MainActivity)mContextActivity).popupError(mContext.getString(R.string.warning_not_newtv, mContext.getResources().getString(R.string.account_type_mobile), getInstance().getCurrentUser().get_msisdn()));
					else 
						((MainActivity)mContextActivity).popupError(mContext.getString(R.string.warning_not_newtv, mContext.getResources().getString(R.string.account_type_mail), getInstance().getCurrentUser().get_email()));

					((MainActivity)mContextActivity).dismissProgressDialog();
				}
			}

			break;
		}

	}



	/**
	 * NewTV rent or play flow. Not logged at STEP_INIT leads to a bad-credentials result. A logged
	 * but unvalidated user gets the semi-implicit dialog at home and the password dialog away from
	 * home, and the later steps run the matching login. A validated user goes to the purchase
	 * flow, unless re-confirmation is needed.
	 */
	private void accessRentNewTV(List<String> params){

		((MainActivity)mContextActivity).popupProgressDialogNotCancellable();
		Log.v("In rent newTV,step : " + mStep + " **** mLogStatus : " + mLogStatus + " ***** mLoginAtStart ? " + mLoginAtStartWithNoPreviousId + " ***** user is at home ? " + mUser.isAtHome());

		switch(mLogStatus){
		case LOG_STATUS_NOT_LOGGED :
			if(mStep == STEP_INIT){
				// Goes through the normal result path, so processUserInfo shows the
				// bad-credentials message and mStep is reset to STEP_INIT.
				onGetUserInfoComplete(null, BAD_CREDENTIALS);
			}
			break;
		case LOG_STATUS_LOGGED_NOT_VALIDATED:
			// utilisateur à domicile : semi implicite, sinon on demande login / pwd
			if(mStep == STEP_INIT && getCurrentUser() != null && mUser.isAtHome()){
				((MainActivity)mContextActivity).traceForOrange("access rent or play. Asking semi implicit",false);
				Fragment frag = createSemiImplicitConnectionFragment();
				mCurrentListener.onFragmentReady(frag, true, false, false);
			}else if(mStep == STEP_INIT){
				((MainActivity)mContextActivity).traceForOrange("access rent or play. Asking Login/Pwd",false);
				Fragment frag = createAskPwdConnectionFragment();
				mCurrentListener.onFragmentReady(frag, true, false, false);
			}else if(mStep == STEP_ASK_SEMI_IMPLICIT){
				((MainActivity)mContextActivity).traceForOrange("access rent or play. Processing semi implicit login by performing implicit with current id",false);
				mStep = STEP_PROCESS_SEMI_IMPLICIT;
				Log.v("TRACKAUTHENT", "TRACKAUTHENT  -  implicit login from accessRentNewTV");
				// params must hold the remember-me flag at index 0, which the semi-implicit dialog
				// supplies.
				implicitLogin(Boolean.parseBoolean(params.get(0)));
			}else if(mStep == STEP_NOMAD_NEED_EXPLICIT) {
				//popup de demande de login / pwd
				((MainActivity)mContextActivity).traceForOrange("access rent or play. Asking Login/Pwd for nomad user",false);
				Fragment frag = createExplicitConnectionFragment();
				mCurrentListener.onFragmentReady(frag, true, false, false);
			}else if(mStep == STEP_ASK_PWD_CONF || mStep == STEP_ASK_EXPLICIT){
				((MainActivity)mContextActivity).traceForOrange("access rent or play. Processing Login/Pwd",false);
				mStep = STEP_PROCESS_PWD_CONF;
				// Both the password dialog (STEP_ASK_PWD_CONF) and the explicit dialog
				// (STEP_ASK_EXPLICIT) send login, password and remember-me, so one login call
				// covers both.
				login(params.get(0), params.get(1), Boolean.parseBoolean(params.get(2)));
			}

			break;
		case LOG_STATUS_LOGGED_VALIDATED:
			// A user away from home who is renting an article with no purchased ticket must
			// re-enter the password; a user at home, with no current article, or with an existing
			// ticket goes straight to the purchase.
			if((getCurrentUser() != null && !mUser.isAtHome()) && (((MainActivity)mContextActivity).getCurrentArticle() != null) && PurchaseManager.getInstance().getPurchasedTicketForArticle(((MainActivity)mContextActivity).getCurrentArticle()) == null ){
				((MainActivity)mContextActivity).traceForOrange("access rent or play. Asking Login/Pwd for nomad user",false);
				// Downgrading the status lets the password dialog's OK (STEP_ASK_PWD_CONF) land in
				// the LOG_STATUS_LOGGED_NOT_VALIDATED branch above on the next call.
				mLogStatus = LOG_STATUS_LOGGED_NOT_VALIDATED;
				mStep = STEP_INIT;
				Fragment frag = createAskPwdConnectionFragment();
				mCurrentListener.onFragmentReady(frag, true, false, false);
			}else{
				((MainActivity)mContextActivity).traceForOrange("access rent or play. Proceed to rent/play workflow",false);
				locOnMobileAndNewTVLogged();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Shared end point for direct access from accessRentNewTV and for the AUTHENT_FOR_NEWTV case
	 * of processUserInfo.
	 */
	private void locOnMobileAndNewTVLogged(){
		((MainActivity)mContextActivity).startPurchaseProcess();
	}


	/**
	 * True for both the LOG_STATUS_LOGGED_NOT_VALIDATED and LOG_STATUS_LOGGED_VALIDATED statuses.
	 */
	public boolean isLogged(){
		return mLogStatus != LOG_STATUS_NOT_LOGGED;
	}

	public boolean isLoggedAndValidated(){
		return mLogStatus == LOG_STATUS_LOGGED_VALIDATED;
	}

	//renvoie les infos de l'utilisateur connecté. On utilise le cookie sauvegardé si mUser n'a pas été initialisé
	public User getCurrentUser() {
		// When mUser has no given login yet, it is filled from the saved cookie identity; the
		// method returns null only when no cookie is stored, otherwise the shared mUser.
		if(mUser.get_userGivenLogin() == null){
			OLUssoCookieIdentity identity = VODEWAccountManager.getWTCookie(mContext);
			if(identity == null)
				return null;
			else
				mUser.setUserInfo(identity);
		}
		return mUser;
	}

	//verifie si le user courant est un user newTV
	public boolean currentUserIsNewTV() {
		User currentUser = getCurrentUser();
		if( currentUser != null && currentUser.isNewTV()){
			return true;
		}else
			return false;
	}


	/**
	 * Runs on a new thread, so the call returns at once and the result arrives later through
	 * stateChanged; exceptions are only printed.
	 */
	public void implicitLogin(final boolean keepConnected) {
		Thread authenticationThread = new Thread(new Runnable()
		{

			@Override
			public void run() {

				try
				{
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
					SharedPreferences.Editor edit = preferences.edit();
					edit.putBoolean(KEEP_CONNECTED_KEY, keepConnected);
					edit.commit();

					// With keepConnected, a later FAILURE is classified by exception type instead
					// of being reported as IMPLICIT_FAILED, and a READY sets
					// LOG_STATUS_LOGGED_VALIDATED directly.
					if(keepConnected)
						mLoginAtStartWithNoPreviousId = false;
					VODEWAccountManager.implicitLogin(keepConnected, mContext);

				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		authenticationThread.start();
	}

	public void implicitLoginForSimIdCheck()
	{
		// Unlike implicitLogin, this runs on the caller's thread and does not touch the
		// keep-connected preference.
		VODEWAccountManager.implicitLoginForSimIdCheck(mContext);
	}

	public boolean isKeepConnected(){

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());

		// Returns false when the flag was never stored.
		return preferences.getBoolean(KEEP_CONNECTED_KEY, false);
	}

	/**
	 * Runs on the caller's thread. A result other than STATUS_OK is passed straight into
	 * onGetUserInfoComplete as the error code. On success only the preference and the request code
	 * change here; the identity itself arrives later through stateChanged.
	 */
	public void login(String login, String pwd, boolean keepConnected) {
		int result = VODEWAccountManager.login(login, pwd, keepConnected, mContext);
		if(result != VODEWAccountManager.STATUS_OK){
			Log.e("ERROR is : " + result);
			onGetUserInfoComplete(null, result);
			EngagementAgent.getInstance(mContext).sendError("authent_error", null);

		}else{
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
			SharedPreferences.Editor edit = preferences.edit();
			edit.putBoolean(KEEP_CONNECTED_KEY, keepConnected);
			edit.commit();
			// processUserInfo has no case for AUTHENT_FOR_RENT, so without this remap a successful
			// rent login would fall into the default branch and show the account fragment instead
			// of starting the purchase.
			if(mCode == AUTHENT_FOR_RENT)
				mCode = AUTHENT_FOR_NEWTV;
			EngagementAgent.getInstance(mContext).sendError("authent_login", null);
		}
	}

	@Override
	public void onGetUserInfoComplete(User user, int error) {
		mStep = STEP_INIT;
		mUserInfoError = error;
		Log.v("TRACKAUTH", "TRACKAUTHENT / in onGetUserInfoComplete with error : " + error);

		if(error == 0){
			((MainActivity)mContextActivity).traceForOrange("UserInfo retrieved successfully for : " + user.get_pulo(),false);
		}else{
			((MainActivity)mContextActivity).traceForOrange("UserInfo retrieved WITH ERROR : " + error,false);
		}
		if(!isAllReady()){
			rendezVousWithMainActivity.sendEmptyMessage(USER_READY);
		}else{
			processUserInfo();
		}
		if(user != null && error == 0){
			Log.v(user.toString());
		}
	}

	public void processUserInfo() {

		((MainActivity)mContextActivity).manageBundle();
		// The network check below runs first, so it can override the recorded error or stop the
		// flow before any message or fragment is shown.
		Log.v("processUserInfo mcode : " + mCode);
		((MainActivity)mContextActivity).dismissProgressDialog();


		// Called for its side effect of refreshing mConnexionStatus, which the checks below read.
		getConnexionStatus();
		if(mConnexionStatus == CONNEXION_KO){
			mUserInfoError = NO_NETWORK;
		}else if(mConnexionStatus == CONNEXION_WIFI_KO){
			mUserInfoError = BAD_NETWORK;
		}else if(!isInAllowedCountry()){
			((MainActivity)mContextActivity).notInAllowedCountry();
			return;
		}

		Fragment frag = null;
		String message = null;
		// Example: BAD_CREDENTIALS (5) selects the bad-credentials text and shows it as an error
		// with no fragment. NO_NETWORK, BAD_NETWORK and unlisted codes such as IMPLICIT_FAILED
		// leave message null and continue to the branch below.
		switch (mUserInfoError) {
		case UNKNOWN_SERVER_ERROR:
			message = mContextActivity.getResources().getString(R.string.error_unknown_server);
			break;
		case BAD_CREDENTIALS:
			message = mContextActivity.getResources().getString(R.string.error_bad_credentials);
			break;
		case EMPTY_LOGIN:
			message = mContextActivity.getResources().getString(R.string.error_empty_login);
			break;
		case BAD_LOGIN:
			message = mContextActivity.getResources().getString(R.string.error_bad_login);
			break;
		case NO_NETWORK:
			break;
		case BAD_NETWORK:
			break;
		case CANNOT_IDENTIFY:
			message = mContextActivity.getResources().getString(R.string.cannot_identify);
			break;
		default:
			Log.v("get user info error : " + mUserInfoError);
		}
		if(message != null){
			Log.v("onGetUserInfo Completed with error : " + mUserInfoError + " / message is : " + message);
			((MainActivity)mContextActivity).popupError(message);
		}else{

			Log.v("VODENotificationManager edito subscription");
			// Notification subscription is always started here; the location subscription is added
			// only for NewTV users.
			VODENotificationManager.getInstance().initialize(mContextActivity);
			if(mUser.isNewTV()){
				Log.v("VODENotificationManager location subscription");
				VODENotificationManager.getInstance().location_initialize(mContextActivity);
			}

			boolean isPopupOnTab = false;
			boolean forcePopupOnMobile = false;


			// Code -1 shows nothing. The bookmarks and video pages open only for validated users.
			// AUTHENT_FOR_NEWTV starts the purchase. AUTHENT_FOR_BOOKMARKS_SET toggles the
			// favourite and refreshes. Every other code, including the account codes, returns
			// early with a tab fragment.
			switch (mCode) {
			case -1:
				break;
			case RightAccessManager.AUTHENT_FOR_BOOKMARKS_PAGE:
				if(isLoggedAndValidated()){
					frag = new FavorisFragment();
				}
				break;
			case RightAccessManager.AUTHENT_FOR_MYVIDEO_PAGE:
				Log.v("TRACE MES VIDEOS", "TRACVID : display after process user info");
				((MainActivity)mContextActivity).traceForOrange("Authentication ok. Proceed to video list",false);
				if(isLoggedAndValidated()){
					frag = new MyVideoRentsNewTVFragment();
				}
				break;
			case RightAccessManager.AUTHENT_FOR_NEWTV:
				Log.v("DialogPaymentInfoFragment 3B");
				((MainActivity)mContextActivity).traceForOrange("Authentication ok. Proceed with rent / play workflow",false);
				locOnMobileAndNewTVLogged();
				break;
			case RightAccessManager.AUTHENT_FOR_BOOKMARKS_SET:
				((MainActivity)mContextActivity).switchFavorite();
				((MainActivity)mContextActivity).refreshVideo();
				break;
			default:
				if(getCurrentUser() != null){
					frag = createLoggedConnectionFragment();
				}else{
					frag = createExplicitConnectionForTabsFragment();

					// IMPLICIT_FAILED produced no message in the switch above, so the
					// cannot-identify error is shown here next to the login form.
					if(mUserInfoError == IMPLICIT_FAILED){
						message = mContextActivity.getResources().getString(R.string.cannot_identify);
						((MainActivity)mContextActivity).popupError(message);
					}

				}
				isPopupOnTab = false;
				forcePopupOnMobile = false;
				// This is the only call in this method that passes forTabs true; the cases above
				// report through the call after the switch with forTabs false.
				mCurrentListener.onFragmentReady(frag, isPopupOnTab, forcePopupOnMobile, true);
				return;
			}

			if(frag != null)
				mCurrentListener.onFragmentReady(frag, isPopupOnTab, forcePopupOnMobile, false);
		}
	}

	@Override
	public void stateChanged(OLAuthenticationState oldState, OLAuthenticationState newState, OLStateChangedException error)
	{
		if(newState == OLAuthenticationState.FAILURE)//an error has occurred
		{
			Log.e("OLAuthenticationState.FAILURE - Cannot authenticate" +
					" mLogStatus=" + mLogStatus+ "  error is : " + error);
			((MainActivity)mContextActivity).traceForOrange("Cannot authenticate" + " mLogStatus=" + mLogStatus + "  error is : " + error,false);
			// On the first start with no earlier identity, a failure is only reported as
			// IMPLICIT_FAILED, so no network or credentials analysis is done.
			if(mLoginAtStartWithNoPreviousId){
				Log.v("but this is the first implicit call so no error message to raise");
				onGetUserInfoComplete(null,  IMPLICIT_FAILED);

			} else{
				Log.e("We should be coming from explicit login");

				if(error instanceof OLNoNetworkException)//no network
				{
					onGetUserInfoComplete(null, NO_NETWORK);

				}else if(error instanceof OLBadNetworkException){
					// bad Network error.
					Log.e("Bad network error. The phone is connected to wifi and does not support hipri...suggest the user to switch to 3G");
					onGetUserInfoComplete(null,  BAD_NETWORK);

				}else if(error instanceof OLNoIdentityException){
					Log.e("OLNoIdentityException");
					onGetUserInfoComplete(null,  UNKNOWN_SERVER_ERROR);

				}else if(error instanceof OLStateChangedException && mStep != STEP_PROCESS_EXPLICIT){
					Log.e("OLStateChangedException : " + error.getMessage() );

					//nouveau besoin de s'identifier ... on tente de ressaisir login et pwd

					VERIFYING_LOGGED_USER = false;

					logout();
					((MainActivity)mContextActivity).manageBundle();
					// logout has reset the step to STEP_INIT and the status to
					// LOG_STATUS_NOT_LOGGED, so re-entering with null params restarts the same
					// request from its login dialog.
					accessContent(mCode, null, mCurrentListener);

				}else{
					Log.e("unknown user (bad mobile carrier) or IP not registered");
					onGetUserInfoComplete(null,  RightAccessManager.BAD_CREDENTIALS);

				}
			}

		}else if(newState == OLAuthenticationState.READY) {

			Log.v("OLAuthenticationState.READY - Can authenticate. LoginAtStart : " + mLoginAtStartWithNoPreviousId + " *** loginStatus : " + mLogStatus);

			// The current identity is cast to the cookie identity type that resetIdentity and the
			// stored cookie use.
			OLUssoCookieIdentity identity = (OLUssoCookieIdentity)OLAuthenticationManager.getInstance().getCurrentIdentity();

			if(identity == null){
				Log.e("****** AUTHENT STATE READY but IDENTITY is NULL ****** -> User has lost connection");
			}

			// The verification path skips the status update and the ticket fetch: it refreshes the
			// identity, forces the NewTV request code and re-runs the rent check.
			if(VERIFYING_LOGGED_USER){
				VERIFYING_LOGGED_USER = false;
				resetIdentity(identity);
				Log.v("TRACAUTHENT accessing rent from login update. mUser is at home ? " + mUser.isAtHome());
				mCode = AUTHENT_FOR_NEWTV;
				accessRentNewTV(null);
				((MainActivity)mContextActivity).traceForOrange("Identity verified with success, user is : " + mUser.get_email() + ". User at home ? " + mUser.isAtHome(),false);
				return;
			}


			// Example: on the first start, an identity of origin LOGIN_PASSWORD gives
			// LOG_STATUS_LOGGED_VALIDATED; another origin while not logged gives
			// LOG_STATUS_LOGGED_NOT_VALIDATED; another origin while already logged keeps the
			// status. Every later READY gives LOG_STATUS_LOGGED_VALIDATED.
			if(mLoginAtStartWithNoPreviousId){
				mLoginAtStartWithNoPreviousId = false;
				if(identity != null && identity.getOrigin() != null && identity.getOrigin() == OLIdentityOrigin.LOGIN_PASSWORD){
					mLogStatus = LOG_STATUS_LOGGED_VALIDATED; //use login and password
				}else if(mLogStatus == LOG_STATUS_NOT_LOGGED){
					mLogStatus = LOG_STATUS_LOGGED_NOT_VALIDATED;
				}
			}else {
				mLogStatus = LOG_STATUS_LOGGED_VALIDATED;
			}

			// With a null identity this resets the status to LOG_STATUS_NOT_LOGGED, which
			// overrides the value just set above.
			resetIdentity(identity);

			// When content is reachable, the ticket task calls onGetTickets, which starts the
			// user-info task. Otherwise only the progress dialog and the country notice are
			// handled, and onGetUserInfoComplete is not reached from this path.
			if(isContentAccessible()){
				Log.e("code is : " + mCode);

				PurchaseManager.GetTicketsTask<Void> getTickets = PurchaseManager.getInstance().new GetTicketsTask<>(mContextActivity, this);
				getTickets.execute();

			}else{
				((MainActivity)mContextActivity).dismissProgressDialog();
				if(!isInAllowedCountry())
				{
					((MainActivity)mContextActivity).notInAllowedCountry();
				}

			}

		}
		((MainActivity)mContextActivity).setUserName(true);

	}// end state changed

	/**
	 * Replaces the current user's data with the new identity and persists it. A null identity
	 * instead drops the status to LOG_STATUS_NOT_LOGGED with STEP_INIT and leaves mUser as it was.
	 */
	private void resetIdentity(OLUssoCookieIdentity identity){

		if(identity != null){
			OLUssoCookieIdentity id_saved = null;
			// Cookie reads and writes lock on the singleton, here and in refreshCookie, so saving
			// and reading from different threads happen one at a time.
			synchronized(this) {
				id_saved = VODEWAccountManager.getWTCookie(mContext);
			}

			String savedCookieString = null;
			String identityCookieString = null;
			// The saved and new cookie strings are compared only for logging; the result does not
			// change what happens next.
			if(id_saved != null && identity != null){
				savedCookieString = VODEWAccountManager.getCookieString(id_saved, null);
				identityCookieString = VODEWAccountManager.getCookieString(identity, mContextActivity);

				if(savedCookieString != null && identityCookieString != null){
					Log.v("Cookie saved length : " + savedCookieString.length());
					Log.v("Cookie saved is same as id : " + identityCookieString.equalsIgnoreCase(savedCookieString));
				}
			}

			// Si l'utilisateur a changé on désubscribe tout
			if(mUser != null && mUser.get_pulo() != null && (identity != null) && !mUser.get_pulo().equalsIgnoreCase(identity.getExtraWassupValue("pulo")))
				VODENotificationManager.getInstance().unSubscribeAll(mContextActivity);



			// mUser is reset and refilled from the identity before saving, so getCurrentUser can
			// rebuild the same user from the stored cookie later. If the pulo differs from the
			// previous user's, notifications were unsubscribed just above.
			mUser.reset();
			mUser.setUserInfo(identity);
			synchronized(this) {
				VODEWAccountManager.saveWTCookie(mContext, identity);
			}

			// Only the first five characters go into the trace; the length check keeps substring
			// from throwing on shorter strings.
			if(identityCookieString != null && identityCookieString.length()>=5)
				((MainActivity)mContextActivity).traceForOrange("new identity : " + mUser.get_email() + " / cookie : " + identityCookieString.substring(0, 5) + "...",false);
		}else{
			//identity nulle
			Log.e("TRACKAUTHENT", "TRACKAUTHENT can't reset with null identity");
			mLogStatus = LOG_STATUS_NOT_LOGGED;
			mStep = STEP_INIT;
			((MainActivity)mContextActivity).traceForOrange("new identity is NULL, keeping previous one",false);
		}
		((MainActivity)mContextActivity).setUserName(true);
	}

	/**
	 * Logout clears the verification flag, notification subscriptions and the keep-connected
	 * preference, resets the user, status and step, then logs out from the account manager. It
	 * also deletes the local bookmarks and clears the ticket list, so the next user starts empty.
	 */
	public void logout() {
		EngagementAgent.getInstance(mContext).sendError("authent_logout", null);


		Log.d("RAM", "TRACKAUTHENT / logout");
		VERIFYING_LOGGED_USER = false;
		VODENotificationManager.getInstance().unSubscribeAll(mContextActivity);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean(KEEP_CONNECTED_KEY, false);
		edit.commit();
		mUser.reset();
		mStep = STEP_INIT;
		mLogStatus = LOG_STATUS_NOT_LOGGED;
		VODEWAccountManager.logout(mUser,mContext);
		VODEWDataSource.getInstance(mContext).deleteAllBookmarks();
		PurchaseManager.getInstance().setCurrentTicketList(null);

		((MainActivity)mContextActivity).setUserName(true);
	}


	// *************************************************************		PRIVATE FRAGMENTS UTILITIES		*************************************

	private MyAccountForTabsFragment createLoggedConnectionFragment() {
		// Account page for a logged user. Switch account sets STEP_ASK_EXPLICIT and sends null,
		// which makes accessMyAccount show the login form. Logout reports an OK with code
		// AUTHENT_FROM_ACCOUNT_LOGIN_EXPL, which, once logged out at STEP_INIT, also leads to the
		// login form.
		MyAccountForTabsFragment frag = new MyAccountForTabsFragment();
		frag.setShowWithPopupButton(true);
		frag.setTitle(mContextActivity.getResources().getString(R.string.identifying));
		frag.setOkButton(mContextActivity.getResources().getString(R.string.switch_account), new AbstractDialogFragment.OnClickListener() {

			@Override
			public void onClick(DialogFragment dialog, int which) {
				mStep = STEP_ASK_EXPLICIT;
				mCode = AUTHENT_FROM_ACCOUNT_LOGIN_EXPL;
				mCurrentListener.onClickOk(null, mCode, false);
			}
		});
		frag.setCancelButton(mContextActivity.getResources().getString(R.string.logout), new AbstractDialogFragment.OnClickListener() {

			@Override
			public void onClick(DialogFragment dialog, int which) {
				logout();
				mCode = AUTHENT_FROM_ACCOUNT_LOGIN_EXPL;
				mCurrentListener.onClickOk(null, mCode, false);
			}
		});
		return frag;
	}

	private ConnexionForTabsFragment createExplicitConnectionForTabsFragment() {

		// Tab login form. Validate sends login, password and remember-me with processAuthent true.
		// Cancel resets the step and reports an OK with null params and processAuthent false, so
		// the account page stays on the tab.
		final ConnexionForTabsFragment frag = new ConnexionForTabsFragment();
		frag.setShowWithPopupButton(true);
		frag.setTitle(mContextActivity.getResources().getString(R.string.identifying));
		frag.setOkButton(mContextActivity.getResources().getString(R.string.validate), new AbstractDialogFragment.OnClickListener() {

			@Override
			public void onClick(DialogFragment dialog, int which) {
				mStep = STEP_ASK_EXPLICIT;
				mCode = AUTHENT_FROM_ACCOUNT_LOGIN_EXPL;
				List<String> param = new ArrayList<String>();
				param.add(frag.getSubmittedLogin());
				param.add(frag.getSubmittedPassword());
				param.add(frag.getRememberMe().toString());
				mCurrentListener.onClickOk(param, mCode, true);
			}
		});

		frag.setCancelButton(mContextActivity.getResources().getString(R.string.cancel), new AbstractDialogFragment.OnClickListener() {

			@Override
			public void onClick(DialogFragment dialog, int which) {
				mStep = STEP_INIT;
				mCode = AUTHENT_FROM_ACCOUNT_LOGIN_EXPL;
				mCurrentListener.onClickOk(null, mCode, false);
			}

		});

		return frag;
	}

	private DialogConnexionFragment createExplicitConnectionFragment() {

		// Popup login form. It keeps whatever mCode started the flow, so the resubmitted input
		// returns to the same access method; cancel reports through onClickCancel rather than
		// onClickOk.
		final DialogConnexionFragment frag = new DialogConnexionFragment();
		frag.setShowWithPopupButton(true);
		frag.setTitle(mContextActivity.getResources().getString(R.string.identifying));
		frag.setOkButton(mContextActivity.getResources().getString(R.string.validate), new AbstractDialogFragment.OnClickListener() {

			@Override
			public void onClick(DialogFragment dialog, int which) {
				mStep = STEP_ASK_EXPLICIT;

				List<String> param = new ArrayList<String>();
				param.add(frag.getSubmittedLogin());
				param.add(frag.getSubmittedPassword());
				param.add(frag.getRememberMe().toString());
				mCurrentListener.onClickOk(param, mCode, true);
			}
		});

		frag.setCancelButton(mContextActivity.getResources().getString(R.string.cancel), new AbstractDialogFragment.OnClickListener() {

			@Override
			public void onClick(DialogFragment dialog, int which) {
				mStep = STEP_INIT;
				mCurrentListener.onClickCancel(mCode);
			}

		});

		return frag;
	}

	private DialogMyAccountFragment createSemiImplicitConnectionFragment() {

		// Semi-implicit confirmation. The OK button sends only the remember-me flag, which the
		// access methods read at index 0 for implicitLogin.
		final DialogMyAccountFragment frag = new DialogMyAccountFragment();
		frag.setShowWithPopupButton(true);
		frag.setTitle(mContextActivity.getResources().getString(R.string.identifying));
		frag.setOkButton(mContextActivity.getResources().getString(R.string.validate), new AbstractDialogFragment.OnClickListener() {

			@Override
			public void onClick(DialogFragment dialog, int which) {
				mStep = STEP_ASK_SEMI_IMPLICIT;
				List<String> param = new ArrayList<String>();
				param.add(frag.getRememberMe().toString());
				mCurrentListener.onClickOk(param, mCode, true);
			}
		});

		frag.setCancelButton(mContextActivity.getResources().getString(R.string.cancel), new AbstractDialogFragment.OnClickListener() {

			@Override
			public void onClick(DialogFragment dialog, int which) {
				mStep = STEP_INIT;
				mCurrentListener.onClickCancel(mCode);
			}

		});

		return frag;
	}

	private DialogAskPwdFragment createAskPwdConnectionFragment() {

		// Password re-entry dialog. The OK button sets STEP_ASK_PWD_CONF, which only
		// accessRentNewTV acts on, and sends login, password and remember-me like the explicit
		// form.
		final DialogAskPwdFragment frag = new DialogAskPwdFragment();
		frag.setShowWithPopupButton(true);
		frag.setTitle(mContextActivity.getResources().getString(R.string.identifying));

		String okButtonText = mContextActivity.getResources().getString(R.string.validate);

		frag.setOkButton(okButtonText, new AbstractDialogFragment.OnClickListener() {

			@Override
			public void onClick(DialogFragment dialog, int which) {
				mStep = STEP_ASK_PWD_CONF;
				List<String> param = new ArrayList<String>();
				param.add(frag.getSubmittedLogin());
				param.add(frag.getSubmittedPassword());
				param.add(frag.getRememberMe().toString());
				mCurrentListener.onClickOk(param, mCode, true);
			}
		});

		frag.setCancelButton(mContextActivity.getResources().getString(R.string.cancel), new AbstractDialogFragment.OnClickListener() {

			@Override
			public void onClick(DialogFragment dialog, int which) {
				mStep = STEP_INIT;
				mCurrentListener.onClickCancel(mCode);
			}

		});

		return frag;
	}

	/**
	 * The message depends on whether wifi is already usable. The OK button opens the system wifi
	 * picker through the PICK_WIFI_NETWORK intent action.
	 */
	private void showWifiFragment(){
		String s;
		if(getConnexionStatus() == CONNEXION_WIFI_OK)
			s = mContextActivity.getString(R.string.wifi_activated_for_mobile_user);
		else
			s = mContextActivity.getString(R.string.wifi_not_activated_for_internet_user);

		((MainActivity)mContextActivity).dismissProgressDialog();
		((MainActivity)mContextActivity).popupMessage(mContextActivity.getString(R.string.warning), s, new AbstractActivity.OKDialogListener() {

			@Override
			public void onDialogOk() {
				Intent wifiIntent = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
				mContextActivity.startActivity(wifiIntent);
			}
		});
	}


	private DialogMessageFragment createBadLoginPwdFragment() {
		// Resets the step when the message is built, so whatever the user does next starts the
		// flow again from STEP_INIT.
		mStep = STEP_INIT;
		return createDialogMessageFrag(mContextActivity.getResources().getString(R.string.error_popup_title), mContextActivity.getResources().getString(R.string.auto_login_error), mCurrentListener);
	}
	/**
	 * Generic message dialog. OK resets the step and reports a cancel with the current code, but
	 * only when a listener was given.
	 */
	private DialogMessageFragment createDialogMessageFrag(final String title, final String message, final OnAuthentPopupListener listener) {
		DialogMessageFragment frag = new DialogMessageFragment();
		frag.setTitle(title);
		frag.setDescription(message);
		frag.setOkButton(mContextActivity.getResources().getString(R.string.ok), new AbstractDialogFragment.OnClickListener() {

			@Override
			public void onClick(DialogFragment dialog, int which) {
				if(listener != null) {
					mStep = STEP_INIT;
					listener.onClickCancel(mCode);
				}
			}
		});
		return frag;
	}


	/**
	 * Looks for a set-top box with SSDP and asks the first one found to play the video. Every
	 * outcome, including a failed request, ends in a message dialog posted to the UI thread
	 * through the activity listener.
	 */
	public void tryRentOnTV(final String videoId) {

		mCurrentListener = (OnAuthentPopupListener)mContextActivity;

		Log.d("should send play request to STB for video:" + videoId);
		((MainActivity)mContextActivity).popupProgressDialogNotCancellable();

		SSDPDiscovery mStbDiscovery = new SSDPDiscovery(mContext, "urn:schemas-orange-com:service:X_OrangeSTBRemoteControl:1", 5);
		mStbDiscovery.setListener(new SSDPDiscovery.SSDPDIscoveryListener() {

			@Override
			public void onNewMessage(String message) {
				Log.d(message);
			}

			@Override
			public void onDiscoveryEnd(List<SSDPDevice> devices) {
				((MainActivity)mContextActivity).dismissProgressDialog();

				Log.d("discovery ended devices: " +devices);
				if(devices != null && devices.size() > 0) {
					// The cached address from the first successful discovery is kept, even if
					// later discoveries return a different first device.
					if(mStbIp == null) {
						mStbIp = devices.get(0).getIP();
					}
					if(mStbPort == null) {
						mStbPort = devices.get(0).getPort();
					}
					Log.d("first livebox ip:" +mStbIp + " port:" + mStbPort);
					// 0 : location, 2 : abonnement (SVOD)
					int vod_type = 0;
					StringBuilder formattedSTBId = new StringBuilder();
					// Left-pads the id with '*' to 50 characters: a 10-character id gets 40 stars.
					// An id of 50 characters or more gets no padding, because the loop runs zero
					// times.
					for(int i=0 ; i<(50 - videoId.length()) ; i++ ) {
						formattedSTBId.append("*");
					}
					formattedSTBId.append(videoId);

					// The padding adds only '*', so this test depends only on the id itself
					// containing "SVOD".
					if(formattedSTBId.toString().contains("SVOD"))
						vod_type = 2;

					String url = RequestURLBuilder.getRemoteSTBPlayURL(mStbIp, mStbPort, formattedSTBId.toString(), vod_type);
					try {

						// The request runs inside the discovery callback; UI updates in the
						// branches below are posted with runOnUiThread.
						String data = HttpRequestUtil.getResponseBody(HttpRequestUtil.doGetRequestNgetResponse(mContext, url));
						JSONObject root = new JSONObject(data);
						// A body without result.responseCode throws a JSONException, which the
						// catch below handles like a launch failure.
						int responseCode = root.getJSONObject("result").getInt("responseCode");
						Log.d("responseCode for try rent on tv:" +responseCode);
						switch (responseCode) {
						// Each response code selects its own message resource; -1 and any code not
						// listed get the same cannot-launch message.
						case -11: {
							final Fragment frag = createDialogMessageFrag(mContextActivity.getResources().getString(R.string.rentontv_title_popup_orangeinfo), mContextActivity.getResources().getString(R.string.error_cannot_getcontentontvbecauserecording), mCurrentListener);
							mContextActivity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									mCurrentListener.onFragmentReady(frag, true, true, false);
								}
							});
							break;
						}
						case -10: {
							logToOrange(mContextActivity.getResources().getString(R.string.error_cannot_getcontentontv));
							final Fragment frag = createDialogMessageFrag(mContextActivity.getResources().getString(R.string.rentontv_title_popup_orangeinfo), mContextActivity.getResources().getString(R.string.error_cannot_getcontentontv), mCurrentListener);

							mContextActivity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									mCurrentListener.onFragmentReady(frag, true, true, false);
								}
							});
							Log.e("responseCode -10");
							break;
						}
						case -1 : {
							logToOrange(mContextActivity.getResources().getString(R.string.error_cannot_launchontv));
							final Fragment frag = createDialogMessageFrag(mContextActivity.getResources().getString(R.string.rentontv_title_popup_orangeinfo), mContextActivity.getResources().getString(R.string.error_cannot_launchontv), mCurrentListener);
							mContextActivity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									mCurrentListener.onFragmentReady(frag, true, true, false);
								}
							});
							break;
						}
						case 0: {
							//on revérifie que l'utilisateur a bien acheté l'article
							Article article = ((MainActivity)mContextActivity).getCurrentArticle();
							// A rental (vod_type 0) of a current article with no purchased ticket
							// gets the rental confirmation text, with its ZNE variant for ZNE
							// users; everything else gets the viewing confirmation.
							// Html.fromHtml(...).toString() turns the resource's markup into plain
							// text.
							if(vod_type == 0 && article != null && PurchaseManager.getInstance().getPurchasedTicketForArticle(article) == null){
								String message;
								if(getCurrentUser() != null && getCurrentUser().isZNE())
									message = mContextActivity.getResources().getString(R.string.TVConfirmLocation_loc_ZNE);
								else
									message = mContextActivity.getResources().getString(R.string.TVConfirmLocation_loc);
								final Fragment frag = createDialogMessageFrag(mContextActivity.getResources().getString(R.string.rentontv_title_popup_confirmation), Html.fromHtml(message).toString(), mCurrentListener);
								mContextActivity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										mCurrentListener.onFragmentReady(frag, true, true, false);
									}
								});
							}else{
								final Fragment frag = createDialogMessageFrag(mContextActivity.getResources().getString(R.string.rentontv_title_popup_confirmation), Html.fromHtml(mContextActivity.getResources().getString(R.string.TVConfirmLocation_visu)).toString(), mCurrentListener);
								mContextActivity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										mCurrentListener.onFragmentReady(frag, true, true, false);
									}
								});
							}
							break;
						}
						default: {
							logToOrange(mContextActivity.getResources().getString(R.string.error_cannot_launchontv));
							final Fragment frag = createDialogMessageFrag(mContextActivity.getResources().getString(R.string.rentontv_title_popup_orangeinfo), mContextActivity.getResources().getString(R.string.error_cannot_launchontv), mCurrentListener);
							mContextActivity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									mCurrentListener.onFragmentReady(frag, true, true, false);
								}
							});
							break;
						}
						}
					} catch (Exception e) {
						// Any exception from the request, the parsing or the switch ends here and
						// shows the cannot-launch message.
						e.printStackTrace();
						logToOrange(mContextActivity.getResources().getString(R.string.error_cannot_launchontv));
						final Fragment frag = createDialogMessageFrag(mContextActivity.getResources().getString(R.string.rentontv_title_popup_orangeinfo), mContextActivity.getResources().getString(R.string.error_cannot_launchontv), mCurrentListener);
						mContextActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mCurrentListener.onFragmentReady(frag, true, true, false);
							}
						});
					}


				} else {
					((MainActivity)mContextActivity).dismissProgressDialog();
					// An empty or null device list sends an error log and shows the no-device
					// message.
					logToOrange(mContextActivity.getResources().getString(R.string.error_no_livebox));
					final Fragment	frag = createDialogMessageFrag(mContextActivity.getResources().getString(R.string.rentontv_title_popup_orangeinfo), mContextActivity.getResources().getString(R.string.error_no_livebox), mCurrentListener);
					mContextActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mCurrentListener.onFragmentReady(frag, true, true, false);
						}
					});


				}
			}
		});

		// The listener is attached before discovery starts, so the end callback cannot be missed.
		mStbDiscovery.start();

		return;

	}
	/**
	 * Error logs are sent only over mobile data or working wifi. The article comes from
	 * PlayManager first and falls back to the activity's current article.
	 */
	private void logToOrange(String message) {
		// Each getConnexionStatus call queries the system again and rewrites mConnexionStatus.
		if(getInstance().getConnexionStatus() == CONNEXION_3G || getInstance().getConnexionStatus() == CONNEXION_WIFI_OK){
			Article errorArticle = PlayManager.getInstance().getCurrentArticle();
			if(errorArticle == null){
				errorArticle = ((MainActivity)mContextActivity).getCurrentArticle();
			}

			LogErrorManager.ErrorLogTask<Void> errorLogTask = LogErrorManager.getInstance().new ErrorLogTask<>(mContextActivity, errorArticle, -2, -2, message);
			errorLogTask.execute();
		}
	}

	public boolean isInAllowedCountry()
	{
		return inAllowedCountry;
	}



	public boolean isContentAccessible() {
		// Short-circuits: when the country is not allowed, the connection status is not refreshed.
		// Otherwise it refreshes mConnexionStatus and accepts only CONNEXION_WIFI_OK or
		// CONNEXION_3G.
		return isInAllowedCountry() && ((mConnexionStatus = getConnexionStatus()) == CONNEXION_WIFI_OK || mConnexionStatus == CONNEXION_3G);
	}

	/**
	 * Shows an error and returns true only for CONNEXION_KO or CONNEXION_WIFI_KO; CONNEXION_3G and
	 * CONNEXION_WIFI_OK return false with no popup.
	 */
	public boolean showBadConnexionStatusMessage(){
		boolean connectionIsBad = false;
		String message;
		if((mConnexionStatus = getConnexionStatus()) == CONNEXION_KO){
			message = mContextActivity.getResources().getString(R.string.error_no_network);
			((MainActivity)mContextActivity).popupError(message);
			connectionIsBad = true;
		}else if( mConnexionStatus == CONNEXION_WIFI_KO){
			message = mContextActivity.getResources().getString(R.string.error_bad_network);
			((MainActivity)mContextActivity).popupError(message);
			connectionIsBad = true;
		}
		return connectionIsBad;
	}

	public boolean isSwitchingTo3g(){
		int lastConnexionStatus = mConnexionStatus;
		mConnexionStatus = getConnexionStatus();
		// Example: a previous CONNEXION_WIFI_OK (1) and a current CONNEXION_3G (0) gives true,
		// while 3G followed by 3G gives false; the initial -1 followed by 3G also counts as a
		// switch.
		return lastConnexionStatus != CONNEXION_3G && mConnexionStatus == CONNEXION_3G;
	}

	/**
	 * Reports whether any link is up or coming up: mobile connected or connecting, or wifi enabled
	 * and either connected or connecting. Unlike getConnexionStatus, it does not update
	 * mConnexionStatus.
	 */
	public boolean isTryingToConnect(){
		boolean isTrying = false;
		@SuppressWarnings("deprecation")
		NetworkInfo networkInfo = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if(networkInfo != null){
			try {
				isTrying = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		boolean isWifi = ((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
		boolean isWifiConnectionOK = (((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED);
		boolean isWifiConnecting = (((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTING);


		if(isTrying || (isWifi && (isWifiConnectionOK || isWifiConnecting))){
			isTrying = true;
		}else{
			isTrying = false;
		}
		return isTrying;
	}

	/**
	 * Priority order: enabled and connected wifi gives CONNEXION_WIFI_OK; enabled but unconnected
	 * wifi with no mobile gives CONNEXION_WIFI_KO; mobile connected gives CONNEXION_3G; otherwise
	 * CONNEXION_KO. Example: wifi on but not connected while mobile is up gives CONNEXION_3G.
	 */
	public int getConnexionStatus() {
		boolean is3g = false;
		@SuppressWarnings("deprecation")
		NetworkInfo networkInfo = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if(networkInfo != null){
			try {
				is3g = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		boolean isWifi = ((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
		boolean isWifiConnectionOK = (((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED);


		boolean isOnWifiWithConnexionOK = isWifi && isWifiConnectionOK;
		boolean isOnWifiWithConnexionKO = isWifi && !isWifiConnectionOK;
		if(isOnWifiWithConnexionOK){
			mConnexionStatus = CONNEXION_WIFI_OK;
		}else if(isOnWifiWithConnexionKO && !is3g){
			mConnexionStatus = CONNEXION_WIFI_KO;
		}else if (is3g){
			mConnexionStatus = CONNEXION_3G;
		}else{
			mConnexionStatus = CONNEXION_KO;
		}
		return mConnexionStatus;

	}

	/**
	 * Re-arms the first-start behaviour, so the next FAILURE is reported as IMPLICIT_FAILED and
	 * the next READY picks the status from the identity's origin.
	 */
	public void setLoginAtStart() {
		mLoginAtStartWithNoPreviousId= true;
	}


	public boolean getLoginAtStart() {
		return mLoginAtStartWithNoPreviousId;
	}

	/**
	 * Takes the first Set-Cookie header (name compared case-insensitively) whose value starts with
	 * the cookie prefix (compared case-sensitively), keeps the text before the first ';', and
	 * strips the prefix. For example, "wassup=abc123; path=/" stores "abc123"; with no match,
	 * nothing is saved.
	 */
	public void refreshCookie(Header[] headers) {
		Header cookieHeader = null;
		if(headers != null){
			for(Header header : headers)
			{
				if(header.getName().equalsIgnoreCase(HEADER_COOKIE_RESPONSE))
				{
					if(header.getValue().startsWith(HEADER_COOKIE_VALUE_START)) {
						cookieHeader = header;
						break;
					}
				}
			}
		}

		if(cookieHeader != null)
		{
			String cookieString = cookieHeader.getValue().split(";")[0].substring(HEADER_COOKIE_VALUE_START.length());
			synchronized(this) {
				VODEWAccountManager.saveCookieString(cookieString, mContext);
			}
		}
	}


	@Override
	public void onGetTickets(List<Ticket> tickets)
	{
		new GetUserInfoTask(mContextActivity, this).execute(mUser);
	}
}
