/*
 * Shared base for the authentication managers, covering the HTTP client, identity storage, the
 * background authentication run and the state machine. The HTTP client verifies TLS servers
 * against a bundled trust store and only follows redirects to registered schemes. Identities are
 * Java-serialized one after another into a private file; every read-modify-write holds the
 * Manager.class lock. startAsyncAuthentication runs the subclass's asyncAuthentication on its own
 * thread, and each state change is recorded here and forwarded to the OLAuthenticationManager
 * singleton. An optional connectivity receiver closes idle pooled connections whenever the network
 * changes; shutdown stops the run and unregisters it.
 */
package com.orange.authentication.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.orange.authentication.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ClientConnectionManagerFactory;
import org.apache.http.conn.ClientConnectionOperator;
import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.impl.conn.DefaultClientConnectionOperator;
import org.apache.http.impl.conn.SchemeRegistryFactory;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

@SuppressWarnings({ "javadoc", "boxing" })
abstract class Manager implements OLAuthenticationInterface {

	private static final String TAG = "orange.authentication.manager";

	static AbstractHttpClient createAbstractHttpClient(final Context context) {
		final DefaultHttpClient httpClient = new DefaultHttpClient() {

			// httpclient 4.5 reads only a factory class name: the factory object set below is used here
			@Override
			protected ClientConnectionManager createClientConnectionManager() {
				// The connection manager is created lazily on first request, so the factory object
				// set below must be in the parameters before the client is first used.
				return ((ClientConnectionManagerFactory) getParams().getParameter(
					"http.connection-manager.factory-object")).newInstance(getParams(), SchemeRegistryFactory.createDefault());
			}
		};

		httpClient.getParams().setParameter("http.connection-manager.factory-object",
			new ClientConnectionManagerFactory() {

				@Override
				public ClientConnectionManager newInstance(HttpParams params, SchemeRegistry schemeRegistry) {
					return new ThreadSafeClientConnManager(params, schemeRegistry) {

						@Override
						protected ClientConnectionOperator createConnectionOperator(SchemeRegistry schreg) {
							return new DefaultClientConnectionOperator(schreg) {
								/**
								 * When a context is given, the server's identity is verified against a trust store
								 * loaded from a BKS raw resource, with strict host name verification.
								 **/
								@Override
								public void updateSecureConnection(OperatedClientConnection conn, HttpHost target,
									HttpContext ctx, HttpParams params) throws IOException {
									// Runs each time a connection is upgraded to TLS. With a
									// context, it reloads the trust store and registers a fresh
									// https scheme on port 443, replacing the one in the registry
									// handed to newInstance. Without a context, it keeps the
									// scheme already registered for the target.
									Scheme scheme = null;
									if (context == null) {
										scheme = schemeRegistry.getScheme(target);
									} else {
										InputStream inputStream = null;
										try {
											final KeyStore trustStore = KeyStore.getInstance("BKS");
											inputStream = context.getResources().openRawResource(R.raw.labkeystore);
											trustStore.load(inputStream, "KEYSTORE_PASSWORD".toCharArray());
											final SSLSocketFactory socketFactory = new SSLSocketFactory(trustStore);
											scheme = new Scheme("https", socketFactory, 443);
											// Strict verification rejects a certificate whose
											// names do not match the host exactly, wildcards
											// included.
											socketFactory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
											schemeRegistry.register(scheme);
										} catch (final KeyStoreException e) {
											e.printStackTrace();
										} catch (final NoSuchAlgorithmException e) {
											e.printStackTrace();
										} catch (final CertificateException e) {
											e.printStackTrace();
										} catch (final KeyManagementException e) {
											e.printStackTrace();
										} catch (final UnrecoverableKeyException e) {
											e.printStackTrace();
										} finally {
											if (inputStream != null) {
												inputStream.close();
											}
										}
									}
									// The target is rebuilt so that an unset port resolves to the
									// scheme default: a host given with port -1 becomes port 443.
									target = new HttpHost(target.getHostName(), scheme.resolvePort(target.getPort()),
										target.getSchemeName());
									super.updateSecureConnection(conn, target, ctx, params);
								}
							};
						}
					};
				}
			});

		// follow a redirection only if the scheme of its location is registered with the client
		httpClient.setRedirectHandler(new DefaultRedirectHandler() {

			@Override
			public boolean isRedirectRequested(HttpResponse response, HttpContext ctx) {
				boolean hasUnregisteredScheme = false;
				final Header locationHeader = response.getFirstHeader("location");
				if (locationHeader != null) {
					// locations with a scheme unknown to the client (e.g. ftp:) are not followed; a
					// relative location has none and keeps the request's
					final String scheme = Uri.parse(locationHeader.getValue()).getScheme();
					hasUnregisteredScheme = scheme != null
						&& httpClient.getConnectionManager().getSchemeRegistry().get(scheme) == null;
				}
				return super.isRedirectRequested(response, ctx) && !hasUnregisteredScheme;
			}
		});

		final HttpParams httpParams = httpClient.getParams();
		// Both the socket read timeout and the connect timeout are 30 seconds, given in
		// milliseconds.
		HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
		HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
		return httpClient;
	}

