/*
 * Holds one signed-in user's identity and access rights, filled in two separate ways: setUserInfo
 * copies the identity strings from an authentication identity, while access flags, options,
 * subscriptions and network eligibility come in one by one through their setters. The boolean
 * queries derive their answers from that combined state; isHD, for example, mixes network
 * eligibility with the option list. reset clears only the identity strings, so the values set
 * through the setters outlive it.
 */
package com.orange.labs.fr.vode.vode.accountmanager;

import com.orange.authentication.manager.OLUssoCookieIdentity;

import java.util.List;

public class User{

    public static final String USER_IDENTITY_MOBILE = "MOBILE"; // Mobile identity
    public static final String USER_IDENTITY_INTERNET = "INTERNET"; // Internet identity
    public static final String USER_IDENTITY_INTERNET_AND_MOBILE = "MERGED"; // internet or mobile

    public static final String USER_NETWORK_ZNE = "ZNE"; // Access from a ZNE fixed network access
    public static final String USER_NETWORK_ZE = "ZE"; // Access from a ZE fixed network access
    public static final String USER_NETWORK_FTTH = "FTTH"; // Access from a FTTH fixed network access

    /**
     * Option entry that isHD looks for; List.contains matches it exactly and case-sensitively.
     */
    public static final String HDOPT = "HD";

    /**
     * Subscription entry that isLBPLAY looks for, matched exactly by List.contains.
     */
    public static final String SVODLBPLAY = "SVODLBPLAY";

    private String _email = null;
    private String _firstname = null;
    private String _lastname = null;
    private String _msisdn = null;
    String _displayname = null;
    private String _userGivenLogin = null;
    private String _userIdentifyType = null;
    /**
     * Parsed from the "sau" extra value; as an int it starts at 0, which isAtHome already treats
     * as at home.
     */
    private int _sau;
    /**
     * Fallback for get_email; setUserInfo sets it but reset leaves it as it is.
     */
    private String _pulo;

    private String _ise;

    // Access rights
    private boolean inAllowedCountry = false;
    private boolean isWhiteListed = false;
    private boolean isBlackListed = false;
    private String accountType = "";
    private boolean isNewTV = false;
    private boolean isTVDigital = false;
    private boolean isNomad = false;
    /**
     * Starts true, so a user stays principal until setPrincipal(false) is called.
     */
    private boolean isPrincipal = true;
    /**
     * Both lists stay null until their setters run; isLBPLAY and isHD treat a null list as
     * containing nothing.
     */
    private List<String> subscriptions = null;
    private List<String> options = null;

    /**
     * Compared with the USER_NETWORK_* codes by isZNE, isZE and isFTTH using exact, case-sensitive
     * equality.
     */
    private String _networkEligibility = null;

    // package-private constructor
    User() {
    }

    /**
     * Sets only the display name and returns this so calls can be chained; a later setUserInfo
     * overwrites it.
     */
    public User setLogin(String login) {
        this._displayname = login;
        return this;
    }

    // Init the user from the authentication identity
    public void setUserInfo(OLUssoCookieIdentity identity) {
        this._email = identity.getEmail();
        this._firstname = identity.getFirstName();
        this._lastname = identity.getLastName();
        this._msisdn = identity.getMsisdn();
        this._displayname = identity.getDisplayName();
        this._userGivenLogin = identity.getUserGivenLogin();
        // toString() is called directly on the identity type, so a null type throws
        // NullPointerException with the fields above already copied.
        this._userIdentifyType = identity.getUserIdentityType().toString();
        this._ise = identity.getExtraWassupValue("ise2");
        this._pulo = identity.getExtraWassupValue("pulo");
        // When "sau" is absent or not numeric, _sau keeps its current value.
        try {
            this._sau = Integer.parseInt(identity.getExtraWassupValue("sau"));
        } catch (NumberFormatException e) {
            // keep current _sau
        }
    }

    // Clear the identity information
    public void reset() {
        // Only the identity strings are cleared; _pulo, _sau, network eligibility, options,
        // subscriptions and the access flags keep their values.
        this._email = null;
        this._firstname = null;
        this._lastname = null;
        this._msisdn = null;
        this._displayname = null;
        this._userGivenLogin = null;
        this._userIdentifyType = null;
        this._ise = null;
    }

