/*
 * Static entry points around the singleton authentication manager: initialize sets its platform
 * and adds a listener, login and implicitLogin choose a parameter type and start an attempt, and
 * logout and shutdown tear it down. None of these methods returns the authentication outcome;
 * login's value only says whether an attempt was started. The identity is kept by Java
 * serialization in the private file COOKIE_FILENAME, which getWTCookie and saveWTCookie read and
 * write and the cookie-string helpers read and rewrite. logout removes both the manager's
 * identities and that file.
 */
package com.orange.labs.fr.vode.vode.accountmanager;

import android.content.Context;
import android.net.ConnectivityManager;

import com.android.toolbox.Log;
import com.orange.authentication.manager.OLAuthenticationListener;
import com.orange.authentication.manager.OLAuthenticationManager;
import com.orange.authentication.manager.OLAuthenticationTools;
import com.orange.authentication.manager.OLUssoCookieCollectiveImplicitParameters;
import com.orange.authentication.manager.OLUssoCookieIdentity;
import com.orange.authentication.manager.OLUssoCookieMobileImplicitParameters;
import com.orange.authentication.manager.OLUssoCookieWithEmailPasswordParameters;
import com.orange.authentication.manager.OLUssoCookieWithIdentityParameters;
import com.orange.authentication.manager.OLUssoCookieWithMsisdnPasswordParameters;
import com.orange.labs.fr.vode.vode.utils.RequestURLBuilder;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class VODEWAccountManager {

    // Status
    public static final int STATUS_OK = 0; // authentification is ok
    public static final int STATUS_NO_NETWORK = 1;
    public static final int STATUS_UNKNOWN_USER = 2;
    public static final int STATUS_UNKNOWN_ERROR = 3;

    /**
     * Private app file holding the serialized identity: written by saveWTCookie, read by
     * getWTCookie, deleted by logout.
     */
    public static final String COOKIE_FILENAME = "wt.dat";

    /**
     * Passed to every parameter object built in this class.
     */
    private final static String SERVICE_NAME = "VOD-EW";

    /**
     * Log in the user.
     *
     * @param login    : Orange Unified Login
     * @param password : Unified Password
     * @return status : STATUS_OK if the authentication was started, an error code otherwise
     */
    public static int login(String login, String password, boolean keepConnected, Context context) {

        // Login is checked before password, which means both blank returns EMPTY_LOGIN.
        if (login == null || login.length() == 0) {
            return RightAccessManager.EMPTY_LOGIN;// login is blank
        }

        if (password == null || password.length() == 0) {
            return RightAccessManager.BAD_CREDENTIALS;// password is blank
        }

        // Email is tested first, so a login that would match both forms takes the email path; a
        // login matching neither returns BAD_LOGIN without touching the manager.
        if (OLAuthenticationTools.isEmail(login)) {
            Log.v("TRACKAUTHENT / login is an email. Tries to log in. Keep : " + keepConnected);
            OLUssoCookieWithEmailPasswordParameters params = new OLUssoCookieWithEmailPasswordParameters(login, password, keepConnected, SERVICE_NAME);
            OLAuthenticationManager.getInstance().initialize(context, params);
        } else {

            if (OLAuthenticationTools.isMsisdn(login)) {
                Log.v("TRACKAUTHENT / login is an msisdn. Tries to log in. Keep : " + keepConnected);
                OLUssoCookieWithMsisdnPasswordParameters params;
                try {
                    // The constructor can reject the login with IllegalArgumentException, which
                    // becomes BAD_LOGIN before anything is initialized.
                    params = new OLUssoCookieWithMsisdnPasswordParameters(login, password, keepConnected, SERVICE_NAME);
                } catch (IllegalArgumentException e) {
                    return RightAccessManager.BAD_LOGIN;// Bad login
                }

                OLAuthenticationManager.getInstance().initialize(context, params);
            } else {
                Log.e("Bad login. Cannot guess wether it is an msisdn or wether it is an email");
                return RightAccessManager.BAD_LOGIN;// Bad login
            }
        }
        // Reached only after the manager was initialized with email or msisdn parameters.
        return STATUS_OK;
    }

    /**
     * Logout the user.
     *
     * @param user
     * @param context
     */
    public static void logout(User user, Context context) {
        Log.e("Log out");
        // Logout
        OLAuthenticationManager.getInstance().deleteAllIdentities(context);
        VODEWAccountManager.shutdown();
        // The identities are deleted and the manager is shut down before the cookie file is
        // removed and the user is reset.
        context.deleteFile(COOKIE_FILENAME);

        //Reset user
        user.reset();
    }

    /**
     * Shutdown the auth manager
     */
    public static void shutdown() {
        OLAuthenticationManager.getInstance().shutdown();
    }

    public static void initialize(OLAuthenticationListener authentificationListener) {
        // Configures the shared instance that the login methods later initialize with parameters.
        OLAuthenticationManager.getInstance().setPlatform(RequestURLBuilder.WT_SDK);
        OLAuthenticationManager.getInstance().addListener(authentificationListener);
    }

    /**
     * Same as getWTCookie: the stored identity, or null when the file is missing, unreadable or of
     * another type.
     */
    public static OLUssoCookieIdentity getStoreIdentity(Context context) {
        return VODEWAccountManager.getWTCookie(context);
    }

    public static void implicitLogin(boolean keepConnected, Context context){
        Log.v("Checking stored cookie");
        // A stored identity takes priority over the implicit methods, and in that branch
        // keepConnected is not used.
        OLUssoCookieIdentity id_saved = VODEWAccountManager.getWTCookie(context);

        if (id_saved != null) {
            Log.v("Found cookie. Checking authentication with cookie");
            Log.v("trying with this identity: " + id_saved.getEmail() + " " + id_saved.getMsisdn());
            OLUssoCookieWithIdentityParameters params = new OLUssoCookieWithIdentityParameters(id_saved, SERVICE_NAME);
            OLAuthenticationManager.getInstance().initialize(context, params);

        } else {
            Log.v("No cookie found. Tries implicit connection");
            RightAccessManager rightAccessmanager = RightAccessManager.getInstance();
            int connexionStatus = rightAccessmanager.getConnexionStatus();
            Log.v("Tries implicit connection with LKU generation");
            // Any status other than CONNEXION_WIFI_OK or CONNEXION_3G starts no attempt, and the
            // method gives the caller no sign of it.
            if (connexionStatus == RightAccessManager.CONNEXION_WIFI_OK) {
                Log.v("WIFI is on. Tries Collective implicit method");
                OLUssoCookieCollectiveImplicitParameters params = new OLUssoCookieCollectiveImplicitParameters(SERVICE_NAME, keepConnected);
                OLAuthenticationManager.getInstance().initialize(context, params);

            } else if (connexionStatus == RightAccessManager.CONNEXION_3G) {
                Log.v("WIFI is off. Tries 3G implicit method");
                OLUssoCookieMobileImplicitParameters params = new OLUssoCookieMobileImplicitParameters(SERVICE_NAME, keepConnected);
                OLAuthenticationManager.getInstance().initialize(context, params);
            }

        }
    }

    public static void implicitLoginForSimIdCheck(Context context) {

        ConnectivityManager m = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean is3g = false;
        try {
            // getNetworkInfo may return null on a device without mobile networking; the resulting
            // exception, like any other, leaves is3g false.
            is3g = m.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Launch the mobile implicit authentication only when the mobile network is connected
        if (is3g) {
            Log.v("WIFI is off. Tries 3G implicit method for id check");
            // keepConnected is fixed to true here, while implicitLogin takes it from its caller.
            OLUssoCookieMobileImplicitParameters params = new OLUssoCookieMobileImplicitParameters(SERVICE_NAME, true);
            OLAuthenticationManager.getInstance().initialize(context, params);
        }
    }

    public static boolean saveWTCookie(Context context, OLUssoCookieIdentity cookie) {
        boolean saved = false;
        try {
            // MODE_PRIVATE replaces any existing file; saved becomes true only after the object is
            // written and both streams are closed.
            try (FileOutputStream fos = context.openFileOutput(COOKIE_FILENAME, Context.MODE_PRIVATE);
                 ObjectOutputStream oos = new ObjectOutputStream(fos)) {
                // NotSerializableException is itself an IOException, so an identity that cannot be
                // serialized also makes the method return false.
                oos.writeObject(cookie);
            }
            saved = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return saved;
    }

    /**
     * Returns null when the file is missing (FileNotFoundException is an IOException and is
     * ignored silently), unreadable, or holds an object of another type.
     */
    public synchronized static OLUssoCookieIdentity getWTCookie(Context context) {
        try {
            try (FileInputStream fis = context.openFileInput(COOKIE_FILENAME);
                 ObjectInputStream is = new ObjectInputStream(fis)) {
                Object readObject = is.readObject();
                if (readObject != null && readObject instanceof OLUssoCookieIdentity) {
                    return (OLUssoCookieIdentity) readObject;
                }
            }
        } catch (IOException e) {
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void saveCookieString(String cookieString, Context context) {
        // Read-modify-write: only an identity already on disk is updated, so with no stored file
        // the string is dropped and no file is created.
        OLUssoCookieIdentity cookie = getWTCookie(context);
        if (cookie != null) {
            cookie.setCookieValueOnly(cookieString);
            VODEWAccountManager.saveWTCookie(context, cookie);
        }
    }

    public static String getCookieString(Context context) {
        OLUssoCookieIdentity cookie = getWTCookie(context);
        // Null when no identity is stored.
        return cookie != null ? cookie.getWassupCookie() : null;
    }

    public static String getCookieString(OLUssoCookieIdentity identity, Context contextActivity) {
        // Reads the given identity, not the stored file.
        return identity.getWassupCookie();
    }
}
