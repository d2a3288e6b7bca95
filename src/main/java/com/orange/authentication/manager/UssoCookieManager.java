/*
 * Acts as both the HTTP client's cookie store and one of its response interceptors, keeping the
 * wassup cookie in a USSO cookie identity and filling that identity from a userinfo XML response.
 * The constructor picks the identity and copies the client's cookies, minus any wassup cookie,
 * into a private store. It re-adds the identity's saved cookie, installs this object as the
 * client's cookie store, then calls startAsyncAuthentication. Subclasses build the request with
 * getUserInfoUri, fill the identity with parseUserInfoResponse, and then call the base
 * asyncAuthentication, which registers the 401/403 interceptor. Every cookie the client stores
 * passes through addCookie, which saves a persistent wassup cookie with the identity; shutdown
 * removes the interceptor and hands the client a store without the wassup cookie.
 */
package com.orange.authentication.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Proxy;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.ParseException;
import org.apache.http.client.CookieStore;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.protocol.HttpContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class manages wassup cookies.
 * It uses response's wassup cookies for next requests and creates identity from xml.
 */
class UssoCookieManager extends Manager implements HttpResponseInterceptor, CookieStore {

	/**
	 * Attribute names recognised in the userinfo XML; the parser lowercases each name before
	 * valueOf, and any name with no constant here is kept through addExtraWassupField instead.
	 */
	private enum NAMES {
		ufn, // first name
		uln, // last name
		uit, // user identity type
		uid, // user ID
		uip, // user hierarchical level
		ulo, // user long id (email)
		msisdn,
		dsn, // display name
		mco, // mco id
		lang,
		cooses,
		uidpm, // Uid for AOL
		ucs, // User Convergence Status
		spr,// Set of products subscription
		usc,// User SuperSegment
		wct, // wassup cookie type
		wvd, // wassup expiration date
		uem, 
		userGivenLogin,
		wrt,// wassup default cookie redirect destination
		aol, // Account Lifecycle
		tag, // user tag
		// if you add name attribute, prefer lower case name
	};

	private static final String UNAVAILABLE = "UNAVAILABLE"; 
	private static final String DATE_FORMAT = "yyyyMMddhhmmss"; // to parse wvd date

	/**
	 * Sent as wt-cvt for new identities, and forced as wct for implicit origins: "2" for a long
	 * cookie, "1" otherwise.
	 */
	private static final String USE_WT_API_RESPONSE_FOR_LONG_COOKIE = "2";
	private static final String USE_WT_API_RESPONSE_NO_LONG_COOKIE = "1";
	
	private static final String NAME = "name";
	private static final String VALUE = "value";
	/**
	 * aol value for which an implicit long-cookie request keeps the wvd sent by the server instead
	 * of the two-month default.
	 */
	private static final String CONVERTED_TO_LKU="100";
	private final OLUssoCookieIdentity mIdentity;
	private CookieStore mCookieStore;
	/**
	 * Sent as the info query parameter; the names pulo, ispr, ise2 and sau have no NAMES constant,
	 * so their values end up as extra wassup fields.
	 */
	private static String asked_info_parameters = "ufn,uln,uit,uid,uip,ulo,msisdn,dsn,mco,lang,cooses,uidpm,ucs,spr,usc,wct,wvd,uem,wrt,aol,tag,pulo,ispr,ise2,sau";

