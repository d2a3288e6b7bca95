/*
 * Authenticates implicitly over Wi-Fi. It builds the user-info URI for the collective implicit
 * origin and sends a GET through the shared HTTP client. The response goes to the parent's parser
 * with the long-term cookie flag, and then the parent's authentication step runs. When the network
 * type is not Wi-Fi, it throws OLBadNetworkException instead.
 */
package com.orange.authentication.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

class UssoCookieCollectiveImplicitManager extends UssoCookieManager {

    UssoCookieCollectiveImplicitManager(Context context, OLUssoCookieCollectiveImplicitParameters parameters) {
        super(context, parameters);
    }

    @Override
    void asyncAuthentication() throws Throwable {

        // The check uses the type from getInitialNetworkInfo, and every non-Wi-Fi type falls to
        // the exception branch.
        if (getInitialNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
            Uri userInfoUri = getUserInfoUri(UssoPlatform.getUssoUri(), OLIdentityOrigin.COLLECTIVE_IMPLICIT, false);
            HttpGet httpGet = new HttpGet(userInfoUri.toString());
            Log.e("AuthentificationSDK", "Request " + userInfoUri.toString());
            
            // With the empty default, the client IP header is skipped when no box IP parameter was
            // set.
            String boxip = getParameters().get("PARAMETER_BOX_IP", "");
            // the client IP header is only sent outside the production platforms
            if (!TextUtils.isEmpty(boxip) && 
                   (OLUssoPlatformType.PROD_COM_PLATFORM != UssoPlatform.getCurrentPlatform() &&
                   OLUssoPlatformType.PROD_OFR_PLATFORM != UssoPlatform.getCurrentPlatform())) {
                httpGet.addHeader("WT_Hack_Client-IP", boxip);
            }
            HttpResponse response = getAbstractHttpClient().execute(httpGet);
            // The null last argument passes no login value, unlike the login-password flow.
            parseUserInfoResponse(
                    response, OLIdentityOrigin.COLLECTIVE_IMPLICIT, getUriDomain(userInfoUri),
                    getParameters().get("PARAMETER_USE_LONGTERM_COOKIE", false),
                    null);
            super.asyncAuthentication();
        }
        else {
            /* no wifi notification */
            throw new OLBadNetworkException();
        }
    }
}
