/*
 * Sends one HTTP request through the client supplied by the authentication manager and turns the
 * response body into a JSONObject. The full method builds a GET, POST, DELETE or PUT from the
 * mode, adds the user agent, optional gzip acceptance and, for secured calls, the account cookie.
 * Except after a DELETE, it passes the response headers to RightAccessManager.refreshCookie. It
 * then unwraps gzip bodies, reads the text as UTF-8 and parses it. The input stream, raw text and
 * result live in instance fields shared across one call, and the synchronized methods stop two
 * threads from mixing them on the same instance.
 */
package com.orange.labs.fr.vode.vode.utils;

import android.content.Context;

import com.android.toolbox.Log;
import com.orange.authentication.manager.OLAuthenticationManager;
import com.orange.labs.fr.vode.vode.accountmanager.RightAccessManager;
import com.orange.labs.fr.vode.vode.accountmanager.VODEWAccountManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

	/**
	 * Values of the mode argument picked by the switch in the full getJSONFromUrl.
	 */
	public final static int MODE_GET = 0;
	public final static int MODE_POST = 1;
	public final static int MODE_DELETE = 2;
	public final static int MODE_PUT = 3;
	
	/**
	 * Response body stream, set by the switch and read once after it; gzip responses are wrapped
	 * here before reading.
	 */
	private InputStream is = null;
    private JSONObject jObj = null;
    /**
     * Last body text read; starts empty, so an unreadable body on a fresh instance gives a parse
     * error and a null result.
     */
    private String json = "";

    private JsonParser() {
    }
    
    /**
     * Returns a new instance on each call, so callers that always go through here never see a
     * previous request's text or result.
     */
    public static JsonParser getInstance()
    {
    	return new JsonParser();
    }
    
    /**
     * Plain GET with the client's own timeouts, since no HttpParams are passed.
     */
    public synchronized JSONObject getJSONFromUrl(Context context, String url, boolean ZIP, boolean IsSecured, List<NameValuePair> params) {
    	return getJSONFromUrl(context, url, ZIP, IsSecured, params, MODE_GET, null);
    }
    
    /**
     * GET that gives up after 3 seconds either connecting or waiting for data; the full method
     * applies these params only in the GET branch.
     */
    public synchronized JSONObject getJSONFromUrlWithTimeout(Context context, String url, boolean ZIP, boolean IsSecured, List<NameValuePair> params) {
    	HttpParams httpParameters = new BasicHttpParams();
    	// Set the timeout in milliseconds until a connection is established.
    	int timeoutConnection = 3000;
    	HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
    	// Set the default socket timeout (SO_TIMEOUT)
    	// in milliseconds which is the timeout for waiting for data.
    	int timeoutSocket = 3000;
    	HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
    	return getJSONFromUrl(context, url, ZIP, IsSecured, params, MODE_GET, httpParameters);
    }
    
    /**
     * Returns null when connecting, encoding or I/O fails before the body is read. Otherwise it
     * returns the parsed object, or the jObj field unchanged when the text is a proxy error page
     * or fails to parse.
     */
    public synchronized JSONObject getJSONFromUrl(Context context, String url, boolean ZIP, boolean IsSecured, List<NameValuePair> params, int mode, HttpParams httpparameters) {
    	HttpClient httpClient = null;
    	try {
    		if ( !IsSecured )
    		{
    			Log.v("normal transaction for : " + url);
    	        if ( httpparameters != null )
    	        {
    	        	httpClient = OLAuthenticationManager.getInstance().getHttpClient(context);
    	        }
    	        else
    	        {
    	        	httpClient = OLAuthenticationManager.getInstance().getHttpClient(context);
    	        }
    		}
    		else
    		{
    			Log.v("secured transaction for : " + url);
    	        httpClient = OLAuthenticationManager.getInstance().getHttpClient(context);
    		}
    		
    		HttpEntity httpEntity = null;
    		HttpResponse httpResponse = null;
    		
    		switch ( mode )
       		{
	    		case MODE_GET:
	    			HttpGet httpget = new HttpGet(url);
	    			if ( httpparameters != null )
	    			{
	    				httpget.setParams(httpparameters);
	    			}
	    			// For GET, the pairs travel as request headers, not as query parameters.
	    			if ( params != null && !params.isEmpty() )
	    			{
	    				for ( NameValuePair nvp : params )
	    				{
	    					httpget.addHeader(nvp.getName(), nvp.getValue());
	    				}
	    			}
	    			if(ZIP == true)
	    			{
	    				 httpget.addHeader("accept-Encoding", "gzip, deflate");
	    			}
	    			httpget.addHeader("User-Agent", RequestURLBuilder.getUserAgent(context));
	    			// The cookie is sent only when the call is secured and the account manager
	    			// holds a WT cookie.
	    			if ( (VODEWAccountManager.getWTCookie(context) != null) && IsSecured )
	    			{
	    				httpget.addHeader("Cookie", "wassup=" + VODEWAccountManager.getCookieString(context));
	    			}
	    			httpResponse = httpClient.execute(httpget);
	    			// Lets the rights manager pick up any cookie the server refreshes before the
	    			// body is consumed.
	    			RightAccessManager.getInstance().refreshCookie(httpResponse.getAllHeaders());
	    			httpEntity = httpResponse.getEntity();

	    			// Only a Content-Encoding equal to gzip, ignoring case, is decompressed; any
	    			// other body is read as it arrives.
	    			if(httpEntity.getContentEncoding() != null && 
	    					httpEntity.getContentEncoding().getValue().compareToIgnoreCase("gzip") == 0)
	    			{
	    				Log.v("gzip compression detected");
	    				is = new GZIPInputStream(httpEntity.getContent());
	    			}
	    			else
	    			{
	    				is = httpEntity.getContent();
	    			}
	    			break;
	    		case MODE_POST:
	    			HttpPost httppost = new HttpPost(url);
	    			// For POST, every pair is logged and form-encoded into the body below; only
	    			// the identifier pairs are also repeated as headers.
	    			if ( params != null && !params.isEmpty() )
	    			{
	    				for ( NameValuePair nvp : params )
	    				{
	    					Log.v(nvp.getName() + "=" + nvp.getValue());
	    					// only the identifier parameters are also sent as headers
	    					if (RequestURLBuilder.UNIQUE_ID.equals(nvp.getName()) || RequestURLBuilder.STATS_ID.equals(nvp.getName()))
	    						httppost.addHeader(nvp.getName(),nvp.getValue());
	    				}
	    			}
	    			httppost.setEntity(new UrlEncodedFormEntity(params));
	    			// POST, DELETE and PUT ask for gzip regardless of the ZIP flag that GET and
	    			// PUT also check.
	    			httppost.addHeader("accept-Encoding", "gzip, deflate");
	    			httppost.addHeader("User-Agent", RequestURLBuilder.getUserAgent(context));
	    			if ( (VODEWAccountManager.getWTCookie(context) != null) && IsSecured )
	    			{
	    				httppost.addHeader("Cookie", "wassup=" + VODEWAccountManager.getCookieString(context));
	    			}

	    			// Logs every outgoing header but masks the Cookie value.
	    			for (Header header : httppost.getAllHeaders())
	    			{
	    				Log.v(header.getName() + "=" + ("Cookie".equalsIgnoreCase(header.getName()) ? "***" : header.getValue()));
	    			}

	    			httpResponse = httpClient.execute(httppost);
	    			RightAccessManager.getInstance().refreshCookie(httpResponse.getAllHeaders());
	    			httpEntity = httpResponse.getEntity();
	    			if(httpEntity.getContentEncoding() != null && 
	    					httpEntity.getContentEncoding().getValue().compareToIgnoreCase("gzip") == 0)
	    			{
	    				Log.v("gzip compression detected");
	    				is = new GZIPInputStream(httpEntity.getContent());
	    			}
	    			else
	    			{
	    				Log.w("no gzip compression detected");
	    				is = httpEntity.getContent();
	    			}
	    			break;
	    		case MODE_DELETE:
	    			// DELETE sends no parameters and does not pass its response headers to
	    			// refreshCookie.
	    			HttpDelete httpdel = new HttpDelete(url);
	    			httpdel.addHeader("accept-Encoding", "gzip, deflate");
	    			httpdel.addHeader("User-Agent", RequestURLBuilder.getUserAgent(context));
	    			if ( (VODEWAccountManager.getWTCookie(context) != null) && IsSecured )
	    			{
	    				httpdel.addHeader("Cookie", "wassup=" + VODEWAccountManager.getCookieString(context));
	    			}

	    			for (Header header : httpdel.getAllHeaders())
	    			{
	    				Log.v(header.getName() + "=" + ("Cookie".equalsIgnoreCase(header.getName()) ? "***" : header.getValue()));
	    			}

	    			httpResponse = httpClient.execute(httpdel);
	    			httpEntity = httpResponse.getEntity();
	    			if(httpEntity.getContentEncoding() != null && 
	    					httpEntity.getContentEncoding().getValue().compareToIgnoreCase("gzip") == 0)
	    			{
	    				Log.v("gzip compression detected");
	    				is = new GZIPInputStream(httpEntity.getContent());
	    			}
	    			else
	    			{
	    				Log.w("no gzip compression detected");
	    				is = httpEntity.getContent();
	    			}
	    			break;
	    		case MODE_PUT:
	    			HttpPut httpput = new HttpPut(url);
	    			// PUT sends the pairs both as headers and as the form-encoded body set below.
	    			if ( params != null && !params.isEmpty() )
	    			{
	    				for ( NameValuePair nvp : params )
	    				{
	    					httpput.addHeader(nvp.getName(), nvp.getValue());
	    				}
	    			}
	    			if(ZIP == true)
	    			{
	    				 httpput.addHeader("accept-Encoding", "gzip, deflate");
	    			}
	    			httpput.addHeader("User-Agent", RequestURLBuilder.getUserAgent(context));
	    			if ( (VODEWAccountManager.getWTCookie(context) != null) && IsSecured )
	    			{
	    				httpput.addHeader("Cookie", "wassup=" + VODEWAccountManager.getCookieString(context));
	    			}
	    			
	    			httpput.setEntity(new UrlEncodedFormEntity(params));

	    			
	    			httpResponse = httpClient.execute(httpput);
	    			RightAccessManager.getInstance().refreshCookie(httpResponse.getAllHeaders());
	    			httpEntity = httpResponse.getEntity();
	    			if(httpEntity.getContentEncoding() != null && 
	    					httpEntity.getContentEncoding().getValue().compareToIgnoreCase("gzip") == 0)
	    			{
	    				Log.v("gzip compression detected");
	    				is = new GZIPInputStream(httpEntity.getContent());
	    			}
	    			else
	    			{
	    				Log.w("no gzip compression detected");
	    				is = httpEntity.getContent();
	    			}
	    			break;
    		}    

        }catch(ConnectTimeoutException e){
                // Any failure before the body is read ends the call with null, so callers must
                // handle a null result.
                e.printStackTrace();
                return null;
    	} catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        try {
        	// Reads the whole stream as UTF-8; if this fails, json keeps its earlier value and the
        	// error is only logged.
        	json = IOUtils.toString(is, "UTF-8");
        	
            Log.v("Buffer json " + json);
        } catch (Exception e) {
            Log.e("Error converting result " + e.toString());
        }

        //try parse the json string.
        if ( !json.contains("502 Proxy Error") && !json.contains("The requested URL could not be retrieved") )
        {
	        try {
	            jObj = new JSONObject(json);
	        } catch (JSONException e) {
	            Log.e("Error parsing data " + e.toString());
	            Log.e("json ? " + json);
	            e.printStackTrace();
	        }
        }
        return jObj;
    }
}