	/**
	 * An IDENTITY parameter wins; with REUSE_LAST_IDENTITY the last used identity is taken only if
	 * it is a cookie identity, otherwise mIdentity stays null. A null identity makes
	 * parseUserInfoResponse a no-op and stops addCookie from saving anything.
	 */
	UssoCookieManager(Context context, OLAuthenticationParameters parameters) {
		super(context, parameters);

		OLUssoCookieIdentity identity = null;

		if (parameters.containsKey("IDENTITY")) { 
			identity = (OLUssoCookieIdentity) parameters.get("IDENTITY");
		} else if (parameters.get("REUSE_LAST_IDENTITY", false)) {
			if (OLAuthenticationManager.getInstance().getLastUsedIdentity(context) instanceof OLUssoCookieIdentity) {
				identity = (OLUssoCookieIdentity) OLAuthenticationManager.getInstance().getLastUsedIdentity(context);
			}
		} else {
			identity = new OLUssoCookieIdentity();
		}
		mIdentity = identity;
		// Any wassup cookie already in the client is dropped, so the only one sent is the
		// identity's own, added just below.
		mCookieStore = cleanCookieStore(getAbstractHttpClient().getCookieStore());
		if (mIdentity != null) {
			Cookie cookie = mIdentity.getCookie();

			if (cookie != null) {
				mCookieStore.addCookie(cookie);
			}
		}

		// Done after the private store is filled, so from here on every cookie the client stores
		// goes through addCookie.
		getAbstractHttpClient().setCookieStore(this);
		startAsyncAuthentication();
	}

	@Override
	void asyncAuthentication() throws Throwable {
		getAbstractHttpClient().addResponseInterceptor(this);
	}

	/**
	 * The URI parameter, when non-empty, replaces baseUri. WT/userinfo/ is then appended with
	 * serv, info, charset and wt-mco. For example, a new LOGIN_PASSWORD identity with
	 * PARAMETER_USE_LONGTERM_COOKIE set gets wt-cvt=4, while a reused identity gets no wt-cvt but
	 * gets ForceUpdate.
	 */
	protected Uri getUserInfoUri(String baseUri, OLIdentityOrigin typeOfAuthentication, boolean isAnExistingIdentity) {
		String serviceId = (String) getParameters().get("SERVICE_ID");
		String userinfoUri = getParameters().get("URI", "");
		Uri.Builder uriBuilder = null;
		if (TextUtils.isEmpty(userinfoUri)) {
			uriBuilder = Uri.parse(baseUri).buildUpon();
		}else {
			uriBuilder = Uri.parse(userinfoUri).buildUpon();
		}
		uriBuilder.appendEncodedPath("WT/userinfo/");

		uriBuilder.appendQueryParameter("serv", serviceId);
		uriBuilder.appendQueryParameter("info", asked_info_parameters);
		uriBuilder.appendQueryParameter("charset", "utf_8");
		String mco = getParameters().get("MCO", null);
		
		// MCO falls back to the manager singleton's MCO and then to OFR.
		if (mco == null && OLAuthenticationManager.getInstance()!=null){ 
			mco = OLAuthenticationManager.getInstance().getMCO().name();
		} else if (mco ==null){
			mco = OLUssoMCO.OFR.name();
		}
		uriBuilder.appendQueryParameter("wt-mco", "MCO=" + mco);

		String loginType = getParameters().get("PARAMETER_LOGIN_TYPE", null);
		// The login type string itself becomes the query key that carries the login value.
		if (!TextUtils.isEmpty(loginType)) {
			uriBuilder.appendQueryParameter(loginType, getParameters().get("PARAMETER_LOGIN_VALUE", ""));
			uriBuilder.appendQueryParameter("wt-pwd", getParameters().get("PARAMETER_PASSWORD", ""));
		}

		if (!isAnExistingIdentity) {
			String cvtValue = USE_WT_API_RESPONSE_NO_LONG_COOKIE;
			if ((typeOfAuthentication==OLIdentityOrigin.LOGIN_PASSWORD || typeOfAuthentication==OLIdentityOrigin.OTP) && getParameters().get("PARAMETER_USE_LONGTERM_COOKIE", false)) {
				cvtValue = "4";
			}
			uriBuilder.appendQueryParameter("wt-cvt", cvtValue);
		}

		if (typeOfAuthentication == OLIdentityOrigin.COLLECTIVE_IMPLICIT)
			uriBuilder.appendQueryParameter("wt-idcoll", "");

		boolean forceUpdate = false;
		if (getParameters().get("REUSE_LAST_IDENTITY", false) || getParameters().containsKey("IDENTITY")) {
			forceUpdate = true;
		}
		Log.v("UssoCookieManager", "need force update ? " + forceUpdate);
		if (forceUpdate)
			uriBuilder.appendQueryParameter("ForceUpdate", "");

		Uri uri = uriBuilder.build();
		// The query is cleared before logging, so wt-pwd and the login value never reach the log.
		if (uri != null)
			Log.v("orange.authentication.manager", uri.buildUpon().clearQuery().build().toString());
		return uri;
	}