    // /////////////////////////////////////////////////////////////////////
    // Identification
    // /////////////////////////////////////////////////////////////////////

    public String getDisplayName(){
        return _displayname;
    }

    public String get_email() {

        // A null or empty email falls back to _pulo: with _email "" and _pulo "x" the result is
        // "x", and with both unset it is null.
        return (_email!=null && _email.length()>0)?_email:_pulo;
    }

    public String get_firstname() {
        return this._firstname;
    }

    public String get_lastname() {
        return this._lastname;
    }

    public String get_msisdn() {
        return this._msisdn;
    }

    public String get_userGivenLogin() {
        return this._userGivenLogin;
    }

    public String get_userIdentifyType() {
        return this._userIdentifyType;
    }

    public boolean isAtHome() {
        // True for _sau 0 or 1, false for any other number; a new User that never received a
        // numeric "sau" therefore counts as at home.
        return _sau == 0 || _sau == 1;
    }

    public boolean isNewTV() {
        return isNewTV;
    }

    public boolean isTVDigital() {
        return isTVDigital;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setBlackListed(boolean isBlackListed) {
        this.isBlackListed = isBlackListed;
    }

    public void setNewTV(boolean isNewTV) {
        this.isNewTV = isNewTV;
    }

    public void setTVDigital(boolean isTVDigital) {
        this.isTVDigital = isTVDigital;
    }

    public void setNomad(boolean isNomad) {
        this.isNomad = isNomad;
    }

    public boolean isNomad() {
        return isNomad;
    }

    public void setWhiteListed(boolean isWhiteListed) {
        this.isWhiteListed = isWhiteListed;
    }

    public void setInAllowedCountry(boolean inAllowedCountry) {
        this.inAllowedCountry = inAllowedCountry;
    }

    public void setSubscriptions(List<String> subs) {
        this.subscriptions = subs;
    }

    public void setOptions(List<String> opts) {
        this.options = opts;
    }

    public boolean isLBPLAY() {
        // Null subscriptions give false without calling contains.
        return subscriptions != null &&  subscriptions.contains(SVODLBPLAY);
    }

    public boolean isHD() {
        // ZNE eligibility alone is enough; otherwise options must contain "HD". Eligibility "ZE"
        // with options [HD] gives true, and with null options gives false.
        return isZNE() || (options != null && options.contains(HDOPT));
    }

    @Override
    public String toString() {
        // Meant for logging; it includes names, email and msisdn but leaves out subscriptions and
        // _pulo.
        return "User [_email=" + _email + ", _firstname=" + _firstname + ", _lastname=" + _lastname + ", _msisdn="
                + _msisdn + ", _displayname=" + _displayname + ", _userGivenLogin=" + _userGivenLogin
                + ", _userIdentifyType=" + _userIdentifyType + ", _sau=" + _sau + ", _userIdentifyIse="
                + _ise + ", inAllowedCountry=" + inAllowedCountry + ", isWhiteListed=" + isWhiteListed + ", isBlackListed="
                + isBlackListed + ", accountType=" + accountType + ", isNewTV=" + isNewTV + ", isTVDigital=" + isTVDigital
                + ", isNomad=" + isNomad + ", networkEligibility=" + _networkEligibility
                + ", option=" + options +"]";
    }

    public String get_ise() {
        return _ise;
    }

    public String get_networkEligibility() {
        return _networkEligibility;
    }

    public void set_networkEligibility(String _networkEligibility) {
        this._networkEligibility = _networkEligibility;
    }

    public boolean isZNE() {
        // A null eligibility makes all three network checks false, and since the codes differ at
        // most one of them can be true.
        return _networkEligibility != null && _networkEligibility.equals(USER_NETWORK_ZNE);
    }

    public boolean isZE() {
        return _networkEligibility != null && _networkEligibility.equals(USER_NETWORK_ZE);
    }

    public boolean isFTTH() {
        return _networkEligibility != null && _networkEligibility.equals(USER_NETWORK_FTTH);
    }

    public boolean isPrincipal() {
        return isPrincipal;
    }

    public void setPrincipal(boolean isPrincipal) {
        this.isPrincipal = isPrincipal;
    }

    public String get_pulo() {
        return _pulo;
    }
}
