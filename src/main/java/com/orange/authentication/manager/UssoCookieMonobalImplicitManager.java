package com.orange.authentication.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.TextUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * Class allowing MonoBal Implicit authentication
 * 
 */
class UssoCookieMonobalImplicitManager extends UssoCookieManager
{
	/***********************************************************************************************
	 * 
	 * CONSTRUCTORS. 
	 * 
	 **********************************************************************************************/
	/**
	 * Class constructor.
	 */
	UssoCookieMonobalImplicitManager(Context context, OLUssoCookieMonobalImplicitParameters parameters)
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
		// check if connected with a Wifi network
		if(getInitialNetworkInfo().getType() != ConnectivityManager.TYPE_WIFI)
		{
			throw new OLBadNetworkException();
		}
		
		// get userinfo URI
		Uri uri = getUserInfoUri(UssoPlatform.getUssoUri(), OLIdentityOrigin.MONOBAL_IMPLICIT, false);
		
		// send request to USSO REST API
		HttpGet httpGetUserinfo = new HttpGet(uri.toString());
		String externalIp = getParameters().get("PARAMETER_BOX_IP", "");
		// the client IP header is only sent outside production platforms
		if((!TextUtils.isEmpty(externalIp)) &&
		   ((OLUssoPlatformType.PROD_COM_PLATFORM != UssoPlatform.getCurrentPlatform()) &&
		   (OLUssoPlatformType.PROD_OFR_PLATFORM != UssoPlatform.getCurrentPlatform())))
		{
			httpGetUserinfo.addHeader("WT_Hack_Client-IP", externalIp);
		}
		HttpResponse response = getAbstractHttpClient().execute(httpGetUserinfo);
		
		// parse response and set identity
		parseUserInfoResponse(response, OLIdentityOrigin.MONOBAL_IMPLICIT, getUriDomain(uri), getParameters().get("PARAMETER_USE_LONGTERM_COOKIE", false), null);
		
		super.asyncAuthentication();
	}
}