	/**
	 * Throws OLUssoCookieHttpException unless the response is a 200 with an entity. Each ident
	 * element's name/value attributes set one identity field. Tags and the merge state are then
	 * reconciled with stored identities, the mandatory fields are checked, and finally the wassup
	 * cookie is stored through addCookie.
	 */
	protected void parseUserInfoResponse(HttpResponse response, OLIdentityOrigin typeOfAuthentication, String wassupCookieDomain,
			boolean isLongTermCookie, String usedLogin) throws Throwable {
		if (response == null || response.getStatusLine().getStatusCode() != 200 || response.getEntity() == null) {
			throw new OLUssoCookieHttpException(response);
		} else {
			OLUssoCookieIdentity identity = (OLUssoCookieIdentity) getCurrentIdentity();

			if (identity != null) {

				if (!TextUtils.isEmpty(usedLogin)) {
					identity.setUserGivenLogin(usedLogin);
				}
				// Cleared before parsing, so a response without spr leaves no subscription from an
				// earlier run.
				identity.setProductsSubscribtion(0);
				if (typeOfAuthentication != null) {
					identity.setOrigin(typeOfAuthentication);
				}
				
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document dom = builder.parse(response.getEntity().getContent());
				Element root = dom.getDocumentElement();
				NodeList items = root.getElementsByTagName("ident");
				// An XML document with no ident element at all is rejected as a bad response.
				if (items.getLength() == 0) {
					throw new ParseException("bad response");
				}

				// Read before the loop: when the identity already has a user ID, a response uid
				// that differs from it fails the whole parse, so one identity cannot be
				// overwritten by another account.
				String uid = identity.getUserId();
				String cooses = null;

				NAMES pos = null;
				Date wvd = null;
				String wct = null;
				String uem=null;
				if (items != null) {
					for (int i = 0; i < items.getLength(); i++) {
						Node item = items.item(i);
						if (item != null) {
							NamedNodeMap atributes = item.getAttributes();
							if (atributes != null) {
								String name = null;
								String value = null;
								if (atributes.getNamedItem(NAME) != null)
									name = atributes.getNamedItem(NAME).getNodeValue();
								if (atributes.getNamedItem(VALUE) != null) {
									value = atributes.getNamedItem(VALUE).getNodeValue();
									// UNAVAILABLE means no value
									if (value.equals(UNAVAILABLE)) {
										value = "";
									}
								}
								if (name != null) {

									boolean isParamFound = false;
									try {
										// An unknown name makes valueOf throw; the exception is
										// swallowed and isParamFound stays false.
										pos = NAMES.valueOf(name.toLowerCase());
										isParamFound=true;
									} catch (Exception ignore) {}

									if (isParamFound) {
										switch (pos) {
										case aol:
											identity.setAol(value);
											break;
										case ucs:
											if (!TextUtils.isEmpty(value))
												identity.setConvergenceStatus(OLUssoConvergenceStatusState.valueOf(Integer.parseInt(value)));
											break;
										case cooses:
											cooses = value;
											break;
										case dsn:
											identity.setDisplayName(value);
											break;
										case lang:
											identity.setUserLanguage(value);										
											break;
										case spr:
											identity.setProductsSubscription(value);										
											break;
										case mco:
											identity.setMco(value);
											break;
										case msisdn:
											identity.setMsisdn(value);
											break;
										case uid:
											if (uid == null || uid.equals(value)) {
												identity.setUserId(value);
											} else { // uid differs from the current identity's one
												throw new OLUssoCookieHttpException(response);
											}
											break;
										case uidpm:
											identity.setUidpm(value);
											break;
										case uip:
											identity.setUserHierarchicalLevel(value);
											break;
										case uit:
											identity.setUserIdentityType(Integer.parseInt(value));
											break;
										case uln:
											identity.setLastName(value);
											break;
										case ufn:
											identity.setFirstName(value);
											break;
										case ulo:
											identity.setEmail(value);
											break;
										case tag:
												identity.setTag(value);
											break;
										case usc:
												identity.setCommercialSegment(value);
											break;
										case wrt:
											identity.setWrt(value);
 											break;
										case wct:
											wct = value;
											break;										
										case wvd:
											try {
												// A wvd value that does not match DATE_FORMAT turns
												// into a ParseException and stops the parse.
												wvd = DateUtils.parseDate(value, new String[] { DATE_FORMAT });
											} catch (DateParseException e) {
												throw new ParseException("Invalid wassup date format e:" + e.getMessage());
											}
											break;
										case userGivenLogin:
  											identity.setUserGivenLogin(value);										
											break;	
										case uem:
											uem=value;
											break;											
										default:
											break;
										}
									} else {
										identity.addExtraWassupField(name, value);
									}
								}

							}
						}
					}
					// uem is used as the email only when no ulo value set one.
					if (uem !=null){
						if (identity.getEmail()==null) 
							identity.setEmail(uem);
					}
					
				}
				
				// Tags are copied before the merge, so manageMerge can still replace the tag from
				// a merged or downgraded identity.
				manageTags(identity);
				
				// check UCS and manage the merge if requiered
				manageMerge(identity);
				
				// for implicit authentications, force the cookie type; for a long cookie request, use the default wvd unless the account was converted to LKU
				if (typeOfAuthentication != null && 
						(typeOfAuthentication == OLIdentityOrigin.MOBILE_IMPLICIT || typeOfAuthentication == OLIdentityOrigin.MONOBAL_IMPLICIT || typeOfAuthentication == OLIdentityOrigin.COLLECTIVE_IMPLICIT)) {

					// For implicit origins the response's wct is overridden. For example, with a
					// long cookie and aol "5", wct becomes "2" and wvd becomes two months from
					// now; with aol "100" or a null aol, the server's wvd is kept.
					if (isLongTermCookie) {
						wct = USE_WT_API_RESPONSE_FOR_LONG_COOKIE;
						if (identity.getAol() != null && !identity.getAol().equalsIgnoreCase(CONVERTED_TO_LKU)){
							wvd = getLongCookieDefaultExpiryDate();
						}
					}
					else {
						wct = USE_WT_API_RESPONSE_NO_LONG_COOKIE;
					}
				}
				
				// Any missing field aborts before the cookie is stored, so the identity is not
				// saved by this response.
				String missingField=manageMandatoryFields(identity,wvd,cooses,wct);
				
				if (missingField != null){
					throw new ParseException("Mandatory field missing :"+missingField);
				}
				
 				Log.i("orange.authentication.manager", "identity:" + identity.toString());
				Log.i("orange.authentication.manager", "origin:" + typeOfAuthentication);
				Log.i("orange.authentication.manager", "isLongCookieRequest:" + isLongTermCookie);
				Log.i("orange.authentication.manager", "wct:" + wct);
				Log.i("orange.authentication.manager", "wvd:" + wvd);
				// Reaching here means wvd is non-null, so the cookie is persistent and addCookie
				// saves it with the identity.
				if (wct != null) // set the wassup cookie
					addCookie(getNewWassupCookie(cooses, wvd, wassupCookieDomain));
 
			}
		}
	}