	static File getIdentitiesFile(Context context) {
		final File directory = context.getDir("com.orange.authentication.manager", Context.MODE_PRIVATE);
		return new File(directory, "identities");
	}

	// Reads serialized objects until the stream throws something other than InvalidClassException
	// or ClassCastException, normally end of file. That exception is swallowed, so a missing or
	// damaged file yields an empty or partial list. Objects of other classes and duplicates under
	// equals are skipped. The lock is reentrant, so saveIdentity and updateIdentity can call this
	// while holding it.
	@SuppressWarnings("unchecked")
	static <T extends OLAuthenticationIdentity> List<T> loadIdentities(File identitiesFile, Class<T> c) {
		final List<T> identities = new ArrayList<T>();
		synchronized (Manager.class) {
			ObjectInputStream in = null;
			try {
				in = new ObjectInputStream(new FileInputStream(identitiesFile));
				Object o = null;
				for (;;) {
					try {
						o = in.readObject();
						if (c.isInstance(o)) {
							if (!identities.contains(o)) {
								identities.add((T) o);
							}
						}

					} catch (final InvalidClassException ignored) {
					} catch (final ClassCastException ignored) {
					}

				}
			} catch (final Throwable error) { /* consume */
			}
			if (in != null) {
				try {
					in.close();
				} catch (final IOException e) {
				}
			}
			return identities;
		}
	}

