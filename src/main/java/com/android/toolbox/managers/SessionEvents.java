package com.android.toolbox.managers;

import java.util.LinkedList;

/**
 * Registry of listeners told of sign-in and sign-out events.
 */
public class SessionEvents {

    /** Told of the outcome of a sign-in. */
    public interface AuthListener {

        void onAuthSucceed();

        void onAuthFail(String error);
    }

    /** Told of the steps of a sign-out. */
    public interface LogoutListener {

        void onLogoutBegin();

        void onLogoutFinish();

        void onLogoutError(String error);
    }

    protected static LinkedList<AuthListener> mAuthListeners = new LinkedList<AuthListener>();
    protected static LinkedList<LogoutListener> mLogoutListeners = new LinkedList<LogoutListener>();

    public static void onLoginError(String error) {
        for (AuthListener listener : mAuthListeners) {
            listener.onAuthFail(error);
        }
    }

    public static void onLogoutBegin() {
        for (LogoutListener listener : mLogoutListeners) {
            listener.onLogoutBegin();
        }
    }

    public static void onLogoutFinish() {
        for (LogoutListener listener : mLogoutListeners) {
            listener.onLogoutFinish();
        }
    }
}