	/**
	 * 	Check if all mandatory fields are available in identity
	 */
	private String manageMandatoryFields(OLUssoCookieIdentity ident, Date wvd, String cooses, String  wct) {
		// Returns the name of the last missing field in the order aol, uid, uit, wvd, cooses, wct,
		// or null if none is missing; for example, a response missing both aol and cooses reports
		// "cooses".
		String result=null;
		if (TextUtils.isEmpty(ident.getAol())) result = "aol";
		if (TextUtils.isEmpty(ident.getUserId())) result = "uid";
		if (ident.getUserIdentityType()==OLUssoIdentityType.UNKNOWN_USER_TYPE) result ="uit";
		if (wvd==null) result="wvd";
		if (TextUtils.isEmpty(cooses)) result="cooses";
		if (TextUtils.isEmpty(wct)) result = "wct";
 		return result;
	}	
	

	/**	 
	 * 	Check if existing tag in db, if yes set the identity with this tag
	 */
 
	protected void manageTags(OLUssoCookieIdentity newIdent){
		
		// A stored identity with the same user ID gives its tag to the new identity.
		OLAuthenticationManager auth = OLAuthenticationManager.getInstance();
		OLUssoCookieIdentity oldIdent = auth.getIdentityByUserId(getContext(),newIdent.getUserId());  
		
		if (oldIdent!=null) { 
			newIdent.setTag(oldIdent.getTag(),false);
		}
	}
	
	
	/**
	 * 	Check if merge needed, if yes do it
	 */
	protected void manageMerge(OLUssoCookieIdentity newIdent){ 
		// A null UCS is saved as CREATED. The stored identity to compare with is found by user ID
		// for CREATED and MERGED, and by uidpm for every other status. Stored identities are
		// changed only when the new status is not CREATED, a stored identity exists, and its
		// status differs.
		OLAuthenticationManager auth = OLAuthenticationManager.getInstance();

		OLUssoConvergenceStatusState newStatus=newIdent.getConvergenceStatus();
		OLUssoConvergenceStatusState oldStatus=null;
		{
			if (newStatus==null) {
				Log.w("orange.authentication.manager","UCS is null => changed to CREATED");
				newStatus=OLUssoConvergenceStatusState.CREATED;
				newIdent.setConvergenceStatus(newStatus);
			}
			
			// Check old status exist in db if not don't merge
			OLUssoCookieIdentity oldIdent;
			switch(newStatus){
			case CREATED:
			case MERGED: 
				oldIdent = auth.getIdentityByUserId(getContext(),newIdent.getUserId());  
				break;
			case DOWNGRADED_to_I:
			case DOWNGRADED_to_M:
			case UNMERGED:
			default:
				oldIdent = auth.getIdentityByUidpm(getContext(),newIdent.getUserId());
				break;
			}

			if (oldIdent!=null) oldStatus=oldIdent.getConvergenceStatus(); 
		}
		
		// do the merge
		if (newStatus != OLUssoConvergenceStatusState.CREATED && oldStatus!=null && newStatus!=oldStatus) {
			Log.i("orange.authentication.manager","Merge status change : old = "+oldStatus+" | new = "+newStatus);
			OLUssoCookieIdentity tmpIdent=null;
			switch(newStatus){
			// The stored mobile identity whose user ID is the new identity's uidpm is now part of
			// the merged one, so it is deleted.
			case MERGED:
				if (!TextUtils.isEmpty(newIdent.getUidpm())) {
					tmpIdent=auth.getIdentityByUserId(getContext(),newIdent.getUidpm());
					if (tmpIdent!=null && tmpIdent.getUserIdentityType()==OLUssoIdentityType.MOBILE){
						auth.forceDeleteIdentity(getContext(),tmpIdent);
						Log.i("orange.authentication.manager","Mobile identity ("+newIdent.getEmail()+") MERGED with the Internet identity ");
					}
				}
				break; 
			case UNMERGED:
				// A mobile identity deletes the stored merged identity linked to it by uidpm; an
				// Internet identity only inherits the tag of the stored identity with its user ID.
				if (newIdent.getUserIdentityType()==OLUssoIdentityType.MOBILE) {
					//old=M 
					tmpIdent=auth.getIdentityByUidpm(getContext(),newIdent.getUserId());
					if (tmpIdent!=null && tmpIdent.getUserIdentityType()==OLUssoIdentityType.MERGED){
						auth.forceDeleteIdentity(getContext(),tmpIdent);
						Log.i("orange.authentication.manager","the old I+M identity ("+tmpIdent.getEmail()+") was UNMERGED and deleleted)");
					}
				}else{
					//old=I 
					tmpIdent=auth.getIdentityByUserId(getContext(),newIdent.getUserId());
					if (tmpIdent!=null) {
						newIdent.setTag(tmpIdent.getTag(),false);
					} 	
				}
				break;
			case DOWNGRADED_to_M:
				// The stored merged identity linked by uidpm is deleted, leaving the mobile
				// identity.
				tmpIdent=auth.getIdentityByUidpm(getContext(),newIdent.getUserId());
				if (tmpIdent!=null && tmpIdent.getUserIdentityType()==OLUssoIdentityType.MERGED) {
					auth.forceDeleteIdentity(getContext(),tmpIdent);
					Log.i("orange.authentication.manager","the I+M identity ("+tmpIdent.getEmail()+") was DOWNGRADED to M)");
				}
				break;
			case DOWNGRADED_to_I:
				// The stored merged identity with the same user ID gives its tag to the new
				// identity before it is deleted.
				tmpIdent=auth.getIdentityByUserId(getContext(),newIdent.getUserId());
				if (tmpIdent!=null && tmpIdent.getUserIdentityType()==OLUssoIdentityType.MERGED) {
					newIdent.setTag(tmpIdent.getTag(),false);
					auth.forceDeleteIdentity(getContext(),tmpIdent);
					Log.i("orange.authentication.manager","the I+M identity ("+tmpIdent.getEmail()+") was DOWNGRADED to I)");
				}
				break;
			default:
				Log.w("orange.authentication.manager","nothing to merge");
				break;
			}
		}
 	}
		
