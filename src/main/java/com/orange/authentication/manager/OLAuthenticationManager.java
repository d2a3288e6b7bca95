package com.orange.authentication.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.cookie.params.CookieSpecPNames;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.cookie.DateUtils;

/**
 * Entry point of the authentication library: starts an authentication by the type of its parameters, tells the
 * listeners of its state changes (on the main thread), keeps the identities file and the HTTP client shared with
 * the application.
 */
public final class OLAuthenticationManager implements OLAuthenticationInterface {

	private static final OLAuthenticationManager sInstance = new OLAuthenticationManager();

	private final List<OLAuthenticationListener> mListeners = new CopyOnWriteArrayList<OLAuthenticationListener>();
	private volatile AbstractHttpClient mHttpClient;
	private volatile Manager mManager;
	private OLUssoPlatformType mPlatform = OLUssoPlatformType.PROD_OFR_PLATFORM;
	private OLUssoMCO mMco = OLUssoMCO.OFR;

	private OLAuthenticationManager() {
	}

	public static OLAuthenticationManager getInstance() {
		return sInstance;
	}

	/**
	 * @return the HTTP client of the library, made on the first call; the wassup cookies of the current identity
	 *         go with its requests
	 */
	public synchronized HttpClient getHttpClient(Context context) {
		if (mHttpClient == null) {
			mHttpClient = Manager.createAbstractHttpClient(context.getApplicationContext());
			// cookies as with the platform's client: a wassup cookie goes to the hosts that end with its domain (the
			// default spec of httpclient 4.5 sends a cookie made here, with no domain attribute, to that very host
			// only), and the usual expiry date formats are read
			HttpClientParams.setCookiePolicy(mHttpClient.getParams(), CookiePolicy.NETSCAPE);
			mHttpClient.getParams().setParameter(CookieSpecPNames.DATE_PATTERNS,
				Arrays.asList(DateUtils.PATTERN_RFC1123, DateUtils.PATTERN_RFC1036, DateUtils.PATTERN_ASCTIME));
		}
		return mHttpClient;
	}

	AbstractHttpClient getAbstractHttpClient() {
		return mHttpClient;
	}

	public void addListener(OLAuthenticationListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	/**
	 * Tells every listener of a state change, on the main thread.
	 */
	void stateChanged(final OLAuthenticationState oldState, final OLAuthenticationState newState,
		final OLStateChangedException error) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				// waits for initialize to keep the manager that made this change
				synchronized (OLAuthenticationManager.this) {
					for (final OLAuthenticationListener listener : mListeners) {
						listener.stateChanged(oldState, newState, error);
					}
				}
			}
		});
	}

	/**
	 * Stops the current authentication and starts the one of the parameters: login/password, OTP, collective,
	 * mobile or monobal implicit, or a stored identity (IDENTITY or REUSE_LAST_IDENTITY).
	 *
	 * @return false if the parameters select no authentication
	 */
	public synchronized boolean initialize(Context context, OLAuthenticationParameters parameters) {
		shutdown();
		getHttpClient(context);
		if (parameters instanceof OLUssoCookieWithLoginPasswordParameters) {
			mManager = new UssoCookieLoginManager(context, (OLUssoCookieWithLoginPasswordParameters) parameters);
		} else if (parameters instanceof OLUssoCookieWithOtpParameters) {
			mManager = new UssoCookieOtpManager(context, (OLUssoCookieWithOtpParameters) parameters);
		} else if (parameters instanceof OLUssoCookieCollectiveImplicitParameters) {
			mManager = new UssoCookieCollectiveImplicitManager(context,
				(OLUssoCookieCollectiveImplicitParameters) parameters);
		} else if (parameters instanceof OLUssoCookieMobileImplicitParameters) {
			mManager = new UssoCookieMobileImplicitManager(context, (OLUssoCookieMobileImplicitParameters) parameters);
		} else if (parameters instanceof OLUssoCookieMonobalImplicitParameters) {
			mManager = new UssoCookieMonobalImplicitManager(context,
				(OLUssoCookieMonobalImplicitParameters) parameters);
		} else if (parameters instanceof UssoCookieParameters
			&& (parameters.containsKey("IDENTITY") || parameters.get("REUSE_LAST_IDENTITY", false))) {
			mManager = new UssoCookieWithIdentityManager(context, (UssoCookieParameters) parameters);
		}
		return mManager != null;
	}

	@Override
	public synchronized void shutdown() {
		if (mManager != null) {
			mManager.shutdown();
			mManager = null;
		}
	}

	@Override
	public OLAuthenticationState getState() {
		final Manager manager = mManager;
		return manager == null ? OLAuthenticationState.UNINITIALIZED : manager.getState();
	}

	@Override
	public boolean setOtp(String otp) {
		final Manager manager = mManager;
		return manager != null && manager.setOtp(otp);
	}

	@Override
	public OLAuthenticationIdentity getCurrentIdentity() {
		final Manager manager = mManager;
		return manager == null ? null : manager.getCurrentIdentity();
	}

	@Override
	public boolean setPlatform(OLUssoPlatformType platform) {
		if (platform != null) {
			mPlatform = platform;
		}
		return platform != null;
	}

	public OLUssoPlatformType getPlatform() {
		return mPlatform;
	}

	@Override
	public boolean setMCO(OLUssoMCO mco) {
		if (mco != null) {
			mMco = mco;
		}
		return mco != null;
	}

	public OLUssoMCO getMCO() {
		return mMco;
	}

	/**
	 * @return the identity used last, or null
	 */
	public OLAuthenticationIdentity getLastUsedIdentity(Context context) {
		for (final OLAuthenticationIdentity identity : Manager.loadIdentities(Manager.getIdentitiesFile(context),
			OLAuthenticationIdentity.class)) {
			if (identity.isLastUsed()) {
				return identity;
			}
		}
		return null;
	}

	/**
	 * @return the stored identity of that user id, or null
	 */
	public OLUssoCookieIdentity getIdentityByUserId(Context context, String userId) {
		for (final OLUssoCookieIdentity identity : Manager.loadIdentities(Manager.getIdentitiesFile(context),
			OLUssoCookieIdentity.class)) {
			if (userId != null && userId.equals(identity.getUserId())) {
				return identity;
			}
		}
		return null;
	}

	/**
	 * @return the stored identity whose uidpm is that user id, or null
	 */
	public OLUssoCookieIdentity getIdentityByUidpm(Context context, String userId) {
		for (final OLUssoCookieIdentity identity : Manager.loadIdentities(Manager.getIdentitiesFile(context),
			OLUssoCookieIdentity.class)) {
			if (userId != null && userId.equals(identity.getUidpm())) {
				return identity;
			}
		}
		return null;
	}

	/**
	 * Removes an identity from the identities file.
	 */
	public void forceDeleteIdentity(Context context, OLUssoCookieIdentity identity) {
		synchronized (Manager.class) {
			final List<OLAuthenticationIdentity> identities = Manager.loadIdentities(
				Manager.getIdentitiesFile(context), OLAuthenticationIdentity.class);
			identities.remove(identity);
			Manager.saveIdentities(Manager.getIdentitiesFile(context), identities);
		}
	}

	/**
	 * Empties the identities file.
	 */
	public void deleteAllIdentities(Context context) {
		synchronized (Manager.class) {
			Manager.saveIdentities(Manager.getIdentitiesFile(context), new ArrayList<OLAuthenticationIdentity>());
		}
	}
}
