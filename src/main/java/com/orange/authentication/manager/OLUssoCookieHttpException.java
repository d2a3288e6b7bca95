package com.orange.authentication.manager;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * A USSO answer that is not the one expected (error status, no body, another user). It is an IOException because
 * the response interceptor throws it from process(). The body of the response is consumed, so that the connection
 * goes back to the shared client.
 */
public class OLUssoCookieHttpException extends IOException {

	private static final long serialVersionUID = 1L;

	public OLUssoCookieHttpException(HttpResponse response) {
		super(response == null ? "No response" : "Bad response: " + response.getStatusLine());
		if (response != null) {
			EntityUtils.consumeQuietly(response.getEntity());
		}
	}
}
