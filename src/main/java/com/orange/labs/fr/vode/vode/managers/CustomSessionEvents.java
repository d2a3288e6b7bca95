package com.orange.labs.fr.vode.vode.managers;

import com.android.toolbox.managers.SessionEvents;

/**
 * SessionEvents providing a way to be notified of session related events.
 *
 * This class extend {@link SessionEvents} and add a new {@link CustomAuthListener}
 * where we do exactly the same job as {@link SessionEvents.AuthListener} ..except that
 * we provide an additional information: the code of the failed authentication !
 */
public class CustomSessionEvents extends SessionEvents {

    /**
     * Every registered listener first gets the plain onAuthFail(error). Those that also implement
     * CustomAuthListener then get a second call with the status code, so they see two failure
     * calls for each error.
     */
    public void onLoginError(int errorStatus, String error) {

        for (SessionEvents.AuthListener authListener : mAuthListeners) {
            authListener.onAuthFail(error);
            if (authListener instanceof CustomAuthListener)
                ((CustomAuthListener) authListener).onAuthFail(errorStatus, error);
        }
    }

    /**
     * Additional listener to be notified of authentication response.
     */
    public interface CustomAuthListener extends AuthListener {

        /**
         * Called when a login failed with the associated error
         * message.
         *
         * @param HTTPstatusCode : the code returned by the server.
         * @param error : error message associated to the status code.
         */
        public void onAuthFail(int HTTPstatusCode, String error);
    }
}