	/** Save the identities instance in the file */
	static void saveIdentities(File identitiesFile, List<OLAuthenticationIdentity> identities) {
		// Overwrites the whole file: a null or empty list leaves only the stream header. Failures
		// are logged and not thrown, and the lock is left to callers.
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(identitiesFile));
			if (identities != null) {
				for (final OLAuthenticationIdentity i : identities) {
					out.writeObject(i);
				}
			}
		} catch (final IOException e) {
			Log.e(TAG, "Identity NOT saved on file, pb while writing identity:" + e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (final IOException e) {
					Log.e(TAG, "Unable to close identities file:" + e.getMessage());
				}
			}
		}
	}

	private final File mIdentitiesFile;
	private final Context mContext;
	private final OLAuthenticationParameters mParameters;
	// Captured once at construction; if no network was active then, every later run fails with
	// OLNoNetworkException.
	private final NetworkInfo mInitialNetworkInfo;
	private final BroadcastReceiver mConnectivityReceiver;
	private Thread mAsyncAuthenticationThread;
	private OLAuthenticationState mPreviousState = OLAuthenticationState.UNINITIALIZED;
	private OLAuthenticationState mCurrentState = OLAuthenticationState.UNINITIALIZED;

	Manager(Context context, OLAuthenticationParameters parameters) {
		// The receiver is registered on the application context, and shutdown unregisters it
		// through getContext from that same context.
		mContext = context.getApplicationContext();
		mParameters = parameters;
		mIdentitiesFile = getIdentitiesFile(context);

		final ConnectivityManager connectivityManager = (ConnectivityManager) mContext
			.getSystemService(Context.CONNECTIVITY_SERVICE);
		mInitialNetworkInfo = connectivityManager.getActiveNetworkInfo();

		// Parameter CLOSE_IDLE_CONNECTIONS defaults to true; when false, mConnectivityReceiver
		// stays null and shutdown skips unregistering.
		if (parameters.get("CLOSE_IDLE_CONNECTIONS", true)) {
			mConnectivityReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					closeIdleConnections(); // conditions of closing: if the connectivity change
				}
			};
			// closeIdleConnections reaches the client through the OLAuthenticationManager
			// singleton, which must exist by the time this constructor runs.
			closeIdleConnections(); // close now-
			mContext.registerReceiver(mConnectivityReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
		} else {
			mConnectivityReceiver = null;
		}
	}

	AbstractHttpClient getAbstractHttpClient() {
		return OLAuthenticationManager.getInstance().getAbstractHttpClient();
	}

	Context getContext() {
		return mContext;
	}

	OLAuthenticationParameters getParameters() {
		return mParameters;
	}

	// The state is set to AUTHENTICATING before the thread starts, so the run sees it and the
	// listener is called while this monitor is held. A run that ends still in AUTHENTICATING
	// becomes READY, while a run that moved the state elsewhere, such as WAIT_FOR_OTP, keeps it.
	// Any exception goes through handleError.
	synchronized void startAsyncAuthentication() {
		try {
			// Waits for the previous run to finish. wait() lets go of this lock, which the run takes to
			// set its state. If interrupted, no new run starts and the state is unchanged.
			while (mAsyncAuthenticationThread != null && mAsyncAuthenticationThread.isAlive()) {
				wait(50);
			}

			mAsyncAuthenticationThread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						if (getInitialNetworkInfo() == null) {
							throw new OLNoNetworkException();
						}
						asyncAuthentication();
						if (getState() == OLAuthenticationState.AUTHENTICATING) {
							setState(OLAuthenticationState.READY, null);
						}
					} catch (final OLStateChangedException e) {
						handleError(e);
					} catch (final Throwable e) {
						handleError(new OLStateChangedException(e));
					}
				}
			}, "Asynchronous authentication process");
			setState(OLAuthenticationState.AUTHENTICATING, null);
			mAsyncAuthenticationThread.start();
		} catch (final InterruptedException e) { /* consume */
		}
	}

	// Only signals an interrupt and drops the reference. isAsyncAuthenticationStopped then reports
	// true, and a new start does not wait, even while the interrupted run is still finishing.
	synchronized void stopAsyncAuthentication() {
		if (mAsyncAuthenticationThread != null) {
			mAsyncAuthenticationThread.interrupt();
			mAsyncAuthenticationThread = null;
		}
	}

	synchronized boolean isAsyncAuthenticationStopped() {
		return mAsyncAuthenticationThread == null;
	}

	void closeIdleConnections() {
		// An idle time of zero closes every pooled connection that is idle at this moment.
		getAbstractHttpClient().getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
		Log.i(TAG, "Idle connections closed");
	}

	NetworkInfo getInitialNetworkInfo() {
		return mInitialNetworkInfo;
	}

	/**
	 * Save the given identity to the identity datas. Note, if an equal object (as defined in equals()) is already
	 * stored, it will be removed and replaced with the given one.
	 *
	 * @param identity to save locally
	 */
	public void saveIdentity(OLAuthenticationIdentity identity) {
		// Removing every equal entry and then inserting at the front keeps the most recent
		// identity first and the only one marked last used. Saving C into [A(last), B] gives
		// [C(last), A, B] with A cleared. An identity that is not initialized is only removed,
		// which makes this call a deletion.
		synchronized (Manager.class) {
			final List<OLAuthenticationIdentity> identities = loadIdentities(mIdentitiesFile,
				OLAuthenticationIdentity.class);

			for (final Iterator<OLAuthenticationIdentity> iter = identities.iterator(); iter.hasNext();) {
				final OLAuthenticationIdentity i = iter.next();
				if (i.equals(identity)) {
					iter.remove();
				}
			}
			if (identity.isInitialized()) {
				if (identities.size() > 0) {
					identities.get(0).setIsLastUsed(false); // first identity not lastUsed any more
				}
				identity.setIsLastUsed(true); // put this lastUsed
				identities.add(0, identity); // ... then first store in this session
			}
			saveIdentities(mIdentitiesFile, identities);
		}
	}

	/**
	 * Update the given identity to the identity datas. Note, if an equal element (as defined in equals()) is already
	 * stored, then it will be replaced with the given object, else nothing is done.
	 *
	 * @return true if element updated, else false
	 */
	public boolean updateIdentity(OLAuthenticationIdentity identity) {
		// The list iterator puts the replacement at the same position as the removed entry, so
		// order and last-used flags of the others are kept. The file is rewritten even when
		// nothing matched, in which case false is returned.
		synchronized (Manager.class) {
			boolean updated = false;
			final List<OLAuthenticationIdentity> identities = loadIdentities(mIdentitiesFile,
				OLAuthenticationIdentity.class);

			for (final ListIterator<OLAuthenticationIdentity> iter = identities.listIterator(); iter.hasNext();) {
				final OLAuthenticationIdentity i = iter.next();
				if (i.equals(identity)) {
					iter.remove();
					iter.add(identity);
					updated = true;
				}
			}
			saveIdentities(mIdentitiesFile, identities);
			return updated;
		}
	}

	// The old state becomes mPreviousState, which handleError reads. The listener is called
	// outside the lock, so it may itself call methods that take this monitor.
	void setState(OLAuthenticationState state, OLStateChangedException error) {
		final OLAuthenticationState oldState;
		synchronized (this) {
			oldState = mCurrentState;
			mPreviousState = oldState;
			mCurrentState = state;
		}
		Log.i(TAG, "stateChanged: " + oldState + ">" + state + " " + error);
		OLAuthenticationManager.getInstance().stateChanged(oldState, state, error);
	}

	void handleError(OLStateChangedException error) {
		final OLAuthenticationState previousState;
		synchronized (this) {
			previousState = mPreviousState;
		}
		// The previous state is the one before the latest change. After WAIT_FOR_OTP, a start
		// moves to AUTHENTICATING, and an error there returns to WAIT_FOR_OTP with the error
		// instead of FAILURE.
		if (previousState == OLAuthenticationState.WAIT_FOR_OTP) {
			setState(OLAuthenticationState.WAIT_FOR_OTP, error);
		} else {
			setState(OLAuthenticationState.FAILURE, error);
		}
	}

	abstract void asyncAuthentication() throws Throwable;

	@Override
	public OLAuthenticationState getState() {
		return mCurrentState;
	}

	@Override
	public synchronized void shutdown() {
		stopAsyncAuthentication();
		// Idle connections are closed here only when the receiver was registered.
		if (mConnectivityReceiver != null) {
			getContext().unregisterReceiver(mConnectivityReceiver);
			closeIdleConnections();
		}
	}

	@Override
	public boolean setOtp(String otp) {
		// Default for managers without one-time passwords; subclasses may override it to accept
		// one.
		return false;
	}
}
