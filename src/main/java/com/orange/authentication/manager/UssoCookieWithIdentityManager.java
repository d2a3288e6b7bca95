/*
 * Authenticates again with the identity the manager already holds. If one exists, it builds the
 * user-info URI for that identity's origin, sends a GET, parses the response, then runs the
 * parent's authentication step. Without an identity it throws, and the message tells whether reuse
 * of the last identity was requested.
 */
package com.orange.authentication.manager;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * Class allowing Cookie Identity authentication
 * 
 */
class UssoCookieWithIdentityManager extends UssoCookieManager
{
	/***********************************************************************************************
	 * 
	 * CONSTRUCTORS. 
	 * 
	 **********************************************************************************************/
	UssoCookieWithIdentityManager(Context context, UssoCookieParameters parameters)
	{
		super(context, parameters);
	}

	
	/***********************************************************************************************
	 * 
	 * PACKAGE METHODS. 
	 * 
	 **********************************************************************************************/
	/**
	 * Asynchronous authentication method.
	 */
	@Override
	void asyncAuthentication() throws Throwable
	{
		OLUssoCookieIdentity identity = (OLUssoCookieIdentity) getCurrentIdentity();
		
		// The reuse flag defaults to false, so when it is unset a null identity falls through to
		// the last branch instead.
		if((identity == null) && getParameters().get("REUSE_LAST_IDENTITY", false))
		{
			throw new OLNoIdentityException("No last used identity");
		}
		else if(identity != null) 
		{
			// get user info URI
			Uri uri = getUserInfoUri(UssoPlatform.getUssoUri(), identity.getOrigin(), true);
			HttpGet httpGetUserinfo = new HttpGet(uri.toString());
			Log.d("orange.authentication.manager", uri.toString());
			
			// do a user info call
			HttpResponse response = getAbstractHttpClient().execute(httpGetUserinfo);

			// parse response and set identity
			parseUserInfoResponse(response, identity.getOrigin(), getUriDomain(uri), true, null);
			
			// Runs only after parsing returns; a failed request or parse throws before it.
			super.asyncAuthentication();
		}
		else
		{
			throw new OLNoIdentityException("Identity is null");
		}
		
	}
	
}
