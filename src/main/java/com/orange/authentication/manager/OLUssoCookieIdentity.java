package com.orange.authentication.manager;

import android.text.TextUtils;

import java.util.Date;
import java.util.HashMap;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * A USSO identity: the user's fields from userinfo and his wassup cookie. The cookie is kept by its fields (name,
 * value, domain, path, expiry), so that the identity can be serialized whatever the Cookie class. Two identities
 * are equal when they have the same user id.
 */
public class OLUssoCookieIdentity extends OLAuthenticationIdentity {

	private static final long serialVersionUID = 1L;

	private String mUserId;
	private String mEmail;
	private String mMsisdn;
	private String mFirstName;
	private String mLastName;
	private String mDisplayName;
	private String mUidpm;
	private String mAol;
	private String mUserGivenLogin;
	private String mUserLanguage;
	private String mMco;
	private String mUserHierarchicalLevel;
	private String mCommercialSegment;
	private String mWrt;
	private String mProductsSubscription;
	private String mTag;
	private boolean mTagModified;
	private OLIdentityOrigin mOrigin;
	private OLUssoConvergenceStatusState mConvergenceStatus;
	private OLUssoIdentityType mUserIdentityType = OLUssoIdentityType.UNKNOWN_USER_TYPE;
	private final HashMap<String, String> mExtraWassupFields = new HashMap<String, String>();

	private String mCookieName;
	private String mCookieValue;
	private String mCookieDomain;
	private String mCookiePath;
	private Date mCookieExpiryDate;
	private transient Cookie mCookie;

	public OLUssoCookieIdentity() {
	}

	@Override
	public boolean isInitialized() {
		return !TextUtils.isEmpty(mUserId) && getCookie() != null;
	}

	public String getUserId() {
		return mUserId;
	}

	public void setUserId(String userId) {
		mUserId = userId;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		mEmail = email;
	}

	public String getMsisdn() {
		return mMsisdn;
	}

	public void setMsisdn(String msisdn) {
		mMsisdn = msisdn;
	}

	public String getFirstName() {
		return mFirstName;
	}

	public void setFirstName(String firstName) {
		mFirstName = firstName;
	}

	public String getLastName() {
		return mLastName;
	}

	public void setLastName(String lastName) {
		mLastName = lastName;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public void setDisplayName(String displayName) {
		mDisplayName = displayName;
	}

	public String getUidpm() {
		return mUidpm;
	}

	public void setUidpm(String uidpm) {
		mUidpm = uidpm;
	}

	public String getAol() {
		return mAol;
	}

	public void setAol(String aol) {
		mAol = aol;
	}

	public String getUserGivenLogin() {
		return mUserGivenLogin;
	}

	public void setUserGivenLogin(String userGivenLogin) {
		mUserGivenLogin = userGivenLogin;
	}

	public void setUserLanguage(String userLanguage) {
		mUserLanguage = userLanguage;
	}

	public void setMco(String mco) {
		mMco = mco;
	}

	public void setUserHierarchicalLevel(String userHierarchicalLevel) {
		mUserHierarchicalLevel = userHierarchicalLevel;
	}

	public void setCommercialSegment(String commercialSegment) {
		mCommercialSegment = commercialSegment;
	}

	public void setWrt(String wrt) {
		mWrt = wrt;
	}

	public void setProductsSubscribtion(int productsSubscription) {
		mProductsSubscription = String.valueOf(productsSubscription);
	}

	public void setProductsSubscription(String productsSubscription) {
		mProductsSubscription = productsSubscription;
	}

	public OLIdentityOrigin getOrigin() {
		return mOrigin;
	}

	public void setOrigin(OLIdentityOrigin origin) {
		mOrigin = origin;
	}

	public OLUssoConvergenceStatusState getConvergenceStatus() {
		return mConvergenceStatus;
	}

	public void setConvergenceStatus(OLUssoConvergenceStatusState convergenceStatus) {
		mConvergenceStatus = convergenceStatus;
	}

	public OLUssoIdentityType getUserIdentityType() {
		return mUserIdentityType;
	}

	/**
	 * @param uit the userinfo uit value (1 internet, 2 mobile, 3 merged)
	 */
	public void setUserIdentityType(int uit) {
		mUserIdentityType = OLUssoIdentityType.valueOf(uit);
	}

	public String getTag() {
		return mTag;
	}

	/**
	 * Sets a tag changed by the user.
	 */
	public void setTag(String tag) {
		setTag(tag, true);
	}

	/**
	 * @param modified true for a tag changed here, false for the tag known to USSO
	 */
	public void setTag(String tag, boolean modified) {
		mTag = tag;
		mTagModified = modified;
	}

	/**
	 * Keeps a userinfo field that has no member of its own.
	 */
	public void addExtraWassupField(String name, String value) {
		mExtraWassupFields.put(name, value);
	}

	/**
	 * @return the value of a userinfo field kept by addExtraWassupField, or null
	 */
	public String getExtraWassupValue(String name) {
		return mExtraWassupFields.get(name);
	}

	/**
	 * @return the wassup cookie, or null
	 */
	public Cookie getCookie() {
		if (mCookie == null && mCookieValue != null) {
			final BasicClientCookie cookie = new BasicClientCookie(mCookieName, mCookieValue);
			cookie.setDomain(mCookieDomain);
			cookie.setPath(mCookiePath);
			cookie.setExpiryDate(mCookieExpiryDate);
			mCookie = cookie;
		}
		return mCookie;
	}

	/**
	 * @param cookie the wassup cookie, or null for none
	 */
	public void setCookie(Cookie cookie) {
		mCookie = cookie;
		mCookieName = cookie == null ? null : cookie.getName();
		mCookieValue = cookie == null ? null : cookie.getValue();
		mCookieDomain = cookie == null ? null : cookie.getDomain();
		mCookiePath = cookie == null ? null : cookie.getPath();
		mCookieExpiryDate = cookie == null ? null : cookie.getExpiryDate();
	}

	/**
	 * Replaces the value of the wassup cookie, keeping its domain, path and expiry.
	 */
	public void setCookieValueOnly(String value) {
		if (mCookieName == null) {
			mCookieName = UssoPlatform.getWassupCookieName();
		}
		mCookieValue = value;
		mCookie = null;
	}

	/**
	 * @return the value of the wassup cookie (without "wassup="), or null
	 */
	public String getWassupCookie() {
		return mCookieValue;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof OLUssoCookieIdentity && TextUtils.equals(mUserId, ((OLUssoCookieIdentity) o).mUserId);
	}

	@Override
	public int hashCode() {
		return mUserId == null ? 0 : mUserId.hashCode();
	}

	@Override
	public String toString() {
		return "OLUssoCookieIdentity [uid=" + mUserId + ", type=" + mUserIdentityType + ", origin=" + mOrigin
			+ ", ucs=" + mConvergenceStatus + ", email=" + mEmail + ", msisdn=" + mMsisdn + ", firstName="
			+ mFirstName + ", lastName=" + mLastName + ", displayName=" + mDisplayName + ", uidpm=" + mUidpm
			+ ", aol=" + mAol + ", login=" + mUserGivenLogin + ", lang=" + mUserLanguage + ", mco=" + mMco
			+ ", uip=" + mUserHierarchicalLevel + ", usc=" + mCommercialSegment + ", wrt=" + mWrt + ", spr="
			+ mProductsSubscription + ", tag=" + mTag + (mTagModified ? " (modified)" : "") + ", extras="
			+ mExtraWassupFields + ", lastUsed=" + isLastUsed() + ", cookie expires " + mCookieExpiryDate + "]";
	}
}
