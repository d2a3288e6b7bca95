package com.orange.authentication.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.orange.authentication.tools.ByteTools;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class allowing OTP belonging to SSO Cookie authentication service
 * 
 */
final class UssoCookieOtpManager extends UssoCookieManager
{	
	/***********************************************************************************************
	 * 
	 * CONSTRUCTORS. 
	 * 
	 **********************************************************************************************/
	UssoCookieOtpManager(Context context, OLUssoCookieWithOtpParameters parameters)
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
	@SuppressLint("DefaultLocale")
	@Override
	void asyncAuthentication() throws Throwable
	{
		// get OTP parameters
		String networkId = getParameters().get("PARAMETER_MSISDN", "");
		String otp = getParameters().get("PARAMETER_OTP", null);
		String service = getParameters().get("SERVICE_ID", "");
		String CleChaine = getParameters().get("PARAMETER_SHARED_KEY", "");
		
		// compute chain for key generation
		String chaine = CleChaine + '-' + service + '-' + networkId + '-';
		
		// get auth URI
		String uriPath = getParameters().get("URI", "");
		Uri.Builder authUriBuilder;
		if(TextUtils.isEmpty(uriPath))
		{
			authUriBuilder = Uri.parse(UssoPlatform.getOtpUri()).buildUpon();
		}
		else
		{
			authUriBuilder = Uri.parse(uriPath).buildUpon();
		}
		authUriBuilder.appendEncodedPath("otp/bin/otp.cgi/");
		if(otp != null)
		{
			authUriBuilder.appendEncodedPath("Verify/");
		}
		Uri authUri = authUriBuilder.build();
		
		// set required parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>(5);
		params.add(new BasicNameValuePair("msisdn", networkId));
		params.add(new BasicNameValuePair("service", service));
		if(otp != null)
		{
			params.add(new BasicNameValuePair("code", otp));
			chaine = chaine + otp + '-';
		}
		
		// set additional parameters
		String timestampLong = Long.toString(Calendar.getInstance().getTimeInMillis());
		chaine = chaine + timestampLong;
		params.add(new BasicNameValuePair("t", timestampLong));
		
		// compute signature
		byte[] md5Chaine = chaine.getBytes();
		byte[] digest = MessageDigest.getInstance("MD5").digest(md5Chaine);
		String signature = ByteTools.toHex(digest).toLowerCase().toString();
		params.add(new BasicNameValuePair("signature", signature));
		
		// send request
		HttpEntity entity = null;
		if(!Thread.currentThread().isInterrupted())
		{
			// encode HTTP POST parameters
			HttpPost httpPost = new HttpPost(authUri.toString());
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params);
			httpPost.setEntity(formEntity);
		
			// execute POST
			HttpResponse response = getAbstractHttpClient().execute(httpPost);
			
			// get HTTP response entity
			if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
			{
				throw new OLUssoCookieHttpException(response);
			}
			entity = response.getEntity();
		}
		
