/*
 * Routes traffic for one server host over the mobile high-priority network while Wi-Fi is
 * connected. useHipriIfRequired starts that network feature, waits for its interface to come up,
 * resolves the host and adds a host route through it. stopHipri releases the feature under the
 * same Wi-Fi condition.
 */
package com.orange.authentication.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Build;

import java.net.InetAddress;
import java.net.UnknownHostException;

@SuppressWarnings("javadoc")
class HipriManager {

	static final String HIPRI_ACTIVATION_COMMAND = "enableHIPRI";
	/**
	 * Polling interval in milliseconds; with the 30 attempts below, the wait for the interface
	 * lasts about 30 seconds at most.
	 */
	static final long HIPRI_ACTIVATION_CHECK_DELAY = 1000;
	static final int HIPRI_ACTIVATION_MAX_ATTEMPTS = 30;

	private final ConnectivityManager mConnectivityManager;

	HipriManager(Context context) {
		mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public boolean isWifiConnected() {
		NetworkInfo networkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return networkInfo != null ? networkInfo.isConnectedOrConnecting() : false;
	}

	/**
	 * Returns true only when a route to the server through the high-priority network was added. It
	 * returns false when Wi-Fi is not connected or connecting, the feature cannot be started or
	 * does not connect in time, or the host cannot be resolved.
	 */
	@SuppressWarnings("deprecation")
	boolean useHipriIfRequired(String serverAddress) {
		if (!isWifiConnected() || Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			return false;
		}

		final NetworkInfo hipriInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI);
		if (hipriInfo == null) {
			return false;
		}
		State state = hipriInfo.getState();

		if (state.compareTo(State.CONNECTED) == 0) {
			return routeServerAddressThroughHipri(serverAddress);
		}

		// startUsingNetworkFeature answers -1 on failure, 0 when the feature is already active,
		// and a positive value when activation has started and finishes later.
		final int enabled = mConnectivityManager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE,
			HIPRI_ACTIVATION_COMMAND);

		if (enabled == -1) { // pb
			return false;
		}

		if (enabled == 0) { // already enabled
			return routeServerAddressThroughHipri(serverAddress);
		}

		// hipri enabling return a delayed answer: we use loop to find when the interface is up
		for (int i = 0; i < HIPRI_ACTIVATION_MAX_ATTEMPTS; i++) {
			try {
				state = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI)
					.getState();
				if (state.compareTo(State.CONNECTED) == 0) {
					break;
				} else {
					Thread.sleep(HIPRI_ACTIVATION_CHECK_DELAY);
				}
			} catch (final InterruptedException e) { /* consume */
				break;
			}
		}

		// Only the last state read is checked, so a wait cut short by an interrupt still routes if
		// the interface had already connected.
		return state.compareTo(State.CONNECTED) == 0 ? routeServerAddressThroughHipri(serverAddress) : false;
	}

	/**
	 * Uses the same Wi-Fi condition as useHipriIfRequired; with Wi-Fi off, nothing is released.
	 */
	void stopHipri() {
		if (isWifiConnected()) {
			mConnectivityManager.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE,
				HIPRI_ACTIVATION_COMMAND);
		}
	}

	private boolean routeServerAddressThroughHipri(String hostAddress) {
		if (hostAddress != null) {
			final int serverHostAddress = lookupHost(hostAddress);
			if (serverHostAddress != -1) {
				return mConnectivityManager.requestRouteToHost(ConnectivityManager.TYPE_MOBILE_HIPRI,
					serverHostAddress);
			}
		}
		return false;
	}

	static int lookupHost(String hostAddress) {
		InetAddress inetAddress;
		try {
			inetAddress = InetAddress.getByName(hostAddress);
		} catch (final UnknownHostException e) {
			return -1;
		}
		final byte[] addrBytes = inetAddress.getAddress();
		int addr = 0;
		for (int i = addrBytes.length - 1; i >= 0; i--) {
			addr <<= 8;
			final int b = addrBytes[i];
			// The mask stops sign extension: byte 192 is stored as -64 and would otherwise set all
			// upper bits of addr.
			addr |= b & 0x000000FF;
		}
		return addr;
	}
}
