package com.orange.labs.fr.vode.vode.utils;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * Plain HTTP calls to devices of the local network (the set-top box remote control). They block,
 * so call them off the main thread.
 */
public class HttpRequestUtil {

    /**
     * Sends a GET to url and returns the response; throws on a connection failure.
     */
    public static HttpResponse doGetRequestNgetResponse(Context context, String url) throws IOException {
        return new DefaultHttpClient().execute(new HttpGet(url));
    }

    /**
     * The response body as UTF-8 text, or null when there is none.
     */
    public static String getResponseBody(HttpResponse response) throws IOException {
        if (response.getEntity() == null) {
            return null;
        }
        return EntityUtils.toString(response.getEntity(), "UTF-8");
    }
}
