/*
 * Runs mobile implicit authentication: the userinfo request goes directly over the mobile network,
 * or through a HIPRI route when another network is active. The response is passed to
 * parseUserInfoResponse with the request host's domain and the long-term cookie parameter. The
 * superclass's interceptor is registered only after that.
 */
package com.orange.authentication.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Log;

import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * Mobile implicit authentication: requests the user info over the mobile network,
 * using HIPRI when the current network is not mobile.
 */
class UssoCookieMobileImplicitManager extends UssoCookieManager {

	UssoCookieMobileImplicitManager(Context context, OLUssoCookieMobileImplicitParameters parameters) {
		super(context, parameters);
	}

	@SuppressLint("InlinedApi")
	@Override
    void asyncAuthentication() throws Throwable  {
    	Uri uri = getUserInfoUri(UssoPlatform.getUssoImplicitUri(), OLIdentityOrigin.MOBILE_IMPLICIT, false);
		HttpGet httpGetUserinfo = new HttpGet(uri.toString());
		Log.e("orange.authentication.manager",uri.toString());
		// The choice depends on the network at start-up: off mobile, a HIPRI route to the USSO
		// host is required, and OLBadNetworkException is thrown when it cannot be set up.
		boolean use3g = getInitialNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE;
		HttpResponse response = null;
		if (!use3g ) {
			HipriManager hipriManager = new HipriManager(getContext());
			String newHost = new URL(UssoPlatform.getUssoUri()).getHost();
			boolean useHipri = hipriManager.useHipriIfRequired(newHost);
			Log.i("orange.authentication.manager", "Use hipri for host " + newHost + " : " + useHipri);
			if (useHipri) {
				setProxyParams(httpGetUserinfo, ConnectivityManager.TYPE_MOBILE_HIPRI);
				try {
					response = getAbstractHttpClient().execute(httpGetUserinfo);
				} finally {
					// Runs in finally so the HIPRI route is released even when execute throws.
					hipriManager.stopHipri();
				}
				// Over HIPRI a 403 is reported as a bad network instead of reaching
				// parseUserInfoResponse.
				if (useHipri && response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {// 403
					throw new OLBadNetworkException();
				}
			} else 
				throw new OLBadNetworkException();
		} else {
			setProxyParams(httpGetUserinfo, ConnectivityManager.TYPE_MOBILE);
			response = getAbstractHttpClient().execute(httpGetUserinfo);
		}
		// No login is given, so the identity's user-given login is left unchanged.
		parseUserInfoResponse(response, OLIdentityOrigin.MOBILE_IMPLICIT, UssoCookieManager.getUriDomain(uri),
				getParameters().get("PARAMETER_USE_LONGTERM_COOKIE", false),null);
		super.asyncAuthentication();
    }
}
