/*
 * Authenticates with login and password. It requests the user-info URI for the login-password
 * origin, parses the reply with the stored login value and long-term cookie flag, then runs the
 * parent's authentication step.
 */
package com.orange.authentication.manager;

import android.content.Context;
import android.net.Uri;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

final class UssoCookieLoginManager extends UssoCookieManager {

    UssoCookieLoginManager(Context context, OLUssoCookieWithLoginPasswordParameters parameters) {
        super(context, parameters);
    }

    @Override
    void asyncAuthentication() throws Throwable {
        Uri userInfoUri = getUserInfoUri(UssoPlatform.getUssoUri(), OLIdentityOrigin.LOGIN_PASSWORD, false);
        HttpResponse response = null;
        // On an interrupted thread no request is sent, so parseUserInfoResponse receives a null
        // response.
        if (!Thread.currentThread().isInterrupted()) {
            response = getAbstractHttpClient().execute(new HttpGet(userInfoUri.toString()));
        }
        parseUserInfoResponse(
                response, OLIdentityOrigin.LOGIN_PASSWORD, getUriDomain(userInfoUri),
                getParameters().get("PARAMETER_USE_LONGTERM_COOKIE", false),
                getParameters().get("PARAMETER_LOGIN_VALUE", ""));
        super.asyncAuthentication();
    }
}