	/**
	 * Sets the system proxy on the request for HIPRI connections, and for mobile connections before API 14
	 */
	@SuppressWarnings("deprecation")
	protected void setProxyParams(HttpRequest request, int networkInfoType) {
		// Nothing is set for other network types. From Honeycomb on, the proxy comes from the
		// http.proxyHost/http.proxyPort system properties, and before Honeycomb from
		// android.net.Proxy. A missing port leaves -1, so no proxy is set; a non-numeric port
		// makes parseInt throw.
		if (networkInfoType == ConnectivityManager.TYPE_MOBILE_HIPRI ||
				(networkInfoType == ConnectivityManager.TYPE_MOBILE && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {

			String proxyHost = null;
			int proxyPort = -1;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				proxyHost = System.getProperty("http.proxyHost");
				String tmp = System.getProperty("http.proxyPort");
				if (tmp != null) {
					proxyPort = Integer.parseInt(tmp);
				}
			} else  {
				proxyHost = Proxy.getDefaultHost();
				proxyPort = Proxy.getDefaultPort();
			} 

			if (proxyHost != null && proxyPort > 0) {
				Log.i("orange.authentication.manager", "use system proxy : " + proxyHost + ":" + proxyPort);

				HttpHost proxy = new HttpHost(proxyHost, proxyPort);
				request.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			} else {
				Log.i("orange.authentication.manager", "no proxy data to set : " + proxyHost + ":" + proxyPort);
			}

		}
	}

	/**
	 * Without an expiry date the cookie is not persistent, so addCookie keeps it in the store but
	 * does not save it with the identity.
	 */
	protected static Cookie getNewWassupCookie(String value, Date expiryDate, String wassupCookieDomain) {

		BasicClientCookie cookie = new BasicClientCookie(UssoPlatform.getWassupCookieName(), value);
		if (expiryDate != null)
			cookie.setExpiryDate(expiryDate);
		cookie.setSecure(false);
		cookie.setPath(UssoPlatform.getWassupCookiePath());
		cookie.setDomain(wassupCookieDomain);
		return cookie;
	}

	private static Date getLongCookieDefaultExpiryDate() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MONTH, 2);
		return cal.getTime();
	}

	/**
	 * Keeps the last two host labels with a leading dot; for example, host a.b.c gives ".b.c" and
	 * host c gives ".c".
	 */
	protected static String getUriDomain(Uri uri) {
		String[] splitedHost = uri.getHost().split("\\.");
		String host = null;
		if (splitedHost.length <= 2) {
			host = uri.getHost();
		} else {
			host = splitedHost[splitedHost.length - 2] + "." + splitedHost[splitedHost.length - 1];
		}

		return "." + host;
	}

	@Override
	public OLAuthenticationIdentity getCurrentIdentity() {
		return mIdentity;
	}

	@Override
	public void shutdown() {
		super.shutdown();
		// After this the client keeps only the non-wassup cookies, in a fresh store, and stops
		// calling this interceptor.
		getAbstractHttpClient().removeResponseInterceptorByClass(this.getClass());
		getAbstractHttpClient().setCookieStore(cleanCookieStore(mCookieStore));
	}

	/**
	 * Any 401 or 403 response sets the FAILURE state and throws, aborting the request; all other
	 * statuses pass untouched.
	 */
	@Override
	public void process(final HttpResponse response, final HttpContext context) throws HttpException, IOException {

		Log.d("orange.authentication.manager", "intercept response : " + response.toString());
		switch (response.getStatusLine().getStatusCode()) {
		case 401:
		case 403:
			OLUssoCookieHttpException forbiddenException = new OLUssoCookieHttpException(response);
			setState(OLAuthenticationState.FAILURE, new OLStateChangedException(forbiddenException));
			throw forbiddenException;
		default:
			break;
		}
	}

	/* 
	 * CookieStore overides
	 * Only save wassup cookie in OLIdentity
	 */

	@Override
	public synchronized void addCookie(final Cookie cookie) {
		// Every cookie goes to the private store. Only a persistent wassup cookie, matched
		// case-insensitively, is also set on the identity, and the value "deleted" clears it;
		// either way the identity is then saved.
		mCookieStore.addCookie(cookie);
		if (mIdentity != null && UssoPlatform.getWassupCookieName().equalsIgnoreCase(cookie.getName()) && cookie.isPersistent()) { 
			if ("deleted".equalsIgnoreCase(cookie.getValue())) {
				mIdentity.setCookie(null);
			} else {
				mIdentity.setCookie(cookie);
			}
			saveIdentity(mIdentity);
			Log.i("orange.authentication.manager", "Identity saved");
		}
	}

	@Override
	public synchronized void clear() {
		mCookieStore.clear();
	}

	@Override
	public synchronized boolean clearExpired(final Date date) {
		return mCookieStore.clearExpired(date);
	}

	@Override
	public synchronized List<Cookie> getCookies() {
		return mCookieStore.getCookies();
	}

	/**
	 * Builds a new BasicCookieStore holding every cookie except those named like the wassup
	 * cookie; the given store is left as it is.
	 */
	private CookieStore cleanCookieStore(CookieStore cookieStore) {
		CookieStore cleanedCookieStore = new BasicCookieStore();
		for (Cookie c : cookieStore.getCookies()) {
			if (!UssoPlatform.getWassupCookieName().equalsIgnoreCase(c.getName())) {
				cleanedCookieStore.addCookie(c);
			}
		}
		return cleanedCookieStore;
	}

	/**
	 * Both platform and MCO changes are refused by returning false.
	 */
	@Override
	public boolean setPlatform(OLUssoPlatformType platform) {
		return false;
	}

	@Override
	public boolean setMCO(OLUssoMCO mco) {
		return false;
	}

}