		// manage response
		if(entity != null)
		{
			// get response in string format
			String jsonStr = EntityUtils.toString(entity);
			
			// create JSON object
			JSONObject resultJSon = new JSONObject(jsonStr);
			int status = resultJSon.getInt("status");
			String error = resultJSon.optString("error", "");
			
			if(status == 1) 
			{
				if(otp == null)
				{
					// OTP validation is required
					setState(OLAuthenticationState.WAIT_FOR_OTP, null);
				}
				else
				{
					// fill the current identity with the OTP data
					OLUssoCookieIdentity identity = (OLUssoCookieIdentity) getCurrentIdentity();
					identity.setFirstName(getJsonStringIfAvailable(resultJSon, "ufn"));
					identity.setLastName(getJsonStringIfAvailable(resultJSon, "uln"));
					identity.setUserIdentityType(resultJSon.getInt("uit"));
					identity.setUserId(resultJSon.getString("uid"));
					identity.setUserHierarchicalLevel(getJsonStringIfAvailable(resultJSon, "uip"));
					identity.setUserGivenLogin(networkId);
					identity.setEmail(getJsonStringIfAvailable(resultJSon, "ulo"));
					identity.setMsisdn(getJsonStringIfAvailable(resultJSon, "msisdn"));
					identity.setDisplayName(getJsonStringIfAvailable(resultJSon, "dsn"));
					identity.setMco(getJsonStringIfAvailable(resultJSon, "mco"));
					identity.setUserLanguage(getJsonStringIfAvailable(resultJSon, "lang"));
					identity.setProductsSubscribtion(resultJSon.getInt("spr"));
					identity.setCommercialSegment(getJsonStringIfAvailable(resultJSon, "usc"));
					identity.setUidpm(getJsonStringIfAvailable(resultJSon, "uidpm"));
					String ucs = getJsonStringIfAvailable(resultJSon, "ucs");
					if(!TextUtils.isEmpty(ucs))
					{
						identity.setConvergenceStatus(OLUssoConvergenceStatusState.valueOf(Integer.parseInt(ucs)));
					}
					identity.setOrigin(OLIdentityOrigin.OTP);
					String[] cookies =  resultJSon.optString("cooses", "").split(";");
					Date date = null;
					if(cookies.length == 2)
					{		
						date = DateUtils.parseDate(cookies[1].split("=")[1]);
					}
					
					// manage USSO TAGS using CLIP
					manageTags(identity);
					
					// manage USSO MERGE using CLIP
					manageMerge(identity);
					
					// add OTP wassup cookie
					addCookie(getNewWassupCookie(cookies[0], date, getUriDomain(authUri)));
				}
				
				// call super method
				super.asyncAuthentication();
			}
			else
			{
				// manage error
				if(error.equals("ERR_MISSING_MSISDN") || error.equals("ERR_UNKNOWN_MSISDN"))
				{
					// msisdn is missing or unknown
					throw new OLUssoCookieOtpInvalidMsisdnException();
				}
				else if(error.equals("ERR_BLACKLISTED"))
				{
					// msisdn is blacklisted
					throw new OLUssoCookieOtpBlackListedMsisdnException();
				}
				else if(error.equals("ERR_CODE_EXPIRED"))
				{
					// provided code is expired
					throw new OLUssoCookieOtpExpiredCodeException();
				}
				else if(error.equals("ERR_MISSING_CODE") || error.equals("ERR_INVALID_CODE"))
				{
					// provided code is invalid
					throw new OLUssoCookieOtpInvalidCodeException();
				}
				else
				{
					// should not be possible
					throw new OLStateChangedException(error);
				}
			}
		}
		else
		{
			// should not be possible
			throw new OLStateChangedException("Invalid OTP response");
		}
	}
	
	
	/***********************************************************************************************
	 * 
	 * PRIVATE METHODS. 
	 * 
	 **********************************************************************************************/
	/**
	 * Method which returns a String from Json which is not UNAVAILABLE.
	 * 
	 * @param		jsonObject		Json Object.
	 * @param		jsonTag			JSon Tag to get.
	 * 
	 * @return		String from Json if not UNAVAILABLE, "" otherwise.		
	 * @throws		JSONException
	 */
	private String getJsonStringIfAvailable(JSONObject jsonObject, String jsonTag) throws JSONException
	{
		// get String from Json
		String result = jsonObject.getString(jsonTag);
		
		// check if String is UNAVAILABLE
		if(TextUtils.equals(result, "UNAVAILABLE"))
		{
			result = "";
		}
		
		return result;
	}

	
	/***********************************************************************************************
	 * 
	 * PUBLIC METHODS.
	 * 
	 **********************************************************************************************/
	/**
	 * public method allowing to set user input OTP code.
	 * 
	 * @param otp OTP user input code.
	 */
	@Override	
	public boolean setOtp(String otp)
	{
		// check current state
		boolean set = (getState() == OLAuthenticationState.WAIT_FOR_OTP);
		
		if(set) 
		{
			// set user provided OTP code
			((OLUssoCookieWithOtpParameters) getParameters()).setOtp(otp);
			
			startAsyncAuthentication();
		}
		
		return set;
	}
	
}
